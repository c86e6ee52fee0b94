package com.galnovio.wonderfie.member.gui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.gui.BaseActivity;

/**
 * Base of screens that need a signed-in member: hears the sign-in broadcast (ACTION_LOGIN) and
 * calls onLoginSuccess; shares to Facebook through the Facebook app (its SDK is not available).
 */
public class MemberLoginBaseActivity extends BaseActivity {

    public static final String ACTION_LOGIN = "com.galnovio.wonderfie.action.member.login";
    static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    @Override
    protected boolean hasReceiver() {
        return true;
    }

    @Override
    protected void setupIntentFilter(IntentFilter filter) {
        super.setupIntentFilter(filter);
        addAction(ACTION_LOGIN, filter);
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context, intent);
        if (ACTION_LOGIN.equals(intent.getAction())) {
            onLoginSuccess();
        }
    }

    /** Called when the member has signed in while this screen lives. */
    public void onLoginSuccess() {
    }

    public void shareLinkToFacebook(Bundle bundle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(FACEBOOK_PACKAGE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, bundle.getString("name"));
        intent.putExtra(Intent.EXTRA_TEXT, bundle.getString("link"));
        startShare(intent);
    }

    public void sharePhotoToFacebook(final Bitmap bitmap) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bitmap == null) {
                    return;
                }
                String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "share", null);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setPackage(FACEBOOK_PACKAGE);
                intent.setType("image/*");
                if (url != null) {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
                }
                startShare(intent);
            }
        });
    }

    private void startShare(Intent intent) {
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.wf_member_share_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
