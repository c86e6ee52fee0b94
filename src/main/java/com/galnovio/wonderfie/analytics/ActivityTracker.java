package com.galnovio.wonderfie.analytics;

import com.galnovio.wonderfie.gui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of the app's open activities, the newest last.
 */
public final class ActivityTracker {

    private static final ActivityTracker instance = new ActivityTracker();
    private static final List<BaseActivity> activities = new ArrayList<BaseActivity>();

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return instance;
    }

    public static synchronized void addActivity(BaseActivity activity) {
        activities.add(activity);
    }

    public static synchronized void removeActivity(BaseActivity activity) {
        activities.remove(activity);
    }

    public static synchronized BaseActivity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * Finishes every activity above the newest one of the named class; when none is open, all
     * of them.
     */
    public static synchronized void backTo(String className) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            BaseActivity activity = activities.get(i);
            if (activity.getClass().getName().equals(className)) {
                return;
            }
            activity.finish();
        }
    }
}
