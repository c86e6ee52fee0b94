package com.galnovio.wonderfie.gui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galnovio.wonderfie.analytics.ActivityTracker;
import com.galnovio.wonderfie.analytics.Analytics;
import com.galnovio.wonderfie.log.Logger;

/**
 * Base of the app's screens: keeps itself in ActivityTracker while it lives, and opens other
 * screens by class or class name with optional arguments.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTracker.addActivity(this);
        String title = getTitleText();
        if (title != null) {
            setTitle(title);
        }
        if (getLayoutResId() != 0) {
            setContentView(getLayoutResId());
            setupViews(savedInstanceState);
        }
    }

    /**
     * @return the screen's layout, set and then filled by {@link #setupViews}; 0 for none
     */
    protected int getLayoutResId() {
        return 0;
    }

    protected void setupViews(Bundle savedInstanceState) {
    }

    /**
     * @return the screen's title, or null to keep the default
     */
    protected String getTitleText() {
        return null;
    }

    /**
     * Records a user action on this screen; the string resource names the action.
     */
    public void trackEvent(int actionResId) {
        Analytics.getInstance().trackEvent(getClass().getSimpleName(), getString(actionResId), null);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.removeActivity(this);
        super.onDestroy();
    }

    public void openActivity(Class<?> clazz) {
        openActivity(null, clazz);
    }

    public void openActivity(Bundle args, Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        if (args != null) {
            intent.putExtras(args);
        }
        startActivity(intent);
    }

    /**
     * Opens the screen of that class name; does nothing but log when no such class is built in.
     */
    public void openActivity(Bundle args, String className) {
        try {
            openActivity(args, Class.forName(className));
        } catch (ClassNotFoundException e) {
            Logger.warn(getClass(), "no screen " + className);
        }
    }

    public void openActivityForResult(Class<?> clazz, int requestCode) {
        startActivityForResult(new Intent(this, clazz), requestCode);
    }
}
