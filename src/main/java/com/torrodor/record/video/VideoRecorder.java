/*
 * Records video by passing camera preview frames and optional microphone audio to the MediaEncoder
 * base class. startRecording checks the settings, calls init, then starts audio when it is
 * requested and permitted, plus a HandlerThread that encodes each frame with a timestamp relative
 * to startTime. While startTime is -1 the recorder waits for audio: frames are dropped, and the
 * first audio buffer after a frame has arrived starts the clock. The first encoded frame is also
 * saved as a JPEG at a static path. stopRecording detaches the sources and, for recordings longer
 * than 30 s, adjusts the stored frame rate and preset for this resolution from the measured frame
 * counts.
 */
package com.torrodor.record.video;

import android.Manifest;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.torrodor.bluetooth2.AppStorage;
import com.torrodor.camera.CameraView;
import com.torrodor.device.DeviceInfo;
import com.galnovio.util.permission.PermissionHelper;
import com.galnovio.media.record.HvAudioRecord;
import com.galnovio.media.record.MediaEncoder;
import com.galnovio.media.record.MediaProfile;
import com.galnovio.media.tools.DataCollect;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Video recording class. 
 * <p>
 *	影片錄製，頻率/解碼品質以及前一段錄製品質，動態調整前一段錄製擷取的畫格間隔，設定影片儲放位置及擷取一張畫面做為分享的靜態圖片。
 * </p>
 *
 */
public final class VideoRecorder extends MediaEncoder implements CameraView.FrameListener, HvAudioRecord.OnAudioRecordListener {

    private Context context;
    private HvAudioRecord audioRecord;
    private CameraView cameraView;
    private MediaProfile profile;
    private String outputPath;
    private Handler handler;
    /**
     * Degrees passed to init; invertRotation swaps 90 and 270, so 90 becomes 360 - 90 = 270, and
     * leaves every other value unchanged.
     */
    private int rotation = 0;
    private int frameCounter = 0;
    private HandlerThread handlerThread;
    /**
     * Set by the first preview frame; until then onRecord encodes no audio.
     */
    private boolean hasFrame = false;
    /**
     * True only for one brand and model from DeviceInfo, and it enables the silence padding in
     * onRecord.
     */
    private boolean needsAudioSync = false;

    /**
     * Recording start in milliseconds; -1 means frames are dropped until audio starts the clock.
     */
    long startTime;
    DataCollect dataCollect;

    /**
     * Static and shared across instances; startRecording resets it, so each recording saves a new
     * snapshot from its first encoded frame.
     */
    public static String firstFramePath = null;

    public VideoRecorder(Context context) {
        this.context = context;
    }

    /**
     * Invert video rotation.
     */
    public final void invertRotation() {
        if ((rotation == 90) || (rotation == 270)) {
            rotation = 360 - rotation;
            setVideoRotate(rotation);
        }
    }

    /**
     * Set video rotation.
     * @param rotation 設定拍影片的角度
     */
    public final void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * Set CameraView to record video.
     * @param view 設定拍影片的view
     */
    public final void setCameraView(CameraView view) {
        cameraView = view;
    }

    /**
     * Set MediaProfile to record video.
     * @param profile 設定影片的profile
     */
    public final void setProfile(MediaProfile profile) {
        this.profile = profile;
    }

    /**
     * Set OutputPath to save video.
     * @param outputPath 設定影片的儲存位置
     */
    public final void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    @Override
    public final void onFrame(final byte[] data, final Camera camera) {
        hasFrame = true;
        if (startTime != -1L) {
            if (handler != null) {
                // Message code 2 carries the raw preview buffer to the encoder thread; after
                // stopRecording the handler is null and frames are dropped.
                handler.obtainMessage(2, data).sendToTarget();
            }

            if (firstFramePath == null) {
                // The path is assigned before the worker thread starts, so later frames skip this
                // block.
                firstFramePath = AppStorage.rootFolder + "/firstFrame.jpeg";
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces any old snapshot, then compresses the whole NV21 frame at the
                        // camera's preview size as a quality-100 JPEG.
                        File file = new File(firstFramePath);
                        if (file.exists()) {
                            file.delete();
                        }
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        try {
                            FileOutputStream outStream = new FileOutputStream(file);
                            Camera.Parameters parameters = camera.getParameters();

                            int height = parameters.getPreviewSize().height;
                            int width = parameters.getPreviewSize().width;

                            YuvImage img = new YuvImage(data, ImageFormat.NV21, width, height, null);
                            img.compressToJpeg(new Rect(0, 0, img.getWidth(), img.getHeight()), 100, outStream);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }

    @Override
    public final void onRecord(byte[] data, int length) {
        // Loops only after a frame has arrived; without sync it encodes the buffer once and stops.
        while (hasFrame) {
            if (startTime == -1L) {
                startTime = System.currentTimeMillis();
            }

            encodeAudio(data, length);

            if (! needsAudioSync) {
                break;
            }

            // Compares audio time with wall time: at 88200 bytes per second, 88200 bytes after 1.1
            // s gives 1.0 - 1.1 = -0.1, below -0.05, so a zero-filled buffer of the same length is
            // encoded and the check repeats until audio lags by 50 ms or less.
            audioBytes += length;
            float offset = (audioBytes / bytesPerSecond) - (float) ((System.currentTimeMillis() - startTime) / 1000.0);
            if (offset < -0.05) {
                data = new byte[length];
            } else {
                break;
            }
        }
    }

    /**
     * bytesPerSecond is the sample rate times channels times 2 bytes per sample, set in
     * startRecording; audioBytes only grows on the sync path.
     */
    long audioBytes = 0;
    float bytesPerSecond = 0;

    public final void stopRecording() {

        if (cameraView != null) {
            // Frames are detached first so none are queued while the audio and encoder thread shut
            // down; quit also discards messages still pending.
            cameraView.setRecordFrameListener(null);
        }

        if (audioRecord != null) {
            audioRecord.stop();
        }

        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }

        if (dataCollect != null) {
            dataCollect.stopCalculate();

            // Whole seconds since startTime; rates are adjusted only when the recording lasted
            // longer than 30 s.
            long gapTime = (System.currentTimeMillis() - startTime) / 1000L;
            if (gapTime > 30) {
                // The getFps value divided by the elapsed seconds gives the measured rate compared
                // below.
                float fps = (float) dataCollect.getFps() / gapTime;

                int leaveSize = getMaxLeaveSize();
                int targetRate = profile.getRate();
                // With a target of 30, a measured 26.5 is off by 3.5, under 5, so the new rate is
                // round(26.5) = 27; a measured 20 gives 29. The result never drops below 15 and is
                // stored for this height, then read back into the profile.
                if (targetRate - fps > 2) { // allow frame lost 2

                    int newRate;
                    if (targetRate - fps < 5) {
                        newRate = Math.round(fps);
                    } else {
                        newRate = targetRate - 1;
                    }

                    if (newRate < 15) {
                        newRate = 15;
                    }
                    MediaProfile.setFpsByPro(context, profile.getHeight(), newRate);
                    profile.setRate(MediaProfile.getRateByPro(context, profile.getHeight()));
                }

                // When getMaxLeaveSize exceeds 20, or the getMin value falls more than 4 below the
                // target, the stored preset for this height moves on through setPresetByProNext
                // and is read back into the profile.
                if (leaveSize > 20) {
                    MediaProfile.setPresetByProNext(context, profile.getHeight(), profile.getPreset());
                    profile.setPreset(MediaProfile.getPresetByPro(context, profile.getHeight()));
                } else if (targetRate - dataCollect.getMin() > 4) {
                    MediaProfile.setPresetByProNext(context, profile.getHeight(), profile.getPreset());
                    profile.setPreset(MediaProfile.getPresetByPro(context, profile.getHeight()));
                }
            }

        }

        handler = null;
        audioRecord = null;
        stop();
    }

    public final void startRecording(final int audioSource) {

        // Per-recording state is reset before validation, so a rejected start still clears the
        // previous snapshot path and frame flag.
        firstFramePath = null;
        hasFrame = false;
        needsAudioSync = DeviceInfo.brand.equalsIgnoreCase("Sony") && DeviceInfo.model.equalsIgnoreCase("D6653");
        audioBytes = 0;

        if (profile == null || cameraView == null || TextUtils.isEmpty(outputPath)) {
            // Reports through the base class error callback and starts nothing.
            error(ErrorCode.ERROR_UNKONWN.ordinal(), "Missing MediaProfile or CameraView or OutputPath.");
            return;
        }

        // For example, 44100 Hz with 2 channels and 16-bit samples gives 176400 bytes per second.
        bytesPerSecond = profile.getSampleRate() * profile.getChannels() * 2.0f;

        if (profile != null) {
            StringBuilder builder = new StringBuilder();
            builder.append("getChannels:");
            builder.append(profile.getChannels());

            builder.append("getWidth:");
            builder.append(profile.getWidth());

            builder.append("getHeight:");
            builder.append(profile.getHeight());

            builder.append("getPreset:");
            builder.append(profile.getPreset());

            builder.append("getRotate:");
            builder.append(rotation);

            builder.append("getSampleRate:");
            builder.append(profile.getSampleRate());

        }

        // A zero result from init ends here with no audio, listener or thread started.
        if (init(profile.getRate(), profile.getWidth(), profile.getHeight(), profile.getPreset(), rotation, profile.getSampleRate(), profile.getChannels(), outputPath, audioSource) == 0) {
            return;
        }

        dataCollect = new DataCollect();
        dataCollect.startCalculate();

        // The audio path leaves startTime at -1 so the audio clock starts the timeline; otherwise
        // timing starts now and frames are encoded at once.
        if (audioSource == 1 && PermissionHelper.hasPermission(context, Manifest.permission.RECORD_AUDIO)) {
            startTime = -1L;
            audioRecord = new HvAudioRecord(context, profile.getSampleRate());
            audioRecord.setOnRecordListener(this);
            audioRecord.start();
        } else {
            startTime = System.currentTimeMillis();
        }

        // The listener is attached before the handler exists; frames arriving in between find a
        // null handler and are dropped.
        cameraView.setRecordFrameListener(this);
        handlerThread = new HandlerThread("video encoder");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                // Each frame is counted for the stop-time statistics and stamped with wall time at
                // dequeue minus startTime, in milliseconds.
                final long ts = System.currentTimeMillis();
                dataCollect.add();
                encodeVideo((byte[]) message.obj, ts - startTime);
            }
        };
    }
}
