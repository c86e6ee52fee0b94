/*
 * Base activity that makes each subclass screen fullscreen and keeps the display on. It reacts to
 * the Home key and to screen-off broadcasts by leaving the app. The resumed flag, set in onResume
 * and cleared in onPause, picks the action: a resumed screen runs exitApp, while a paused one only
 * stops the app's local broadcaster and socket server. exitApp restores the saved screen
 * brightness, then either sends the user home and ends the process or just finishes, depending on
 * ExitPolicy.
 */
package com.torrodor.lib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.torrodor.application.App;
import com.torrodor.camera.ScreenBrightness;

public abstract class CustomActivity extends Activity{
	private boolean resumed=false;
	
	/**
	 * Because onCreate is final, this is the only creation hook subclasses get, and it runs after
	 * the window flags are set.
	 */
	protected abstract void setupContent();
	
	/**
	 * Hook run by exitApp before brightness is restored, and only when ExitPolicy allows exiting.
	 */
	protected void onPrepareExit(){
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);

	    if(getResources().getConfiguration().orientation!=Configuration.ORIENTATION_LANDSCAPE){
	    	int orientation=getResources().getConfiguration().orientation;
	    }
	}
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content is set, which is why setupContent comes
		// after these window calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setupContent();
		
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(homeKeyReceiver, intentFilter);
		
		IntentFilter intentFilterScreen = new IntentFilter();
		intentFilterScreen.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilterScreen.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(this.screenReceiver, intentFilterScreen);
		
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(this.phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	@Override
    protected void onDestroy() {
		super.onDestroy();
		// Each receiver field is set to null after unregistering, so a repeated onDestroy does not
		// try to unregister it twice.
		if(homeKeyReceiver!=null){
			unregisterReceiver(homeKeyReceiver);
			homeKeyReceiver=null;
		}
		if(screenReceiver!=null){
			unregisterReceiver(this.screenReceiver);
			this.screenReceiver=null;
		}
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=false;
		// The superclass result is ignored. Camera and Back report the key as handled, while
		// volume keys and all other keys report unhandled so that other handlers, such as the
		// system volume control, can still act.
		super.onKeyDown(keyCode, event);
		if(keyCode==KeyEvent.KEYCODE_CAMERA)
		{
			result=true;
		}else if(keyCode==KeyEvent.KEYCODE_VOLUME_UP)
		{
			result= false;
		}else if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			result= false;
		}else if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			result= true;
		}
		
		return result;
	}
	protected void onPause() {
		// Cleared before the super call; both broadcast receivers read this flag to choose between
		// exitApp and releaseResources.
		this.resumed=false;
		super.onPause();
	}
	protected void onResume() { 
		this.resumed=true;
		super.onResume();
	}
	private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {  
        final String reasonKey = "reason";  
        final String homeKeyValue = "homekey";  
      
        @Override  
        public void onReceive(Context context, Intent intent) {  
            String action = intent.getAction();  
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {  
                String reason = intent.getStringExtra(reasonKey);  
                if (reason != null) {  
                    // ACTION_CLOSE_SYSTEM_DIALOGS is also sent for other reasons, so only a reason
                    // extra equal to "homekey" triggers the exit or release.
                    if (reason.equals(homeKeyValue)) {
                    	if(CustomActivity.this.resumed)
            			{
            				exitApp();
            			}else {
            				releaseResources();
            			}
                    }  
                }  
            }  
        }  
    };
    private PhoneStateListener phoneListener  = new PhoneStateListener() {
   	 @Override
        public void onCallStateChanged(int state, String incomingNumber) {
     	   
     	   super.onCallStateChanged(state, incomingNumber);
        }
    };
private BroadcastReceiver screenReceiver = new BroadcastReceiver()
  {
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      
      // Only screen-off acts; screen-on is received but does nothing.
      if (action.equals(Intent.ACTION_SCREEN_OFF)) {
    	if(CustomActivity.this.resumed)
		{
			exitApp();
		}else {
			releaseResources();
		}
      }
      if (action.equals(Intent.ACTION_SCREEN_ON)) {
      }
    }
  };
protected final void saveBrightness()
  {
    // Records the current brightness and auto mode before forcing full brightness.
    // restoreBrightness reads these values back, using 255 and true when nothing is stored.
    AddressPrefs.save(this, "TorroDor", "Lightness", Integer.valueOf(ScreenBrightness.getBrightness(this)));
    AddressPrefs.save(this, "TorroDor", "AutoBrightness", Boolean.valueOf(ScreenBrightness.isAutoBrightness(this)));
    if (ScreenBrightness.getBrightness(this) < 255) {
    	ScreenBrightness.setBrightness(this, 255);
    }
    if (ScreenBrightness.isAutoBrightness(this)) {
    	ScreenBrightness.disableAutoBrightness(this);
    }
  }
  
  protected final void restoreBrightness()
  {
    SharedPreferences sharedPreferences = getSharedPreferences("TorroDor", 0);
    ScreenBrightness.setBrightness(this, sharedPreferences.getInt("Lightness", 255));
    if (sharedPreferences.getBoolean("AutoBrightness", true)) {
    	ScreenBrightness.enableAutoBrightness(this);
    } else {
    	ScreenBrightness.disableAutoBrightness(this);
    }
  }
  protected final void releaseResources()
  {
	  App.getInstance().getLocalBroadcaster(this).stop();
	  App.getInstance().getSocketServer(this).stop();
  }
  public final void exitApp()
  {
    if (ExitPolicy.isExitAppEnabled(this)) {
      onPrepareExit();
    }
    // Runs whether or not ExitPolicy allows exiting, so the saved brightness is put back on both
    // paths.
    restoreBrightness();
    if (ExitPolicy.isExitAppEnabled(this))
    {
      Intent homeIntent = new Intent("android.intent.action.MAIN");
      homeIntent.addCategory("android.intent.category.HOME");
      // The HOME intent brings the launcher forward. finish then closes this screen, and
      // System.exit(0) ends the whole process rather than just this activity.
      homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(homeIntent);
      finish();
      System.exit(0);
    }
    else
    {
      finish();
    }
  }
  protected final boolean isActivityResumed()
  {
    return this.resumed;
  }
}
