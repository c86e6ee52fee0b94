package com.galnovio.wonderfie.member.gui;

import android.os.Bundle;

/**
 * The sign-in choice shown before reading features that need a member: offers the sign-in
 * (LoginDialog) at once and closes when the member has signed in.
 */
public class MemberReadLoginSelectActivity extends MemberLoginBaseActivity {

    /**
     * This screen has no views of its own: sign-in starts at once, and success closes the screen.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        startLogin();
    }

    @Override
    public void onLoginSuccess() {
        finish();
    }
}
