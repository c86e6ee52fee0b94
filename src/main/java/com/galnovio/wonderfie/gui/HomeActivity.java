package com.galnovio.wonderfie.gui;

import android.os.Bundle;

import com.galnovio.wonderfiebasic.R;

/**
 * The launcher: opens the app's top-level screens.
 */
public class HomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
    }
}
