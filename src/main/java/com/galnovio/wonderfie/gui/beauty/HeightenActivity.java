package com.galnovio.wonderfie.gui.beauty;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.galnovio.graphlibray.GraphLib;
import com.galnovio.graphlibray.jni.BeautyJni;
import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.gui.BaseActivity;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

/**
 * Makes the person in the picture handed over in GraphLib taller: the lower part of the picture
 * (legs, from the middle to nine tenths of the height) is stretched by the slider's amount. Done
 * hands the result back through GraphLib with RESULT_OK.
 */
public class HeightenActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private final BeautyJni jni = new BeautyJni();
    private Bitmap source;
    private Bitmap result;
    private ImageView imageView;
    private SeekBar amount;

    @Override
    protected int getLayoutId() {
        return R.layout.beauty_heighten;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        source = GraphLib.getInstance().getBitmap();
        // Done with the slider never moved hands back the unchanged picture.
        result = source;
        imageView = (ImageView) findViewById(R.id.heighten_image);
        imageView.setImageBitmap(source);
        amount = (SeekBar) findViewById(R.id.heighten_amount);
        // level runs from 0 to 100 percent.
        amount.setMax(100);
        amount.setOnSeekBarChangeListener(this);
        findViewById(R.id.beauty_done).setOnClickListener(this);
        findViewById(R.id.beauty_cancel).setOnClickListener(this);
    }

    /** Stretches the legs' band by level percent of its height. */
    final void heighten(int level) {
        // For a height of 1000: top is 500, bottom is 900, and the band is 400 px. Level 50
        // stretches it by 200 px, and level 0 by nothing.
        int top = source.getHeight() / 2;
        int bottom = source.getHeight() * 9 / 10;
        Mat in = new Mat();
        Utils.bitmapToMat(source, in);
        Mat out = new Mat();
        jni.heighten(in.i(), out.i(), top, bottom, (bottom - top) * level / 100, true);
        result = Bitmap.createBitmap(out.h(), out.g(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(out, result);
        in.c();
        out.c();
        // Native state is released after every run, so each run starts fresh from source.
        jni.releaseHeighten();
        imageView.setImageBitmap(result);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.beauty_done) {
            GraphLib.getInstance().setBitmap(result);
            setResult(RESULT_OK);
        } else {
            // Any other button returns without a result and leaves GraphLib as it was.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The stretch is computed once, when the finger lifts, not on every slider step.
        heighten(seekBar.getProgress());
    }
}
