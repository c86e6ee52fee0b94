package com.galnovio.wonderfie.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovio.wonderfie.analytics.Analytics;
import com.galnovio.wonderfie.log.Logger;
import com.galnovio.wonderfie.task.ActivityArgs;

/**
 * Base of the app's fragments: inflates the layout a subclass names and opens screens like
 * BaseActivity does.
 */
public class BaseFragment extends Fragment {

    private BroadcastReceiver receiver;

    /** The layout inflated by onCreateView; 0 for none. */
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout = getLayoutResId();
        return layout == 0 ? null : inflater.inflate(layout, container, false);
    }

    /** Registers for the actions put in setupIntentFilter; they reach onBroadcastReceived. */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        setupIntentFilter(filter);
        if (receiver == null && filter.countActions() > 0) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onBroadcastReceived(context, intent);
                }
            };
            getActivity().registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    protected void setupIntentFilter(IntentFilter filter) {
    }

    protected void onBroadcastReceived(Context context, Intent intent) {
    }

    protected final void addAction(String action, IntentFilter filter) {
        filter.addAction(action);
    }

    /** Asks through the activity, which hands the answer to onRequestPermissionsResult. */
    public void requestPermissions(String[] permissions, int requestCode) {
        getActivity().requestPermissions(permissions, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** Records a user action on this screen; the string resource names the action. */
    public void trackEvent(int actionResId) {
        Analytics.getInstance().trackEvent(getClass().getSimpleName(), getString(actionResId), null);
    }

    public void openActivity(Class<?> clazz) {
        openActivity((ActivityArgs) null, clazz);
    }

    /**
     * Opens the screen with the args' extras; with a request code the result comes back to this
     * fragment.
     */
    public void openActivity(ActivityArgs args, Class<?> clazz) {
        Intent intent = new Intent(getActivity(), clazz);
        if (args != null && args.getExtras() != null) {
            intent.putExtras(args.getExtras());
        }
        if (args != null && args.getRequestCode() >= 0) {
            startActivityForResult(intent, args.getRequestCode());
        } else {
            startActivity(intent);
        }
    }

    public void openActivity(ActivityArgs args, String className) {
        try {
            openActivity(args, Class.forName(className));
        } catch (ClassNotFoundException e) {
            Logger.warn(getClass(), "no screen " + className);
        }
    }
}
