/*
 * Shows the signed-in member's profile by hosting one MemberProfileFragment in the layout_profile
 * container, added only once a signed-in member is known. The activity passes permission results
 * and its own activity results on to that fragment, so the fragment can handle pictures and
 * permissions that go through the activity.
 */
package com.galnovio.wonderfie.member.gui;

import android.content.Intent;

import com.galnovio.wonderfie.member.MemberManager;
import com.galnovio.wonderfiemember.R;

/**
 * The signed-in member's profile (MemberProfileFragment); without a signed-in member it offers the
 * sign-in first and shows the profile once signed in.
 */
public class MemberProfileActivity extends MemberLoginBaseActivity {

    /**
     * Null until a signed-in member is shown; while it is null, results are not passed on.
     */
    private MemberProfileFragment fragment;

    @Override
    protected int getLayoutId() {
        return R.layout.member_profile;
    }

    @Override
    protected boolean needsLogin() {
        return true;
    }

    @Override
    protected void onBindViews() {
        if (MemberManager.getInstance().isLoggedIn()) {
            onLoginSuccess();
        }
    }

    @Override
    public void onLoginSuccess() {
        // After the activity is recreated, the fragment manager may already hold the restored
        // fragment, so it is picked up here instead of adding a second one on top.
        if (fragment == null && getSupportFragmentManager().findFragmentById(R.id.layout_profile) instanceof MemberProfileFragment) {
            fragment = (MemberProfileFragment) getSupportFragmentManager().findFragmentById(R.id.layout_profile);
        }
        if (fragment == null) {
            fragment = new MemberProfileFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.layout_profile, fragment).commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super routes requests that a fragment started (any of the upper 16 bits set) to that
        // fragment; the check below forwards only the activity's own codes, so no result arrives
        // twice.
        super.onActivityResult(requestCode, resultCode, data);
        // the crop screen answers the activity; the photo belongs to the profile
        if (fragment != null && (requestCode & 0xffff0000) == 0) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
