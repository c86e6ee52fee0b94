package com.galnovio.wonderfie.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * How a screen is opened: its extras, a request code when a result is awaited (-1: none), and
 * whether going up leads back home.
 */
public class ActivityArgs {

    private Bundle extras;
    /**
     * -1 means no result is awaited.
     */
    private int requestCode = -1;
    private boolean homeAsParent;
    private boolean returnHome;
    private Class<?> returnActivity;

    /**
     * @return the intent that opens the screen with these args' extras and return screen (args may
     * be null)
     */
    public static Intent toIntent(ActivityArgs args, Context context, Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        // Null args or null extras give an intent without extras.
        if (args != null && args.extras != null) {
            intent.putExtras(args.extras);
        }
        if (args != null && args.returnActivity != null) {
            // Only the class name travels, under "ReturnActivity". The request code and the home
            // flags are not put in the intent.
            intent.putExtra("ReturnActivity", args.returnActivity.getName());
        }
        return intent;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public boolean isHomeAsParent() {
        return homeAsParent;
    }

    public void setHomeAsParent(boolean homeAsParent) {
        this.homeAsParent = homeAsParent;
    }

    public boolean isReturnHome() {
        return returnHome;
    }

    public void setReturnHome(boolean returnHome) {
        this.returnHome = returnHome;
    }

    /**
     * The screen that going back from the opened one leads to.
     */
    public void setReturnActivity(Class<?> returnActivity) {
        this.returnActivity = returnActivity;
    }
}
