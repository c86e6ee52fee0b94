/*
 * Hosts a BeautyView on the picture held in GraphLib, set to the tool the intent names, with a new
 * BeautyJni and a new HistoryStack for undo. Done overwrites GraphLib's picture with BeautyView's
 * result before finishing. The caller therefore reads the edit from GraphLib, not from the result
 * intent.
 */
package com.galnovio.wonderfie.gui.beauty;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.galnovio.graphlibray.GraphLib;
import com.galnovio.graphlibray.jni.BeautyJni;
import com.galnovio.graphlibray.view.HistoryStack;
import com.galnovio.graphlibray.view.beauty.BeautyView;
import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.gui.BaseActivity;

/**
 * The reshape screen of EditActivity: the picture handed over in GraphLib is edited by the tool
 * of the extra "type" (BeautyView's modes). Done hands the result back through GraphLib with
 * RESULT_OK; cancel returns without a result.
 */
public class BeautyCommonActivity extends BaseActivity implements View.OnClickListener {

    private BeautyView beautyView;
    private int type;

    @Override
    protected int getLayoutId() {
        return R.layout.beauty_common;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Without a "type" extra the acne tool is used.
        type = getIntent().getIntExtra("type", BeautyView.MODE_ACNE);
        beautyView = (BeautyView) findViewById(R.id.beauty_view);
        Bitmap bitmap = GraphLib.getInstance().getBitmap();
        beautyView.setup(bitmap, type, new BeautyJni(), new HistoryStack());
        findViewById(R.id.beauty_done).setOnClickListener(this);
        findViewById(R.id.beauty_cancel).setOnClickListener(this);
        findViewById(R.id.beauty_undo).setOnClickListener(this);
        View apply = findViewById(R.id.beauty_apply);
        // The apply button is shown only in the breast mode; its taps call applyHandles.
        apply.setVisibility(type == BeautyView.MODE_BREAST ? View.VISIBLE : View.GONE);
        apply.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.beauty_done) {
            // Written before setResult and finish, so the caller finds the new picture in GraphLib
            // when its onActivityResult runs.
            GraphLib.getInstance().setBitmap(beautyView.getResult());
            setResult(RESULT_OK);
            finish();
        } else if (id == R.id.beauty_cancel) {
            // GraphLib keeps the picture it had, since only done writes to it.
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.beauty_undo) {
            beautyView.undo();
        } else if (id == R.id.beauty_apply) {
            beautyView.applyHandles();
        }
    }
}
