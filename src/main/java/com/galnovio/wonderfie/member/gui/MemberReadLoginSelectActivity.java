package com.galnovio.wonderfie.member.gui;

/**
 * The sign-in choice shown before reading features that need a member. Sign-in itself belongs to
 * the member screens; this screen is a sign-in base with no choices of its own yet.
 */
public class MemberReadLoginSelectActivity extends MemberLoginBaseActivity {

    @Override
    public void onLoginSuccess() {
        finish();
    }
}
