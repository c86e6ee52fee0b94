package com.galnovio.wonderfie.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.galnovio.wonderfie.analytics.ActivityTracker;
import com.galnovio.wonderfie.analytics.Analytics;
import com.galnovio.wonderfie.log.Logger;
import com.galnovio.wonderfie.task.ActivityArgs;

/**
 * Base of the app's screens: keeps itself in ActivityTracker while it lives, and opens other
 * screens by class or class name with optional arguments.
 */
public class BaseActivity extends FragmentActivity {

    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first and removed in onDestroy, so the tracker holds the screen for its whole
        // life.
        ActivityTracker.addActivity(this);
        // requestWindowFeature must come before setContentView, or Android throws, so full screen
        // is set up first.
        if (isFullScreen()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // A subclass returning 0 sets its own content, or none.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        String title = getPageTitle();
        if (title != null) {
            setTitle(title);
        }
        // Runs after the content is set, because the action bar may not exist before it.
        setupActionBar();
        String subtitle = getSubtitleText();
        // Full-screen and no-title windows have no action bar, so it is checked for null.
        if (subtitle != null && getActionBar() != null) {
            getActionBar().setSubtitle(subtitle);
        }
        IntentFilter filter = new IntentFilter();
        setupIntentFilter(filter);
        // A receiver is made when the subclass asks for one or has put actions in the filter.
        if (hasReceiver() || filter.countActions() > 0) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onBroadcastReceived(context, intent);
                }
            };
            // Every registration here is paired with the unregister in onDestroy.
            registerAppReceiver(this, receiver, filter);
        }
        // Runs last, so subclasses can find views and use the receiver.
        initView(savedInstanceState);
        Logger.debug(getClass(), "screen " + getScreenName());
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver twice throws, so the field is cleared after the first time.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        // Removed before super.onDestroy, so the tracker never holds a destroyed screen.
        ActivityTracker.removeActivity(this);
        super.onDestroy();
    }

    /** The content layout set in onCreate; 0 for none. */
    protected int getLayoutId() {
        return 0;
    }

    protected String getPageTitle() {
        return null;
    }

    /**
     * Sets up the window's action bar, when it has one, with a button going up.
     */
    protected void setupActionBar() {
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    protected String getSubtitleText() {
        return null;
    }

    /** Called at the end of onCreate, after the content layout is set. */
    protected void initView(Bundle savedInstanceState) {
    }

    protected String getScreenName() {
        return getClass().getSimpleName();
    }

    protected boolean isFullScreen() {
        return false;
    }

    /** Registers a receiver of this app's own broadcasts, not exported where Android asks to say. */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED exists from API 33 (TIRAMISU); older versions only have the
        // two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /** When true, broadcasts of the actions put in setupIntentFilter reach onBroadcastReceived. */
    protected boolean hasReceiver() {
        return false;
    }

    protected void setupIntentFilter(IntentFilter filter) {
    }

    protected void onBroadcastReceived(Context context, Intent intent) {
    }

    protected final void addAction(String action, IntentFilter filter) {
        filter.addAction(action);
    }

    /**
     * Records a user action on this screen; the string resource names the action.
     */
    public void trackEvent(int actionResId) {
        // The category is the class's simple name, and the label is null.
        Analytics.getInstance().trackEvent(getClass().getSimpleName(), getString(actionResId), null);
    }

    /**
     * Records a user action on this screen with a label.
     */
    public void trackEvent(int actionResId, String label) {
        Analytics.getInstance().trackEvent(getClass().getSimpleName(), getString(actionResId), label);
    }

    public void openActivity(Class<?> clazz) {
        openActivity((ActivityArgs) null, clazz);
    }

    /**
     * Opens the screen with the args' extras; with a request code a result is awaited.
     */
    public void openActivity(ActivityArgs args, Class<?> clazz) {
        Intent intent = ActivityArgs.toIntent(args, this, clazz);
        // A missing args or a negative request code starts the screen without awaiting a result.
        if (args != null && args.getRequestCode() >= 0) {
            startActivityForResult(intent, args.getRequestCode());
        } else {
            startActivity(intent);
        }
    }

    public void openActivity(ActivityArgs args, String className) {
        // An unknown class name is only logged, and nothing opens.
        try {
            openActivity(args, Class.forName(className));
        } catch (ClassNotFoundException e) {
            Logger.warn(getClass(), "no screen " + className);
        }
    }

    public void openActivityForResult(Class<?> clazz, int requestCode) {
        // Opens the screen without any extras.
        startActivityForResult(new Intent(this, clazz), requestCode);
    }
}
