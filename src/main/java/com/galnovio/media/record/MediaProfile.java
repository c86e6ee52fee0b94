/*
 * Holds a capture profile (name, frame size, frame rate, encoder preset string, audio sample rate
 * and channel count) and chooses profiles that match a camera's preview sizes. Frame rates are
 * stored per height key ("Rate_" + height) in the private "data" SharedPreferences, with a default
 * chosen by device model. getSupportedMediaProfiles builds the list of matching profiles and, as a
 * side effect, replaces the shared static short profile. Until that method has run,
 * getShortMediaProfile returns the built-in 320P profile. The preset getter returns a fixed
 * string, while setPresetByProNext writes "Preset_" keys that no shown method reads.
 */
package com.galnovio.media.record;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class MediaProfile {

    /* =============================
     * Class fields
     * ====================== */
    private String name;
    private int width;
    private int height;
    private int rate;

    private String preset;
    private int sampleRate;
    private int channels;

    /**
     * Shared default short profile at 17 fps; getSupportedMediaProfiles replaces it without
     * synchronization.
     */
    private static MediaProfile mShortMediaProfile = new MediaProfile("320P",480,320,17,"veryfast",44100,2);

    /* =============================
     * Constructors
     * ====================== */
    public MediaProfile(String name, int width, int height, int rate, String preset, int sampleRate, int channels) {
        super();
        this.name = name;
        this.width = width;
        this.height = height;
        this.rate = rate;

        this.preset = preset;
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    /* =============================
    * Static Methods
    * ====================== */
    private static boolean checkPreview(int width, int height, List<Camera.Size> sizeList) {
        // A null list yields false for every size, so getSupportedMediaProfiles then returns an
        // empty list and leaves the short profile unchanged.
        if (null != sizeList) {
            for (Camera.Size size:sizeList) {
                if (size.width == width && size.height == height) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The pro argument is not used; the result is 15 on the two model strings that isSpecialPhone
     * matches and 30 on any other device.
     */
    private static int getDefaultRateByPro(int pro) {
        return isSpecialPhone() ? 15 : 30;
    }

    public static MediaProfile getLiveMediaProfile(Context context) {
        // Uses a fixed 20 fps rather than the stored per-height rate.
        return new MediaProfile("480P", 640, 480, 20, MediaProfile.getPresetByPro(context, 480), 44100, 2);
    }

    public static String getPresetByPro(Context context, int pro) {
        // Returns "ultrafast" whatever the context or height.
        return "ultrafast";
    }

    public static int getRateByPro(Context context, int pro) {
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        // The preference key is built from the height, e.g. getRateByPro(ctx, 720) reads
        // "Rate_720". If setFpsByPro never stored that key, the call returns 30, or 15 on the
        // special models.
        return sp.getInt("Rate_" + pro, MediaProfile.getDefaultRateByPro(pro));
    }

    public static MediaProfile getShortMediaProfile() {
        return mShortMediaProfile;
    }

    public static List<MediaProfile> getSupportedMediaProfiles(Context context, List<Camera.Size> sizeList) {
        List<MediaProfile> mList = new ArrayList<>();
        // At most one low profile is added: 240P is chosen only when the 480x320 preview size is
        // absent.
        if (checkPreview(480, 320, sizeList)) {
            mList.add(new MediaProfile("320P", 480, 320, MediaProfile.getRateByPro(context, 320), MediaProfile.getPresetByPro(context, 320), 44100, 2));
        } else if (checkPreview(320, 240, sizeList)) {
            mList.add(new MediaProfile("240P", 320, 240, MediaProfile.getRateByPro(context, 240), MediaProfile.getPresetByPro(context, 240), 44100, 2));
        }
        if (checkPreview(640, 480, sizeList)) {
            mList.add(new MediaProfile("480P", 640, 480, MediaProfile.getRateByPro(context, 480), MediaProfile.getPresetByPro(context, 480), 44100, 2));
        }
        if (checkPreview(1280, 720, sizeList)) {
            mList.add(new MediaProfile("720P", 1280, 720, MediaProfile.getRateByPro(context, 720), MediaProfile.getPresetByPro(context, 720), 44100, 2));
        }
        if (checkPreview(1920, 1080, sizeList)) {
            mList.add(new MediaProfile("1080P", 1920, 1080, MediaProfile.getRateByPro(context, 1080), MediaProfile.getPresetByPro(context, 1080), 44100, 2));
        }
        // The 720x480 check runs only when nothing else matched, and even then the profile it adds
        // is 640x480.
        if (mList.size() == 0) {
            if (checkPreview(720, 480, sizeList)) {
                mList.add(new MediaProfile("480P", 640, 480, MediaProfile.getRateByPro(context, 480), MediaProfile.getPresetByPro(context, 480), 44100, 2));
            }
        }
        // Short profile priority is 480x320, then 320x240, 640x480 and 720x480. For example, sizes
        // {640x480, 1280x720} give the list [480P, 720P] and a 480P short profile.
        if (checkPreview(480, 320, sizeList)) {
            mShortMediaProfile = new MediaProfile("320P", 480, 320, MediaProfile.getRateByPro(context, 320), MediaProfile.getPresetByPro(context, 320), 44100, 2);
        } else if (checkPreview(320, 240, sizeList)) {
            mShortMediaProfile = new MediaProfile("240P", 320, 240, MediaProfile.getRateByPro(context, 240), MediaProfile.getPresetByPro(context, 240), 44100, 2);
        } else if (checkPreview(640, 480, sizeList)) {
            mShortMediaProfile = new MediaProfile("480P", 640, 480, MediaProfile.getRateByPro(context, 480), MediaProfile.getPresetByPro(context, 480), 44100, 2);
        } else if (checkPreview(720, 480, sizeList)) {
            mShortMediaProfile = new MediaProfile("480P", 640, 480, MediaProfile.getRateByPro(context, 480), MediaProfile.getPresetByPro(context, 480), 44100, 2);
        }
        return mList;
    }

    private static boolean isSpecialPhone() {
        // Compares the exact Build.MODEL string, so other variants of these devices get the
        // default 30 fps.
        return Build.MODEL.equals("Redmi Note 2") || Build.MODEL.equals("HM NOTE 1LTE");
    }

    public static void setFpsByPro(Context context, int pro, int fps) {
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        // commit() writes synchronously and blocks the calling thread until the preference file is
        // written.
        sp.edit().putInt("Rate_" + pro, fps).commit();
    }

    private static String getDefaultPresetByPro(int pro) {
        return "ultrafast";
    }

    public static void setPresetByProNext(Context context, int pro, String preset) {
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        String tmpPreset = "Preset_" + pro;
        // Moves the preset one step faster: faster becomes veryfast, veryfast becomes superfast,
        // superfast becomes ultrafast. Any other value, including ultrafast, is stored unchanged,
        // and a null preset throws NullPointerException.
        if (preset.equals("faster")) {
            preset = "veryfast";
        } else if (preset.equals("veryfast")) {
            preset = "superfast";
        } else if (preset.equals("superfast")) {
            preset = "ultrafast";
        }
        sp.edit().putString(tmpPreset, preset).commit();
    }

    /* =============================
     * Self methods
     * ====================== */
    public int getChannels() {
        return channels;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Despite the get prefix this assigns the height; it is the only member that changes height
     * after construction.
     */
    public void getHeight(int height) {
        this.height = height;
    }

    public String getName() {
        return name;
    }

    public String getPreset() {
        return preset;
    }

    public int getRate() {
        return rate;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getWidth() {
        return width;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPreset(String preset) {
        this.preset = preset;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        // Gives, for example, "Name:480P Width:640 Height:480 Rate:20 Preset:ultrafast
        // SampleRate:44100 Channels:2".
        return "Name:" + name + " Width:" + width + " Height:" + height + " Rate:" + rate + " Preset:" + preset + " SampleRate:" + sampleRate + " Channels:" + channels;
    }
}
