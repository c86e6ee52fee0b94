/*
 * Reads and writes the app's camera, tracking, audio and timer settings, each as one typed key in
 * the private "TorroDor" SharedPreferences file. Every getter supplies a fallback for a key that
 * has never been written, taken either from the public static default fields or from a literal.
 * Setters save with apply or with commit. apply updates the in-memory copy at once and writes to
 * disk in the background. commit writes synchronously on the calling thread and returns a success
 * flag, which is discarded here.
 */
package com.torrodor.lib;

import android.content.Context;

public final class SettingsStore {
	/**
	 * These defaults are not final, so changing one at runtime changes what its getter returns for
	 * a key that was never stored; a stored value always takes precedence.
	 */
	public static int defaultVideoSensitivity=1;//物件追蹤的敏感度
	public static boolean defaultChoiceFaceTracking=false;
	public static int defaultTrackingSpeed=1;//追蹤的靈敏度
	/**
	 * Fallback only for Count_Down_Sec_Remote; the face countdown uses its own literal.
	 */
	public static int defaultRemoteCountdown=2;//遙控器遠端拍照的延遲時間
	
	public static int defaultMultiFaceLimit=3;//多張臉追蹤的臉數上限
	/**
	 * Fallback for the FaceTrackingMultiLimitTake key.
	 */
	public static boolean defaultMultiLimitTake=false;
	
	public static boolean defaultReservedFlag=false;
	/**
	 * Fallback for Shutter_Sound, so the sound stays off until the user stores true.
	 */
	public static boolean defaultShutterSound=false;
	public static boolean defaultSpareFlag=false;
	
	
	public static int getVideoTrackingSensitivity(Context context) {
		// All settings live in the "TorroDor" file. The "Lightness" and "AutoBrightness" keys
		// in that file are also used by CustomActivity, so keys must stay unique.
		return context.getSharedPreferences("TorroDor",Context.MODE_PRIVATE).getInt("VideoTrackingSensitivity", SettingsStore.defaultVideoSensitivity);
	}
	public static void setVideoTrackingSensitivity(Context context, int sensitivity) {
		// Because this uses apply, the new value is visible to getters in this process at once,
		// even before the disk write finishes.
		context.getSharedPreferences("TorroDor",Context.MODE_PRIVATE).edit().putInt("VideoTrackingSensitivity", sensitivity).apply();
	}
	public static int getFaceTrackingMultiLimit(Context context) {
		// A key must always be read with the type it was written with; reading an int key through
		// getBoolean or getFloat throws ClassCastException.
		return context.getSharedPreferences("TorroDor",Context.MODE_PRIVATE).getInt("FaceTrackingMultiLimit", SettingsStore.defaultMultiFaceLimit);
	}
	public static void setFaceTrackingMultiLimit(Context context, int limit) {
		// No bounds are checked; any int, including zero or a negative value, is stored and later
		// returned unchanged.
		context.getSharedPreferences("TorroDor",Context.MODE_PRIVATE).edit().putInt("FaceTrackingMultiLimit", limit).apply();
	}
	public static boolean getFaceTrackingMultiLimitTake(Context context) {
		return context.getSharedPreferences("TorroDor",Context.MODE_PRIVATE).getBoolean("FaceTrackingMultiLimitTake", SettingsStore.defaultMultiLimitTake);
	}
	public static void setFaceTrackingMultiLimitTake(Context context, boolean enabled) {
		context.getSharedPreferences("TorroDor",Context.MODE_PRIVATE).edit().putBoolean("FaceTrackingMultiLimitTake", enabled).apply();
	}
	public static boolean isVideoFocusContinuous(Context context) {
		// Defaults to true when the key was never written, as do the three audio recording flags
		// below.
		return context.getSharedPreferences("TorroDor",Context.MODE_PRIVATE).getBoolean("SPkey_VideoFocusContinuous", true);
	}
	public static boolean isAudioRecordAE(Context context) {
		return context.getSharedPreferences("TorroDor",Context.MODE_PRIVATE).getBoolean("SPkey_AudioRecord_AE", true);
	}
	/**
	 * Each of the three audio recording flags has its own key and is written with apply.
	 */
	public static void setAudioRecordAE(Context context, boolean enabled) {
		context.getSharedPreferences("TorroDor",Context.MODE_PRIVATE).edit().putBoolean("SPkey_AudioRecord_AE", enabled).apply();
	}
	public static boolean isAudioRecordNS(Context context) {
		return context.getSharedPreferences("TorroDor",Context.MODE_PRIVATE).getBoolean("SPkey_AudioRecord_NS", true);
	}
	public static void setAudioRecordNS(Context context, boolean enabled) {
		context.getSharedPreferences("TorroDor",Context.MODE_PRIVATE).edit().putBoolean("SPkey_AudioRecord_NS", enabled).apply();
	}
	public static boolean isAudioRecordAG(Context context) {
		return context.getSharedPreferences("TorroDor",Context.MODE_PRIVATE).getBoolean("SPkey_AudioRecord_AG", true);
	}
	public static void setAudioRecordAG(Context context, boolean enabled) {
		context.getSharedPreferences("TorroDor",Context.MODE_PRIVATE).edit().putBoolean("SPkey_AudioRecord_AG", enabled).apply();
	}
	public static int getPictureQuality(Context context)
	{
		// 0 is the fallback for rear and front picture quality, and also for both video quality
		// keys.
		return context.getSharedPreferences("TorroDor",Context.MODE_PRIVATE).getInt("Picture_Quality", 0);
	}
	public static void setPictureQuality(Context context, int quality)
	{
		// commit blocks until the value reaches disk, unlike the apply used by the tracking
		// setters above.
		context.getSharedPreferences("TorroDor",Context.MODE_PRIVATE).edit().putInt("Picture_Quality", quality).commit();
	}
	public static boolean isShutterSound(Context context)
	{
		return context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE).getBoolean("Shutter_Sound", defaultShutterSound);
	}
	public static void setShutterSound(Context context, boolean enabled)
	{
		// Written with commit, so the call returns only after the file is saved.
		context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE).edit().putBoolean("Shutter_Sound", enabled).commit();
	}
	public static int getPictureQualityFront(Context context)
	{
		return context.getSharedPreferences("TorroDor",Context.MODE_PRIVATE).getInt("Picture_Quality_Front", 0);
	}

	public static void setPictureQualityFront(Context context, int quality)
	{
		context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE).edit().putInt("Picture_Quality_Front", quality).commit();
	}
	public static boolean isBluetoothHeadset(Context context)
	{
		return context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE).getBoolean("BluetoothHeadset", true);
	}
	public static void setBluetoothHeadset(Context context, boolean enabled)
	{
		context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE).edit().putBoolean("BluetoothHeadset", enabled).commit();
	}
	public static int getVideoQuality(Context context)
	{
		return context.getSharedPreferences("TorroDor",Context.MODE_PRIVATE).getInt("Video_Quality", 0);
	}

	public static void setVideoQuality(Context context, int quality)
	{
		context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE).edit().putInt("Video_Quality", quality).commit();
	}
	public static int getVideoQualityFront(Context context)
	{
		return context.getSharedPreferences("TorroDor",Context.MODE_PRIVATE).getInt("Video_Quality_Front", 0);
	}

	public static void setVideoQualityFront(Context context, int quality)
	{
		context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE).edit().putInt("Video_Quality_Front", quality).commit();
	}
	public static boolean isTrackingSpeedCustom(Context context) 
	{
		// Fallback is false; the speed value itself is read from Tracking_Speed, with
		// defaultTrackingSpeed as its fallback.
		return context.getSharedPreferences("TorroDor",Context.MODE_PRIVATE).getBoolean("Tracking_Speed_Custom", false);
	}

	public static void setTrackingSpeedCustom(Context context, boolean enabled) 
	{
		// Uses apply, so toggling custom speed does not block the calling thread on disk.
		context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE).edit().putBoolean("Tracking_Speed_Custom", enabled).apply();
	}

	public static int getTrackingSpeed(Context context)
	{
		return context.getSharedPreferences("TorroDor",Context.MODE_PRIVATE).getInt("Tracking_Speed", SettingsStore.defaultTrackingSpeed);
	}

	public static void setTrackingSpeed(Context context, int speed) 
	{
		context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE).edit().putInt("Tracking_Speed", speed).apply();
	}

	public static float getFaceTrackingFrameSizeRatio(Context context)
	{
		// Read with getFloat, so setFaceTrackingFrameSizeRatio must keep writing a float for this
		// key.
		return context.getSharedPreferences("TorroDor",Context.MODE_PRIVATE).getFloat("FaceTracking_Frame_Size_Ratio", 0.2F);
	}

	public static void setFaceTrackingFrameSizeRatio(Context context, float ratio)
	{
		context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE).edit().putFloat("FaceTracking_Frame_Size_Ratio", ratio).apply();
	}
	/**
	 * The setters from here store separate X and Y values for the H and V variants, and each has a
	 * matching getter further down with its own fallback.
	 */
	public static void setFaceTrackingMidpointHX(Context context, float value)
	{
		context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE).edit().putFloat("FaceTracking_Midpoint_H_X", value).apply();
	}
	public static void setFaceTrackingMidpointHY(Context context, float value)
	{
		context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE).edit().putFloat("FaceTracking_Midpoint_H_Y", value).apply();
	}
	public static void setFaceTrackingMidpointVX(Context context, float value)
	{
		context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE).edit().putFloat("FaceTracking_Midpoint_V_X", value).apply();
	}
	public static void setFaceTrackingMidpointVY(Context context, float value)
	{
		context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE).edit().putFloat("FaceTracking_Midpoint_V_Y", value).apply();
	}
	/**
	 * Fallbacks are (0.0, -0.1) for H and (0.0, -0.2) for V as X and Y, and the same values repeat
	 * for the Stick keys below.
	 */
	public static float getFaceTrackingMidpointHX(Context context)
	{
		return context.getSharedPreferences("TorroDor",Context.MODE_PRIVATE).getFloat("FaceTracking_Midpoint_H_X", 0.0F);
	}

	public static float getFaceTrackingMidpointHY(Context context)
	{
		return context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE).getFloat("FaceTracking_Midpoint_H_Y", -0.1F);
	}

	public static float getFaceTrackingMidpointVX(Context context)
	{
		return context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE).getFloat("FaceTracking_Midpoint_V_X", 0.0F);
	}

	public static float getFaceTrackingMidpointVY(Context context)
	{
		return context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE).getFloat("FaceTracking_Midpoint_V_Y", -0.2F);
	}
	/**
	 * The Stick keys mirror the plain midpoint keys but are stored separately, so changing one set
	 * leaves the other untouched.
	 */
	public static void setFaceTrackingMidpointStickHX(Context context, float value)
	{
		context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE).edit().putFloat("FaceTracking_Midpoint_Stick_H_X", value).apply();
	}
	public static void setFaceTrackingMidpointStickHY(Context context, float value)
	{
		context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE).edit().putFloat("FaceTracking_Midpoint_Stick_H_Y", value).apply();
	}
	public static void setFaceTrackingMidpointStickVX(Context context, float value)
	{
		context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE).edit().putFloat("FaceTracking_Midpoint_Stick_V_X", value).apply();
	}
	public static void setFaceTrackingMidpointStickVY(Context context, float value)
	{
		context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE).edit().putFloat("FaceTracking_Midpoint_Stick_V_Y", value).apply();
	}
	public static float getFaceTrackingMidpointStickHX(Context context)
	{
		return context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE).getFloat("FaceTracking_Midpoint_Stick_H_X", 0.0F);
	}

	public static float getFaceTrackingMidpointStickHY(Context context)
	{
		return context.getSharedPreferences("TorroDor",Context.MODE_PRIVATE).getFloat("FaceTracking_Midpoint_Stick_H_Y", -0.1F);
	}

	public static float getFaceTrackingMidpointStickVX(Context context)
	{
		return context.getSharedPreferences("TorroDor",Context.MODE_PRIVATE).getFloat("FaceTracking_Midpoint_Stick_V_X", 0.0F);
	}

	public static float getFaceTrackingMidpointStickVY(Context context)
	{
		return context.getSharedPreferences("TorroDor",Context.MODE_PRIVATE).getFloat("FaceTracking_Midpoint_Stick_V_Y", -0.2F);
	}
	public static int getCountDownSecRemote(Context context)
	{
		// The remote countdown falls back to defaultRemoteCountdown, while the face countdown
		// below uses a literal 2, so editing the field changes only the remote one.
		return context.getSharedPreferences("TorroDor",Context.MODE_PRIVATE).getInt("Count_Down_Sec_Remote", SettingsStore.defaultRemoteCountdown);
	}
	public static void setCountDownSecRemote(Context context, int seconds)
	{
		context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE).edit().putInt("Count_Down_Sec_Remote", seconds).commit();
	}
	public static int getCountDownSecFace(Context context)
	{
		return context.getSharedPreferences("TorroDor",Context.MODE_PRIVATE).getInt("Count_Down_Sec_Face", 2);
	}
	public static void setCountDownSecFace(Context context, int seconds)
	{
		context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE).edit().putInt("Count_Down_Sec_Face", seconds).commit();
	}
	public static int getTimerSecNew(Context context, int defaultSeconds)
	{
		// Here the caller passes the fallback, so different callers may see different values while
		// the key is unset.
		return context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE).getInt("TimerSecNew", defaultSeconds);
	}
	public static void setTimerSecNew(Context context, int seconds)
	{
		// Once stored, this value replaces whatever default callers pass to getTimerSecNew.
		context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE).edit().putInt("TimerSecNew", seconds).commit();
	}
	public static int getExposureValue(Context context)
	{
		return context.getSharedPreferences("TorroDor",Context.MODE_PRIVATE).getInt("ExposureValue", 0);
	}
	public static void setExposureValue(Context context, int exposure)
	{
		context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE).edit().putInt("ExposureValue", exposure).commit();
	}
	public static boolean isChoiceVideoFaceTracking(Context context)
	{
		// Fallback follows defaultChoiceFaceTracking, while the object-tracking flag below falls
		// back to a literal false.
		return context.getSharedPreferences("TorroDor",Context.MODE_PRIVATE).getBoolean("IsChoiceVideoFaceTracking", SettingsStore.defaultChoiceFaceTracking);
	}
	public static void setChoiceVideoFaceTracking(Context context, boolean enabled)
	{
		// commit makes the face-tracking choice durable before the call returns.
		context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE).edit().putBoolean("IsChoiceVideoFaceTracking", enabled).commit();
	}
	public static boolean isChoiceVideoObjectTracking(Context context)
	{
		return context.getSharedPreferences("TorroDor",Context.MODE_PRIVATE).getBoolean("IsChoiceVideoObjectTracking", false);
	}
	public static int getPicSizeWidth(Context context)
	{
		// The fallback picture size is 320 by 240 when no size has been stored.
		return context.getSharedPreferences("TorroDor",Context.MODE_PRIVATE).getInt("PicSize_Width", 320);
	}
	public static int getPicSizeHeight(Context context)
	{
		return context.getSharedPreferences("TorroDor",Context.MODE_PRIVATE).getInt("PicSize_Height", 240);
	}
	public static int getPicPreviewSizeWidth(Context context)
	{
		// Preview width and height fall back separately, so if only one setter ever ran, a caller
		// reads that stored value paired with the other's fallback.
		return context.getSharedPreferences("TorroDor",Context.MODE_PRIVATE).getInt("PicPreviewSize_Width", 16);
	}
	public static void setPicPreviewSizeWidth(Context context, int width)
	{
		context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE).edit().putInt("PicPreviewSize_Width", width).apply();
	}
	public static int getPicPreviewSizeHeight(Context context)
	{
		return context.getSharedPreferences("TorroDor",Context.MODE_PRIVATE).getInt("PicPreviewSize_Height", 9);
	}
	public static void setPicPreviewSizeHeight(Context context, int height)
	{
		// Both preview dimensions use apply, so writing the width and then the height queues two
		// separate background disk writes.
		context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE).edit().putInt("PicPreviewSize_Height", height).apply();
	}
}
