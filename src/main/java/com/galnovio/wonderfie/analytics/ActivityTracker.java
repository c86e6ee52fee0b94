package com.galnovio.wonderfie.analytics;

import android.app.Activity;

import com.galnovio.wonderfie.gui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of the app's open activities, the newest last.
 */
public final class ActivityTracker {

    private static final ActivityTracker instance = new ActivityTracker();
    /**
     * Static, so all state is shared; the single instance holds none.
     */
    private static final List<Activity> activities = new ArrayList<Activity>();

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return instance;
    }

    public static synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static synchronized BaseActivity getTopActivity() {
        // Searches from the newest down, skipping activities that are not BaseActivity. Returns
        // null when there are none.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i) instanceof BaseActivity) {
                return (BaseActivity) activities.get(i);
            }
        }
        return null;
    }

    /**
     * Finishes every activity above the newest one of the named class; when none is open, all
     * of them.
     */
    public static synchronized void backTo(String className) {
        // Example: with A, B, C, D open, backTo(B's class name) finishes D and C. finish() does
        // not take them off the list; removeActivity or flush does.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            // Matches the exact class name only; a subclass does not match.
            if (activity.getClass().getName().equals(className)) {
                return;
            }
            activity.finish();
        }
    }

    /** Finishes the open activities of the named class. */
    public static synchronized void finishByName(String className) {
        // Iterates over a copy so that the list may change while activities finish.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (activity.getClass().getName().equals(className)) {
                activity.finish();
            }
        }
    }

    public static void finishByClass(Class<?> cls) {
        finishByName(cls.getName());
    }

    /** A saved page edit; nothing in this app counts them. */
    public static void recordEdit() {
    }

    /** Drops the activities that have finished from the stack. */
    public static synchronized void flush() {
        // Walks backwards so that removals do not shift the indexes not yet visited.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).isFinishing()) {
                activities.remove(i);
            }
        }
    }
}
