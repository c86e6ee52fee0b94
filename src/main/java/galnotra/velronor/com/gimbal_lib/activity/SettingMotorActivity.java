/*
 * Runs a settings screen for three gimbal motors. Each motor has a seek bar for an angle (progress
 * plus 20), a three-choice mode group and a status icon. On creation it shows a loading dialog,
 * sends a read request and starts PollRunnable, whose handler calls pollMotorData on the UI thread
 * about once a second, resending the request until replies for all three motors have arrived.
 * Incoming bytes pass through FrameParser to messageHandler, which fills the bars and radios from
 * the static angle and mode fields and updates the icons. User moves and mode switches go out
 * through sendMotorCommand, which sets settingChanged; that flag is returned to the caller as the
 * "change" extra when the screen closes.
 */
package galnotra.velronor.com.gimbal_lib.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import galnotra.velronor.com.gimbal_lib.R;
import galnotra.velronor.com.gimbal_lib.connection.FrameWriter;
import galnotra.velronor.com.gimbal_lib.protocol.FrameBuilder;
import galnotra.velronor.com.gimbal_lib.protocol.FrameParser;
import galnotra.velronor.com.gimbal_lib.protocol.GimbalCommands;
import galnotra.velronor.com.gimbal_lib.viewUtils.ClickThrottle;
import galnotra.velronor.com.gimbal_lib.viewUtils.LoadingDialog;
import galnotra.velronor.com.gimbal_lib.viewUtils.MyAddSubBtn;

import java.util.concurrent.TimeUnit;

/**
 * Most state is static so that the static messageHandler, pollMotorData and send helpers can reach
 * the views of the live screen; onCreate reassigns every view field each time the screen is
 * created.
 */
public class SettingMotorActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener { // 设置界面
    /**
     * Bar progress p stands for an angle of p + angleOffset, so progress 35 is shown and sent as
     * 55.
     */
    public static SeekBar motor1SeekBar;
    public static SeekBar motor2SeekBar;
    public static SeekBar motor3SeekBar;
    /**
     * Icons show state_wait when a bar is released, state_ok after a readback and state_succse
     * after an 811 to 813 reply.
     */
    public static ImageView motor1StateIcon;
    public static ImageView motor2StateIcon;
    public static ImageView motor3StateIcon;
    public static ImageView panelToggleIcon;
    /**
     * messageHandler checks these from code after a readback, which also fires the group listeners
     * set in onCreate.
     */
    public static RadioButton motor1Mode0Radio;
    public static RadioButton motor1Mode1Radio;
    public static RadioButton motor1Mode2Radio;
    public static RadioButton motor2Mode0Radio;
    
    public static RadioButton motor2Mode1Radio;
    public static RadioButton motor2Mode2Radio;
    public static RadioButton motor3Mode0Radio;
    public static RadioButton motor3Mode1Radio;
    public static RadioButton motor3Mode2Radio;
    /**
     * This class only reads these, in the -125 branch of messageHandler, where angleOffset is
     * subtracted to get bar progress.
     */
    public static int motor1Angle;
    public static int motor2Angle;
    public static int motor3Angle;
    /**
     * Current mode per motor, compared against modeZero to modeTwo. It is the "from" mode when a
     * radio changes and is sent with every angle.
     */
    public static int motor1Mode;
    public static int motor2Mode;
    public static int motor3Mode;
    /**
     * Set to the screen being created in onCreate.
     */
    public static SettingMotorActivity instance = null;
    /**
     * Set to true only in onCreate, for the DG1 and DGS headers. It decides whether
     * extraModeLayout is shown.
     */
    public static boolean extraModeEnabled = false;
    /**
     * Set together with extraModeEnabled. It decides whether panelToggleIcon is made visible.
     */
    public static boolean panelToggleEnabled = false;
    /**
     * Receives every parsed frame. The first switch handles readbacks, and the second marks
     * acknowledged writes.
     */
    static Handler messageHandler = new Handler() {
        @Override
        public  final void handleMessage(Message msg) {
            System.out.println("msg.what = " + msg.what);
            switch (msg.what) {
                // Nothing to do here. Execution continues to the arg1 switch below, where 811 to
                // 813 mark a write as acknowledged.
                case -127:
                    break;
                case -125:
                    // motor data read back from the gimbal
                    switch (msg.arg1) {
                        // 831, 832 and 833 belong to motors 1, 2 and 3. Example: motor1Angle 55
                        // gives progress 35. A mode outside 0 to 2 leaves the radios unchanged.
                        case 831:
                            motor1SeekBar.setProgress(motor1Angle - angleOffset);
                            motor1StateIcon.setBackgroundResource(R.drawable.state_ok);
                            if (motor1Mode == modeZero) {
                                // If this changes the checked button, the motor 1 group listener
                                // runs. Because motor1Mode already matches, it resends the current
                                // angle with code 129 and sets settingChanged.
                                motor1Mode0Radio.setChecked(true);
                            } else if (motor1Mode == modeOne) {
                                motor1Mode1Radio.setChecked(true);
                            } else if (motor1Mode == modeTwo) {
                                motor1Mode2Radio.setChecked(true);
                            }
                            // Lets the next pollMotorData tick count motor 1 as read.
                            motor1DataRead = true;
                            break;
                        case 832:
                            motor2SeekBar.setProgress(motor2Angle - angleOffset);
                            motor2StateIcon.setBackgroundResource(R.drawable.state_ok);

                            if (motor2Mode == modeZero) {
                                motor2Mode0Radio.setChecked(true);
                            } else if (motor2Mode == modeOne) {
                                motor2Mode1Radio.setChecked(true);
                            } else if (motor2Mode == modeTwo) {
                                motor2Mode2Radio.setChecked(true);
                            }
                            motor2DataRead = true;
                            break;
                        case 833:
                            motor3SeekBar.setProgress(motor3Angle - angleOffset);
                            motor3StateIcon.setBackgroundResource(R.drawable.state_ok);

                            if (motor3Mode == modeZero) {
                                motor3Mode0Radio.setChecked(true);
                            } else if (motor3Mode == modeOne) {
                                motor3Mode1Radio.setChecked(true);
                            } else if (motor3Mode == modeTwo) {
                                motor3Mode2Radio.setChecked(true);
                            }
                            motor3DataRead = true;
                            break;
                        default:
                            break;
                    }
                    break;
                // Any other what value returns here, so only -127 and -125 messages reach the
                // second switch.
                default:
                    return;
            }
            // 回复收到了,认为传送成功,更改状态的icon
            switch (msg.arg1) {
                // 811, 812 and 813 belong to motors 1, 2 and 3. The arg1 values 831 to 833 from a
                // readback match none of these cases.
                case 811:
                    settingChanged = true;
                    motor1StateIcon.setBackgroundResource(R.drawable.state_succse);
                    break;
                case 812:
                    settingChanged = true;
                    motor2StateIcon.setBackgroundResource(R.drawable.state_succse);

                    break;
                case 813:
                    settingChanged = true;
                    motor3StateIcon.setBackgroundResource(R.drawable.state_succse);

                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Created and shown in onCreate, and dismissed by pollMotorData once all three motors are
     * read.
     */
    static LoadingDialog loadingDialog;
    /**
     * Offset between bar progress and angle. Bar progress 0 means 20, the same lower bound that
     * clampAngle uses.
     */
    static int angleOffset = 20;
    private static MyAddSubBtn motor1AddBtn;
    private static MyAddSubBtn motor2AddBtn;
    private static MyAddSubBtn motor1SubBtn;
    private static MyAddSubBtn motor2SubBtn;
    private static MyAddSubBtn motor3SubBtn;
    private static RelativeLayout extraModeLayout;
    private static LinearLayout panelLayout;
    private static MyAddSubBtn motor3AddBtn;
    /**
     * Byte constants compared with the int mode fields; Java widens them, so modeOne equals 1.
     */
    static byte modeZero = 0;
    static byte modeOne = 1;
    static byte modeTwo = 2;
    /**
     * Built in onCreate. A tap outside it does not close it.
     */
    static Dialog settingDialog;
    static Handler emptyHandler = new Handler() {
        @Override
        public  final void handleMessage(Message msg) {

        }
    };
    Button dialogPositiveBtn;
    Button dialogNegativeBtn;
    TextView dialogTitle;
    TextView dialogMessage;
    private TextView motor1ValueText;
    private TextView motor2ValueText;
    private TextView motor3ValueText;
    private ImageButton backButton;
    private RadioGroup motor1ModeGroup;
    private RadioGroup motor3ModeGroup;
    private RadioGroup motor2ModeGroup;
    private boolean pendingFlag1 = false;
    private boolean pendingFlag2 = false;
    private boolean pendingFlag3 = false;
    /**
     * Each is set by messageHandler when its motor's readback arrives. pollMotorData clears all
     * three once every one is set, and onResume clears them too.
     */
    private static boolean motor1DataRead = false;
    private static boolean motor2DataRead = false;
    private static boolean motor3DataRead = false;
    /**
     * Set by every sendMotorCommand call and every 811 to 813 reply. Nothing in this class clears
     * it. It is returned as the "change" extra.
     */
    private static boolean settingChanged = false;
    private boolean panelCollapsed = false;
    /**
     * Nothing in this class sets it, so the poll period stays at one second.
     */
    private static boolean slowPolling = false;
    /**
     * Keeps PollRunnable looping and allows read requests. onCreate and onResume set it; onPause
     * and both back paths clear it.
     */
    private static boolean pollingActive = false;
    /**
     * True once all three motors have been read. It stops further read requests and lets
     * onStopTrackingTouch send angles.
     */
    private static boolean dataLoaded = false;
    private Thread pollThread;
    private static FrameWriter connectionManager;
    private static int stepLimit = 10;

    /**
     * Clamps to 20..100. For example, 130 gives 100, 10 gives 20 and 55 stays 55.
     */
    static int clampAngle(int ang) {
        int lowerBound = 20;
        int clamped = ang <= 100 ? ang : 100;
        return clamped >= lowerBound ? clamped : lowerBound;
    }

    /**
     * Called from PollRunnable's handler on the UI thread at each tick.
     */
    public static void pollMotorData() {
        // The completion check comes before the send, so on the tick that sees the last reply, no
        // extra read request goes out.
        if (motor1DataRead && motor2DataRead && motor3DataRead) {
            motor1DataRead = false;
            motor2DataRead = false;
            motor3DataRead = false;
            dataLoaded = true;
            System.out.println("read all the motor data");

            if (loadingDialog != null) {
                loadingDialog.dismiss();
                System.out.println(" set dlg dismiss ");
            }

        }
        // set polling data
        if (!dataLoaded && pollingActive) {
            System.out.println("need to read  data");
            // Repeated each tick until dataLoaded becomes true or polling stops. It is the same
            // request onCreate sends.
            FrameBuilder.sendCommand(0, (byte) -125);
        }
    }

    /**
     * Shared exit for every write. Codes -127 to -125 carry an angle in the current mode, and 129
     * to 131 carry a mode change.
     */
    public static void sendMotorCommand(int code, int value, int mode) {
        settingChanged = true;
        System.out.println("id = " + code + "---cmd = -127---progress =" + value + "----coeffients =" + mode);
        FrameBuilder.sendCommandWithValues(code, value, mode);
    }

    /**
     * Appends the degree string resource to the number, so 55 shows as 55 followed by that suffix.
     */
    private void setDegreeText(TextView tv, int value) {
        tv.setText(value + getResources().getString(R.string.degree_for_s_str));
    }

    // Converts a seek bar progress from one mode's scale to another's, clamped to 20..100.
    // Unlisted mode pairs fall through to the next case.
    static int convertAngle(int fromMode, int toMode, int progress) {
        // Only callers that pass two different modes get a scaled value. Mode 0 values are twice
        // mode 1 values and four times mode 2 values. For 0 to 0 the code falls into case 1 and
        // halves the value, and for 2 to 2 it reaches default and returns 0.
        int converted;
        switch (toMode) {
            case 0:
                if (fromMode == 1) {
                    // Progress 30 gives (20 + 30) * 2 = 100. Progress 40 gives 120, which clamps
                    // to 100.
                    converted = clampAngle((angleOffset + progress) * 2);
                    break;
                }
                if (fromMode == 2) {
                    converted = clampAngle((angleOffset + progress) * 4);
                    break;
                }
            case 1:
                if (fromMode == 0) {
                    // Integer division truncates. Progress 31 gives 51 / 2 = 25.
                    converted = clampAngle((angleOffset + progress) / 2);
                    break;
                }
                if (fromMode == 2) {
                    converted = clampAngle((angleOffset + progress) * 2);
                    break;
                }
            case 2:
                if (fromMode == 0) {
                    // Progress 0 gives 20 / 4 = 5, which clamps up to 20.
                    converted = clampAngle((angleOffset + progress) / 4);
                    break;
                }
                if (fromMode == 1) {
                    converted = clampAngle((angleOffset + progress) / 2);
                    break;
                }
            default:
                // Reached for a toMode outside 0..2, or through fall-through from the 2 to 2 pair.
                converted = 0;
                break;
        }
        return converted;
    }

    /**
     * Sends motor 1's bar angle with its current mode under code -127. It is called from the
     * repeat buttons and from onStopTrackingTouch.
     */
    public static void sendMotor1Angle() {
        sendMotorCommand(-127, motor1SeekBar.getProgress() + angleOffset, motor1Mode);
    }

    /**
     * Motor 2 counterpart, using code -126.
     */
    public static void sendMotor2Angle() {
        sendMotorCommand(-126, motor2SeekBar.getProgress() + angleOffset, motor2Mode);
    }

    /**
     * Motor 3 counterpart, using code -125.
     */
    public static void sendMotor3Angle() {
        sendMotorCommand(-125, motor3SeekBar.getProgress() + angleOffset, motor3Mode);

    }

    @Override
    public void onBackPressed() {
        // Stops the poll loop at its next check. dataLoaded is left as is here; onPause clears it.
        pollingActive = false;
        Intent mIntent = new Intent();
        mIntent.putExtra("change", settingChanged);
        System.out.println("isSettingChance " + settingChanged);
        // The caller reads "change" to learn whether any write was sent or acknowledged.
        this.setResult(RESULT_OK, mIntent);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {

        // Handles only the back button and the panel toggle. Clicks from the add and sub buttons
        // match neither, and their stepping comes through the repeat listeners set in onCreate.
        int id = view.getId();
        // Same result as onBackPressed, but it also clears dataLoaded directly.
        if (id == R.id.btn_back) {
            pollingActive = false;
            dataLoaded = false;
            Intent mIntent = new Intent();
            mIntent.putExtra("change", settingChanged);
            System.out.println("isSettingChance " + settingChanged);
            this.setResult(RESULT_OK, mIntent);
            finish();
        }
        if (id == R.id.panel_toggle_icon) {

            // panelCollapsed starts false, so the first tap hides the panel and the second shows
            // it again.
            if (panelCollapsed) {
                panelCollapsed = false;
                panelLayout.setVisibility(LinearLayout.VISIBLE);
            } else {
                panelCollapsed = true;
                panelLayout.setVisibility(LinearLayout.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_motor_layout);
        // Keeps the display on while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 初始化显示界面
        if (GimbalCommands.getHeader().equals("DG1") || GimbalCommands.getHeader().equals("DGS")) {
            // For these headers, all three modes start at 0 until a readback reports the real
            // ones.
            extraModeEnabled = true;
            panelToggleEnabled = true;
            motor1Mode = modeZero;
            motor2Mode = modeZero;
            motor3Mode = modeZero;
        }
        connectionManager = FrameWriter.getInstance(this);
        // Every incoming byte array is parsed with messageHandler as the target, so parsed results
        // are handled on that handler's thread.
        FrameWriter.setDataListener(new FrameWriter.DataListener() {
            @Override
            public  final void onDataReceived(byte[] bytes) {

                FrameParser.parse(bytes, messageHandler);

            }
        });
        // Exposes the live screen through the static instance field.
        instance = this;
        motor1StateIcon = (ImageView) findViewById(R.id.motor1_state_icon);
        motor2StateIcon = (ImageView) findViewById(R.id.motor2_state_icon);
        motor3StateIcon = (ImageView) findViewById(R.id.motor3_state_icon);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        panelToggleIcon = (ImageView) findViewById(R.id.panel_toggle_icon);
        // The icon is only made visible here. If the flag is false, it keeps whatever visibility
        // the layout gives it.
        if (SettingMotorActivity.panelToggleEnabled) {
            panelToggleIcon.setVisibility(ImageView.VISIBLE);
        }
        motor1ValueText = (TextView) findViewById(R.id.motor1_value);
        motor2ValueText = (TextView) findViewById(R.id.motor2_value);
        motor3ValueText = (TextView) findViewById(R.id.motor3_value);
        motor1SeekBar = (SeekBar) findViewById(R.id.motor1_sb);
        motor2SeekBar = (SeekBar) findViewById(R.id.motor2_sb);
        motor3SeekBar = (SeekBar) findViewById(R.id.motor3_sb);


        motor1AddBtn = (MyAddSubBtn) findViewById(R.id.motor1_add_btn);
        motor2AddBtn = (MyAddSubBtn) findViewById(R.id.motor2_add_btn);
        motor3AddBtn = (MyAddSubBtn) findViewById(R.id.motor3_add_btn);
        motor1SubBtn = (MyAddSubBtn) findViewById(R.id.motor1_sub_btn);
        motor2SubBtn = (MyAddSubBtn) findViewById(R.id.motor2_sub_btn);
        motor3SubBtn = (MyAddSubBtn) findViewById(R.id.motor3_sub_btn);


        motor1ModeGroup = (RadioGroup) findViewById(R.id.mode_group_1);
        motor2ModeGroup = (RadioGroup) findViewById(R.id.mode_group_2);
        motor3ModeGroup = (RadioGroup) findViewById(R.id.mode_group_3);
        motor1Mode0Radio = (RadioButton) findViewById(R.id.motor1_radio_0);
        motor1Mode1Radio = (RadioButton) findViewById(R.id.motor1_radio_1);
        motor1Mode2Radio = (RadioButton) findViewById(R.id.motor1_radio_2);
        motor2Mode0Radio = (RadioButton) findViewById(R.id.motor2_radio_0);
        motor2Mode1Radio = (RadioButton) findViewById(R.id.motor2_radio_1);
        motor2Mode2Radio = (RadioButton) findViewById(R.id.motor2_radio_2);
        motor3Mode0Radio = (RadioButton) findViewById(R.id.motor3_radio_0);
        motor3Mode1Radio = (RadioButton) findViewById(R.id.motor3_radio_1);
        motor3Mode2Radio = (RadioButton) findViewById(R.id.motor3_radio_2);
        panelLayout = (LinearLayout) findViewById(R.id.panel_layout);

        // 添加滑动的监听接口
        motor1SeekBar.setOnSeekBarChangeListener(this);
        motor2SeekBar.setOnSeekBarChangeListener(this);
        motor3SeekBar.setOnSeekBarChangeListener(this);
        backButton.setOnClickListener(this);
        panelToggleIcon.setOnClickListener(this);
        // Registered with onClick, which ignores these ids; the repeat listeners below do the
        // stepping.
        motor1SubBtn.setOnClickListener(this);
        motor2SubBtn.setOnClickListener(this);
        motor3SubBtn.setOnClickListener(this);
        motor1AddBtn.setOnClickListener(this);
        motor2AddBtn.setOnClickListener(this);
        motor3AddBtn.setOnClickListener(this);

        extraModeLayout = (RelativeLayout) findViewById(R.id.extra_mode_layout);
        // GONE rather than INVISIBLE, so the hidden layout takes no space.
        if (extraModeEnabled) {
            extraModeLayout.setVisibility(RelativeLayout.VISIBLE);
        } else {
            extraModeLayout.setVisibility(LinearLayout.GONE);
        }
        // Each repeat moves the bar by one and sends at once, without the dataLoaded check that
        // onStopTrackingTouch applies. SeekBar clamps progress to its range, so at 0 the bar stays
        // put and the same angle is sent again.
        motor1SubBtn.setOnRepeatListener(new MyAddSubBtn.RepeatListener() {
            @Override
            public  final void onRepeat() {
                motor1SeekBar.setProgress(motor1SeekBar.getProgress() - 1);
                sendMotor1Angle();
            }
        });
        motor1AddBtn.setOnRepeatListener(new MyAddSubBtn.RepeatListener() {
            @Override
            public  final void onRepeat() {
                motor1SeekBar.setProgress(motor1SeekBar.getProgress() + 1);
                sendMotor1Angle();
            }
        });
        motor2SubBtn.setOnRepeatListener(new MyAddSubBtn.RepeatListener() {
            @Override
            public  final void onRepeat() {
                motor2SeekBar.setProgress(motor2SeekBar.getProgress() - 1);
                sendMotor2Angle();
            }
        });
        motor2AddBtn.setOnRepeatListener(new MyAddSubBtn.RepeatListener() {
            @Override
            public  final void onRepeat() {
                motor2SeekBar.setProgress(motor2SeekBar.getProgress() + 1);
                sendMotor2Angle();
            }
        });
        motor3SubBtn.setOnRepeatListener(new MyAddSubBtn.RepeatListener() {
            @Override
            public  final void onRepeat() {
                motor3SeekBar.setProgress(motor3SeekBar.getProgress() - 1);
                sendMotor3Angle();
            }
        });
        motor3AddBtn.setOnRepeatListener(new MyAddSubBtn.RepeatListener() {
            @Override
            public  final void onRepeat() {
                motor3SeekBar.setProgress(motor3SeekBar.getProgress() + 1);
                sendMotor3Angle();
            }
        });


        // Builds the dialog and keeps references to its two buttons and text views.
        settingDialog = new Dialog(this, R.style.dialog);
        settingDialog.setContentView(R.layout.dialog_layout);
        settingDialog.setCanceledOnTouchOutside(false);
        Window window = settingDialog.getWindow();
        dialogPositiveBtn = (Button) window.findViewById(R.id.positive_btn);
        dialogNegativeBtn = (Button) window.findViewById(R.id.negative_btn);
        dialogTitle = (TextView) window.findViewById(R.id.dlg_title);
        dialogMessage = (TextView) window.findViewById(R.id.dlg_msg);

        // Converts the bar to the new mode's scale before sending, so the motor keeps a matching
        // position in the new mode.
        motor1ModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public  final void onCheckedChanged(RadioGroup radioGroup, int i) {

                int progress = motor1SeekBar.getProgress();
                // Stays the current angle when the selected mode equals the current mode, so the
                // bar keeps its progress.
                int angleConverted = progress + angleOffset;
                // Uses the group's checked id; the listener's own id argument is not used.
                int id = radioGroup.getCheckedRadioButtonId();

                // Example: from mode 1 with progress 30, the angle becomes 100 and the bar is set
                // to 80.
                if (id == R.id.motor1_radio_0) {
                    if (motor1Mode == modeOne) {
                        angleConverted = convertAngle(1, 0, progress);
                    } else if (motor1Mode == modeTwo) {
                        angleConverted = convertAngle(2, 0, progress);
                    }
                    // The literal 20 equals angleOffset, turning the angle back into bar progress.
                    motor1SeekBar.setProgress(angleConverted - 20);
                    motor1Mode = modeZero;
                    // Code 129 carries the converted angle together with the new mode for motor 1.
                    sendMotorCommand(129, angleConverted, motor1Mode);

                }
                if (id == R.id.motor1_radio_1) {
                    // Separate ifs are safe because motor1Mode changes only after both checks.
                    if (motor1Mode == modeZero) {
                        angleConverted = convertAngle(0, 1, progress);
                    }
                    if (motor1Mode == modeTwo) {
                        angleConverted = convertAngle(2, 1, progress);
                    }
                    motor1Mode = modeOne;
                    motor1SeekBar.setProgress(angleConverted - 20);
                    sendMotorCommand(129, angleConverted, motor1Mode);
                }
                if (id == R.id.motor1_radio_2) {
                    if (motor1Mode == modeZero) {
                        angleConverted = convertAngle(0, 2, progress);
                    }
                    if (motor1Mode == modeOne) {
                        angleConverted = convertAngle(1, 2, progress);
                    }
                    motor1Mode = modeTwo;
                    motor1SeekBar.setProgress(angleConverted - 20);

                    sendMotorCommand(129, angleConverted, motor1Mode);
                }

            }
        });

        // Same steps as the motor 1 group, sending code 130.
        motor2ModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public  final void onCheckedChanged(RadioGroup radioGroup, int i) {
                int progress = motor2SeekBar.getProgress();
                int angleConverted = progress + angleOffset;
                int id = radioGroup.getCheckedRadioButtonId();

                if (id == R.id.motor2_radio_0) {
                    if (motor2Mode == modeOne) {
                        angleConverted = convertAngle(1, 0, progress);
                    } else if (motor2Mode == modeTwo) {
                        angleConverted = convertAngle(2, 0, progress);
                    }
                    motor2SeekBar.setProgress(angleConverted - 20);
                    motor2Mode = modeZero;

                    sendMotorCommand(130, angleConverted, motor2Mode);

                }
                if (id == R.id.motor2_radio_1) {
                    if (motor2Mode == modeZero) {
                        angleConverted = convertAngle(0, 1, progress);
                    }
                    if (motor2Mode == modeTwo) {
                        angleConverted = convertAngle(2, 1, progress);
                    }
                    motor2Mode = modeOne;
                    motor2SeekBar.setProgress(angleConverted - 20);

                    sendMotorCommand(130, angleConverted, motor2Mode);
                }
                if (id == R.id.motor2_radio_2) {
                    if (motor2Mode == modeZero) {
                        angleConverted = convertAngle(0, 2, progress);
                    }
                    if (motor2Mode == modeOne) {
                        angleConverted = convertAngle(1, 2, progress);
                    }
                    motor2Mode = modeTwo;
                    motor2SeekBar.setProgress(angleConverted - 20);
                    sendMotorCommand(130, angleConverted, motor2Mode);
                }
            }
        });

        // Same steps as the motor 1 group, sending code 131.
        motor3ModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public  final void onCheckedChanged(RadioGroup radioGroup, int i) {
                int progress = motor3SeekBar.getProgress();
                int angleConverted = progress + angleOffset;
                int id = radioGroup.getCheckedRadioButtonId();

                if (id == R.id.motor3_radio_0) {
                    if (motor3Mode == modeOne) {
                        angleConverted = convertAngle(1, 0, progress);
                    } else if (motor3Mode == modeTwo) {
                        angleConverted = convertAngle(2, 0, progress);
                    }
                    motor3SeekBar.setProgress(angleConverted - 20);
                    motor3Mode = modeZero;
                    sendMotorCommand(131, angleConverted, motor3Mode);

                }
                if (id == R.id.motor3_radio_1) {
                    if (motor3Mode == modeZero) {
                        angleConverted = convertAngle(0, 1, progress);
                    }
                    if (motor3Mode == modeTwo) {
                        angleConverted = convertAngle(2, 1, progress);
                    }
                    motor3SeekBar.setProgress(angleConverted - 20);
                    motor3Mode = modeOne;
                    sendMotorCommand(131, angleConverted, motor3Mode);
                }
                if (id == R.id.motor3_radio_2) {
                    if (motor3Mode == modeZero) {
                        angleConverted = convertAngle(0, 2, progress);
                    }
                    if (motor3Mode == modeOne) {
                        angleConverted = convertAngle(1, 2, progress);
                    }
                    motor3SeekBar.setProgress(angleConverted - 20);
                    motor3Mode = modeTwo;

                    sendMotorCommand(131, angleConverted, motor3Mode);
                }

            }
        });

// 去到设置界面后开始显示对话框
        loadingDialog = new LoadingDialog(this, getResources().getString(R.string.loading), R.drawable.frame);
        // Stays up until pollMotorData sees all three readbacks.
        loadingDialog.show();
        // Set before the thread starts so that its first check does not exit the loop.
        pollingActive = true;
        System.out.println("SettingMotorActivity  onCreate");
        // Immediate first read request. Later ones come from pollMotorData each second until all
        // motors answer.
        FrameBuilder.sendCommand(0, (byte) -125);
        // The PollRunnable is constructed here on the main thread, so its Handler field binds to
        // the main looper and pollMotorData runs on the UI thread.
        pollThread = new Thread(new PollRunnable());
        pollThread.start();
    }

    @Override
    protected void onPause() {
        // 要关闭线程continuous（poll为true），停止activitym，所以poll为false
        pollingActive = false;
        // Clearing this makes the next resume read all motors again.
        dataLoaded = false;
        System.out.println("onPause");
        super.onPause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // When ClickThrottle reports a repeat for this bar's id, the label update is skipped for
        // this change.
        if (ClickThrottle.isRepeatClick(seekBar.getId())) {
            return;
        }
        int id = seekBar.getId();
        if (id == R.id.motor1_sb) {
            // Shows the angle, not the raw progress. For example, progress 35 shows 55.
            setDegreeText(motor1ValueText, i + angleOffset);
        }
        if (id == R.id.motor2_sb) {
            setDegreeText(motor2ValueText, i + angleOffset);
        }
        if (id == R.id.motor3_sb) {
            setDegreeText(motor3ValueText, i + angleOffset);
        }


    }

    @Override
    protected void onResume() {
        // Forces a fresh readback. pollMotorData resends requests until all three motors answer
        // again, but the loading dialog is not shown again.
        dataLoaded = false;
        motor1DataRead = false;
        motor2DataRead = false;
        motor3DataRead = false;
        pollingActive = true;
        // Right after onCreate, or if the old loop has not yet seen pollingActive become false,
        // the existing thread is still alive and keeps running. A new one starts only after the
        // old one has exited.
        if (pollThread == null || !pollThread.isAlive()) {
            pollThread = new Thread(new PollRunnable());
            pollThread.start();
        }
        System.out.println("onResume");
        super.onResume();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar sb) {
        int id = sb.getId();
        if (id == R.id.motor1_sb) {
            // The icon shows wait even before data is loaded, but nothing is sent until dataLoaded
            // is true.
            motor1StateIcon.setBackgroundResource(R.drawable.state_wait);
            if (dataLoaded) { // if the dataLoaded is false we don't set anything
                sendMotor1Angle();
            }
        }
        if (id == R.id.motor2_sb) {
            motor2StateIcon.setBackgroundResource(R.drawable.state_wait);
            if (dataLoaded) {
                sendMotor2Angle();
            }
        }
        if (id == R.id.motor3_sb) {
            motor3StateIcon.setBackgroundResource(R.drawable.state_wait);

            if (dataLoaded) {
                sendMotor3Angle();
            }
        }
    }

    /**
     * Inner loop that asks the UI thread to poll about once a second while pollingActive stays
     * true.
     */
    final class PollRunnable implements Runnable {
        /**
         * Created during construction of the runnable, so it runs on the looper of the thread that
         * built it.
         */
        Handler pollHandler = new Handler() {

            @Override
            public  final void handleMessage(Message msg) {

                // Runs on that handler's thread, which lets pollMotorData dismiss the dialog.
                pollMotorData();
                super.handleMessage(msg);

            }

        };

        @Override
        public  final void run() {
            // The flag is checked once per pass, before the sleep.
            while (true) {
                try {
                    System.out.println("theadFlag:" + pollingActive);
                    if (!pollingActive) {
                        break;
                    }
                    // A stop that happens during this sleep still lets one more message be posted.
                    // pollMotorData then sends nothing, because pollingActive is false.
                    TimeUnit.MILLISECONDS.sleep(1000);
                    Message msg = new Message();
                    msg.what = 1; // 表示处理polling
                    pollHandler.sendMessage(msg);

                    // Would double the period; this class never turns it on.
                    if (slowPolling) {
                        TimeUnit.MILLISECONDS.sleep(1000);
                    }


                } catch (InterruptedException e) {
                    // Interruption is swallowed, and the loop goes on to recheck pollingActive.
                    System.out.println("handler");
                }

            }
        }
    }


}
