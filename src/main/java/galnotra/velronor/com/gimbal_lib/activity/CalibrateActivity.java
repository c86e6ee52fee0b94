/*
 * Guides the user through a six-position gimbal calibration, one pager image per position.
 * onResume rebuilds both dialogs and the views, resets the step state, sends the opening command
 * and starts a CalibrationPoller thread if none is running. That thread wakes periodically and
 * hands off to a main-thread handler, which sends requests chosen by the current flags. Replies
 * are parsed into commandHandler, which checks the level and each raw position, advances the
 * pager, and finally shows the result dialog. All progress lives in static fields shared by the
 * poller, commandHandler and the CalibrationSaveTask and PowerOffTask timer tasks.
 */
package galnotra.velronor.com.gimbal_lib.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import galnotra.velronor.com.gimbal_lib.R;
import galnotra.velronor.com.gimbal_lib.connection.FrameWriter;
import galnotra.velronor.com.gimbal_lib.protocol.FrameBuilder;
import galnotra.velronor.com.gimbal_lib.protocol.FrameParser;

import java.io.InputStream;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

public class CalibrateActivity extends Activity
implements OnPageChangeListener
{

  /**
   * Runs 0 to 5 and is only advanced by commandHandler on message 65; the poller sends it to the
   * gimbal as calibrationStep + 1, so positions go out as 1 to 6.
   */
  public static int calibrationStep = 0;			// step of calibration progress

  /**
   * Static so the static commandHandler can turn pages; currentPage is the last selected pager
   * position and can pass 5 because the adapter is endless.
   */
  private static ViewPager pager;
  private static int currentPage;	// current page index

  //page image resource ids
  private int[] pageImageIds;	// image ids
  /**
   * Six views, one per image, reused for every pager position through index modulo six.
   */
  private ImageView[] pageImages; // image views
  /**
   * One dot per page; only the dot of the selected page uses state_ok.
   */
  private ImageView[] stepIndicators; // step indicator image views

  /**
   * Calibration
   */
  static Timer calibrationTimer = null, powerOffTimer = null;
  /**
   * b_IsLevelOk gates raw-position requests, isAllPositionOk starts the save phase, calibOk and
   * powerOff are set by replies -13 and 2, and calibrating keeps the poller loop alive.
   */
  static boolean b_IsLevelOk = false, isAllPositionOk = false, calibrating = false,
      calibOk = false, powerOff = false;
  /**
   * saveCountdown counts down save attempts in CalibrationSaveTask and powerOffCountdown counts
   * down power-off checks in PowerOffTask.
   */
  static int isCalibOK = 1, saveCountdown = 5, powerOffCountdown = 2;

  /**
   * exit dialog
   */
  static Dialog m_dlgExit = null;
  static ImageView m_iv_ExitIcon;
  static Button m_btn_ExitConfirm, m_btn_ExitCancel;
  static TextView m_tv_ExitTitle, m_tv_ExitMessage;

  /**
   * calibration result dialog
   */
  static TextView statusText = null;
  static Dialog m_dlg = null;
  static TextView m_tv_Result = null;

  //receive measured angle / raw angle data from gimbal
  public static int p_X, p_Y, p_Z;
  public static int r_X, r_Y, r_Z;
  /**
   * Set by reply 1; it stops the poller repeating the opening command and stretches its sleep from
   * 100 ms to 3000 ms.
   */
  static boolean dataReceived = false;	// a new data frame is received
  static FrameWriter frameWriter; // frame writer instance


  private static String logTag = "ll/CalibrateActivity";
  public static Context appContext = null;



  /**
   * Update UI to show examples for each of calibration step
   */
  private void initViews() {
    statusText = (TextView) findViewById(R.id.calib_status_text);

    //setup UI for calibration examples
    ViewGroup indicatorGroup = (ViewGroup) findViewById(R.id.step_indicator_group); // group
    // initViews runs on every onResume, so without clearing, each resume would append six more
    // indicators.
    indicatorGroup.removeAllViews();
    pager = (ViewPager) findViewById(R.id.calib_pager);
    
    // Page k is on screen while calibrationStep is k, since each accepted position advances the
    // pager by one.
    pageImageIds = new int[]
        {
        R.drawable.calibtate00_mgs_velronor,
        R.drawable.calibtate01_mgs_velronor,
        R.drawable.calibtate02_mgs_velronor,
        R.drawable.calibtate03_mgs_velronor,
        R.drawable.calibtate04_mgs_velronor,
        R.drawable.calibtate05_mgs_velronor
        };

    // initialize step indicator
    stepIndicators = new ImageView[pageImageIds.length];
    for (int c = 0; c < stepIndicators.length; c++) {
      ImageView indicator = new ImageView(this);
      // Sizes are raw pixels, not density-independent units.
      indicator.setLayoutParams(new ViewGroup.LayoutParams(30, 30));
      stepIndicators[c] = indicator;
      // The pager starts on page 0, so only the first dot starts as state_ok.
      if (c == 0) {
        stepIndicators[(c)]
            .setBackgroundResource(R.drawable.state_ok);
      } else {
        stepIndicators[(c)]
            .setBackgroundResource(R.drawable.state_fail);
      }
      indicatorGroup.addView(indicator);
    }

    // initialize page image view
    pageImages = new ImageView[pageImageIds.length];
    for (int k = 0; k < pageImages.length; k++) {
      ImageView pageImage;
      pageImage = new ImageView(this);
      pageImages[k] = pageImage;

      BitmapFactory.Options bfo = new BitmapFactory.Options();
      // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888 and drops alpha, halving the
      // memory of the six full images.
      bfo.inPreferredConfig = Bitmap.Config.RGB_565;
      bfo.inPurgeable = true;
      bfo.inInputShareable = true;
      InputStream in = getResources().openRawResource(pageImageIds[k]);
      Bitmap bitmap = BitmapFactory.decodeStream(in, null, bfo);
      pageImage.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
    }

    pager.setAdapter(new CalibrationPagerAdapter());
    pager.setOnPageChangeListener(this);
    pager.setCurrentItem(0);

    ImageButton ibtn_Back = (ImageButton) findViewById(R.id.btn_back);
    ibtn_Back.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Listeners are reattached on each press; confirming ends calibration and closes the
        // activity.
        m_dlgExit.show();

        m_btn_ExitCancel.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View arg0) {
            m_dlgExit.dismiss();
          }// end onclick()
        });// end Exit cancel

        m_btn_ExitConfirm.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View arg0) {
            m_dlgExit.dismiss();
            // Clearing calibrating makes the poller thread return on its next wake; clearing the
            // other two flags stops it scheduling save tasks.
            CalibrateActivity.calibrating = false; // ending calibration process
            calibOk = false;
            isAllPositionOk = false;
            CalibrateActivity.this.finish();
          }// end onclick()
        });// end Exit confirm

      }// end onclick
    });// end back
  }// end initViews

  @Override
  public void onBackPressed() {

    // super is not called, so back only leaves through the exit dialog's confirm button.
    m_dlgExit.show();

    m_btn_ExitCancel.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View arg0) {
        m_dlgExit.dismiss();
      }// end onclick()
    });// end Exit cancel

    m_btn_ExitConfirm.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View arg0) {
        m_dlgExit.dismiss();
        CalibrateActivity.calibrating = false;
        calibOk = false;
        isAllPositionOk = false;
        CalibrateActivity.this.finish();
      }// end onclick()
    });// end Exit confirm
  }// end onbackpressed

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_calibrate);

    // The screen stays on while this window is visible.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    CalibrateActivity.appContext = this;

    //get frame writer instance
    frameWriter = FrameWriter.getInstance
        (CalibrateActivity.this);

    // Set callback for incoming data
    FrameWriter.setDataListener(new FrameWriter.DataListener()
    {
      @Override
      public void onDataReceived(byte[] data)
      {
        // parse frame and dispatch to command handler
        FrameParser.parse(data, CalibrateActivity.commandHandler);
      }
    });

  }// end onCreate


  @Override
  public void onPageScrollStateChanged(int state) {
  }// end onPageStateChanged()

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }// end onPageScrolled()

  // Function for updating STEP indicator when changing page
  @Override
  public void onPageSelected(int position) {
    currentPage = position;
    // Positions are unbounded because the adapter is endless, so the modulo maps them to a dot;
    // position 7 lights dot 1.
    int selectedIndex = currentPage % pageImages.length;
    for (int i = 0; i < stepIndicators.length; i++) {
      if (i == selectedIndex)
        stepIndicators[i].setBackgroundResource(R.drawable.state_ok);
      else {
        stepIndicators[i].setBackgroundResource(R.drawable.state_fail);
      }
    }
  }//end onPageSelected()


  @Override
  protected void onPause() {
    super.onPause();
    if (m_dlg != null) {
      m_dlg.dismiss();
      m_dlg = null;
    }

  }


  @Override
  protected void onResume() {
    super.onResume();
    // load exit calibration dialog
    m_dlgExit = new Dialog(this, R.style.exit_dialog);
    m_dlgExit.setContentView(R.layout.dialog_exit);
    m_dlgExit.setCanceledOnTouchOutside(false);
    Window window = m_dlgExit.getWindow();

    m_iv_ExitIcon = ((ImageView) window.findViewById(R.id.exit_icon));
    m_btn_ExitConfirm = ((Button) window.findViewById(R.id.btn_exit_confirm));
    m_btn_ExitCancel = ((Button) window.findViewById(R.id.btn_exit_cancel));
    m_tv_ExitTitle = ((TextView) window.findViewById(R.id.exit_title));
    m_tv_ExitMessage = ((TextView) window.findViewById(R.id.exit_message));
    m_tv_ExitTitle.setText(R.string.calib_att_exit);
    m_tv_ExitMessage.setText(R.string.calib_att_exit_txt);
    m_btn_ExitConfirm.setText(R.string.sure);
    m_btn_ExitCancel.setText(R.string.cancel);
    // load dialog result
    m_dlg = new Dialog(this, R.style.result_dialog);
    m_dlg.setContentView(R.layout.dialog_result);
    // The result dialog cannot be cancelled; only its OK button closes it and finishes the
    // activity.
    m_dlg.setCancelable(false);
    window = m_dlg.getWindow();
    m_tv_Result = ((TextView) window.findViewById(R.id.result_text));
    m_tv_Result.setText(R.string.calib_att_save);
    m_tv_Result.setTextColor(Color.GREEN);
    TextView confirmBtn = (TextView) window.findViewById(R.id.btn_result_ok);
    confirmBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        m_dlg.dismiss();
        CalibrateActivity.this.finish();
      }
    });
    initViews();


    // reset calibration state and query gimbal
    b_IsLevelOk = false;
    calibrationStep = 0;
    currentPage = 0;
    isAllPositionOk = false;
    calibOk = false;
    // The opening command is repeated by the poller until reply 1 sets dataReceived.
    FrameBuilder.sendCommandWithExtra(1, (byte) 1, 1);

    // Prevents a second poller thread when one from an earlier resume is still looping.
    if (!calibrating) {
      calibrating = true;
      new Thread(new CalibrationPoller()).start();
    }


  }



  /**
   * Runnable processing calibration polling
   */
  static final class CalibrationPoller
      implements Runnable
  {

    /**
     * Created when CalibrationPoller is constructed in onResume on the main thread, so
     * handleMessage runs there while run() only sleeps and posts. The requests sent depend only on
     * the flags, not on msg.what.
     */
    final Handler HandlerCalibration = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        if (!dataReceived)
          FrameBuilder.sendCommandWithExtra(1, (byte) 1, 1);

        if (!b_IsLevelOk)// request angle data
          FrameBuilder.sendCommand(1, (byte) 64);

        //When level, request raw data for the current position
        if ((b_IsLevelOk) && (!isAllPositionOk))
        {
          // Asks for raw data of position calibrationStep + 1, for example position 3 while
          // calibrationStep is 2.
          FrameBuilder.sendCommandWithExtra(
              1,
              (byte) 65,
              calibrationStep + 1);
        }

        // All positions are done. Start saving calibration
        if ((isAllPositionOk) && (!calibOk))
        {
          // Each tick while saving is pending creates a new Timer with a one-shot task 500 ms
          // later; calibrationTimer always holds the newest one.
          CalibrateActivity.calibrationTimer = new Timer();
          CalibrateActivity.calibrationTimer.schedule(new CalibrationSaveTask(), 500L);
        }


        super.handleMessage(msg);
      }
    };

    @Override
    public void run() {
      while (true) {
        if (!calibrating)
          return;
        // calibration is ongoing
        try {

          long sleepMillis = 100L;
          // Polls every 100 ms until the first reply, then every 3000 ms.
          if (dataReceived) {
            sleepMillis = 3000L;
          }
          TimeUnit.MILLISECONDS.sleep(sleepMillis);

        } catch (InterruptedException e) {
          System.out.println("handler");
          // An interrupted sleep skips the post and rechecks calibrating.
          continue;
        }

        Message msg = new Message();
        msg.what = 1;
        HandlerCalibration.sendMessage(msg);
      }
    }
  }




  // receive CMD after parsing frame when get data
  static Handler commandHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {

        // Save confirmation, read by CalibrationSaveTask.
        case -13:
          CalibrateActivity.calibOk = true;
          break;

        case 1:
          CalibrateActivity.dataReceived = true;
          break;

        case 2:
          CalibrateActivity.powerOff = true;
          break;

        // Accepted only before the first position, for example p_X = 5, p_Y = -6, p_Z = 0 passes,
        // while any axis at 7 fails.
        case 64:
          // X, Y and Z are within 6, level position is true
          if ((calibrationStep == 0) && (Math.abs(p_X) <= 6) && (Math.abs(p_Y) <= 6) && (Math.abs(p_Z) <= 6)) {
            b_IsLevelOk = true;
          }
          break;

        case 65:
          // Each step needs one axis within 2 of plus or minus 1000 and the other two within 200;
          // for example r_X = -1000, r_Y = 150, r_Z = -30 passes step 0, while r_X = -997 does
          // not.
          switch (calibrationStep) {
            case 0:
              //In position 1. X near to -1000 and Y,Z around 0
              if ((r_X >= -1002) && (r_X <= -998) && (Math.abs(r_Y) <= 200) && (Math.abs(r_Z) <= 200)) {
                calibrationStep = 1;
                // Moving the pager fires onPageSelected, which updates currentPage and the dots.
                pager.setCurrentItem(currentPage + 1);
              }
              break;
            case 1:
              //In position 2. X near to 1000 and Y,Z around 0
              if ((r_X >= 998) && (r_X <= 1002) && (Math.abs(r_Y) <= 200) && (Math.abs(r_Z) <= 200)) {
                calibrationStep = 2;
                pager.setCurrentItem(currentPage + 1);
              }
              break;
            case 2:
              //Postion 3
              if ((r_Y >= -1002) && (r_Y <= -998) && (Math.abs(r_X) <= 200) && (Math.abs(r_Z) <= 200)) {
                calibrationStep = 3;
                pager.setCurrentItem(currentPage + 1);
              }
              break;
            case 3:
              //Postion 4
              if ((r_Y >= 998) && (r_Y <= 1002) && (Math.abs(r_X) <= 200) && (Math.abs(r_Z) <= 200)) {
                calibrationStep = 4;
                pager.setCurrentItem(currentPage + 1);
              }
              break;
            case 4:
              //Postion 5
              if ((r_Z >= -1002) && (r_Z <= -998) && (Math.abs(r_X) <= 200) && (Math.abs(r_Y) <= 200)) {
                calibrationStep = 5;
                pager.setCurrentItem(currentPage + 1);
              }
              break;
            case 5:
              //Position 6
              if ((r_Z >= 998) && (r_Z <= 1002) && (Math.abs(r_X) <= 200) && (Math.abs(r_Y) <= 200)) {
                // The last position turns no page; the flag stops the 65 requests and makes the
                // poller schedule save tasks.
                isAllPositionOk = true;
              }
              break;
            default:
              break;
          }

          break;

        // Posted by PowerOffTask when the power-off reply never came; 101 comes from
        // CalibrationSaveTask on a failed save, and 102 from PowerOffTask after reply 2.
        case 100:
          calibrating = false;
          // m_dlg is null between onPause and onResume, so the dialog is only shown when it exists.
          if (CalibrateActivity.m_dlg != null) CalibrateActivity.m_dlg.show();
          m_tv_Result.setText(R.string.calib_att_sucess);
          break;
        case 101:
          CalibrateActivity.calibrating = false;
          if (CalibrateActivity.m_dlg != null) CalibrateActivity.m_dlg.show();
          CalibrateActivity.m_tv_Result.setText(R.string.calib_att_failed);
          break;
        case 102:
          calibrating = false;
          if (CalibrateActivity.m_dlg != null) CalibrateActivity.m_dlg.show();
          m_tv_Result.setText(R.string.calib_att_sucess);
          break;

        default:
          break;
      }
    }


  };

  /**
   * Adapter for view pager
   */
  public final class CalibrationPagerAdapter extends PagerAdapter
  {
    @Override
    public void destroyItem(View container, int index, Object object) {
      ((ViewPager) container).removeView(pageImages[(index % pageImages.length)]);
    }

    @Override
    public int getCount() {
      // An endless page count lets the user keep swiping; every index is folded onto the six
      // views.
      return Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(View container, int index) {
      ((ViewPager) container).addView(pageImages[(index % pageImages.length)], 0);
      return pageImages[(index % pageImages.length)];
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      // instantiateItem returns the view itself as the key, so identity comparison is enough.
      return view == object;
    }

  }


}
