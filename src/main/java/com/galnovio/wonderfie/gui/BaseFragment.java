package com.galnovio.wonderfie.gui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovio.wonderfie.log.Logger;
import com.galnovio.wonderfie.task.ActivityArgs;

/**
 * Base of the app's fragments: inflates the layout a subclass names and opens screens like
 * BaseActivity does.
 */
public class BaseFragment extends Fragment {

    /** The layout inflated by onCreateView; 0 for none. */
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout = getLayoutResId();
        return layout == 0 ? null : inflater.inflate(layout, container, false);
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
