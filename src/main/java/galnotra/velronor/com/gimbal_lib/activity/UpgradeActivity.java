/*
 * Drives a firmware upgrade of a connected device from an asset file split into three sections. On
 * each resume the file is copied into internal storage if it is not there yet. Its 32-byte trailer
 * is parsed into section lengths, frame counts and a version, and the three sections are read into
 * static buffers. Once the file is parsed, confirming the warning dialog sends an upgrade request
 * every two seconds. Received data goes through the frame parser to the static handler, which
 * stops that timer and answers each chunk request with up to 1056 bytes sent on a new thread.
 * Views, dialogs, buffers and counters are static, so onCreate must run before the handler gets a
 * message.
 */
package galnotra.velronor.com.gimbal_lib.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.util.codec.hex.HexUtil;

import galnotra.velronor.com.gimbal_lib.R;
import galnotra.velronor.com.gimbal_lib.connection.FrameWriter;
import galnotra.velronor.com.gimbal_lib.protocol.FrameBuilder;
import galnotra.velronor.com.gimbal_lib.protocol.FrameParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Timer;
import java.util.TimerTask;

public class UpgradeActivity extends Activity {
    private static ProgressBar progressBar;
    private static TextView percentText;
    private static TextView snView;
    private static TextView timeView;
    private TextView versionView;
    private static FrameWriter deviceManager;
    /**
     * Length in bytes of the local firmware copy, set each time loadFirmware runs.
     */
    public static float fileSize;

    private Button updateButton;

    private TextView warningLaterButton;
    private TextView warningConfirmButton;
    private static TextView finishButton;
    private static TextView guideButton;

    /**
     * The help overlay and its flag are kept in step by the help, guide and back listeners; the
     * back listener reads the flag to choose between hiding the overlay and finishing.
     */
    RelativeLayout helpLayout;
    boolean helpVisible;
    public static File firmwareFile;
    /**
     * The dialogs are static so the static handler and the listener classes can reach them;
     * onCreate creates all three.
     */
    public static Dialog warningDialog;
    public static Dialog progressDialog;
    public static Dialog successDialog;
    /**
     * Receives the file's last 32 bytes: offsets 0-4 hold the marker checked in readUpdateBin,
     * 8-19 the three section lengths and 28-31 the version.
     */
    public static byte[] firmwareTrailer = new byte[32];

    // Combines four header bytes, lowest first, into a length
    private static int decodeLength(int startIndex, byte[] stmtPkg) {
        // For bytes 20 04 00 00 starting at startIndex the result is 32 + 4 × 256 = 1056.
        return Integer.parseInt(HexUtil.toHex(stmtPkg[startIndex]), 16) + Integer.parseInt(HexUtil.toHex(stmtPkg[startIndex + 1]), 16) * 256 + Integer.parseInt(HexUtil.toHex(stmtPkg[startIndex + 2]), 16) * 256 * 256 + Integer.parseInt(HexUtil.toHex(stmtPkg[startIndex + 3]), 16) * 16777215;
    }

    /**
     * Four version bytes from trailer offsets 28-31; null until a trailer has been read, which
     * startUpgrade uses to decide whether to load the firmware first.
     */
    public static byte[] versionByte = null;

    // Prepares the requested chunk of a firmware section and sends it on a worker thread
    static void sendFrame(int id, int frame) {
        // Section ids 1, 2 and 3 become 129, 130 and 131 before sending; the new id no longer
        // equals 2 or 3, so each call runs only one of the branches below.
        if (id == 1) {
            // Valid frame indices run from 0 up to and including the section's frame count; any
            // other index returns without sending.
            if (frame < 0 || frame > section1Frames) {
                return;
            }
            id = 129;
            // Frames before the last carry a full 1056-byte slice from offset frame × 1056, the
            // last carries the remainder, and an index equal to the count sends no data; a
            // 2500-byte section with 3 frames gives 1056, 1056, 388, then an empty frame 3.
            if (frame < section1Frames - 1) {
                len = 1056;
                fw = new byte[1056];
                System.arraycopy(section1, frame * 1056, fw, 0, len);
            } else if (frame == section1Frames - 1) {
                len = section1.length % 1056;
                fw = new byte[len];
                System.arraycopy(section1, frame * 1056, fw, 0, len);
            } else if (frame == section1Frames) {
                len = 0;
            }
            // sentFrames counts across all sections for the progress bar; in section 1 it is just
            // the frame index.
            sentFrames = frame;
        }
        if (id == 2) {
            if (frame < 0 || frame > section2Frames) {
                return;
            }
            id = 130;
            if (frame < section2Frames - 1) {
                len = 1056;
                fw = new byte[1056];
                System.arraycopy(section2, frame * 1056, fw, 0, len);
            } else if (frame == section2Frames - 1) {
                len = section2.length % 1056;
                fw = new byte[len];
                System.arraycopy(section2, frame * 1056, fw, 0, len);
            } else if (frame == section2Frames) {
                len = 0;
            }
            // Section-2 frames are numbered after every section-1 frame, so with 3 section-1
            // frames, frame 1 here counts as 4.
            sentFrames = section1Frames + frame;
        }

        if (id == 3) {
            if (frame < 0 || frame > section3Frames) {
                return;
            }
            id = 131;
            if (frame < section3Frames - 1) {
                len = 1056;
                fw = new byte[1056];
                System.arraycopy(section3, frame * 1056, fw, 0, len);
            } else if (frame == section3Frames - 1) {
                len = section3.length % 1056;
                fw = new byte[len];
                System.arraycopy(section3, frame * 1056, fw, 0, len);
            } else if (frame == section3Frames) {
                len = 0;
            }
            sentFrames = section1Frames + section2Frames + frame;
        }
        System.out.println("ll/miniGimbal----ID = " + id + " frame = " + (byte) frame);
        // Each request starts its own thread; id, frame and length go to the constructor, while
        // the chunk bytes are read later from the static fw buffer.
        Thread tx = new Thread(new FrameSender(id, frame, len));
        tx.start();
    }

    public static int section1Length;
    public static int section2Length;
    public static int section3Length;
    public static byte[] section1;
    public static byte[] section2;
    public static byte[] section3;
    public static byte[] fw;
    /**
     * The counts are bytes because they are copied straight into the upgrade request and frame
     * headers; counts above 127 wrap to negative values.
     */
    public static byte section1Frames = 0;
    public static byte section2Frames = 0;
    public static byte section3Frames = 0;
    /**
     * Created when the class loads and again in startUpgrade after the handler cancels and clears
     * it, since a cancelled Timer accepts no new tasks.
     */
    public static Timer timer = new Timer();
    /**
     * Length of the chunk chosen by the last sendFrame call; 0 marks the empty closing frame of a
     * section.
     */
    static int len = 0;
    public static long sentFrames = 0L;

    /**
     * An asset path that lists children is treated as a directory, which is created and copied
     * recursively; any other path is streamed to localDirPath in 1024-byte blocks. Any exception
     * is printed and swallowed, which can leave a partial or missing copy.
     */
    private static void copyAsset(Context ctx, String assetPath, String localDirPath) {
        try {
            String[] list = ctx.getAssets().list(assetPath);
            if (list.length > 0) {
                System.out.println("ll/miniGimbal---- file 1  = " + assetPath);
                (new File(localDirPath)).mkdirs();
                String[] names = list;
                int count = list.length;

                for(int i = 0; i < count; ++i) {
                    String asset = names[i];
                    copyAsset(ctx, assetPath + "/" + asset, localDirPath + "/" + asset);
                }
            } else {
                System.out.println("ll/miniGimbal---- file 2  = " + assetPath);
                InputStream in = ctx.getAssets().open(assetPath);
                FileOutputStream out = new FileOutputStream(new File(localDirPath));
                byte[] buf = new byte[1024];

                int len;
                while((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }

                out.flush();
                in.close();
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static String firmwarePath = "";
    private int sendIndex = 0;

    /**
     * Copies the asset into the app's files directory only when no copy exists, then records its
     * path, name and size and parses it; onDestroy deletes the copy, so each new instance copies
     * it again.
     */
    private void loadFirmware(String name) {
        firmwarePath = new File(this.getFilesDir(), name).getPath();
        firmwareFile = new File(firmwarePath);
        if (!firmwareFile.exists()) {
            copyAsset(this.getApplicationContext(), name, firmwarePath);
        }

        firmwarePath = firmwareFile.getAbsolutePath();
        this.firmwareName = firmwareFile.getName();
        fileSize = firmwareFile.length();
        readUpdateBin(firmwarePath);
    }

    // The last 32 bytes of the file describe the three sections and the version
    private void readUpdateBin(String fileName) {
        try {
            System.out.println("ll/miniGimbal---- file = " + fileName);
            RandomAccessFile file = new RandomAccessFile(fileName, "r");
            System.out.println("ll/miniGimbal---- filesize = " + file.length());
            // A file shorter than 32 bytes gives a negative seek position; the resulting
            // IOException is printed and nothing further is read.
            file.seek(file.length() - 32L);

            int i;
            for(i = 0; i < firmwareTrailer.length; ++i) {
                firmwareTrailer[i] = file.readByte();
            }

            System.out.println("ll/miniGimbal----bytesLen:" + firmwareTrailer.length + "  bytes:" + HexUtil.toHex(firmwareTrailer));
            section1Length = decodeLength(8, firmwareTrailer);
            section2Length = decodeLength(12, firmwareTrailer);
            section3Length = decodeLength(16, firmwareTrailer);
            // The division is done on ints before ceil, so the count is the integer quotient plus
            // one: 2500 / 1056 = 2, giving 3 frames. Indices 0 to count − 1 carry data, and index
            // count is the empty closing frame.
            section1Frames = (byte)((int)(1.0D + Math.ceil((double)(section1Length / 1056))));
            section2Frames = (byte)((int)(1.0D + Math.ceil((double)(section2Length / 1056))));
            section3Frames = (byte)((int)(1.0D + Math.ceil((double)(section3Length / 1056))));
            // The version bytes are taken from offsets 28-31 by way of their hex text, before the
            // marker is checked.
            versionByte = hexToByteArray(HexUtil.toHex(firmwareTrailer, 28, 4));
            // Only a matching five-byte marker enables the update button and allocates the section
            // buffers; for any other file the method closes it here and leaves the buffers as they
            // were.
            if (HexUtil.toHex(firmwareTrailer, 0, 5).equals("686F68656D")) {
                this.productType = "examplevendor";
                this.updateButton.setEnabled(true);
                section1 = new byte[section1Length];
                section2 = new byte[section2Length];
                section3 = new byte[section3Length];
            } else {
                file.close();
                return;
            }

            System.out.println("ll/miniGimbal----==" + HexUtil.toHex(firmwareTrailer, 0, 5));
            // The sections lie back to back from the start of the file: section 1 at 0, section 2
            // at section1Length, section 3 at section1Length + section2Length.
            file.seek(0L);

            for(i = 0; i < section1.length; ++i) {
                section1[i] = file.readByte();
            }

            System.out.println("ll/miniGimbal----bytesLen:" + section1.length + "  bytes:" + HexUtil.toHex(section1));
            file.seek((long)section1Length);

            for(i = 0; i < section2.length; ++i) {
                section2[i] = file.readByte();
            }

            System.out.println("ll/miniGimbal----bytesLen:" + section2.length + "  bytes:" + HexUtil.toHex(section2));
            file.seek((long)(section1Length + section2Length));

            for(i = 0; i < section3.length; ++i) {
                section3[i] = file.readByte();
            }

            System.out.println("ll/miniGimbal----bytesLen:" + section3.length + "  bytes:" + HexUtil.toHex(section3));
            file.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns each pair of hex digits into one byte, so "1A2B" gives {0x1A, 0x2B}; an odd trailing
     * digit is dropped because the length is halved with integer division.
     */
    private static byte[] hexToByteArray(String hex) {
        byte[] bytes = new byte[hex.length() / 2];

        for(int i = 0; i < bytes.length; ++i) {
            bytes[i] = Integer.valueOf(hex.substring(2 * i, 2 * i + 2), 16).byteValue();
        }

        return bytes;
    }

    /**
     * The asset loaded on resume and by startUpgrade; versionName is fixed display text and does
     * not come from the file's version bytes.
     */
    private String firmwareFileName = "MGS_V1.011_t3_20181030.3vast";
    private String versionName = "1.011";

    /**
     * Ten bytes: a fixed three-byte header, the four version bytes, then the frame counts of
     * sections 1, 2 and 3.
     */
    byte[] upgradeRequest = new byte[10];
    /**
     * Set by handler code -32 and cleared by code -29.
     */
    private static boolean stopped;

    final void startUpgrade() {
        // Without version bytes the file has not been parsed, so this tap only loads it and a
        // later confirm sends the request.
        if (versionByte == null) {
            this.loadFirmware(this.firmwareFileName);
        } else {
            this.sendIndex = 0;
            this.upgradeRequest[0] = -128;
            this.upgradeRequest[1] = -32;
            this.upgradeRequest[2] = -109;
            // Fills offsets 3-6, because hexToByteArray turns the four trailer bytes back into
            // exactly four bytes.
            System.arraycopy(versionByte, 0, this.upgradeRequest, 3, versionByte.length);
            this.upgradeRequest[7] = section1Frames;
            this.upgradeRequest[8] = section2Frames;
            this.upgradeRequest[9] = section3Frames;
            System.out.println("ll/miniGimbal----" + HexUtil.toHex(this.upgradeRequest));
            if (timer == null) {
                timer = new Timer();
            }

            // Repeat the upgrade request until the device answers
            timer.schedule(new TimerTask() {
                @Override
                public final void run() {
                    FrameBuilder.sendFrame(UpgradeActivity.this.upgradeRequest);
                }
            }, 0, 2000);
        }

    }

    private ImageButton backButton;
    private ImageView helpButton;
    public static Context appContext;

    /**
     * Builds the views and the three dialogs and stores most of them in static fields, then
     * registers a data listener that passes every received packet to the frame parser along with
     * the static handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        // Keeps the screen on for as long as this window is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        appContext = this;
        snView = (TextView)this.findViewById(R.id.sn_text);
        timeView = (TextView)this.findViewById(R.id.time_text);
        this.versionView = (TextView)this.findViewById(R.id.version_text);
        this.versionView.setText(this.versionName);
        this.updateButton = (Button)this.findViewById(R.id.update_button);
        this.updateButton.setOnClickListener(new ShowWarningListener(this));
        this.helpLayout = (RelativeLayout)this.findViewById(R.id.help_layout);
        this.backButton = (ImageButton)this.findViewById(R.id.back_button);
        this.backButton.setOnClickListener(new BackClickListener(this));
        this.helpButton = (ImageView)this.findViewById(R.id.help_button);
        this.helpButton.setOnClickListener(new HelpClickListener(this));
        warningDialog = new Dialog(appContext, R.style.WarningDialog);
        warningDialog.setContentView(R.layout.dialog_tips);
        // The warning and success dialogs share the tips layout; each one sets its own title, text
        // and button handlers.
        warningDialog.setCanceledOnTouchOutside(false);
        Window warningWindow = warningDialog.getWindow();
        ((TextView)warningWindow.findViewById(R.id.dialog_title)).setText(R.string.update_warming);
        ((TextView)warningWindow.findViewById(R.id.dialog_content)).setText(R.string.update_warming_str);
        this.warningLaterButton = (TextView)warningWindow.findViewById(R.id.dialog_left_button);
        this.warningLaterButton.setOnClickListener(new WarningLaterListener(this));
        this.warningConfirmButton = (TextView)warningWindow.findViewById(R.id.dialog_right_button);
        this.warningConfirmButton.setOnClickListener(new WarningConfirmListener(this));
        progressDialog = new Dialog(appContext, R.style.ProgressDialog);
        progressDialog.setContentView(R.layout.dialog_progress);
        // The progress and success dialogs can't be cancelled, so only the handler and the success
        // dialog's buttons close them.
        progressDialog.setCancelable(false);
        progressDialog.setTitle(R.string.update_now);
        Window progressWindow = progressDialog.getWindow();
        progressBar = (ProgressBar)progressWindow.findViewById(R.id.progress_bar);
        percentText = (TextView)progressWindow.findViewById(R.id.progress_text);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        successDialog = new Dialog(appContext, R.style.SuccessDialog);
        successDialog.setContentView(R.layout.dialog_tips);
        successDialog.setCancelable(false);
        Window successWindow = successDialog.getWindow();
        ((TextView)successWindow.findViewById(R.id.dialog_title)).setText(R.string.update_sucess);
        ((TextView)successWindow.findViewById(R.id.dialog_content)).setText(R.string.update_sucess_info);
        finishButton = (TextView)successWindow.findViewById(R.id.dialog_right_button);
        finishButton.setOnClickListener(new FinishClickListener(this));
        guideButton = (TextView)successWindow.findViewById(R.id.dialog_left_button);
        guideButton.setText(R.string.offline_cali_guide);
        guideButton.setOnClickListener(new GuideClickListener(this));
        deviceManager = FrameWriter.getInstance(this);
        FrameWriter.setDataListener(new FrameWriter.DataListener() {
            @Override
            public final void onDataReceived(byte[] data) {
                FrameParser.parse(data, UpgradeActivity.messageHandler);
            }
        });
    }

    /**
     * Deleting the copy here means loadFirmware copies the asset again the next time the activity
     * is created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (firmwareFile.exists()) {
            firmwareFile.delete();
        }

    }

    /**
     * Handles parsed device replies keyed by msg.what; every branch works on static views and
     * dialogs that onCreate set up.
     */
    static Handler messageHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            String firmVersion;
            switch(msg.what) {
                case 239:
                    System.out.println("update request error ");
                    return;
                // Shows the bundle's "sn" string in snView.
                case -100:
                    Bundle SNData = new Bundle();
                    SNData = msg.getData();
                    firmVersion = SNData.getString("sn");
                    snView.setText(firmVersion);
                    return;
                default:
                    return;
                // The device answered the upgrade request, so the repeating timer is cancelled and
                // cleared so that startUpgrade can create a new one, and the warning dialog is
                // closed.
                case -32:
                    UpgradeActivity.stopped = true;
                    if (UpgradeActivity.timer != null) {
                        UpgradeActivity.timer.cancel();
                        UpgradeActivity.timer = null;
                    }

                    if (UpgradeActivity.warningDialog.isShowing()) {
                        UpgradeActivity.warningDialog.dismiss();
                    }

                    return;
                // Chunk request: arg1 is the section id, 1 to 3, and arg2 the frame index;
                // sendFrame answers it and updates sentFrames before the progress is computed.
                case -29:
                    if (UpgradeActivity.stopped) {
                        UpgradeActivity.stopped = false;
                    }

                    if (UpgradeActivity.warningDialog.isShowing()) {
                        UpgradeActivity.warningDialog.dismiss();
                    }

                    if (!UpgradeActivity.progressDialog.isShowing()) {
                        UpgradeActivity.progressDialog.show();
                    }

                    int id = msg.arg1;
                    int frame = msg.arg2;
                    System.out.println("ll- id= " + id + "frame= " + frame);
                    UpgradeActivity.sendFrame(id, frame);
                    // Progress is sentFrames over the total frame count: with 3, 2 and 1 frames,
                    // section 2 frame 1 gives 4 / 6 × 100 = 66.7, shown as 66%.
                    if (UpgradeActivity.sentFrames < (long)(UpgradeActivity.section1Frames + UpgradeActivity.section2Frames + UpgradeActivity.section3Frames)) {
                        float progress = (float)UpgradeActivity.sentFrames / (float)(UpgradeActivity.section1Frames + UpgradeActivity.section2Frames + UpgradeActivity.section3Frames) * 100.0F;
                        System.out.println("ll--get data " + (int)progress);
                        UpgradeActivity.progressBar.setProgress((int)progress);
                        UpgradeActivity.percentText.setText((int)progress + "%");
                        if ((int)progress > 99 && frame == UpgradeActivity.section3Frames) {
                            UpgradeActivity.progressDialog.setTitle(R.string.update_sucess);
                            UpgradeActivity.progressBar.setProgress(100);
                            UpgradeActivity.percentText.setText((int)progress + "%");
                        }
                    }

                    // The request for section 3's empty closing frame ends the upgrade; after a
                    // one-second sleep that blocks the handler's thread, the progress dialog gives
                    // way to the success dialog.
                    if (id == 3 && frame == UpgradeActivity.section3Frames) {
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        UpgradeActivity.progressDialog.dismiss();
                        UpgradeActivity.successDialog.show();
                    }

                    return;
                // Shows arg2 plus arg1 thousandths, so arg1 500 and arg2 3 display 3.5.
                case 52:
                    double time = msg.arg1 / 1000.0 + msg.arg2;
                    UpgradeActivity.timeView.setText(String.valueOf(time));
            }
        }
    };
    public String firmwareName;
    public String productType;

    /**
     * Reloads and parses the firmware on every resume, then sends the two fixed frames from
     * HandshakeRunnable on a background thread.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.loadFirmware(this.firmwareFileName);
        (new Thread(new HandshakeRunnable(this))).start();
    }

    /**
     * Builds and sends one chunk frame on its own thread; the chunk is copied from the static fw
     * buffer when the thread runs, not when the sender is created.
     */
    static final class FrameSender implements Runnable {
        int id;
        int frame;
        int length;

        FrameSender(int id, int frame, int length) {
            this.id = id;
            this.frame = frame;
            this.length = length;
        }

        @Override
        public final void run() {
            try {
                if (length > 0) {
                    // id, command, frame index and little-endian length, then the chunk
                    byte[] data = new byte[length + 5];
                    data[0] = (byte) id;
                    data[1] = -29;
                    data[2] = (byte) frame;
                    // The length goes low byte first, so 1056 is sent as 0x20 then 0x04.
                    data[3] = (byte) (length & 0xff);
                    data[4] = (byte) (length >> 8);
                    System.arraycopy(UpgradeActivity.fw, 0, data, 5, length);
                    FrameBuilder.sendFrame(data);
                } else {
                    // A zero length sends only the five header bytes; this is how a section's
                    // empty closing frame goes out.
                    FrameBuilder.sendFrame(new byte[]{(byte) id, -29, (byte) frame, 0, 0});
                }
            } catch (Exception e) {
                // send failures are ignored
            }
        }
    }
}
