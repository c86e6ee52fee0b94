/*
 * Drives a motorized panorama capture. A camera view takes a set number of pictures while a
 * connected dock is sent move commands, and the saved pictures are then stitched into one image.
 * start3 prepares the camera after a delay and queues the first nextStep. Each step either sends a
 * warmup, primary or secondary move through advance, or takes a picture whose callback saves a
 * JPEG and sends the next primary move. After the shots, stitching runs on a background thread
 * while the remaining moves and finishCapture go on, and the counters reset only once both are
 * done. setMode picks the counts, codes and delays that these steps read.
 */
package com.torrodor.panorama;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.support.annotation.RequiresApi;

import com.torrodor.ble.CameraMessage;
import com.torrodor.ble.DockManager;
import com.torrodor.bluetooth2.DeviceCompat;
import com.torrodor.bluetooth2.FileNameGenerator;
import com.torrodor.bluetooth2.ProductCatalog;
import com.torrodor.camera.CameraView;
import com.torrodor.device.DeviceInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RequiresApi(api = 18)
public final class PanoramaCapture {
    private Activity activity;
    CameraView cameraView;
    private DockManager deviceHost;
    private FinishListener finishListener;
    private FileNameGenerator helper;
    File outputDir;
    /**
     * Holds a camera id, not an angle, recorded by start3 before it switches away from camera 1;
     * restoreCamera compares against it.
     */
    private int savedOrientation;
    private Stitcher stitcher;
    /**
     * Set by start3 and cleared only by reset; nextStep, advance and the picture callback do
     * nothing, or discard the picture, while it is false.
     */
    private boolean capturing = false;
    /**
     * Incremented just before takePanoramaPicture, so it already equals targetShots when the last
     * picture's callback arrives.
     */
    int shotCount = 0;
    private int startDelay = 2000;
    private int frameInterval = 1500;
    /**
     * Saved pictures of the current run in shot order; start3 deletes and clears the previous
     * run's files, and both stitch paths read this list.
     */
    List<File> captureFiles = new ArrayList();
    /**
     * Created without a looper argument, so it uses the constructing thread's looper; every
     * delayed step and the post-stitch stage update run there one at a time.
     */
    private Handler handler = new Handler();
    public int targetShots = 11;
    private int stitchWidth = 640;
    int maxHeight = 480;
    /**
     * Each phase sends its code and argument per move: warmup moves come before any shot, primary
     * moves between shots, secondary moves after the last shot; a negative argument sends the code
     * with no argument.
     */
    byte primaryCode = 33;
    private int primaryArg = 5;
    private int warmupCount = 3;
    byte warmupCode = 33;
    private int warmupArg = 5;
    private int secondaryCount = 3;
    byte secondaryCode = 35;
    private int secondaryArg = 5;
    /**
     * Moves already sent in the warmup and secondary phases; both reset and start3 zero them.
     */
    private int warmupDone = 0;
    private int secondaryDone = 0;
    /**
     * Set by endSequence once the moves are over; reset runs when this is true and stage is 9.
     */
    private boolean sequenceFinished = false;
    private int mode = 0;
    private boolean reopenOnRotate = true;
    /**
     * Stitching state: 0 not started, 1 running, 9 done; advance only starts stitching from 0, so
     * a run stitches once.
     */
    private int stage = 0;

    public interface FinishListener {
        void onFinished();
    }

    public PanoramaCapture(Activity activity, CameraView cView, DockManager host) {
        this.activity = activity;
        this.cameraView = cView;
        this.deviceHost = host;
        this.helper = new FileNameGenerator();
        this.outputDir = new File(activity.getExternalCacheDir() + File.separator + "pano");
    }

    // Swaps command code 33 and 35.
    private static byte flip(byte act) {
        // Any value other than 33 becomes 33, so only 33 and 35 are swapped with each other.
        return act == 33 ? (byte) 35 : (byte) 33;
    }

    // Writes the JPEG data to the given path, scaled down to maxHeight when it is taller.
    File savePicture(byte[] data, String path) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        File file = new File(path);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (height > this.maxHeight) {
            // Example: a 1280x720 picture with maxHeight 480 gives a scale of about 0.667 and is
            // re-encoded as 853x480 at JPEG quality 90; pictures at or under the limit are written
            // byte for byte with no re-encoding.
            float scale = (float) this.maxHeight / height;
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            scaled.recycle();
        } else {
            FileOutputStream out = new FileOutputStream(file);
            out.write(data, 0, data.length);
            out.flush();
            out.close();
        }
        // The decoded bitmap is needed only for its size and the scaled copy, so it is freed in
        // both branches.
        bitmap.recycle();
        return file;
    }

    /**
     * A negative argument selects the argument-less command; setMode uses -1 for dock-type
     * devices, so their moves are sent this way.
     */
    private void sendCommand(byte act, int transit) {
        if (transit >= 0) {
            this.deviceHost.getConnectedDevice().sendModeCommand(act, transit);
        } else {
            this.deviceHost.getConnectedDevice().sendEmptyCommand(act);
        }
    }

    /**
     * With camera id 1 active, swaps each of the three phase codes between 33 and 35; any other
     * camera leaves the codes unchanged.
     */
    void flipCodesForFrontCamera() {
        if (this.cameraView.getCameraId() == 1) {
            this.warmupCode = flip(this.warmupCode);
            this.primaryCode = flip(this.primaryCode);
            this.secondaryCode = flip(this.secondaryCode);
        }
    }

    /**
     * Only the warmup and secondary branches count moves here; primary moves are counted through
     * shotCount in nextStep. Entering the secondary phase, or the end when there are no secondary
     * moves, starts stitching while moves continue. Example, mode 40 at orientation 0 on an
     * argument-taking device: 3 warmup moves, 7 shots with a primary move after each of the first
     * six pictures, then 3 secondary moves, then finishCapture.
     */
    final void advance() {
        if (this.capturing) {
            if (this.warmupDone < this.warmupCount) {
                this.warmupDone++;
                sendCommand(this.warmupCode, this.warmupArg);
            } else if (this.shotCount < this.targetShots) {
                sendCommand(this.primaryCode, this.primaryArg);
            } else if (this.secondaryDone < this.secondaryCount) {
                if (this.secondaryDone == 0 && this.stage == 0) {
                    startStitching();
                }
                this.secondaryDone++;
                sendCommand(this.secondaryCode, this.secondaryArg);
            } else {
                if (this.secondaryCount == 0 && this.stage == 0) {
                    startStitching();
                }
                finishCapture();
            }
        }
    }

    /**
     * Stops the dock, then after 60 ms sends the finish message only to a still-connected device
     * of the chosen gimbal family before ending; without a dock the sequence ends at once.
     */
    private void finishCapture() {
        if (this.deviceHost.isDockConnected()) {
            this.deviceHost.stopMoving();
            this.handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (PanoramaCapture.this.deviceHost.isDockConnected() && ProductCatalog.isChosenGimbalFamily(PanoramaCapture.this.activity)) {
                        PanoramaCapture.this.deviceHost.getConnectedDevice().writeBytes(CameraMessage.FINISH_PANORAMA);
                    }
                    PanoramaCapture.this.endSequence();
                }
            }, 60L);
        } else {
            endSequence();
        }
    }

    /** The moves are over; once stitching has finished too, the capture resets. */
    private void endSequence() {
        this.sequenceFinished = true;
        // If stitching is still running, the task posted in startStitching calls reset when it
        // completes instead.
        if (this.stage == 9) {
            reset();
        }
    }

    private void startStitching() {
        // Stage 1 is set before the thread starts, so a later advance cannot start a second
        // stitch; results go to the listener that start3 set on the stitcher.
        this.stage = 1;
        new Thread(new Runnable() {
            @Override
            public final void run() {
                // Runs off the main thread. Once the moves have also finished, reset on the main
                // thread clears the counters so a new capture can begin.
                PanoramaCapture.this.stitcher.stitchAndSave(PanoramaCapture.this.captureFiles, false);
                PanoramaCapture.this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // Written on the handler thread, so this and the sequenceFinished check in
                        // endSequence cannot interleave; whichever finishes second performs reset.
                        PanoramaCapture.this.stage = 9;
                        if (PanoramaCapture.this.sequenceFinished) {
                            PanoramaCapture.this.reset();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Restarts the preview and, when reopenOnRotate is set, switches back if the active camera
     * differs from the one start3 recorded.
     */
    final void restoreCamera() {
        this.cameraView.restartPreview();
        if (this.reopenOnRotate && this.savedOrientation != this.cameraView.getCameraId()) {
            this.cameraView.switchCamera();
        }
    }

    private void reset() {
        // Pending delayed steps are dropped first, so no queued move or picture fires after the
        // counters clear. finishListener fires only for a run that stopped short, because a
        // complete run has shotCount equal to targetShots and was already notified from the
        // picture callback. stage and captureFiles stay as they are until start3.
        this.handler.removeCallbacksAndMessages(null);
        if (this.shotCount != this.targetShots && this.finishListener != null) {
            this.finishListener.onFinished();
        }
        this.capturing = false;
        this.shotCount = 0;
        this.warmupDone = 0;
        this.secondaryDone = 0;
        this.sequenceFinished = false;
    }

    public final int getMode() {
        return this.mode;
    }

    /**
     * Zeros the warmup and secondary counts, then sets shot counts, codes and arguments from
     * device type, camera orientation and mode 10, 20 or 40. The connected device is read with no
     * null check, so one must be present.
     */
    public final void setMode(int newMode) {
        this.mode = newMode;
        this.warmupCount = 0;
        this.secondaryCount = 0;
        // Argument-carrying moves are chosen unless the device has this exact name with version 16
        // or lower, or is a gimbal dock.
        if ((!"FieBot-Dock".equals(this.deviceHost.getConnectedDevice().getName()) || this.deviceHost.version > 16) && !DeviceCompat.isGimbalDockDevice(this.deviceHost.getConnectedDevice())) {
            // At orientation 90 or 270 this gives 6 shots with argument 4, and mode 40 adds 2
            // warmup and 3 secondary moves; any other non-zero orientation keeps the previous shot
            // count and codes.
            if (this.cameraView.getOrientation() != 0) {
                if (this.cameraView.getOrientation() == 90 || this.cameraView.getOrientation() == 270) {
                    this.targetShots = 6;
                    this.primaryCode = (byte) 33;
                    this.primaryArg = 4;
                    if (newMode == 40) {
                        this.warmupCount = 2;
                        this.warmupCode = (byte) 35;
                        this.warmupArg = 4;
                        this.secondaryCount = 3;
                        this.secondaryCode = (byte) 35;
                        this.secondaryArg = 4;
                    }
                }
            } else if (newMode == 10) {
                this.targetShots = 7;
                this.primaryCode = (byte) 33;
                this.primaryArg = 5;
            } else if (newMode == 20) {
                this.targetShots = 15;
                this.primaryCode = (byte) 33;
                this.primaryArg = 4;
                this.secondaryCount = 1;
                this.secondaryCode = (byte) 33;
                this.secondaryArg = 4;
            } else if (newMode == 40) {
                this.warmupCount = 3;
                this.warmupCode = (byte) 35;
                this.warmupArg = 5;
                this.targetShots = 7;
                this.primaryCode = (byte) 33;
                this.primaryArg = 5;
                this.secondaryCount = 3;
                this.secondaryCode = (byte) 35;
                this.secondaryArg = 5;
            }
        } else if (this.cameraView.getOrientation() != 0) {
            if (this.cameraView.getOrientation() == 90 || this.cameraView.getOrientation() == 270) {
                this.targetShots = 7;
                this.primaryCode = (byte) 33;
                this.primaryArg = -1;
                if (newMode == 40) {
                    this.warmupCount = 3;
                    this.warmupCode = (byte) 35;
                    this.warmupArg = -1;
                    this.secondaryCount = 3;
                    this.secondaryCode = (byte) 35;
                    this.secondaryArg = -1;
                }
            }
        } else if (newMode == 10) {
            this.targetShots = 5;
            this.primaryCode = (byte) 33;
            this.primaryArg = -1;
        } else if (newMode == 20) {
            this.targetShots = 12;
            this.primaryCode = (byte) 33;
            this.primaryArg = -1;
            this.secondaryCount = 0;
            this.secondaryCode = (byte) 33;
            this.secondaryArg = -1;
        } else if (newMode == 40) {
            this.warmupCount = 3;
            this.warmupCode = (byte) 35;
            this.warmupArg = -1;
            this.targetShots = 7;
            this.primaryCode = (byte) 33;
            this.primaryArg = -1;
            this.secondaryCount = 3;
            this.secondaryCode = (byte) 35;
            this.secondaryArg = -1;
        }
        // startDelay delays the setup in start3 and frameInterval delays each shot in nextStep;
        // both gimbal kinds use 100 ms, other devices 2000 ms and 800 ms.
        if (DeviceCompat.isGimbalDevice(this.deviceHost.getConnectedDevice())) {
            this.startDelay = 100;
            this.frameInterval = 100;
        } else if (DeviceCompat.isGimbalDockDevice(this.deviceHost.getConnectedDevice())) {
            this.startDelay = 100;
            this.frameInterval = 100;
        } else {
            this.startDelay = 2000;
            this.frameInterval = 800;
        }
    }

    /**
     * Marks the capture as running at once, then after startDelay prepares the camera, files and
     * listeners on the handler thread. The listener given here receives start and result
     * callbacks, but a failure after chunked stitching becomes a retry through stitchSaved instead
     * of being reported.
     */
    public final void start3(final Stitcher.StitchListener sl) {
        this.capturing = true;
        this.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                PanoramaCapture.this.warmupDone = 0;
                PanoramaCapture.this.secondaryDone = 0;
                PanoramaCapture.this.stage = 0;
                // Recorded before any switch, so restoreCamera can return to the camera in use
                // before the run.
                PanoramaCapture.this.savedOrientation = PanoramaCapture.this.cameraView.getCameraId();
                if (PanoramaCapture.this.cameraView.getCameraId() == 1) {
                    PanoramaCapture.this.cameraView.switchCamera();
                }
                // The listed sizes are tried from largest to smallest and the first supported one
                // is used, with 640x480 as the fallback; one manufacturer, matched by name, always
                // gets 640x480.
                if (!DeviceInfo.manufacturer.equalsIgnoreCase("Asus")) {
                    if (PanoramaCapture.this.cameraView.isPictureSizeSupported(1280, 720)) {
                        PanoramaCapture.this.cameraView.setPictureSize(1280, 720);
                    } else if (PanoramaCapture.this.cameraView.isPictureSizeSupported(1280, 960)) {
                        PanoramaCapture.this.cameraView.setPictureSize(1280, 960);
                    } else if (PanoramaCapture.this.cameraView.isPictureSizeSupported(1280, 768)) {
                        PanoramaCapture.this.cameraView.setPictureSize(1280, 768);
                    } else if (PanoramaCapture.this.cameraView.isPictureSizeSupported(1024, 768)) {
                        PanoramaCapture.this.cameraView.setPictureSize(1024, 768);
                    } else if (PanoramaCapture.this.cameraView.isPictureSizeSupported(960, 720)) {
                        PanoramaCapture.this.cameraView.setPictureSize(960, 720);
                    } else if (PanoramaCapture.this.cameraView.isPictureSizeSupported(800, 600)) {
                        PanoramaCapture.this.cameraView.setPictureSize(800, 600);
                    } else if (PanoramaCapture.this.cameraView.isPictureSizeSupported(800, 480)) {
                        PanoramaCapture.this.cameraView.setPictureSize(800, 480);
                    } else if (PanoramaCapture.this.cameraView.isPictureSizeSupported(720, 480)) {
                        PanoramaCapture.this.cameraView.setPictureSize(720, 480);
                    } else {
                        PanoramaCapture.this.cameraView.setPictureSize(640, 480);
                    }
                } else {
                    PanoramaCapture.this.cameraView.setPictureSize(640, 480);
                }
                PanoramaCapture.this.cameraView.stopFaceDetection();
                PanoramaCapture.this.cameraView.resetZoom();
                PanoramaCapture.this.cameraView.setFlashMode(3);
                // Old files are deleted before the list is cleared, so the stitcher sees only this
                // run's pictures.
                for (File f : PanoramaCapture.this.captureFiles) {
                    if (f.isFile()) {
                        f.delete();
                    }
                }
                PanoramaCapture.this.captureFiles.clear();
                PanoramaCapture.this.stitcher = new Stitcher(PanoramaCapture.this.activity, PanoramaCapture.this.stitchWidth, PanoramaCapture.this.maxHeight);
                PanoramaCapture.this.cameraView.setPanoramaListener(new CameraView.PanoramaListener() {
                    // The camera hands over the JPEG; it is kept as the pan's next picture file.
                    @Override
                    public final void onPanoramaPhoto(byte[] data) {
                        PanoramaCapture.this.outputDir.mkdirs();
                        try {
                            // Each picture is named by the generator inside the pano cache
                            // directory; a failed write is only printed, and no further move is
                            // sent from this callback.
                            onPictureTaken(savePicture(data, new File(PanoramaCapture.this.outputDir, PanoramaCapture.this.helper.generate() + ".jpg").getPath()));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    public final void onPictureTaken(File filePath) {
                        // A picture arriving after reset is deleted instead of kept, and a file
                        // that is missing, or whose partition reports no free space, is ignored. A
                        // kept picture before the last one sends the next primary move; the last
                        // one stops the dock and notifies finishListener unless targetShots is 1.
                        if (!PanoramaCapture.this.capturing) {
                            if (filePath.isFile()) {
                                filePath.delete();
                            }
                        } else if (filePath.isFile() && filePath.getFreeSpace() > 0) {
                            PanoramaCapture.this.captureFiles.add(filePath);
                            if (PanoramaCapture.this.shotCount < PanoramaCapture.this.targetShots) {
                                PanoramaCapture.this.advance();
                            } else if (PanoramaCapture.this.targetShots != 1) {
                                if (PanoramaCapture.this.deviceHost.isDockConnected()) {
                                    PanoramaCapture.this.deviceHost.stopMoving();
                                }
                                if (PanoramaCapture.this.finishListener != null) {
                                    PanoramaCapture.this.finishListener.onFinished();
                                }
                            }
                        }
                    }
                });
                PanoramaCapture.this.stitcher.setListener(new Stitcher.StitchListener() {
                    @Override
                    public final void onStart() {
                        sl.onStart();
                    }

                    @Override
                    public final void onFailed(boolean singlePass) {
                        // false means the chunked path ran, so all pictures are stitched again as
                        // one set before any failure is reported; stitchSaved hands sl to the new
                        // stitcher, so a second failure reaches it directly.
                        if (!singlePass) {
                            PanoramaCapture.this.stitchSaved(sl);
                        } else {
                            sl.onFailed(true);
                        }
                    }

                    @Override
                    public final void onStitched(Bitmap result) {
                        sl.onStitched(result);
                    }
                });
                // START_PANORAMA goes only to a connected dock. Exposure locks 1.5 s later, and
                // the first nextStep comes after 500 ms with warmup moves or 2000 ms without, so
                // with no warmup the first shot follows the locked exposure.
                if (PanoramaCapture.this.shotCount == 0) {
                    if (PanoramaCapture.this.deviceHost.isDockConnected()) {
                        PanoramaCapture.this.deviceHost.getConnectedDevice().writeBytes(CameraMessage.START_PANORAMA);
                    }
                    PanoramaCapture.this.handler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            PanoramaCapture.this.cameraView.lockExposure();
                        }
                    }, 1500L);
                    if (PanoramaCapture.this.warmupCount > 0) {
                        PanoramaCapture.this.handler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                PanoramaCapture.this.nextStep();
                            }
                        }, 500L);
                    } else {
                        PanoramaCapture.this.handler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                PanoramaCapture.this.nextStep();
                            }
                        }, 2000L);
                    }
                }
            }
        }, this.startDelay);
    }

    public final void setFinishListener(FinishListener l) {
        this.finishListener = l;
    }

    public final void setReopenOnRotate(boolean value) {
        this.reopenOnRotate = value;
    }

    /**
     * Warmup and secondary moves go through advance, each shot waits frameInterval and raises
     * shotCount before taking the picture, and when all phases are done the capture finishes.
     * advance and the picture callback only send commands and never call this, so each later step
     * needs a new call to this public method.
     */
    public final void nextStep() {
        if (this.capturing) {
            if (this.warmupDone < this.warmupCount) {
                advance();
            } else if (this.shotCount < this.targetShots) {
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        PanoramaCapture.this.shotCount++;
                        PanoramaCapture.this.cameraView.takePanoramaPicture();
                    }
                }, this.frameInterval);
            } else if (this.secondaryDone < this.secondaryCount) {
                advance();
            } else {
                finishCapture();
            }
        }
    }

    /**
     * Runs on a new thread with reversePass true, which skips chunking and stitches every file in
     * one call; the given listener receives the results directly.
     */
    public final void stitchSaved(Stitcher.StitchListener sl) {
        this.stitcher = new Stitcher(this.activity, this.stitchWidth, this.maxHeight);
        this.stitcher.setListener(sl);
        new Thread(new Runnable() {
            @Override
            public final void run() {
                PanoramaCapture.this.stitcher.stitchAndSave(PanoramaCapture.this.captureFiles, true);
            }
        }).start();
    }

    /**
     * Unlike stop, this only restarts the preview and leaves any camera switch made by start3 in
     * place.
     */
    public final void cancel() {
        if (this.capturing) {
            reset();
            this.cameraView.restartPreview();
        }
    }

    /**
     * Also switches back to the camera recorded by start3 when reopenOnRotate is set.
     */
    public final void stop() {
        if (this.capturing) {
            reset();
            restoreCamera();
        }
    }

    public final boolean isCapturing() {
        return this.capturing;
    }

    /**
     * Sends SHUTTER only when a device object exists and is marked connected, and returns whether
     * it was sent.
     */
    public final boolean tryShutter() {
        if (this.deviceHost.getConnectedDevice() != null && this.deviceHost.getConnectedDevice().connected) {
            this.deviceHost.getConnectedDevice().writeBytes(CameraMessage.SHUTTER);
            return true;
        }
        return false;
    }

    public final boolean isDeviceReady() {
        return this.deviceHost.getConnectedDevice() != null && this.deviceHost.getConnectedDevice().connected;
    }
}
