/*
 * Calls are made in this order. onCreate first collects the title-bar entries through addMenuItems
 * and registers a broadcast receiver on the application context. onCreateView then wraps the
 * inflated layout in the bar only when a back button or right menu is asked for. onDestroy
 * unregisters the receiver from that same context. titleView exists only after onCreateView built
 * a bar, so getTitleView and getTitleHandler give null for a fragment without one.
 */
package com.galnovio.wonderfie.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovio.wonderfie.analytics.Analytics;
import com.galnovio.wonderfie.image.DensityUtil;
import com.galnovio.wonderfie.log.Logger;
import com.galnovio.wonderfie.task.ActivityArgs;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's fragments: inflates the layout a subclass names and opens screens like
 * BaseActivity does. A fragment with a back button or a right menu gets a title bar (left button,
 * title, menu items whose view ids are the items' ids) above its layout; broadcasts of the actions
 * put in setupIntentFilter reach onBroadcastReceived.
 */
public class BaseFragment extends Fragment {

    /**
     * Shows a title in the title bar.
     */
    public interface TitleHandler {
        void setTitle(String title);
    }

    /**
     * Read by onCreateView, so entries must be added before the view is created, normally in
     * addMenuItems.
     */
    private final List<MenuEntry> menuEntries = new ArrayList<MenuEntry>();
    /**
     * Null until onCreateView builds a title bar; a fragment with neither back button nor right
     * menu never gets one.
     */
    private TextView titleView;
    /**
     * Non-null only from registration in onCreate until onDestroy.
     */
    private BroadcastReceiver receiver;

    /** The layout inflated by onCreateView; 0 for none. */
    protected int getLayoutResId() {
        return 0;
    }

    /**
     * Called once from onCreate, before any view exists; subclasses call addMenuItem here so
     * onCreateView can lay the entries out.
     */
    protected void addMenuItems() {
    }

    protected final void addMenuItem(MenuEntry entry) {
        menuEntries.add(entry);
    }

    /**
     * Gets the tapped entry's id, which is also the id of its view.
     */
    protected void onMenuItemClick(int id) {
    }

    /**
     * Either this or hasBackButton makes onCreateView add the title bar, but the menu entries are
     * shown only when this is true.
     */
    protected boolean isRightMenuEnabled() {
        return false;
    }

    protected boolean hasBackButton() {
        return false;
    }

    /**
     * 0 leaves the left button without an image, though it still takes taps.
     */
    protected int getLeftIconRes() {
        return 0;
    }

    /**
     * @return what the left button does; by default it closes the screen
     */
    protected View.OnClickListener getLeftClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        };
    }

    protected void setupIntentFilter(IntentFilter filter) {
    }

    protected final void addAction(String action, IntentFilter filter) {
        filter.addAction(action);
    }

    protected void onBroadcastReceived(Context context, Intent intent) {
    }

    protected final TextView getTitleView() {
        return titleView;
    }

    /**
     * The handler reads titleView when setTitle is called, not when the handler is made.
     */
    protected final TitleHandler getTitleHandler() {
        if (titleView == null) {
            return null;
        }
        return new TitleHandler() {
            @Override
            public void setTitle(String title) {
                titleView.setText(title);
            }
        };
    }

    protected final void trackEvent(int actionId) {
        // Passes an empty label, where BaseActivity's one-argument trackEvent passes null.
        trackEvent(actionId, "");
    }

    protected final void trackEvent(int actionId, String label) {
        Analytics.getInstance().trackEvent(getClass().getSimpleName(), getString(actionId), label);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addMenuItems();
        IntentFilter filter = new IntentFilter();
        setupIntentFilter(filter);
        // There is no hasReceiver switch here: only a filter with at least one action gets a
        // receiver.
        if (filter.countActions() > 0) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onBroadcastReceived(context, intent);
                }
            };
            // Registered on the application context rather than the activity, so onDestroy must
            // unregister from that context.
            BaseActivity.registerAppReceiver(getActivity().getApplicationContext(), receiver, filter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout = getLayoutResId();
        // A layout id of 0 gives no content; without a bar, onCreateView then returns null and the
        // fragment has no view.
        View content = layout == 0 ? null : inflater.inflate(layout, container, false);
        if (!hasBackButton() && !isRightMenuEnabled()) {
            return content;
        }
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // This one height sizes the bar and also makes the left button and each menu item squares
        // of that side.
        int barHeight = DensityUtil.dpToPx(context, 48);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFF303030);
        if (hasBackButton()) {
            ImageView left = new ImageView(context);
            if (getLeftIconRes() != 0) {
                left.setImageResource(getLeftIconRes());
            }
            left.setOnClickListener(getLeftClickListener());
            bar.addView(left, barHeight, barHeight);
        }
        titleView = new TextView(context);
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        // Zero width with weight 1 lets the title take the width the buttons leave, so the menu
        // items sit at the right end.
        bar.addView(titleView, new LinearLayout.LayoutParams(0, barHeight, 1));
        if (isRightMenuEnabled()) {
            // Items appear in the order addMenuItem was called.
            for (final MenuEntry entry : menuEntries) {
                View item;
                // An icon wins over the title: an entry with both shows only its icon.
                if (entry.getIconRes() != 0) {
                    ImageView icon = new ImageView(context);
                    icon.setImageResource(entry.getIconRes());
                    item = icon;
                } else {
                    TextView text = new TextView(context);
                    text.setText(entry.getTitle());
                    text.setTextColor(0xFFFFFFFF);
                    text.setGravity(Gravity.CENTER);
                    item = text;
                }
                // The entry id becomes the view id, so a subclass can find the item with
                // findViewById.
                item.setId(entry.getId());
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // entry is final, so each listener reports its own entry's id.
                        onMenuItemClick(entry.getId());
                    }
                });
                bar.addView(item, barHeight, barHeight);
            }
        }
        root.addView(bar, ViewGroup.LayoutParams.MATCH_PARENT, barHeight);
        if (content != null) {
            // Zero height with weight 1 gives the content all the height below the bar.
            root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        return root;
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            // Must be the application context the receiver was registered on in onCreate.
            getActivity().getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    /** Asks through the activity, which hands the answer to onRequestPermissionsResult. */
    public void requestPermissions(String[] permissions, int requestCode) {
        getActivity().requestPermissions(permissions, requestCode);
    }

    /**
     * Empty by default; subclasses override it to handle answers.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void openActivity(Class<?> clazz) {
        openActivity((ActivityArgs) null, clazz);
    }

    /**
     * Opens the screen with the args' extras; with a request code the result comes back to this
     * fragment.
     */
    public void openActivity(ActivityArgs args, Class<?> clazz) {
        Intent intent = ActivityArgs.toIntent(args, getActivity(), clazz);
        // A negative request code means no result is awaited.
        if (args != null && args.getRequestCode() >= 0) {
            startActivityForResult(intent, args.getRequestCode());
        } else {
            startActivity(intent);
        }
    }

    public void openActivity(ActivityArgs args, String className) {
        try {
            // A class name that doesn't resolve is only logged; nothing opens and the caller gets
            // no error.
            openActivity(args, Class.forName(className));
        } catch (ClassNotFoundException e) {
            Logger.warn(getClass(), "no screen " + className);
        }
    }
}
