/*
 * Reads feature flags and tuning values stored as text under the "Gw" topic of the shared
 * ConfigStore. Each getter parses on every call. Boolean getters return true only for the text
 * "true": some compare it exactly and others ignore case. Numeric and list getters fall back to
 * fixed defaults when the text cannot be parsed. apply copies a chosen subset of these values into
 * SettingsStore and the static AppConfig fields. The single instance exists only to cache the live
 * type list.
 */
package com.torrodor.bluetooth;

import android.content.Context;
import android.text.TextUtils;

import com.torrodor.camera.FaceView;
import com.torrodor.device.DeviceInfo;
import com.torrodor.lib.AppConfig;
import com.torrodor.lib.SettingsStore;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.image.ConfigStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Configuration getters for the "Gw" topic; {@link #apply(Context)} pushes values into the app settings.
 */
@SuppressWarnings("unused")
public final class RemoteConfig {

    public static boolean isRemoteVideoPrepared() {
        return "true".equals(ConfigStore.getInstance().getValue("Gw", "isRemoteVideoPrepare"));
    }

    public static boolean isNoVideoAreaRotation() {
        return "true".equals(ConfigStore.getInstance().getValue("Gw", "isNoVideoAreaRotation"));
    }

    public static boolean isSupportBlueHeadset() {
        return "true".equals(ConfigStore.getInstance().getValue("Gw", "isSupportBlueHeadset"));
    }

    /**
     * From here getConfig and direct ConfigStore calls are interchangeable; both read the same
     * topic and key.
     */
    public static boolean isNotShowZoomSeekBar() {
        return "true".equals(getConfig("Gw", "isNotShowZoomSeekBar"));
    }

    public static boolean isEnablePhotoScale() {
        return "true".equals(getConfig("Gw", "isEnablePhotoScale"));
    }

    public static boolean isEnableBroadcastLive() {
        return "true".equals(getConfig("Gw", "isEnableBroadcastLive"));
    }

    public static boolean isBetaOptionOpen() {
        return "true".equals(getConfig("Gw", "isBetaOptionOpen"));
    }

    public static boolean isPopChooseVideoSpeed() {
        return "true".equals(getConfig("Gw", "isPopChooseVideoSpeed"));
    }

    public static boolean isOppositeGimbal() {
        return "true".equals(getConfig("Gw", "isOppositeGimbal"));
    }

    /**
     * Unlike the exact-match flags above, values such as "True" or "TRUE" also count as enabled
     * here.
     */
    public static boolean isAdOpen() {
        return "true".equalsIgnoreCase(ConfigStore.getInstance().getValue("Gw", "isAdOpen"));
    }

    /**
     * Text that Float.parseFloat rejects falls through the empty catch to the 0.2 default.
     */
    private static float getFaceTrackingFrameSizeRatio() {
        try {
            return Float.parseFloat(ConfigStore.getInstance().getValue("Gw", "faceTrackingFrameSizeRatio"));
        } catch (NumberFormatException e) {
        }

        return 0.2f;
    }

    /**
     * An empty or absent value skips parsing. Non-numeric text prints a stack trace. Both cases
     * yield 3 simultaneous faces.
     */
    private static int getFaceTrackingMultiLimit() {
        String config = ConfigStore.getInstance().getValue("Gw", "FaceTrackingMultiLimit");
        if (!TextUtils.isEmpty(config)) {
            try {
                return Integer.valueOf(config);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return 3;
    }

    /**
     * Private so that the only instance is the one built in InstanceHolder.
     */
    private RemoteConfig() {
    }

    /**
     * InstanceHolder is initialized on its first access, so the instance is created lazily, and
     * the JVM's class initialization makes that creation happen once.
     */
    public static RemoteConfig getInstance() {
        return InstanceHolder.instance;
    }

    private static String getConfig(String topic, String name) {
        return ConfigStore.getInstance().getValue(topic, name);
    }


    /**
     * This must run before the settings are read elsewhere, because it overwrites both the
     * persisted settings and the static defaults.
     */
    public static void apply(Context context) {
        // Apply configurations.
        SettingsStore.setTrackingSpeedCustom(context, RemoteConfig.isTrackingSpeedCustom());
        // getDefTrackingSpeed already checks the value against the configured speed list, so the
        // stored default is always one of the offered speeds.
        SettingsStore.defaultTrackingSpeed = RemoteConfig.getDefTrackingSpeed();
        SettingsStore.setFaceTrackingFrameSizeRatio(context, RemoteConfig.getFaceTrackingFrameSizeRatio());
        String defRemoteTimerSec = ConfigStore.getInstance().getValue("Gw", "defRemoteTimerSec");
        // A value of "5" gives a 5 second countdown and an empty one gives 2. Non-numeric text
        // throws NumberFormatException out of apply, and the steps after this line then never run.
        SettingsStore.defaultRemoteCountdown = !TextUtils.isEmpty(defRemoteTimerSec) ? Integer.parseInt(defRemoteTimerSec) : 2;
        AppConfig.enablePhotoScale = RemoteConfig.isEnablePhotoScale();
        // The crop ratios are the photo scale choice (the dock screen offers them only when it is on).
        AppConfig.cropEnabled = AppConfig.enablePhotoScale;
        AppConfig.supportBlueHeadset = RemoteConfig.isSupportBlueHeadset();
        AppConfig.oppositeGimbal = isOppositeGimbal();

        // A value of "4:3" splits into two parts and stores width 4 and height 3. Any other number
        // of parts leaves the stored preview size unchanged.
        String[] parts = RemoteConfig.getConfig("Gw", "PicPreviewRatio").split(":");
        int[] ratio = null;
        if (parts.length == 2) {
            ratio = new int[]{Integer.valueOf(parts[0]), Integer.valueOf(parts[1])};
        }
        if (ratio != null) {
            SettingsStore.setPicPreviewSizeWidth(context, ratio[0]);
            SettingsStore.setPicPreviewSizeHeight(context, ratio[1]);
        }

        // Face outline debug drawing follows the app's debug mode rather than a config key.
        FaceView.debugDraw = WFApp.getInstance().isDebugMode();

        SettingsStore.setFaceTrackingMultiLimit(context, RemoteConfig.getFaceTrackingMultiLimit());
        // Case-insensitive, so "TRUE" also enables it.
        SettingsStore.setFaceTrackingMultiLimitTake(context, "true".equalsIgnoreCase(ConfigStore.getInstance().getValue("Gw", "isFaceTrackingMultiLimitTake")));
    }

    /**
     * Check if the dock supports fast motion movement.
     *
     * @param productKey The product key.
     * @return {@code true} if the dock supports fast motion movement.
     */
    public static boolean isMoveFastDock(String productKey) {
        // The product key must equal one comma-separated entry exactly, because entries are not
        // trimmed. In "A, B" the second entry is " B", so key "B" does not match.
        return Arrays.asList(getConfig("Gw", "supportMoveFastDocks").split(",")).contains(productKey);
    }

    /**
     * Check if auto-start for software face tracking is enabled.
     *
     * @return {@code true} if auto-start is enabled.
     */
    public static boolean isStartSWFaceTrackingAuto() {
        return "true".equalsIgnoreCase(ConfigStore.getInstance().getValue("Gw", "isStartSWFaceTrackingAuto"));
    }

    /**
     * Check if the settings popup is enabled.
     *
     * @return {@code true} if the settings popup is enabled.
     */
    public static boolean isSettingPop() {
        return "true".equalsIgnoreCase(ConfigStore.getInstance().getValue("Gw", "isSettingPop"));
    }

    /**
     * Check if the connect popup is enabled.
     *
     * @return {@code true} if the connect popup is enabled.
     */
    public static boolean isConnectPop() {
        return "true".equalsIgnoreCase(ConfigStore.getInstance().getValue("Gw", "isConnectPop"));
    }

    /**
     * Check if face mode choice is enabled.
     *
     * @return {@code true} if face mode choice is enabled, otherwise {@code false}.
     */
    public static boolean isFaceModeChoice() {
        return "true".equalsIgnoreCase(ConfigStore.getInstance().getValue("Gw", "isFaceModeChoice"));
    }

    /**
     * Check if video face tracking choice is enabled.
     *
     * @return {@code true} if video face tracking choice is enabled, otherwise {@code false}.
     */
    public static boolean isVideoFaceTrackingChoice() {
        // The ASUS_Z00AD model is always excluded, whatever the config says.
        return !(DeviceInfo.manufacturer.equalsIgnoreCase("Asus") && DeviceInfo.model.equalsIgnoreCase("ASUS_Z00AD"))
                && "true".equalsIgnoreCase(ConfigStore.getInstance().getValue("Gw", "isVideoFaceTrackingChoice"));
    }

    /**
     * Check if custom Fiebot face tracking is enabled.
     *
     * @return {@code true} if enabled, otherwise {@code false}.
     */
    public static boolean isFiebotFaceTrackingCustom() {
        return "true".equalsIgnoreCase(ConfigStore.getInstance().getValue("Gw", "isFiebotFaceTrackingCustom"));
    }

    /**
     * Check if custom stick face tracking is enabled.
     *
     * @return {@code true} if enabled, otherwise {@code false}.
     */
    public static boolean isStickFaceTrackingCustom() {
        return "true".equalsIgnoreCase(ConfigStore.getInstance().getValue("Gw", "isStickFaceTrackingCustom"));
    }

    public static boolean isNewPanorama() {
        return "true".equalsIgnoreCase(ConfigStore.getInstance().getValue("Gw", "isNewPanorama"));
    }

    /**
     * Filled once by getLiveTypes and then reused, so later config changes are not reflected.
     */
    private List<String> liveTypes;

    public static boolean isSettingCheckVersion() {
        return "true".equals(ConfigStore.getInstance().getValue("Gw", "isSettingCheckVersion"));
    }

    public static boolean isIncreaseScreenBrightness() {
        return "true".equals(ConfigStore.getInstance().getValue("Gw", "isIncreaseScreenBrightness"));
    }

    /**
     * Check if the resolution should be shown.
     *
     * @return {@code true} if the resolution should be shown.
     */
    public static boolean isShowResolution() {
        return "true".equals(ConfigStore.getInstance().getValue("Gw", "isShowResolution"));
    }

    /**
     * "[3,5,10]" gives [3, 5, 10]. Malformed JSON or an empty array gives the default [0, 1, 2].
     */
    public static ArrayList<Integer> getStickTimerSecList() {
        ArrayList<Integer> timerSecList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(ConfigStore.getInstance().getValue("Gw", "stickTimerSec"));
            int size = array.length();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    // getInt throws JSONException on a non-numeric item. Items added before it are
                    // kept, so "[3,\"x\"]" yields [3] and the defaults are not applied.
                    timerSecList.add(array.getInt(i));
                }
            }
        } catch (JSONException e) {
        }
        if (timerSecList.size() == 0) {
            timerSecList.add(0);
            timerSecList.add(1);
            timerSecList.add(2);
        }
        return timerSecList;
    }

    /**
     * Unparsable text gives fast type 1.
     */
    public static int getFiebotVideoFastType() {
        try {
            return Integer.parseInt(ConfigStore.getInstance().getValue("Gw", "fiebotVideoFastType"));
        } catch (NumberFormatException e) {
        }
        return 1;
    }

    public static boolean isVideoFaceTrackingAuto() {
        return "true".equals(ConfigStore.getInstance().getValue("Gw", "isVideoFaceTrackingAuto"));
    }

    public static boolean isManualEnable() {
        return "true".equals(ConfigStore.getInstance().getValue("Gw", "isManualEnable"));
    }

    public static boolean isManualSetting() {
        return "true".equals(ConfigStore.getInstance().getValue("Gw", "isManualSetting"));
    }

    public static boolean isTrackingSpeedCustom() {
        return "true".equals(ConfigStore.getInstance().getValue("Gw", "isTrackingSpeedCustom"));
    }

    public static boolean isConnectRemote() {
        return "true".equals(ConfigStore.getInstance().getValue("Gw", "isConnectRemote"));
    }

    public static boolean isObjectTrackingEnable() {
        return "true".equals(ConfigStore.getInstance().getValue("Gw", "isObjectTrackingEnable"));
    }

    /**
     * Unparsable text gives a correction of 0.
     */
    public static int getStickStartRotationCorrection() {
        try {
            return Integer.parseInt(ConfigStore.getInstance().getValue("Gw", "stickStartRotationCorrection"));
        } catch (NumberFormatException e) {
        }

        return 0;
    }

    /**
     * The parsed default must appear in the speed list, otherwise the list's first entry wins.
     * With a value of "5" and the list [0,1,2] the result is 0. Unparsable text gives 1, which is
     * in the default list.
     */
    public static int getDefTrackingSpeed() {
        int defTrackingSpeed = 1;
        try {
            defTrackingSpeed = Integer.parseInt(ConfigStore.getInstance().getValue("Gw", "defTrackingSpeed"));
        } catch (NumberFormatException e) {
        }

        ArrayList<Integer> trackingSpeedList = getTrackingSpeedList();
        if (!trackingSpeedList.contains(defTrackingSpeed)) {
            return trackingSpeedList.get(0);
        }
        return defTrackingSpeed;
    }

    /**
     * Parsed like the stick timer list. A value that is not valid JSON, or that parses to an empty
     * array, gives [0, 1, 2], so the list is never empty and get(0) in getDefTrackingSpeed always
     * has an element.
     */
    public static ArrayList<Integer> getTrackingSpeedList() {
        ArrayList<Integer> trackingSpeedList = new ArrayList<>();

        String config = ConfigStore.getInstance().getValue("Gw", "trackingSpeedList");
        try {
            JSONArray array = new JSONArray(config);
            int size = array.length();
            for (int i = 0; i < size; i++) {
                trackingSpeedList.add(array.getInt(i));
            }
        } catch (JSONException e) {
        }

        if (trackingSpeedList.size() == 0) {
            trackingSpeedList.add(0);
            trackingSpeedList.add(1);
            trackingSpeedList.add(2);
        }

        return trackingSpeedList;
    }

    public static boolean isDoubleModeFrameOff() {
        return "true".equals(ConfigStore.getInstance().getValue("Gw", "isDoubleModeFrameOff"));
    }

    public static int getStopVideoMode() {
        String stopVideoMode = ConfigStore.getInstance().getValue("Gw", "stopVideoMode");
        // Empty text maps to mode 0. Non-numeric text throws NumberFormatException to the caller.
        return TextUtils.isEmpty(stopVideoMode) ? 0 : Integer.parseInt(stopVideoMode);
    }

    public static int getRemoteCaptureMode() {
        String remoteCaptureMode = ConfigStore.getInstance().getValue("Gw", "remoteCaptureMode");
        // Same parsing rule as getStopVideoMode: empty gives 0.
        return TextUtils.isEmpty(remoteCaptureMode) ? 0 : Integer.parseInt(remoteCaptureMode);
    }

    /**
     * A non-empty value such as "a,b" becomes a fixed-size list backed by the split array. An
     * empty value gives an empty ArrayList. Either result is cached in liveTypes.
     */
    public final List<String> getLiveTypes() {
        if (liveTypes == null) {
            String config = RemoteConfig.getConfig("Gw", "liveTypes");
            if (TextUtils.isEmpty(config)) {
                liveTypes = new ArrayList<>();
            } else {
                liveTypes = Arrays.asList(config.split(","));
            }
        }
        return liveTypes;
    }

    /**
     * Holder class for lazy, one-time creation of the shared instance.
     */
    static final class InstanceHolder {
        static RemoteConfig instance = new RemoteConfig();
    }
}
