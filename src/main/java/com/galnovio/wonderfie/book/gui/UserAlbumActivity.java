/*
 * Shows a member's books by hosting BookListFragment in a FrameLayout built in code. The title is
 * the member's name from the "user" extra, or none when that extra is absent.
 */
package com.galnovio.wonderfie.book.gui;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.gui.BaseActivity;
import com.galnovio.wonderfie.member.object.User;

/**
 * A member's published books ("user"), opened from the member lists by name: hosts
 * BookListFragment.
 */
public class UserAlbumActivity extends BaseActivity {

    @Override
    protected String getPageTitle() {
        User user = getIntent().getParcelableExtra("user");
        return user == null ? null : user.getName();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.book_list_content);
        setContentView(content);
        // After a recreation the fragment manager restores the fragment itself, so it is added
        // only on a fresh start to avoid a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.book_list_content, new BookListFragment()).commit();
        }
    }
}
