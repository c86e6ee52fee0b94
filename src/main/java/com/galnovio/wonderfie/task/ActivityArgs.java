package com.galnovio.wonderfie.task;

import android.os.Bundle;

/**
 * How a screen is opened: its extras, a request code when a result is awaited (-1: none), and
 * whether going up leads back home.
 */
public class ActivityArgs {

    private Bundle extras;
    private int requestCode = -1;
    private boolean homeAsParent;
    private boolean returnHome;
    private Class<?> returnActivity;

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

    public Class<?> getReturnActivity() {
        return returnActivity;
    }

    /**
     * The screen that going back from the opened one leads to.
     */
    public void setReturnActivity(Class<?> returnActivity) {
        this.returnActivity = returnActivity;
    }
}
