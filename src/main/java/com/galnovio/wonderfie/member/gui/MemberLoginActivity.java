/*
 * Sign-in form and registration screens are one activity. The register buttons start a second
 * instance carrying the "register" extra and REQUEST_REGISTER, and that instance only hosts a
 * fragment. When the child returns, the parent checks MemberManager instead of the result code. A
 * member signed in during registration therefore also closes the sign-in form as signed in. Email
 * sign-in goes through MemberApi.LOGIN with the async and loading flags set on its params.
 */
package com.galnovio.wonderfie.member.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.gui.BaseActivity;
import com.galnovio.wonderfie.member.MemberManager;
import com.galnovio.wonderfie.member.api.MemberApi;
import com.galnovio.wonderfie.task.ActivityArgs;
import com.galnovio.wonderfie.task.RequestParams;
import com.galnovio.wonderfie.task.ResultListener;
import com.galnovio.wonderfie.task.TaskResult;
import com.galnovio.wonderfiemember.R;

/**
 * Sign-in with email and password, and the way to registration: with the extra "register" set to
 * "email" or "mobile" the same screen shows RegisterFragment or RegisterFragment2 instead. A
 * sign-in ends the screen with RESULT_OK after broadcasting ACTION_LOGIN.
 */
public class MemberLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Value "mobile" picks RegisterFragment2; any other non-null value, such as "email", picks
     * RegisterFragment.
     */
    static final String EXTRA_REGISTER = "register";
    /**
     * Request code of the registration child, matched in onActivityResult.
     */
    private static final int REQUEST_REGISTER = 14118;

    private Fragment registerFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.member_login;
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.wf_member_login);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        String register = getIntent().getStringExtra(EXTRA_REGISTER);
        if (register != null) {
            findViewById(R.id.layout_login).setVisibility(View.GONE);
            // After a recreation the fragment manager already holds the fragment, so it is reused
            // instead of adding a second one on top.
            registerFragment = getSupportFragmentManager().findFragmentById(R.id.layout_register);
            if (registerFragment == null) {
                registerFragment = "mobile".equals(register) ? new RegisterFragment2() : new RegisterFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.layout_register, registerFragment).commit();
            }
            // Returns before wiring the sign-in buttons, which sit in the hidden layout.
            return;
        }
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_register_email).setOnClickListener(this);
        findViewById(R.id.btn_register_mobile).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.btn_login) {
            // The email is trimmed but the password is not, so spaces in a password are kept.
            String email = ((EditText) findViewById(R.id.et_login_email)).getText().toString().trim();
            String password = ((EditText) findViewById(R.id.et_login_password)).getText().toString();
            // The empty checks run in order, so only the first missing field is reported.
            if (TextUtils.isEmpty(email)) {
                Toast.makeText(this, R.string.wf_member_register_input_email, Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(password)) {
                Toast.makeText(this, R.string.wf_member_register_input_pwd, Toast.LENGTH_SHORT).show();
            } else {
                login(email, password);
            }
        } else if (vid == R.id.btn_register_email || vid == R.id.btn_register_mobile) {
            Bundle extras = new Bundle();
            // The child is this same activity; the button clicked decides which registration it
            // shows.
            extras.putString(EXTRA_REGISTER, vid == R.id.btn_register_email ? "email" : "mobile");
            ActivityArgs args = new ActivityArgs();
            args.setExtras(extras);
            args.setRequestCode(REQUEST_REGISTER);
            openActivity(args, MemberLoginActivity.class);
        }
    }

    private void login(String email, String password) {
        Bundle bundle = new Bundle();
        bundle.putString("email", email);
        bundle.putString("passwd", password);
        RequestParams params = new RequestParams(bundle);
        params.setAsync(true);
        params.setShowLoading(true);
        params.setLoadingMessage(getString(R.string.wf_basic_loading));
        new MemberApi(this).execute(MemberApi.LOGIN, params, new ResultListener() {
            @Override
            public void onResult(TaskResult result) {
                // On failure the message from MemberApi's caught exception is shown and the form
                // stays open.
                if (result.isError()) {
                    Toast.makeText(MemberLoginActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    loggedIn();
                }
            }
        });
    }

    private void loggedIn() {
        // Broadcast first, so open MemberLoginBaseActivity screens run onLoginSuccess, then
        // RESULT_OK tells the caller.
        WFApp.getInstance().sendBroadcastAction(MemberLoginBaseActivity.ACTION_LOGIN, null);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // registering by mobile signs the new member in
        if (requestCode == REQUEST_REGISTER && MemberManager.getInstance().isLoggedIn()) {
            loggedIn();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // RegisterFragment2 sees each key first. When it reports the key handled, the activity's
        // own handling, such as closing on back, is skipped.
        if (registerFragment instanceof RegisterFragment2 && ((RegisterFragment2) registerFragment).handleBackKey(keyCode)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
