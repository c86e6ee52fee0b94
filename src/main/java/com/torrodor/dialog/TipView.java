/*
 * Inflates the given tip layout once, adds it over the activity's content centred and hidden, then
 * fills, shows, turns and hides that same view. The tip stays invisible until setContent is
 * called.
 */
package com.torrodor.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovio.wonderfie.R;

/**
 * A mode tip (icon, title, optional message) laid over the centre of the activity's screen.
 */
public final class TipView {
    private final View view;

    public TipView(Activity activity, int layoutId) {
        // Inflated with no parent, so the root's own layout params are dropped and the centred
        // wrap-content params below apply when it is added.
        view = LayoutInflater.from(activity).inflate(layoutId, null);
        view.setVisibility(View.GONE);
        activity.addContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public final void setContent(String title, String message, int iconRes) {
        ((ImageView) view.findViewById(R.id.tip_icon)).setImageResource(iconRes);
        ((TextView) view.findViewById(R.id.tip_title)).setText(title);
        TextView messageView = (TextView) view.findViewById(R.id.tip_message);
        messageView.setText(message);
        // The message row collapses when the message is null, so a title-only tip takes less room.
        messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
        view.setVisibility(View.VISIBLE);
    }

    public final void setRotation(int rotation) {
        view.setRotation(rotation);
    }

    public final void hide() {
        view.setVisibility(View.GONE);
    }
}
