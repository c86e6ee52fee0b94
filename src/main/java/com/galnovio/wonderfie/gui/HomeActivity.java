/*
 * Sets up the launcher's tiles, each opening one place. The dock is launched through DockManager.
 * The books screen is opened by class name. The editor takes two steps: PhotoSelectActivity is
 * opened for a result, and the path it returns is passed on to EditActivity as "filepath".
 */
package com.galnovio.wonderfie.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galnovio.wonderfie.member.gui.MemberProfileActivity;
import com.galnovio.wonderfie.photo.gui.PhotoGalleryActivity;
import com.galnovio.wonderfie.photo.gui.PhotoSelectActivity;
import com.galnovio.wonderfie.task.ActivityArgs;
import com.galnovio.wonderfiebasic.R;
import com.galnovio.wonderfiedock.dock.DockManager;

/**
 * The launcher: opens the app's top-level screens.
 */
public class HomeActivity extends BaseActivity {

    private static final int REQUEST_EDIT_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutId stays 0, so the layout is set here after super.onCreate, which has already
        // run initView with no content.
        setContentView(R.layout.activity_home);
        findViewById(R.id.home_dock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DockManager.getInstance().launch(HomeActivity.this);
            }
        });
        findViewById(R.id.home_member).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(MemberProfileActivity.class);
            }
        });
        findViewById(R.id.home_books).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened by name, so if the class is not there the tap only logs a warning.
                openActivity((ActivityArgs) null, "com.galnovio.wonderfie.book.gui.BookListMainActivity");
            }
        });
        findViewById(R.id.home_photos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(PhotoGalleryActivity.class);
            }
        });
        findViewById(R.id.home_change_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(ChangeBackgroundActiviy.class);
            }
        });
        findViewById(R.id.home_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not through openActivity: the request code brings the pick back to
                // onActivityResult.
                openActivityForResult(PhotoSelectActivity.class, REQUEST_EDIT_PHOTO);
            }
        });
    }

    /** The photo picked for the editor opens in it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_PHOTO && resultCode == RESULT_OK) {
            // A RESULT_OK from the picker must come with an intent; its "filepath" extra is passed
            // on under the same key.
            startActivity(new Intent(this, EditActivity.class).putExtra("filepath", data.getStringExtra("filepath")));
        }
    }
}
