/*
 * Gives member screens a shared start-up order. onCreate calls onPreCreate before the base setup,
 * and initView calls onBindViews and then opens the sign-in dialog when needsLogin is true and no
 * member is signed in. Sign-ins from LoginDialog and from MemberLoginActivity both arrive as the
 * same broadcast. onActivityResult forwards every result to the active Facebook session and the
 * open LoginDialog. Sharing builds ACTION_SEND intents aimed at the Facebook app package and shows
 * a toast when no activity can take them.
 */
package com.galnovio.wonderfie.member.gui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.Toast;

import com.facebook.Session;

import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.gui.BaseActivity;
import com.galnovio.wonderfie.image.ActionCallback;
import com.galnovio.wonderfie.member.MemberManager;
import com.galnovio.wonderfie.task.TaskResult;

/**
 * Base of screens that need a signed-in member: hears the sign-in broadcast (ACTION_LOGIN) and
 * calls onLoginSuccess; shares to Facebook through the Facebook app (its SDK is not available).
 */
public class MemberLoginBaseActivity extends BaseActivity {

    public static final String ACTION_LOGIN = "com.galnovio.wonderfie.action.member.login";
    static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: subclass setup in onPreCreate runs before the base activity's
        // onCreate work.
        onPreCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /** Called before the content view is set. */
    protected void onPreCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Views are bound before the sign-in check, so they exist when the dialog opens or
        // onLoginSuccess later runs.
        onBindViews();
        // needsLogin is false here, so no dialog opens unless a subclass overrides it.
        if (needsLogin() && !MemberManager.getInstance().isLoggedIn()) {
            startLogin();
        }
    }

    /** Called once the content view is set. */
    protected void onBindViews() {
    }

    /** A screen that offers sign-in as it opens when no member is signed in. */
    protected boolean needsLogin() {
        return false;
    }

    /** Asks the open Facebook session for the permissions live videos need. */
    public void requestPublishPermissions() {
        // Without an open session this does nothing, so no permissions are asked for before a
        // Facebook sign-in.
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, java.util.Arrays.asList(
                    "publish_video", "manage_pages", "publish_pages", "publish_to_groups")));
        }
    }

    @Override
    protected void setupIntentFilter(IntentFilter filter) {
        super.setupIntentFilter(filter);
        // Adds the sign-in action to the filter the base class listens with, after its own
        // actions.
        addAction(ACTION_LOGIN, filter);
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context, intent);
        // Other actions are left to the base class, which is called first.
        if (ACTION_LOGIN.equals(intent.getAction())) {
            onLoginSuccess();
        }
    }

    /**
     * Kept so onActivityResult can hand results to the dialog; null until startLogin runs.
     */
    private LoginDialog loginDialog;

    /**
     * Offers the sign-in choices (LoginDialog); a sign-in that succeeds is broadcast as
     * ACTION_LOGIN, a failed one is shown.
     */
    public void startLogin() {
        loginDialog = new LoginDialog(this, new ActionCallback() {
            @Override
            public void onAction(Message msg) {
                // A null message or null obj is ignored without a toast; an obj that is not a
                // TaskResult makes the cast throw.
                final TaskResult result = msg == null ? null : (TaskResult) msg.obj;
                if (result != null && result.isSuccess()) {
                    // Broadcast rather than calling onLoginSuccess directly, so every listening
                    // screen, this one included, is told.
                    WFApp.getInstance().sendBroadcastAction(ACTION_LOGIN, null);
                } else if (result != null) {
                    WFApp.getInstance().showToastOnUiThread(result.getMessage());
                }
            }
        });
        loginDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the Facebook session first, then to the dialog, whatever the request code.
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }
        if (loginDialog != null) {
            loginDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Called when the member has signed in while this screen lives. */
    public void onLoginSuccess() {
    }

    public void shareLinkToFacebook(Bundle bundle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Aimed at the Facebook app only; when it is not installed, startShare shows the failure
        // toast.
        intent.setPackage(FACEBOOK_PACKAGE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, bundle.getString("name"));
        intent.putExtra(Intent.EXTRA_TEXT, bundle.getString("link"));
        startShare(intent);
    }

    public void sharePhotoToFacebook(final Bitmap bitmap) {
        // Posted to the UI thread, so it can be called from a worker thread; a null bitmap ends it
        // with no share and no toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bitmap == null) {
                    return;
                }
                // Saves the bitmap to the media store to get a Uri for sharing; insertImage
                // returns null when that fails, and the intent then goes without a stream.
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
        // resolveActivity checks that some activity takes the intent, so startActivity is not
        // reached when none does.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.wf_member_share_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
