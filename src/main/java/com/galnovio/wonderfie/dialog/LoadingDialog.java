/*
 * Builds a title-less dialog in code with a spinner above a text line, and redraws the text
 * whenever the message or percentage changes.
 */
package com.galnovio.wonderfie.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a message and, once a percentage above zero is set, the percentage.
 */
public class LoadingDialog extends Dialog {

    private final TextView messageView;
    /**
     * Starts empty so the text never shows "null".
     */
    private String message = "";
    private float percentage;

    public LoadingDialog(Context context) {
        super(context);
        // Must come before setContentView, as Android refuses window features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        layout.addView(messageView);
        setContentView(layout);
    }

    public void setMessage(String message) {
        this.message = message == null ? "" : message;
        update();
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
        update();
    }

    private void update() {
        // A percentage of 42.6 with message "Uploading" shows "Uploading 43%"; zero or below shows
        // the message alone.
        messageView.setText(percentage > 0 ? message + " " + Math.round(percentage) + "%" : message);
    }
}
