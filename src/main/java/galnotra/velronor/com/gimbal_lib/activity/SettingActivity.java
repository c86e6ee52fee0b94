/*
 * Android screen that reads a gimbal's axis settings from the connected device, shows them on seek
 * bars, and writes each change back as a three-byte frame. On creation it shows a loading dialog
 * and starts a polling thread. requestSettings, run about once a second, first asks for all axis
 * data, then for the two extra trim values, and only then sets canSendValues, stops polling and
 * dismisses the dialog. Incoming bytes pass from the FrameWriter listener through FrameParser into
 * messageHandler, which fills seek bars from shared static values and marks acknowledged writes
 * with state icons. Most state is static, so flags such as polling, canSendValues and
 * settingsChanged are shared by the polling thread, the UI handlers and any later instance of this
 * screen.
 */
package galnotra.velronor.com.gimbal_lib.activity;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import galnotra.velronor.com.gimbal_lib.R;
import galnotra.velronor.com.gimbal_lib.connection.FrameWriter;
import galnotra.velronor.com.gimbal_lib.protocol.FrameBuilder;
import galnotra.velronor.com.gimbal_lib.protocol.FrameParser;
import galnotra.velronor.com.gimbal_lib.protocol.GimbalCommands;
import galnotra.velronor.com.gimbal_lib.viewUtils.AutoDismissDialog;
import galnotra.velronor.com.gimbal_lib.viewUtils.ClickThrottle;
import galnotra.velronor.com.gimbal_lib.viewUtils.LoadingDialog;
import galnotra.velronor.com.gimbal_lib.viewUtils.MyAddSubBtn;
import galnotra.velronor.com.gimbal_lib.viewUtils.MyAddSubBtn.RepeatListener;

import java.util.concurrent.TimeUnit;

/**
 * Acts as the listener for its own seek bars, the motor toggles and the motor row, so onClick and
 * the seek bar callbacks tell these apart by view id.
 */
public class SettingActivity extends Activity implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Device values for the sub angles, read by messageHandler when the full-data reply arrives.
     * This class never assigns them, and each seek bar shows its value minus angleOffset.
     */
    public static int pitchSubValue;
    public static int rollSubValue;
    public static int yawSubValue;
    /**
     * Per-axis trim values as received; unlike the angles, they are put on the seek bars
     * unchanged, with no offset.
     */
    public static int pitchTrimValue = 0;
    public static int rollTrimValue = 0;
    public static int yawTrimValue = 0;
    /**
     * Motor code from the device, decoded in the yaw branch of messageHandler. Only 21, 22, 37 and
     * 38 are recognised; any other value leaves both toggles as they were.
     */
    public static int motorMode;
    /**
     * Shared by the restore prompt and the exit prompt. Each caller sets its title, texts and both
     * button listeners again before the user can tap.
     */
    static Dialog confirmDialog;
    static LoadingDialog loadingDialog;
    /**
     * Short notices that messageHandler shows when the device acknowledges a direction change.
     * Each one wraps its own AlertDialog built in onCreate.
     */
    static AutoDismissDialog pitchForwardDialog;
    static AutoDismissDialog pitchReverseDialog;
    static AutoDismissDialog rollForwardDialog;
    static AutoDismissDialog rollReverseDialog;
    static AutoDismissDialog yawForwardDialog;
    static AutoDismissDialog yawReverseDialog;
    static AutoDismissDialog joystickDirectionDialog;
    static AutoDismissDialog saveSuccessDialog;
    static AutoDismissDialog restoreDialog;
    static AutoDismissDialog chargingChangeDialog;
    /**
     * The two extra trim values as the device reports them. Their seek bars sit 40 above the
     * value, so a value of -40 is progress 0.
     */
    public static int trimValueFirst = 0;
    public static int trimValueSecond = 0;
    /**
     * View references are static so the handler and the polling code can reach them; each onCreate
     * overwrites them with the newest screen's views.
     */
    public static SeekBar pitchSeekBar;
    private static MyAddSubBtn yawSeekBarMinusBtn;
    private static MyAddSubBtn trimSeekBarFirstMinusBtn;
    private static MyAddSubBtn trimSeekBarSecondMinusBtn;
    private static MyAddSubBtn pitchSubSeekBarMinusBtn;
    private static MyAddSubBtn rollSubSeekBarMinusBtn;
    private static MyAddSubBtn yawSubSeekBarMinusBtn;
    private static MyAddSubBtn pitchTrimSeekBarMinusBtn;
    private static MyAddSubBtn rollTrimSeekBarMinusBtn;
    private static MyAddSubBtn yawTrimSeekBarMinusBtn;
    private static ImageView motorOneToggle;
    private static ImageView motorTwoToggle;
    private static TableRow motorRow;
	/**
	 * Set as the pitch, roll and yaw replies arrive. requestSettings clears all three together
	 * once every one is set, and keeps that result in settingsLoaded.
	 */
	private static boolean pitchReceived;
	private static boolean rollReceived;
	private static boolean yawReceived;
	/**
	 * Set by any reply to the trim request, whatever its arg1. Together with settingsLoaded it
	 * ends the loading sequence.
	 */
	private static boolean trimDataReceived;
	/**
	 * Gate for seek bar releases. It is false until loading completes, and it is set false again
	 * when the device asks for a reload.
	 */
	private static boolean canSendValues;
	/**
	 * Obtained in onCreate; the writes in this class go through FrameBuilder's static methods, not
	 * through this field.
	 */
	private static FrameWriter connection;
	private static TextView pitchValueText;
	private static TextView rollValueText;
	private static TextView yawValueText;
	private static TextView pitchSubValueText;
	private static TextView rollSubValueText;
	private static TextView yawSubValueText;
	private static TextView pitchTrimValueText;
	private static TextView rollTrimValueText;
	private static TextView yawTrimValueText;
	private static TextView trimValueFirstText;
	private static TextView trimValueSecondText;
    private static MyAddSubBtn pitchSeekBarPlusBtn;
    private static MyAddSubBtn rollSeekBarPlusBtn;
    private static MyAddSubBtn yawSeekBarPlusBtn;
    private static MyAddSubBtn pitchSubSeekBarPlusBtn;
    private static MyAddSubBtn rollSubSeekBarPlusBtn;
    private static MyAddSubBtn yawSubSeekBarPlusBtn;
    private static MyAddSubBtn pitchTrimSeekBarPlusBtn;
    private static MyAddSubBtn rollTrimSeekBarPlusBtn;
    private static MyAddSubBtn yawTrimSeekBarPlusBtn;
    private static MyAddSubBtn trimSeekBarFirstPlusBtn;
    private static MyAddSubBtn trimSeekBarSecondPlusBtn;
    private static MyAddSubBtn pitchSeekBarMinusBtn;
    private static MyAddSubBtn rollSeekBarMinusBtn;
    public static SeekBar rollSeekBar;
    public static SeekBar yawSeekBar;
    public static SeekBar pitchSubSeekBar;
    public static SeekBar rollSubSeekBar;
    public static SeekBar yawSubSeekBar;
    public static SeekBar pitchTrimSeekBar;
    public static SeekBar rollTrimSeekBar;
    public static SeekBar yawTrimSeekBar;
    public static SeekBar trimSeekBarFirst;
    public static SeekBar trimSeekBarSecond;
    public static ImageView pitchStateIcon;
    public static ImageView rollStateIcon;
    public static ImageView yawStateIcon;
    public static ImageView pitchSubStateIcon;
    public static ImageView rollSubStateIcon;
    public static ImageView yawSubStateIcon;
    public static ImageView pitchTrimStateIcon;
    public static ImageView rollTrimStateIcon;
    public static ImageView yawTrimStateIcon;
    public static ImageView trimStateIconFirst;
    public static ImageView trimStateIconSecond;
    /**
     * Main axis angles from the device. Each one is stored angleOffset above its seek bar
     * position.
     */
    public static int pitchValue = 0;
    public static int rollValue = 0;
    public static int yawValue = 0;
    /**
     * Set by every write acknowledgement except those for the two extra trims, which set
     * trimAckReceived instead. onPause clears it.
     */
    public static boolean settingsChanged = false;
    /**
     * Change flag returned by the motor screen. It is read in onActivityResult and cleared in
     * onPause.
     */
    boolean settingsChangedFromMotor = false;
    /**
     * Set when the device acknowledges the save command. requestSettings then closes the screen,
     * and the polling loop waits an extra second on each pass.
     */
    private static boolean finishRequested = false;
    private static boolean trimAckReceived = false;
    /**
     * Loop condition of PollingTask. Setting it false stops the thread after its current
     * one-second sleep, not at once.
     */
    private static boolean polling = false;
    /**
     * Once true, confirmExit always shows the save prompt; nothing in this class sets it back to
     * false.
     */
    private static boolean restoring = false;
    /**
     * Local mirror of the two motor toggles. sendMotorModes encodes the pair into one code, and
     * the yaw reply decodes motorMode back into it.
     */
    private static boolean motorOneOn = false;
    private static boolean motorTwoOn = false;
    /**
     * Offset between seek bar progress and device value for the main and sub angles. For example,
     * progress 35 is sent and shown as 45.
     */
    private static int angleOffset = 10;
    public static SettingActivity instance = null;
    Button confirmButton, cancelButton;
    TextView dialogTitleText, dialogMessageText;
    private Button restoreButton;
    /**
     * True once all three axis replies have arrived. onPause does not clear it; only a restore
     * sets it false again.
     */
    private boolean settingsLoaded;
    /**
     * Records in onPause whether loading was still running, so that onResume restarts it only in
     * that case.
     */
    private boolean resumePolling;
    /**
     * Built on the main thread with the no-argument Handler constructor, so the messages
     * FrameParser posts are handled on the UI thread, where the views can be changed. msg.what
     * selects the reply kind and arg1 selects the axis or item.
     */
    Handler messageHandler = new Handler() {
    	 public void handleMessage(Message msg) {
    		 System.out.println("ll/miniGimbal----msg.what = "+msg.what);
			switch (msg.what) {
			// Write acknowledgement for a main angle. arg1 301, 302 and 303 select pitch, roll and
			// yaw, and that axis icon switches to the success state.
			case 48:// pitch roll yaw angle data ack
				switch (msg.arg1) {
				case 301:
					settingsChanged = true;
					pitchStateIcon.setBackgroundResource(R.drawable.state_succse);
					break;

				case 302:
					settingsChanged = true;
					rollStateIcon.setBackgroundResource(R.drawable.state_succse);
					break;

				case 303:
					settingsChanged = true;
					yawStateIcon.setBackgroundResource(R.drawable.state_succse);
					break;
				default:
					break;
				}
				break;
			// Direction acknowledgements. Each known arg1 marks a change and shows its own short
			// notice; unknown codes are ignored.
			case 69:// direction ack
				switch (msg.arg1) {
				case 451:
					settingsChanged = true;
					pitchForwardDialog.showThenDismiss();
					break;
				case 452:
					settingsChanged = true;
					pitchReverseDialog.showThenDismiss();
					break;
				case 454:
					settingsChanged = true;
					rollForwardDialog.showThenDismiss();
					break;
				case 458:
					settingsChanged = true;
					rollReverseDialog.showThenDismiss();
					break;
				case 4510:
					settingsChanged = true;
					yawForwardDialog.showThenDismiss();
					break;
				case 4520:
					settingsChanged = true;
					yawReverseDialog.showThenDismiss();
					break;
				case 4500:
					settingsChanged = true;
					joystickDirectionDialog.showThenDismiss();
					break;
				default:
					break;
				}
				break;
			// Save acknowledgement. It closes the prompt if it is still open and lets
			// requestSettings close the screen on its next run.
			case -15:// save ack
				if (confirmDialog.isShowing()) {
					confirmDialog.dismiss();
				}
				finishRequested = true;
				break;
			// Full-data reply. Each axis code fills that axis's three seek bars from the static
			// values and marks the axis received. Setting progress here also runs
			// onProgressChanged, which updates the texts. Sending only happens on release or on
			// repeat, so the loaded values are not written back to the device.
			case -123:// get all data ack
				switch (msg.arg1) {
				case 851:
					pitchReceived = true;
					// Example: pitchValue 45 with angleOffset 10 places the seek bar at progress
					// 35.
					pitchSeekBar.setProgress(pitchValue - angleOffset);
					pitchSubSeekBar.setProgress(pitchSubValue - angleOffset);
					pitchTrimSeekBar.setProgress(pitchTrimValue);
					pitchStateIcon.setBackgroundResource(R.drawable.state_ok);
					pitchSubStateIcon
							.setBackgroundResource(R.drawable.state_ok);
					pitchTrimStateIcon
							.setBackgroundResource(R.drawable.state_ok);
					break;
				case 852:
					rollReceived = true;
					rollSeekBar.setProgress(rollValue - angleOffset);
					rollSubSeekBar.setProgress(rollSubValue - angleOffset);
					rollTrimSeekBar.setProgress(rollTrimValue);
					rollStateIcon.setBackgroundResource(R.drawable.state_ok);
					rollSubStateIcon.setBackgroundResource(R.drawable.state_ok);
					rollTrimStateIcon
							.setBackgroundResource(R.drawable.state_ok);
					break;
				case 853:
					yawReceived = true;
					yawSeekBar.setProgress(yawValue - angleOffset);
					yawSubSeekBar.setProgress(yawSubValue - angleOffset);
					yawTrimSeekBar.setProgress(yawTrimValue);
					yawStateIcon.setBackgroundResource(R.drawable.state_ok);
					yawSubStateIcon.setBackgroundResource(R.drawable.state_ok);
					yawTrimStateIcon.setBackgroundResource(R.drawable.state_ok);
					
					// Motor state arrives with the yaw reply and is decoded into the two toggles,
					// the reverse of sendMotorModes: 21 means neither motor, 22 the first, 37 the
					// second, and 38 both.
					if (motorMode == 21){
						motorOneOn = false;
						motorOneToggle.setImageResource(R.drawable.btn_off);
						motorTwoOn = false;
						motorTwoToggle.setImageResource(R.drawable.btn_off);
					} else if (motorMode == 22){
						motorOneOn = true;
						motorOneToggle.setImageResource(R.drawable.btn_on);
						motorTwoOn = false;
						motorTwoToggle.setImageResource(R.drawable.btn_off);
					} else if (motorMode == 37){
						motorOneOn = false;
						motorOneToggle.setImageResource(R.drawable.btn_off);
						motorTwoOn = true;
						motorTwoToggle.setImageResource(R.drawable.btn_on);
					} else if (motorMode == 38){
						motorOneOn = true;
						motorOneToggle.setImageResource(R.drawable.btn_on);
						motorTwoOn = true;
						motorTwoToggle.setImageResource(R.drawable.btn_on);
					}
					break;
				}
				break;
			// Trim write acknowledgement for an axis. arg1 821 to 823 select pitch, roll and yaw,
			// and that trim icon turns to success.
			case -126:// trim value ack
				switch (msg.arg1) {
				case 821:
					settingsChanged = true;
					pitchTrimStateIcon
							.setBackgroundResource(R.drawable.state_succse);
					break;

				case 822:
					settingsChanged = true;
					rollTrimStateIcon
							.setBackgroundResource(R.drawable.state_succse);
					break;
				case 823:
					settingsChanged = true;
					yawTrimStateIcon
							.setBackgroundResource(R.drawable.state_succse);
					break;
				default:
					break;
				}
				break;
			// Sub angle write acknowledgement. arg1 801 to 803 select pitch, roll and yaw, and
			// that sub icon turns to success.
			case -128:// subpitch subroll subyaw value ack
				switch (msg.arg1) {
				case 801:
					settingsChanged = true;
					pitchSubStateIcon
							.setBackgroundResource(R.drawable.state_succse);
					break;

				case 802:
					settingsChanged = true;
					rollSubStateIcon
							.setBackgroundResource(R.drawable.state_succse);
					break;
				case 803:
					settingsChanged = true;
					yawSubStateIcon
							.setBackgroundResource(R.drawable.state_succse);
					break;
				default:
					break;
				}
				break;
			// Extra trim reply. The received flag is set for any arg1, but the seek bars and texts
			// are filled only for 911. That case falls into default, which only breaks.
			case -111:// get all trim data ack
				trimDataReceived = true;
				switch (msg.arg1) {
				case 911:
					// Example: trimValueFirst -15 places the seek bar at progress 25.
					trimSeekBarFirst.setProgress(trimValueFirst + 40);// 滑动从-40开始
					trimStateIconFirst
							.setBackgroundResource(R.drawable.state_ok);
					trimSeekBarSecond.setProgress(trimValueSecond + 40);// 滑动从-40开始
					trimStateIconSecond
							.setBackgroundResource(R.drawable.state_ok);
					// The text shows the device value directly, so -15 reads as -1.5 followed by
					// the degree string.
					setDegreeText(trimValueFirstText, trimValueFirst);
					setDegreeText(trimValueSecondText, trimValueSecond);
				default:
					break;
				}
				break;
			// Acknowledgement of one of the two extra trims. It sets trimAckReceived rather than
			// settingsChanged, and confirmExit checks both flags.
			case -110:// trim value ack
				trimAckReceived = true;
				switch (msg.arg1) {
				case 921:
					trimStateIconFirst
							.setBackgroundResource(R.drawable.state_succse);
					break;
				case 922:
					trimStateIconSecond
							.setBackgroundResource(R.drawable.state_succse);
					break;
				default:
					break;
				}
				break;
			// Reload requested by the device. Seek bar releases stop sending until requestSettings
			// reaches its final stage again, and the full-data request goes out at once. The case
			// falls into default, which only breaks.
			case 76:// re-request all data
				canSendValues = false;
				FrameBuilder.sendCommand(0, (byte) -123);
			default:

				break;
			}

		};
	};
	/**
	 * Packs address, command and data into a three-byte frame. Each int is cast to byte, which
	 * keeps its low eight bits, so data 200 goes out as the byte that reads back as -56.
	 */
	private static void sendCommand(int address, byte command,
			int data) {
			FrameBuilder.sendFrame(new byte[] { (byte) address,
					command, (byte) data });
	}
	
	/**
	 * Encodes the two toggle states into one motor code and sends it to address 3 with command 69.
	 * The four branches cover every pair of states, so each call sends exactly one code.
	 */
	private static void sendMotorModes(boolean one, boolean two){
		if (!one && !two){
			FrameBuilder.sendCommandWithExtra(3, (byte) 69, 21);
		} else if (one && !two){
			FrameBuilder.sendCommandWithExtra(3, (byte) 69, 22);
		} else if (!one && two){
			FrameBuilder.sendCommandWithExtra(3, (byte) 69, 37);
		} else if (one && two){
			FrameBuilder.sendCommandWithExtra(3, (byte) 69, 38);
		}
	}
	
	/**
	 * 设置轴的角度数据
	 * @param textView
	 * @param progress
	 */
	private void setOffsetDegreeText(TextView textView, int progress) {

		String degreeForShowTxt = getResources().getString(R.string.degree_for_s_str);
		// The addition runs before the concatenation because it comes first from the left.
		// angleOffset 10 plus progress 35 gives the text 45, followed by the degree string.
		textView.setText(angleOffset + progress + degreeForShowTxt);
	}
	
	/**
	 * Shows a trim progress in tenths after the value label. Progress 25 becomes 2.5, placed
	 * between the value string and the degree string. Dividing by 10.0 keeps the decimal.
	 */
	private void setValueText(TextView textView, int progress) {

		String degreeForShowTxt = getResources().getString(R.string.degree_str);
		String value = getResources().getString(R.string.value_str);
		textView.setText(value + progress/10.0 + degreeForShowTxt);
	}
	
	/**
	 * One step of the loading sequence. PollingTask calls it once on its own thread, and uiHandler
	 * then calls it about every second. Each call sends again whichever request is still
	 * unanswered, so a lost reply is simply asked for again.
	 */
	public void requestSettings() {
		// After a save acknowledgement, it waits one second on the calling thread and then closes
		// the screen. The flag is cleared so that later calls do not finish again.
		if (finishRequested) {
			try {
				TimeUnit.MILLISECONDS.sleep(1000);
			} catch (InterruptedException e) {
			}
			finish();
			finishRequested = false;
		}
		System.out.println("ll/miniGimbal----pitchBoo " + pitchReceived
				+ " rollBoo " + rollReceived + " yawBoo ="
				+ yawReceived + " trimBoo = "+trimDataReceived);
		// All three axis replies must be in before loading moves on. Their flags are consumed
		// here, and the result is kept in settingsLoaded.
		if (pitchReceived && rollReceived && yawReceived) {
			pitchReceived = false;
			rollReceived = false;
			yawReceived = false;
			settingsLoaded = true;
			System.out.println("ll/miniGimbal----get all setting data");
		}
		// Stage one asks for all axis data. Stage two asks for the two extra trims at address
		// -127. The final stage allows seek bar sending, ends the polling loop and removes the
		// loading dialog.
		if (!settingsLoaded) {
			FrameBuilder.sendCommand(0, (byte) -123);
		} else if(!trimDataReceived){
			FrameBuilder.sendCommand(-127, (byte) -111);
			System.out.println("ll/miniGimbal----get all trim data");
		} else {
			canSendValues = true;
			polling = false;
			loadingDialog.dismiss();
		}
	}


	/**
	 * Takes a value in tenths of a degree; for example, 15 shows as 1.5 followed by the degree
	 * string.
	 */
	public void setDegreeText(TextView textView, int progress) {
	// 格式化显示
		String degreeTxt = getResources().getString(R.string.degree_str);
		textView.setText(progress/10.0 + degreeTxt);
}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the motor screen updates the flag. Android delivers this before
		// onResume, after onPause has already cleared the flag, so the returned value is kept.
		switch(resultCode) {
		case RESULT_OK:
			  settingsChangedFromMotor = data.getBooleanExtra("change", false);
			  break;
		}
	}
	
	@Override
	public void onBackPressed() {

		confirmExit(); // 检查返回前是否保存设置
	}

	/**
	 * Restore asks for confirmation first. On confirm it requests device status and clears every
	 * received flag, then restarts polling for a fresh read of all values.
	 */
	public void onBtnClick(View v) {
		if (v.getId() == R.id.restore_btn) {// Restore
			confirmDialog.show();
			dialogTitleText.setText(R.string.restore_main);
			dialogMessageText.setText(R.string.restore_txt);
			confirmButton.setText(R.string.restore);
			cancelButton.setText(R.string.cancel);
			// Both listeners are set again on every show because confirmExit uses the same dialog
			// with other actions.
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
				}
			});
			confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The status request and the cleared flags make the next polling steps reload
					// every value from the device, starting with the axis data.
					restoring = true;
					GimbalCommands.requestStatus();
					confirmDialog.dismiss();
					pitchReceived = false;
					rollReceived = false;
					yawReceived = false;
					trimDataReceived = false;
					settingsLoaded = false;
					// When polling is running, one step is taken at once and the loop carries on;
					// otherwise a new loop starts instead of adding a second one.
					if (polling) {
						requestSettings();
					} else {
						startPolling();
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Handles the motor row and the two motor toggles. The plus and minus buttons also report
		// here, but none of these branches matches their ids.
		if (id == R.id.motor_row) {
			Intent goSettingMotor = new Intent(SettingActivity.this, SettingMotorActivity.class);
			// REORDER_TO_FRONT brings an existing motor screen forward instead of stacking a new
			// one. Its result comes back through onActivityResult with request code 0.
			goSettingMotor.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivityForResult(goSettingMotor, 0);
		} else if (id == R.id.motor_one_toggle) {
			// Flipping one toggle sends the combined code for both motors at once, without waiting
			// for an acknowledgement.
			if (!motorOneOn) {
				motorOneOn = true;
	            motorOneToggle.setImageResource(R.drawable.btn_on);
			} else {
				motorOneOn = false;
	            motorOneToggle.setImageResource(R.drawable.btn_off);
			}
			sendMotorModes(motorOneOn, motorTwoOn);
		} else if (id == R.id.motor_two_toggle) {
			if (!motorTwoOn) {
				motorTwoOn = true;
				motorTwoToggle.setImageResource(R.drawable.btn_on);
			} else {
				motorTwoOn = false;
				motorTwoToggle.setImageResource(R.drawable.btn_off);
			}
			sendMotorModes(motorOneOn, motorTwoOn);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Static handle to the live screen. It is replaced each time onCreate runs and cleared in
		// that screen's onDestroy.
		instance = this;
		System.out.println("onCreate");
		
		connection = FrameWriter.getInstance(this);
		FrameWriter.addDataListener(new FrameWriter.DataListener() {
			
			@Override
			public void onDataReceived(byte[] data) {
				// FrameParser decodes the bytes from the device and delivers them as messages to
				// messageHandler.
				FrameParser.parse(data, messageHandler);
			}
		});
		
		restoreButton = (Button) findViewById(R.id.restore_btn); // 标题栏&恢复默认按钮
		
		pitchStateIcon = (ImageView) findViewById(R.id.pitch_state);
		rollStateIcon = (ImageView) findViewById(R.id.roll_state);
		yawStateIcon = (ImageView) findViewById(R.id.yaw_state);
		
		pitchSubStateIcon = (ImageView) findViewById(R.id.pitch_sub_state);
		rollSubStateIcon = (ImageView) findViewById(R.id.roll_sub_state);
		yawSubStateIcon = (ImageView) findViewById(R.id.yaw_sub_state);
		
		pitchTrimStateIcon = (ImageView) findViewById(R.id.pitch_trim_state);
		rollTrimStateIcon = (ImageView) findViewById(R.id.roll_trim_state);
		yawTrimStateIcon = (ImageView) findViewById(R.id.yaw_trim_state);
		trimStateIconFirst = (ImageView) findViewById(R.id.trim_first_state);
		trimStateIconSecond = (ImageView) findViewById(R.id.trim_second_state);

        motorOneToggle = (ImageView) findViewById(R.id.motor_one_toggle);
        motorTwoToggle = (ImageView) findViewById(R.id.motor_two_toggle);
        motorRow = (TableRow) findViewById(R.id.motor_row);

		pitchValueText = (TextView) findViewById(R.id.pitch_value_text);
		rollValueText = (TextView) findViewById(R.id.roll_value_text);
		yawValueText = (TextView) findViewById(R.id.yaw_value_text);

		pitchSubValueText = (TextView) findViewById(R.id.pitch_sub_value_text);
		rollSubValueText = (TextView) findViewById(R.id.roll_sub_value_text);
		yawSubValueText = (TextView) findViewById(R.id.yaw_sub_value_text);

		pitchTrimValueText = (TextView) findViewById(R.id.pitch_trim_value_text);
		rollTrimValueText = (TextView) findViewById(R.id.roll_trim_value_text);
		yawTrimValueText = (TextView) findViewById(R.id.yaw_trim_value_text);

		trimValueFirstText = (TextView) findViewById(R.id.trim_first_value_text);
		trimValueSecondText = (TextView) findViewById(R.id.trim_second_value_text);

		pitchSeekBar = (SeekBar) findViewById(R.id.pitch_seekbar);
        rollSeekBar = (SeekBar) findViewById(R.id.roll_seekbar);
        yawSeekBar = (SeekBar) findViewById(R.id.yaw_seekbar);
        pitchSubSeekBar = (SeekBar) findViewById(R.id.pitch_sub_seekbar);
        rollSubSeekBar = (SeekBar) findViewById(R.id.roll_sub_seekbar);
        yawSubSeekBar = (SeekBar) findViewById(R.id.yaw_sub_seekbar);
        pitchTrimSeekBar = (SeekBar) findViewById(R.id.pitch_trim_seekbar);
        rollTrimSeekBar = (SeekBar) findViewById(R.id.roll_trim_seekbar);
        yawTrimSeekBar = (SeekBar) findViewById(R.id.yaw_trim_seekbar);
        trimSeekBarFirst = (SeekBar) findViewById(R.id.trim_first_seekbar);
        trimSeekBarSecond = (SeekBar) findViewById(R.id.trim_second_seekbar);

        pitchSeekBarPlusBtn = (MyAddSubBtn) findViewById(R.id.pitch_plus_btn);
        rollSeekBarPlusBtn = (MyAddSubBtn) findViewById(R.id.roll_plus_btn);
        yawSeekBarPlusBtn = (MyAddSubBtn) findViewById(R.id.yaw_plus_btn);
        pitchSubSeekBarPlusBtn = (MyAddSubBtn) findViewById(R.id.pitch_sub_plus_btn);
        rollSubSeekBarPlusBtn = (MyAddSubBtn) findViewById(R.id.roll_sub_plus_btn);
        yawSubSeekBarPlusBtn = (MyAddSubBtn) findViewById(R.id.yaw_sub_plus_btn);
        pitchTrimSeekBarPlusBtn = (MyAddSubBtn) findViewById(R.id.pitch_trim_plus_btn);
        rollTrimSeekBarPlusBtn = (MyAddSubBtn) findViewById(R.id.roll_trim_plus_btn);
        yawTrimSeekBarPlusBtn = (MyAddSubBtn) findViewById(R.id.yaw_trim_plus_btn);
        trimSeekBarFirstPlusBtn = (MyAddSubBtn) findViewById(R.id.trim_first_plus_btn);
        trimSeekBarSecondPlusBtn = (MyAddSubBtn) findViewById(R.id.trim_second_plus_btn);
        pitchSeekBarMinusBtn = (MyAddSubBtn) findViewById(R.id.pitch_minus_btn);
        rollSeekBarMinusBtn = (MyAddSubBtn) findViewById(R.id.roll_minus_btn);
        yawSeekBarMinusBtn = (MyAddSubBtn) findViewById(R.id.yaw_minus_btn);
        pitchSubSeekBarMinusBtn = (MyAddSubBtn) findViewById(R.id.pitch_sub_minus_btn);
        rollSubSeekBarMinusBtn = (MyAddSubBtn) findViewById(R.id.roll_sub_minus_btn);
        yawSubSeekBarMinusBtn = (MyAddSubBtn) findViewById(R.id.yaw_sub_minus_btn);
        pitchTrimSeekBarMinusBtn = (MyAddSubBtn) findViewById(R.id.pitch_trim_minus_btn);
        rollTrimSeekBarMinusBtn = (MyAddSubBtn) findViewById(R.id.roll_trim_minus_btn);
        yawTrimSeekBarMinusBtn = (MyAddSubBtn) findViewById(R.id.yaw_trim_minus_btn);
        trimSeekBarFirstMinusBtn = (MyAddSubBtn) findViewById(R.id.trim_first_minus_btn);
        trimSeekBarSecondMinusBtn = (MyAddSubBtn) findViewById(R.id.trim_second_minus_btn);

        // This activity listens to all eleven seek bars and tells them apart by view id in the
        // callbacks below.
        pitchSeekBar.setOnSeekBarChangeListener(this);
        rollSeekBar.setOnSeekBarChangeListener(this);
        yawSeekBar.setOnSeekBarChangeListener(this);
        pitchSubSeekBar.setOnSeekBarChangeListener(this);
        rollSubSeekBar.setOnSeekBarChangeListener(this);
        yawSubSeekBar.setOnSeekBarChangeListener(this);
        pitchTrimSeekBar.setOnSeekBarChangeListener(this);
        rollTrimSeekBar.setOnSeekBarChangeListener(this);
        yawTrimSeekBar.setOnSeekBarChangeListener(this);
        trimSeekBarFirst.setOnSeekBarChangeListener(this);
        trimSeekBarSecond.setOnSeekBarChangeListener(this);

        pitchSeekBarMinusBtn.setOnClickListener(this);
        rollSeekBarMinusBtn.setOnClickListener(this);
        yawSeekBarMinusBtn.setOnClickListener(this);
        pitchSeekBarPlusBtn.setOnClickListener(this);
        rollSeekBarPlusBtn.setOnClickListener(this);
        yawSeekBarPlusBtn.setOnClickListener(this);
        pitchSubSeekBarMinusBtn.setOnClickListener(this);
        rollSubSeekBarMinusBtn.setOnClickListener(this);
        yawSubSeekBarMinusBtn.setOnClickListener(this);
        pitchSubSeekBarPlusBtn.setOnClickListener(this);
        rollSubSeekBarPlusBtn.setOnClickListener(this);
        yawSubSeekBarPlusBtn.setOnClickListener(this);
        pitchTrimSeekBarMinusBtn.setOnClickListener(this);
        rollTrimSeekBarMinusBtn.setOnClickListener(this);
        yawTrimSeekBarMinusBtn.setOnClickListener(this);
        pitchTrimSeekBarPlusBtn.setOnClickListener(this);
        rollTrimSeekBarPlusBtn.setOnClickListener(this);
        yawTrimSeekBarPlusBtn.setOnClickListener(this);
        trimSeekBarFirstMinusBtn.setOnClickListener(this);
        trimSeekBarSecondMinusBtn.setOnClickListener(this);
        trimSeekBarFirstPlusBtn.setOnClickListener(this);
        trimSeekBarSecondPlusBtn.setOnClickListener(this);
        motorOneToggle.setOnClickListener(this);
        motorTwoToggle.setOnClickListener(this);
		motorRow.setOnClickListener(this);
		
		//dialogs for setting changes
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		AlertDialog pitchForwardAlert = alertDialogBuilder.setMessage(R.string.pitch_forward_ok).create();
		pitchForwardDialog = new AutoDismissDialog(pitchForwardAlert);
		
		AlertDialog pitchReverseAlert = alertDialogBuilder.setMessage(R.string.pitch_reverse_ok).create();
		pitchReverseDialog = new AutoDismissDialog(pitchReverseAlert);
		
		AlertDialog rollForwardAlert = alertDialogBuilder.setMessage(R.string.roll_forward_ok).create();
		rollForwardDialog = new AutoDismissDialog(rollForwardAlert);
		
		AlertDialog rollReverseAlert = alertDialogBuilder.setMessage(R.string.roll_reverse_ok).create();
		rollReverseDialog = new AutoDismissDialog(rollReverseAlert);
		
		AlertDialog yawForwardAlert = alertDialogBuilder.setMessage(R.string.yaw_forward_ok).create();
		yawForwardDialog = new AutoDismissDialog(yawForwardAlert);
		
		AlertDialog yawReverseAlert = alertDialogBuilder.setMessage(R.string.yaw_reverse_ok).create();
		yawReverseDialog = new AutoDismissDialog(yawReverseAlert);
		
		AlertDialog joystickDirectionAlert = alertDialogBuilder.setMessage(R.string.joystick_direction_ok).create();
		joystickDirectionDialog = new AutoDismissDialog(joystickDirectionAlert);
		
		AlertDialog saveSuccessAlert = alertDialogBuilder.setMessage(R.string.save_success).create();
		saveSuccessDialog = new AutoDismissDialog(saveSuccessAlert);
		
		AlertDialog restoreAlert = alertDialogBuilder.setMessage(R.string.restore_ok).create();
		restoreDialog = new AutoDismissDialog(restoreAlert);
		
		AlertDialog chargingChangeAlert = alertDialogBuilder.setMessage(R.string.charging_change_ok).create();
		chargingChangeDialog = new AutoDismissDialog(chargingChangeAlert);
		
		ImageButton backBtn = (ImageButton) findViewById(R.id.back_btn);
        // The on-screen back button goes through the same save check as the system back key.
        backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmExit();
			}
		});
        
		// Holding a plus or minus button moves its seek bar by one and sends the new value on each
		// repeat. SeekBar keeps progress within its range, so at either end the same value is sent
		// again. These sends do not check canSendValues.
		pitchSeekBarPlusBtn.setOnRepeatListener(new RepeatListener() {
			
			@Override
			public void onRepeat() {
				pitchSeekBar.setProgress(pitchSeekBar.getProgress() + 1);
				sendPitchValue();
			}
		});
		pitchSeekBarMinusBtn.setOnRepeatListener(new RepeatListener() {
					
			@Override
			public void onRepeat() {
				pitchSeekBar.setProgress(pitchSeekBar.getProgress() - 1);
				sendPitchValue();
			}
		});
		rollSeekBarMinusBtn.setOnRepeatListener(new RepeatListener() {
			
			@Override
			public void onRepeat() {
				rollSeekBar.setProgress(rollSeekBar.getProgress() - 1);
				sendRollValue();
			}
		});
		rollSeekBarPlusBtn.setOnRepeatListener(new RepeatListener() {
			
			@Override
			public void onRepeat() {
				rollSeekBar.setProgress(rollSeekBar.getProgress() + 1);
				sendRollValue();
			}
		});
		yawSeekBarMinusBtn.setOnRepeatListener(new RepeatListener() {
			
			@Override
			public void onRepeat() {
				yawSeekBar.setProgress(yawSeekBar.getProgress() - 1);
				sendYawValue();
			}
		});
		yawSeekBarPlusBtn.setOnRepeatListener(new RepeatListener() {
			
			@Override
			public void onRepeat() {
				yawSeekBar.setProgress(yawSeekBar.getProgress() + 1);
				sendYawValue();
			}
		});
		pitchSubSeekBarMinusBtn.setOnRepeatListener(new RepeatListener() {
			
			@Override
			public void onRepeat() {
				pitchSubSeekBar.setProgress(pitchSubSeekBar.getProgress() - 1);
				sendPitchSubValue();
			}
		});
		pitchSubSeekBarPlusBtn.setOnRepeatListener(new RepeatListener() {
			
			@Override
			public void onRepeat() {
				pitchSubSeekBar.setProgress(pitchSubSeekBar.getProgress() + 1);
				sendPitchSubValue();
			}
		});
		rollSubSeekBarMinusBtn.setOnRepeatListener(new RepeatListener() {
			
			@Override
			public void onRepeat() {
				rollSubSeekBar.setProgress(rollSubSeekBar.getProgress() - 1);
				sendRollSubValue();
			}
		});
		rollSubSeekBarPlusBtn.setOnRepeatListener(new RepeatListener() {
			
			@Override
			public void onRepeat() {
				rollSubSeekBar.setProgress(rollSubSeekBar.getProgress() + 1);
				sendRollSubValue();
			}
		});
		yawSubSeekBarMinusBtn.setOnRepeatListener(new RepeatListener() {
			
			@Override
			public void onRepeat() {
				yawSubSeekBar.setProgress(yawSubSeekBar.getProgress() - 1);
				sendYawSubValue();
			}
		});
		yawSubSeekBarPlusBtn.setOnRepeatListener(new RepeatListener() {
			
			@Override
			public void onRepeat() {
				yawSubSeekBar.setProgress(yawSubSeekBar.getProgress() + 1);
				sendYawSubValue();
			}
		});
		pitchTrimSeekBarMinusBtn.setOnRepeatListener(new RepeatListener() {
			
			@Override
			public void onRepeat() {
				pitchTrimSeekBar.setProgress(pitchTrimSeekBar.getProgress() - 1);
				sendPitchTrimValue();
			}
		});
		pitchTrimSeekBarPlusBtn.setOnRepeatListener(new RepeatListener() {
			
			@Override
			public void onRepeat() {
				pitchTrimSeekBar.setProgress(pitchTrimSeekBar.getProgress() + 1);
				sendPitchTrimValue();
			}
		});
		rollTrimSeekBarMinusBtn.setOnRepeatListener(new RepeatListener() {
			
			@Override
			public void onRepeat() {
				rollTrimSeekBar.setProgress(rollTrimSeekBar.getProgress() - 1);
				sendRollTrimValue();
			}
		});
		rollTrimSeekBarPlusBtn.setOnRepeatListener(new RepeatListener() {
			
			@Override
			public void onRepeat() {
				rollTrimSeekBar.setProgress(rollTrimSeekBar.getProgress() + 1);
				sendRollTrimValue();
			}
		});
		yawTrimSeekBarMinusBtn.setOnRepeatListener(new RepeatListener() {
			
			@Override
			public void onRepeat() {
				yawTrimSeekBar.setProgress(yawTrimSeekBar.getProgress() - 1);
				sendYawTrimValue();
			}
		});
		yawTrimSeekBarPlusBtn.setOnRepeatListener(new RepeatListener() {
			
			@Override
			public void onRepeat() {
				yawTrimSeekBar.setProgress(yawTrimSeekBar.getProgress() + 1);
				sendYawTrimValue();
			}
		});
		// The extra trims are sent 40 below their progress, the same way as in
		// onStopTrackingTouch.
		trimSeekBarFirstMinusBtn.setOnRepeatListener(new RepeatListener() {
			
			@Override
			public void onRepeat() {
				trimSeekBarFirst.setProgress(trimSeekBarFirst.getProgress() - 1);
				sendTrimValueFirst();
			}
		});
		trimSeekBarFirstPlusBtn.setOnRepeatListener(new RepeatListener() {
			
			@Override
			public void onRepeat() {
				trimSeekBarFirst.setProgress(trimSeekBarFirst.getProgress() + 1);
				sendTrimValueFirst();
			}
		});
		trimSeekBarSecondMinusBtn.setOnRepeatListener(new RepeatListener() {
			
			@Override
			public void onRepeat() {
				trimSeekBarSecond.setProgress(trimSeekBarSecond.getProgress() - 1);
				sendTrimValueSecond();
			}
		});
		trimSeekBarSecondPlusBtn.setOnRepeatListener(new RepeatListener() {
			
			@Override
			public void onRepeat() {
				trimSeekBarSecond.setProgress(trimSeekBarSecond.getProgress() + 1);
				sendTrimValueSecond();
			}
		});
		
		
		// Built once per onCreate and stored statically. Touches outside it do not close it, so
		// the user must pick a button.
		confirmDialog = new Dialog(this, R.style.dialog_style);
		confirmDialog.setContentView(R.layout.dialog_confirm);
		confirmDialog.setCanceledOnTouchOutside(false);
		
		Window dialogWindow = confirmDialog.getWindow();
		
		confirmButton = (Button) dialogWindow.findViewById(R.id.dialog_confirm_btn);
		cancelButton = (Button) dialogWindow.findViewById(R.id.dialog_cancel_btn);
		dialogTitleText = (TextView) dialogWindow.findViewById(R.id.dialog_title);
		dialogMessageText = (TextView) dialogWindow.findViewById(R.id.dialog_message);
	    
	    String loadingString = getResources().getString(R.string.loading);
	    loadingDialog = new LoadingDialog(this, loadingString, R.drawable.frame);
	    // The loading dialog stays up until requestSettings reaches its final stage.
	    loadingDialog.show();
	    startPolling();
	}	  

	/** polling is set before the thread starts, so that its loop does not end at once. */
	private void startPolling() {
		polling = true;
		// Each call starts a new thread running PollingTask.
		new Thread(new PollingTask()).start();
	}
	/**
	 * Runs one request at once on its own thread, then posts a tick to uiHandler every second, so
	 * the later requests run on the UI thread. The loop ends when polling turns false.
	 */
	final class PollingTask implements Runnable {
		
		@Override
		public void run() {
			requestSettings();
			// The loop condition reads the static field. The Message named polling below only
			// exists inside the try block and does not affect it.
			while (polling) {
				try {
					TimeUnit.MILLISECONDS.sleep(1000);
					Message polling = new Message();
					polling.what = 1;
					uiHandler.sendMessage(polling);
					// After a save acknowledgement, ticks slow to about one every two seconds
					// while the screen closes.
					if (finishRequested){
						TimeUnit.MILLISECONDS.sleep(1000);
					}
				} catch (InterruptedException e) {
					// An interrupt is only printed, and the loop goes on.
					System.out.println("handler");
				}
			}
		}
		
		/**
		 * Created when PollingTask is constructed in startPolling, which runs on the UI thread, so
		 * this handler delivers its messages there.
		 */
		Handler uiHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				requestSettings();
				super.handleMessage(msg);
			}
		};
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops polling and clears the received and change flags. Changes acknowledged before the
		// pause no longer count for the exit prompt unless they are reported again.
		settingsChangedFromMotor = false;
		// Saved before polling is cleared; otherwise onResume would always see false.
		resumePolling = polling;
		polling = false;
		trimDataReceived = false;
		trimAckReceived = false;
		settingsChanged = false;
		finishRequested = false;
		pitchReceived = false;
		rollReceived = false;
		yawReceived = false;
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		// Restarts loading only if the pause interrupted it. The received flags were cleared, so
		// requests begin again at the first unanswered stage.
		if (resumePolling) {
			resumePolling = false;
			startPolling();
		}
		
	}

	/** A newer settings screen may already have put its own listener in the slot; that one stays. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			FrameWriter.addDataListener(null);
			instance = null;
		}
	}

	final void confirmExit() {
		
		// Prompts to save in four cases: the motor screen reported a change, a write was
		// acknowledged with no save acknowledgement yet, a restore ran, or an extra trim was
		// acknowledged. Otherwise the screen closes at once.
		if (settingsChangedFromMotor || (!finishRequested && settingsChanged) || restoring || trimAckReceived) {
			confirmDialog.show();
			dialogTitleText.setText(R.string.setting_no_save_exit);
			dialogMessageText.setText(R.string.setting_no_save_exit_txt);
			confirmButton.setText(R.string.save);
			cancelButton.setText(R.string.exit);
        	cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
					finish();
				}
			});
	    	confirmButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
					// Sends the save command to address 0 and closes without waiting for its
					// acknowledgement.
					FrameBuilder.sendCommand(0, (byte) -15);
					finish();
				}
			});
		} else {
			finish();
		}
	}
	
    // seekbar change
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

        System.out.println("ll/miniGimbal----onProgressChanged progress =  " + progress);
        // When ClickThrottle reports a repeat for this seek bar's id, the text is not updated for
        // that change. Each id matches at most one of the branches below.
        if (!ClickThrottle.isRepeatClick(seekBar.getId())) {
			int id = seekBar.getId();
			if (id == R.id.pitch_seekbar) {
				setOffsetDegreeText(pitchValueText, progress);

			}
			if (id == R.id.roll_seekbar) {
				setOffsetDegreeText(rollValueText, progress);

			}
			if (id == R.id.yaw_seekbar) {
				setOffsetDegreeText(yawValueText, progress);

			}
			if (id == R.id.pitch_sub_seekbar) {
				setOffsetDegreeText(pitchSubValueText, progress);

			}
			if (id == R.id.roll_sub_seekbar) {
				setOffsetDegreeText(rollSubValueText, progress);

			}
			if (id == R.id.yaw_sub_seekbar) {
				setOffsetDegreeText(yawSubValueText, progress);

			}
			if (id == R.id.pitch_trim_seekbar) {
				setValueText(pitchTrimValueText, progress);

			}
			if (id == R.id.roll_trim_seekbar) {
				setValueText(rollTrimValueText, progress);

			}
			if (id == R.id.yaw_trim_seekbar) {
				setValueText(yawTrimValueText, progress);

			}
			// The extra trims show their progress minus 40, in tenths; for example, progress 25
			// reads -1.5.
			if (id == R.id.trim_first_seekbar) {
				setDegreeText(trimValueFirstText, progress - 40);

			}
			if (id == R.id.trim_second_seekbar) {
				setDegreeText(trimValueSecondText, progress - 40);

			}
        }
    }

    // seekbar press touch
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Sends the main angle as progress plus angleOffset, with command 48, to address 1; roll and
     * yaw use addresses 2 and 3. The synchronized keyword serializes calls on this instance.
     */
    public synchronized void sendPitchValue() {

    	sendCommand(1,
                (byte) 48, pitchSeekBar.getProgress() + angleOffset);
    }

    public synchronized void sendRollValue() {
        sendCommand(2,
                (byte) 48, rollSeekBar.getProgress() + angleOffset);
    }

    public synchronized void sendYawValue() {
        sendCommand(3,
                (byte) 48, yawSeekBar.getProgress() + angleOffset);
    }
    /**
     * Sub angles use command -128 and the same angleOffset shift; for example, progress 20 sends
     * 30.
     */
    public synchronized void sendPitchSubValue() {

    	sendCommand(1,
                (byte) -128, pitchSubSeekBar.getProgress() + angleOffset);
    }

    public synchronized void sendRollSubValue() {
        sendCommand(2,
                (byte) -128, rollSubSeekBar.getProgress() + angleOffset);
    }

    public synchronized void sendYawSubValue() {
        sendCommand(3,
                (byte) -128, yawSubSeekBar.getProgress() + angleOffset);
    }
    /**
     * Axis trims send the raw progress with command -126, with no offset.
     */
    public synchronized void sendPitchTrimValue() {

    	sendCommand(1,
                (byte) -126, pitchTrimSeekBar.getProgress());
    }

    public synchronized void sendRollTrimValue() {
        sendCommand(2,
                (byte) -126, rollTrimSeekBar.getProgress());
    }

    public synchronized void sendYawTrimValue() {
        sendCommand(3,
                (byte) -126, yawTrimSeekBar.getProgress());
    }
    
    /**
     * The extra trims go to addresses -127 and -126 with command -110, sent as progress minus 40;
     * for example, progress 55 sends 15.
     */
    public synchronized void sendTrimValueFirst(){
    	sendCommand(-127,
                (byte) -110, (trimSeekBarFirst.getProgress() - 40));
    }
    public synchronized void sendTrimValueSecond() {
    	sendCommand(-126,
                (byte) -110, (trimSeekBarSecond.getProgress() - 40));
    }
    // seekbar press up
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // On release the icon shows waiting even when nothing is sent. The write goes out only
        // after loading has finished, and its acknowledgement later turns the icon to success.
        int progress = seekBar.getProgress();
        int id = seekBar.getId();
        System.out.println("ll/miniGimbal----onStopTrackingTouch progress =  " + progress);
        
        if (id == R.id.pitch_seekbar) {
	        pitchStateIcon.setBackgroundResource(R.drawable.state_wait);
	        if (canSendValues) {   // 在下位机数据恢复成功后，可以响应滑动
				sendPitchValue();

			}

		}
		if (id == R.id.roll_seekbar) {
			rollStateIcon.setBackgroundResource(R.drawable.state_wait);
			if (canSendValues) {// 在下位机数据恢复成功后，可以响应滑动
				sendRollValue();

			}

		}
		if (id == R.id.yaw_seekbar) {
			yawStateIcon.setBackgroundResource(R.drawable.state_wait);
			if (canSendValues) {// 在下位机数据恢复成功后，可以响应滑动
				sendYawValue();

			}

		}
		if (id == R.id.pitch_sub_seekbar) {
			pitchSubStateIcon.setBackgroundResource(R.drawable.state_wait);
			if (canSendValues) {// 在下位机数据恢复成功后，可以响应滑动
				sendPitchSubValue();

			}

		}
		if (id == R.id.roll_sub_seekbar) {
			rollSubStateIcon.setBackgroundResource(R.drawable.state_wait);
			if (canSendValues) {// 在下位机数据恢复成功后，可以响应滑动
				sendRollSubValue();

			}

		}
		if (id == R.id.yaw_sub_seekbar) {
			yawSubStateIcon.setBackgroundResource(R.drawable.state_wait);
			if (canSendValues) {// 在下位机数据恢复成功后，可以响应滑动
				sendYawSubValue();

			}

		}
		if (id == R.id.pitch_trim_seekbar) {
			pitchTrimStateIcon.setBackgroundResource(R.drawable.state_wait);
			if (canSendValues) {// 在下位机数据恢复成功后，可以响应滑动
				sendPitchTrimValue();

			}

		}
		if (id == R.id.roll_trim_seekbar) {
			rollTrimStateIcon.setBackgroundResource(R.drawable.state_wait);
			if (canSendValues) {// 在下位机数据恢复成功后，可以响应滑动
				sendRollTrimValue();

			}

		}
		if (id == R.id.yaw_trim_seekbar) {
			yawTrimStateIcon.setBackgroundResource(R.drawable.state_wait);
			if (canSendValues) {// 在下位机数据恢复成功后，可以响应滑动
				sendYawTrimValue();

			}

		}
		if (id == R.id.trim_first_seekbar) {
			trimStateIconFirst
					.setBackgroundResource(R.drawable.state_wait);
			if (canSendValues) {// 在下位机数据恢复成功后，可以响应滑动
				sendTrimValueFirst();

			}

		}
		if (id == R.id.trim_second_seekbar) {
			trimStateIconSecond
					.setBackgroundResource(R.drawable.state_wait);
			if (canSendValues) {// 在下位机数据恢复成功后，可以响应滑动
				sendTrimValueSecond();

			}

		}
    }
}
