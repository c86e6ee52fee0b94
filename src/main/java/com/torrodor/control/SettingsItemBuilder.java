/*
 * Builds the ordered list of setting items for the camera settings screen: quality popups,
 * optional tracking, exposure, sensitivity and audio controls, countdown popups and switches, each
 * wired to a listener class from this package. Which items appear is decided at build time from
 * RemoteConfig flags, a ConfigStore entry, the product family, the reported IR level and the audio
 * effects the device supports. Listeners reach back through the package-private fields, and
 * refreshVideoQualityPopup rebuilds the video popup after a face tracking change, so
 * buildSettingItems must run before any refresh.
 */
package com.torrodor.control;

import android.app.Activity;
import android.content.Context;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.widget.RelativeLayout;

import com.torrodor.bluetooth.Analytics;
import com.torrodor.bluetooth.RemoteConfig;
import com.torrodor.bluetooth2.ProductCatalog;
import com.torrodor.application.App;
import com.torrodor.ble.DockManager;
import com.torrodor.camera.CameraParams;
import com.torrodor.camera.CameraView;
import com.torrodor.lib.SettingsStore;
import com.torrodor.ui.R;
import com.galnovio.wonderfie.image.ConfigStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the camera parameters and dock controller shared by every item it builds; calling
 * buildSettingItems again replaces videoQualityPopup, so later refreshes reach only the newest
 * popup.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class SettingsItemBuilder {

    /**
     * Gives the current IR sensitivity level and the BleManager used by IrSensitivityListener; a
     * level above 0 adds the IR popup.
     */
    DockManager infraredController;
    /**
     * Tells front from rear camera, which decides the stored quality keys that are read and
     * written, and supplies the photo and video size lists.
     */
    CameraParams cameraParams;
    /**
     * Set by buildSettingItems and required to be non-null by refreshVideoQualityPopup.
     */
    SelectionPopup videoQualityPopup;

    /**
     * Created only when both manual flags are on; it stays null otherwise.
     */
    private SwitchItem manualModeSwitch;

    public SettingsItemBuilder(CameraParams cameraParams, DockManager irController) {
        this.cameraParams = cameraParams;
        this.infraredController = irController;
    }

    /**
     * Joins a() and b() with a multiplication sign; for example values 1920 and 1080 give
     * "1920×1080".
     */
    private static String formatResolution(com.android.camera.a.a size) {
        return size.a() + "×" + size.b();
    }

    /**
     * Despite its name, builds the options of the video quality popup, both when the list is built
     * and on every refresh.
     */
    private List<ListItem> buildPhotoQualityOptions(Context context) {
        List<ListItem> options = new ArrayList();
        // Resolution branch: one option per video size, labelled with its resolution.
        if (RemoteConfig.getInstance().isShowResolution()) {
            List<com.android.camera.a.a> photoSizes = cameraParams.getVideoSizes(false, false);
            // The first argument is false only when the face tracking choice is offered and the
            // user has turned it off; the second follows the software face tracking flag.
            List<com.android.camera.a.a> videoSizes = cameraParams.getVideoSizes(!(RemoteConfig.getInstance().isVideoFaceTrackingChoice() && !SettingsStore.isChoiceVideoFaceTracking(context)), CameraView.isSwFaceTracking(context));
            // With three sizes the indexes 0 to 2 give values 0, 1 and 2; with five sizes the
            // indexes 2, 3 and 4 all map to 2.
            for (int i = 0, count = videoSizes.size(); i < count; i++) {
                // With four sizes the first one is the extra "highest" level (-1)
                int value = (count == 4
                        ? (i == 0 ? -1 : (i == 1 ? 0 : (i == 2 ? 1 : 2)))
                        : (i == 0 ? 0 : (i == 1 ? 1 : 2)));
                boolean needTool = true;
                com.android.camera.a.a photoSize = videoSizes.get(i);
                // A null video size keeps its slot: the label falls back to the photo size at the
                // same index, or to the last one when that list is shorter (i = 3 with three photo
                // sizes uses index 2), and the item gets false.
                if (photoSize == null) {
                    needTool = false;
                    if (i < photoSizes.size()) {
                        photoSize = photoSizes.get(i);
                    } else {
                        photoSize = photoSizes.get(photoSizes.size() - 1);
                    }
                }
                options.add(new ListItem(value, formatResolution(photoSize), needTool));
            }
        } else if (!RemoteConfig.getInstance().isVideoFaceTrackingChoice() || SettingsStore.isChoiceVideoFaceTracking(context)) {
            options.add(new ListItem(-1, context.getString(R.string.Highest)));
            options.add(new ListItem(0, context.getString(R.string.High)));
            options.add(new ListItem(1, context.getString(R.string.Medium)));
            options.add(new ListItem(2, context.getString(R.string.Low)));
        } else if (CameraView.isSwFaceTracking(context)) {
            options.add(new ListItem(0, context.getString(R.string.High), false));
            options.add(new ListItem(1, context.getString(R.string.Medium), false));
            options.add(new ListItem(2, context.getString(R.string.Low)));
        } else {
            options.add(new ListItem(0, context.getString(R.string.High), false));
            options.add(new ListItem(1, context.getString(R.string.Medium)));
            options.add(new ListItem(2, context.getString(R.string.Low)));
        }
        return options;
    }

    // Rebuilds the video quality choices, which depend on the face tracking settings
    static void refreshVideoQualityPopup(SettingsItemBuilder builder, Context context) {
        // Must run only after buildSettingItems has set videoQualityPopup; the stored index of the
        // active camera is passed with the rebuilt options.
        int videoIndex = builder.cameraParams.isFrontCamera() ? SettingsStore.getVideoQualityFront(context) : SettingsStore.getVideoQuality(context);
        builder.videoQualityPopup.setOptions(builder.buildPhotoQualityOptions(context), videoIndex);
        builder.videoQualityPopup.refresh();
    }

    /**
     * Builds the photo quality popup from cameraParams.getPhotoSizes(), with resolution labels or
     * High/Medium/Low words as RemoteConfig decides, starting from the stored value of the active
     * camera.
     */
    private SettingItem buildPhotoQualityItem(final Activity activity, RelativeLayout container, final SettingsActionListener listener) {
        SelectionPopup result;
        int currentIndex;
        if (cameraParams.isFrontCamera()) {
            currentIndex = SettingsStore.getPictureQualityFront(activity);
        } else {
            currentIndex = SettingsStore.getPictureQuality(activity);
        }

        List<ListItem> options = new ArrayList();
        List<com.android.camera.a.a> sizes = cameraParams.getPhotoSizes();
        for (int i = 0, count = sizes.size(); i < count; i++) {
            // Indexes 0 and 1 keep their number and every later index maps to 2, so with four
            // sizes the last two both get value 2 and the label Low.
            int value = (i == 0 ? 0 : (i == 1 ? 1 : 2));

            if (RemoteConfig.getInstance().isShowResolution()) {
                options.add(new ListItem(value, formatResolution(sizes.get(i))));
            } else {
                if (value == 0) {
                    options.add(new ListItem(value, activity.getString(R.string.High)));
                } else if (value == 1) {
                    options.add(new ListItem(value, activity.getString(R.string.Medium)));
                } else {
                    options.add(new ListItem(value, activity.getString(R.string.Low)));
                }
            }
        }
        result = new SelectionPopup(activity, activity.getString(R.string.Photo_Quality), options, currentIndex, container);
        // The camera is checked again when an option is picked, so the write goes to the key of
        // whichever camera is active at that moment.
        result.setOnOptionSelectListener(new SelectionPopup.OptionSelectListener() {
            @Override
            public final boolean onOptionSelected(int selectedIndex) {
                // Since && binds tighter than ||, only the active camera's stored value is
                // compared; re-picking it skips the write, the log and onQualityChanged.
                if (cameraParams.isFrontCamera() && SettingsStore.getPictureQualityFront(activity) != selectedIndex
                        || !cameraParams.isFrontCamera() && SettingsStore.getPictureQuality(activity) != selectedIndex) {
                    if (cameraParams.isFrontCamera()) {
                        SettingsStore.setPictureQualityFront(activity, selectedIndex);
                    } else {
                        SettingsStore.setPictureQuality(activity, selectedIndex);
                    }
                    Analytics.getInstance().logPhotoQuality(App.getInstance().getAnalyticsId(activity), selectedIndex);
                    if (listener != null) {
                        listener.onQualityChanged();
                    }
                }
                return true;
            }
        });
        return result;
    }

    /**
     * Creates the items in list order and wires each one to its listener. The photo and video
     * popups, both countdown popups, the mute switch and the final action item are always added;
     * all other items depend on flags or device state.
     */
    public final List<SettingItem> buildSettingItems(final Activity activity, RelativeLayout container, final SettingsActionListener listener) {
        List<SettingItem> settingItems = new ArrayList();
        SettingItem photoPopup = buildPhotoQualityItem(activity, container, listener);
        settingItems.add(photoPopup);

        int currentVideoIndex;
        if (cameraParams.isFrontCamera()) {
            currentVideoIndex = SettingsStore.getVideoQualityFront(activity);
        } else {
            currentVideoIndex = SettingsStore.getVideoQuality(activity);
        }
        // Kept in the field because FaceModeListener and FaceTrackingToggleListener later call
        // refreshVideoQualityPopup, which swaps this popup's options.
        videoQualityPopup = new SelectionPopup(activity, activity.getString(R.string.Video_Quality),
                buildPhotoQualityOptions(activity),currentVideoIndex, container);
        videoQualityPopup.setOnOptionSelectListener(new VideoQualityListener(this, activity, listener));
        settingItems.add(videoQualityPopup);

        // Requires both manual flags; the initial state comes from GimbalModeUtil.
        if (RemoteConfig.getInstance().isManualEnable() && RemoteConfig.getInstance().isManualSetting()) {
            this.manualModeSwitch = new SwitchItem(activity, activity.getString(R.string.gw_manual), GimbalModeUtil.isManualMode(activity),
                    new ManualModeToggleListener(this, activity, listener));
            settingItems.add(this.manualModeSwitch);
        }

        // Option 0 is hardware and 1 is software; the popup starts from
        // CameraView.isSwFaceTracking.
        if (RemoteConfig.getInstance().isFaceModeChoice()) {
            int faceTrack = CameraView.isSwFaceTracking(activity) ? 1 : 0;
            List<ListItem> faceTrackOptions = new ArrayList();
            faceTrackOptions.add(new ListItem(0, activity.getString(R.string.gw_face_mode_hardware)));
            faceTrackOptions.add(new ListItem(1, activity.getString(R.string.gw_face_mode_software)));

            SelectionPopup faceTrackPopup = new SelectionPopup(activity, activity.getString(R.string.gw_face_mode), faceTrackOptions, faceTrack, container);
            faceTrackPopup.setOnOptionSelectListener(new FaceModeListener(this, activity, listener));
            settingItems.add(faceTrackPopup);
        }

        // This switch and the video quality options read the same stored setting, which is why its
        // listener refreshes that popup.
        if (RemoteConfig.getInstance().isVideoFaceTrackingChoice()) {
            settingItems.add(new SwitchItem(activity, activity.getString(R.string.gw_video_face_tracking), SettingsStore.isChoiceVideoFaceTracking(activity), new FaceTrackingToggleListener(this, activity, listener)));
        }

        // Offered only when manual mode is not enabled remotely; the stored exposure value is
        // passed as the current selection of the values -2 to 2.
        if (!RemoteConfig.getInstance().isManualEnable()) {
            List<ListItem> exposureOptions = new ArrayList();
            exposureOptions.add(new ListItem(-2, "EV -2"));
            exposureOptions.add(new ListItem(-1, "EV -1"));
            exposureOptions.add(new ListItem(0, "EV 0"));
            exposureOptions.add(new ListItem(1, "EV 1"));
            exposureOptions.add(new ListItem(2, "EV 2"));
            SelectionPopup exposurePopup = new SelectionPopup(activity, activity.getString(R.string.ExposureValue), exposureOptions, SettingsStore.getExposureValue(activity), container);
            exposurePopup.setOnOptionSelectListener(new ExposureListener(this, activity, listener));
            settingItems.add(exposurePopup);
        }

        // Requires the RemoteConfig flag and also the ConfigStore entry equal to "true" exactly,
        // with case counted here, unlike the audio check below.
        if (RemoteConfig.getInstance().isTrackingSpeedCustom()) {
            RemoteConfig.getInstance();
            if ("true".equals(ConfigStore.getInstance().getValue("Gw", "isPopSettingTrackingSpeedCustom"))) {
                List<ListItem> trackingOptions = new ArrayList();
                trackingOptions.add(new ListItem(0, activity.getString(R.string.gw_tracking_speed_high)));
                trackingOptions.add(new ListItem(1, activity.getString(R.string.gw_tracking_speed_medium)));
                trackingOptions.add(new ListItem(2, activity.getString(R.string.gw_tracking_speed_low)));
                SelectionPopup trackingPopup = new SelectionPopup(activity, activity.getString(R.string.gw_tracking_speed), trackingOptions, SettingsStore.getTrackingSpeed(activity), container);
                trackingPopup.setOnOptionSelectListener(new TrackingSpeedListener(this, activity, listener));
                settingItems.add(trackingPopup);
            }
        }

        // Always added, with values 0 (Immediately) to 5 seconds.
        List<ListItem> remoteCountdownOptions = new ArrayList();
        remoteCountdownOptions.add(new ListItem(0, activity.getString(R.string.Immediately)));
        remoteCountdownOptions.add(new ListItem(1, "1 " + activity.getString(R.string.Second)));
        remoteCountdownOptions.add(new ListItem(2, "2 " + activity.getString(R.string.Second)));
        remoteCountdownOptions.add(new ListItem(3, "3 " + activity.getString(R.string.Second)));
        remoteCountdownOptions.add(new ListItem(4, "4 " + activity.getString(R.string.Second)));
        remoteCountdownOptions.add(new ListItem(5, "5 " + activity.getString(R.string.Second)));
        SelectionPopup remoteCountdownPopup = new SelectionPopup(activity, activity.getString(R.string.Camera_Countdown_Speed_Remote), remoteCountdownOptions, SettingsStore.getCountDownSecRemote(activity), container);
        remoteCountdownPopup.setOnOptionSelectListener(new RemoteCountdownListener(this, activity, listener));
        settingItems.add(remoteCountdownPopup);

        // Option values are 2, 3 and 5 for Fast, Normal and Slow, and the stored face countdown is
        // passed as the current selection.
        List<ListItem> countdownSpeedOptions = new ArrayList();
        countdownSpeedOptions.add(new ListItem(2, activity.getString(R.string.Fast)));
        countdownSpeedOptions.add(new ListItem(3, activity.getString(R.string.Normal)));
        countdownSpeedOptions.add(new ListItem(5, activity.getString(R.string.Slow)));
        SelectionPopup countdownSpeedPopup = new SelectionPopup(activity, activity.getString(R.string.Camera_Countdown_Speed), countdownSpeedOptions, SettingsStore.getCountDownSecFace(activity), container);
        countdownSpeedPopup.setOnOptionSelectListener(new CountdownSpeedListener(this, activity, listener));
        settingItems.add(countdownSpeedPopup);

        // Shown only when isChosenGimbalFamily is false; levels 1 to 5, with 1 marked most
        // sensitive.
        if (!ProductCatalog.isChosenGimbalFamily(activity)) {
            List<ListItem> sensitivityOptions = new ArrayList();
            sensitivityOptions.add(new ListItem(1, "1(" + activity.getString(R.string.gw_most_sensitive) + ")"));
            sensitivityOptions.add(new ListItem(2, "2"));
            sensitivityOptions.add(new ListItem(3, "3"));
            sensitivityOptions.add(new ListItem(4, "4"));
            sensitivityOptions.add(new ListItem(5, "5"));
            SelectionPopup sensitivityPopup = new SelectionPopup(activity, activity.getString(R.string.gw_video_tracking_sensitivity), sensitivityOptions, SettingsStore.getVideoTrackingSensitivity(activity), container);
            sensitivityPopup.setOnOptionSelectListener(new VideoSensitivityListener(this, activity, listener));
            settingItems.add(sensitivityPopup);
        }

        // A reported IR level of 0 or less hides this popup; otherwise the level, for example 3,
        // is passed as the current selection.
        if (infraredController.getIrSensitivity() > 0) {
            List<ListItem> irSelectionItems = new ArrayList();
            irSelectionItems.add(new ListItem(1, "1(" + activity.getString(R.string.gw_most_sensitive) + ")"));
            irSelectionItems.add(new ListItem(2, "2"));
            irSelectionItems.add(new ListItem(3, "3"));
            irSelectionItems.add(new ListItem(4, "4"));
            irSelectionItems.add(new ListItem(5, "5"));
            SelectionPopup irSelectionPopup = new SelectionPopup(activity, activity.getString(R.string.gw_ir_sensitivity), irSelectionItems, infraredController.getIrSensitivity(), container);
            irSelectionPopup.setOnOptionSelectListener(new IrSensitivityListener(this, activity, listener));

            settingItems.add(irSelectionPopup);
        }

        // Its click goes to CustomSettingClickListener, which calls onCustomSettingClicked.
        if (RemoteConfig.getInstance().isFiebotFaceTrackingCustom()) {
            SettingItem customSettingItem = new ActionItem(activity, activity.getString(R.string.gw_facetracking_custom_setting), "");
            ((ActionItem) customSettingItem).setClickListener(new CustomSettingClickListener(this, listener));
            settingItems.add(customSettingItem);
        }

        // Always added; the checked state mirrors isShutterSound.
        settingItems.add(new SwitchItem(activity, activity.getString(R.string.Mute_Sound), SettingsStore.isShutterSound(activity), new MuteToggleListener(this, activity, listener)));
        RemoteConfig.getInstance();
        // The entry must read "true" in any letter case, and then each audio switch is added only
        // when the device reports that effect as available, so zero to three switches appear.
        if ("true".equalsIgnoreCase(ConfigStore.getInstance().getValue("Gw", "isSettingAudioRecord"))) {
            if (AcousticEchoCanceler.isAvailable()) {
                settingItems.add(new SwitchItem(activity, "录音回声消除", SettingsStore.isAudioRecordAE(activity), new EchoCancelToggleListener(this, activity)));
            }
            if (AutomaticGainControl.isAvailable()) {
                settingItems.add(new SwitchItem(activity, "录音自动增益", SettingsStore.isAudioRecordAG(activity), new GainControlToggleListener(this, activity)));
            }
            if (NoiseSuppressor.isAvailable()) {
                settingItems.add(new SwitchItem(activity, "录音降噪", SettingsStore.isAudioRecordNS(activity), new NoiseSuppressorToggleListener(this, activity)));
            }
        }

        // The headset switch is added only when RemoteConfig supports it.
        if (RemoteConfig.getInstance().isSupportBlueHeadset()) {
            settingItems.add(new SwitchItem(activity, activity.getString(R.string.Support_BluetoothHeadset), SettingsStore.isBluetoothHeadset(activity), new BluetoothToggleListener(this, activity, listener)));
        }

        // Always added last, after every conditional item.
        settingItems.add(new ActionItem(activity, "", ""));

        // A new list is made on each call.
        return settingItems;
    }
}
