package com.galnovio.wonderfie.gui;

import android.os.Bundle;
import android.view.View;

import com.galnovio.wonderfie.member.gui.MemberProfileActivity;
import com.galnovio.wonderfie.photo.gui.PhotoGalleryActivity;
import com.galnovio.wonderfie.task.ActivityArgs;
import com.galnovio.wonderfiebasic.R;
import com.galnovio.wonderfiedock.dock.DockManager;

/**
 * The launcher: opens the app's top-level screens.
 */
public class HomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
                openActivity((ActivityArgs) null, "com.galnovio.wonderfie.book.gui.BookListMainActivity");
            }
        });
        findViewById(R.id.home_photos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(PhotoGalleryActivity.class);
            }
        });
    }
}
