/*
 * Drives an aspect-ratio picker overlay. createViews inflates it into the container, wires five
 * ratio labels and a toggle image to this class's click handler, and marks the default ratio
 * selected. Ratio clicks pass a ratio string to the GestureTracker and move the selection
 * highlight, while the toggle image folds the ratio strip away or back. toggle and hide show or
 * hide the whole overlay. createViews must run before any other method, since every view field is
 * set there.
 */
package com.torrodor.control;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrodor.camare.GestureTracker;
import com.torrodor.ui.R;
import com.galnovio.wonderfie.view.MyImageView;

public final class GestureOverlayManager implements View.OnClickListener {
    private Context context;
    private ViewGroup container;
    private HorizontalScrollView ratioScroll;
    private MyImageView toggleImage;
    private TextView defaultRatioView;
    private TextView ratio1x1View;
    private TextView ratio3x2View;
    private TextView ratio4x3View;
    private TextView ratio16x9View;
    private RelativeLayout ratioContainer;
    private TextView selectedRatioView;
    /**
     * Receives the chosen ratio. While it is null, onClick ignores every click, including the
     * toggle image.
     */
    private GestureTracker ratioListener;

    public GestureOverlayManager(Context context , ViewGroup container) {
        this.context = context;
        this.container = container;
    }

    /**
     * Exactly one ratio label stays selected: the previous one is cleared before the new one is
     * marked.
     */
    private void selectRatioView(TextView view) {
        this.selectedRatioView.setSelected(false);
        this.selectedRatioView = view;
        this.selectedRatioView.setSelected(true);
    }

    public final void createViews() {
        // Attached directly to the container, so the returned view is the container itself and the
        // lookups search inside it.
        View view = LayoutInflater.from(this.context).inflate(R.d.ae, this.container, true);
        this.ratioScroll = (HorizontalScrollView)view.findViewById(R.c.N);
        this.toggleImage = (MyImageView)view.findViewById(R.c.aM);
        this.defaultRatioView = (TextView)view.findViewById(R.c.cW);
        this.ratio1x1View = (TextView)view.findViewById(R.c.cS);
        this.ratio3x2View = (TextView)view.findViewById(R.c.cU);
        this.ratio4x3View = (TextView)view.findViewById(R.c.cV);
        this.ratio16x9View = (TextView)view.findViewById(R.c.cT);
        this.ratioContainer = (RelativeLayout)view.findViewById(R.c.bX);
        // The overlay starts hidden; toggle reveals it.
        this.ratioContainer.setVisibility(View.GONE);
        this.defaultRatioView.setOnClickListener(this);
        this.ratio1x1View.setOnClickListener(this);
        this.ratio3x2View.setOnClickListener(this);
        this.ratio4x3View.setOnClickListener(this);
        this.ratio16x9View.setOnClickListener(this);
        this.toggleImage.setOnClickListener(this);
        this.defaultRatioView.setSelected(true);
        this.selectedRatioView = this.defaultRatioView;
    }

    public final void setRatioListener(GestureTracker listener) {
        this.ratioListener = listener;
    }

    public final void hide() {
        this.ratioContainer.setVisibility(View.GONE);
    }

    /**
     * Opening always unfolds the strip and resets both backgrounds to the unfolded look, whatever
     * state the toggle image left behind.
     */
    public final void toggle() {
        if(this.ratioContainer.getVisibility() == View.VISIBLE) {
            this.hide();
        } else {
            this.toggleImage.setVisibility(View.VISIBLE);
            this.ratioScroll.setVisibility(View.VISIBLE);
            this.ratioContainer.setVisibility(View.VISIBLE);
            // #00000000 is fully transparent ARGB, which clears the toggle image background.
            this.toggleImage.setBackgroundColor(Color.parseColor("#00000000"));
            this.ratioContainer.setBackgroundResource(R.drawable.gw_manual_bg);
        }

    }

    @Override
    public final void onClick(View v) {
        if(this.ratioListener != null) {
            int id = v.getId();
            // Each ratio label sends its own ratio string and takes the highlight. For example,
            // tapping the 4:3 label calls setRatio("4:3") and selects that label.
            if(id == R.c.cW) {
                this.ratioListener.setRatio("default");
                this.selectRatioView((TextView)v);
            } else if(id == R.c.cS) {
                this.ratioListener.setRatio("1:1");
                this.selectRatioView((TextView)v);
            } else if(id == R.c.cU) {
                this.ratioListener.setRatio("3:2");
                this.selectRatioView((TextView)v);
            } else if(id == R.c.cV) {
                this.ratioListener.setRatio("4:3");
                this.selectRatioView((TextView)v);
            } else if(id == R.c.cT) {
                this.ratioListener.setRatio("16:9");
                this.selectRatioView((TextView)v);
            } else if(id == R.c.aM) {
                // Folding hides only the strip: the toggle image gets its button background and
                // the container turns transparent. Unfolding reverses both.
                if(this.ratioScroll.getVisibility() == View.VISIBLE) {
                    this.ratioScroll.setVisibility(View.GONE);
                    this.toggleImage.setBackgroundResource(R.drawable.gw_manual_btn);
                    this.ratioContainer.setBackgroundColor(Color.parseColor("#00000000"));
                } else {
                    this.ratioScroll.setVisibility(View.VISIBLE);
                    this.toggleImage.setBackgroundColor(Color.parseColor("#00000000"));
                    this.ratioContainer.setBackgroundResource(R.drawable.gw_manual_bg);
                }
            }
        }

    }
}
