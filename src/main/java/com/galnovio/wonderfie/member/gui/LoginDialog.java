/*
 * Shows a login dialog that offers either a one-tap login with the cached account or a set of
 * provider login buttons, and routes the chosen action to analytics and to the right login path.
 * show() builds the dialog and its container, and fills the container with either the
 * cached-account layout or, through showLoginButtons(), the provider buttons. Every button except
 * "other login" goes to onClick(), which dismisses the dialog before acting. Provider logins are
 * handed to the ProviderLoginManager made in the constructor. The host activity feeds that manager
 * through handleLoginRequest and onActivityResult, and outcomes reach the caller through
 * loginCallback or skipCallback.
 */
package com.galnovio.wonderfie.member.gui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.analytics.Analytics;
import com.galnovio.wonderfie.gui.BaseActivity;
import com.galnovio.wonderfie.image.ActionCallback;
import com.galnovio.wonderfie.image.DensityUtil;
import com.galnovio.wonderfie.image.ScreenUtils;
import com.galnovio.wonderfie.member.AccountHelper;
import com.galnovio.wonderfie.member.LoginFeatures;
import com.galnovio.wonderfie.member.MemberManager;
import com.galnovio.wonderfie.member.social.login.ProviderLoginManager;
import com.galnovio.wonderfie.task.TaskResult;
import com.galnovio.wonderfie.view.MyImageView;
import com.galnovio.wonderfiemember.R;

public final class LoginDialog implements OnClickListener {

    private Activity activity;
    /**
     * Set by show() and cleared in onClick(); null means no dialog is on screen, so a later click
     * never dismisses the same dialog twice.
     */
    private Dialog dialog;
    /**
     * Root view created in show(); both the cached-account layout and the button layout are
     * swapped into it, so show() must run before showLoginButtons().
     */
    private LinearLayout container;
    private ProviderLoginManager providerLogin;

    /**
     * Receives the provider login results and, for the cached-account path, a Message whose obj is
     * the TaskResult.
     */
    private ActionCallback loginCallback;
    /**
     * Optional, set through setSkipCallback; only the Facebook button uses it, and with it unset
     * that button just closes the dialog.
     */
    private ActionCallback skipCallback;

    public LoginDialog(Activity activity, ActionCallback callback) {
        this.activity = activity;
        this.loginCallback = callback;
        // Created once per dialog and reused across repeated show() calls, so pending provider
        // flows stay tied to this instance.
        providerLogin = new ProviderLoginManager(activity);
    }

    /**
     * Sends one analytics event under the member-login category string, with the provider as
     * action and detail as label (empty for most buttons).
     */
    private static void trackLogin(String provider, String detail) {
        Context context = WFApp.getInstance();
        Analytics.getInstance().trackEvent(context.getString(R.string.ga_member_login), provider, detail);
    }

    /**
     * Replaces whatever the container holds, so it also serves as the "other login" switch from
     * the cached view inside the same open dialog.
     */
    final void showLoginButtons() {
        container.removeAllViews();
        View v = LayoutInflater.from(activity).inflate(R.layout.member_login_buttons, null);
        container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        v.findViewById(R.id.btn_close).setOnClickListener(this);
        v.findViewById(R.id.btn_member_login).setOnClickListener(this);

        // Splits providers into two mutually exclusive groups: when isChinaRegion() is true only
        // QQ and Sina can appear, otherwise only Facebook, Google+, Instagram and Twitter can.
        boolean altLayout = ScreenUtils.isChinaRegion();

        // Each provider button follows the same rule: wire it to onClick when its group and
        // feature flag allow it, else hide it with GONE so it takes no space.
        if (!altLayout && LoginFeatures.isFacebookEnabled()) v.findViewById(R.id.btn_login_facebook)
                .setOnClickListener(this);
        else v.findViewById(R.id.btn_login_facebook).setVisibility(View.GONE);

        if (!altLayout && LoginFeatures.isGooglePlusEnabled()) v.findViewById(R.id.btn_login_googleplus)
                .setOnClickListener(this);
        else v.findViewById(R.id.btn_login_googleplus).setVisibility(View.GONE);

        if (!altLayout && LoginFeatures.isInstagramEnabled()) v.findViewById(R.id.btn_login_instagram)
                .setOnClickListener(this);
        else v.findViewById(R.id.btn_login_instagram).setVisibility(View.GONE);

        if (altLayout && LoginFeatures.isQqEnabled()) v.findViewById(R.id.btn_login_qq)
                .setOnClickListener(this);
        else v.findViewById(R.id.btn_login_qq).setVisibility(View.GONE);

        if (altLayout && LoginFeatures.isSinaEnabled()) v.findViewById(R.id.btn_login_sina)
                .setOnClickListener(this);
        else v.findViewById(R.id.btn_login_sina).setVisibility(View.GONE);

        if (!altLayout && LoginFeatures.isTwitterEnabled()) v.findViewById(R.id.btn_login_twitter)
                .setOnClickListener(this);
        else v.findViewById(R.id.btn_login_twitter).setVisibility(View.GONE);

        // WeChat ignores the region split and depends only on its feature flag, so it can appear
        // in either group.
        if (LoginFeatures.isWeChatEnabled()) v.findViewById(R.id.btn_login_wechat)
                .setOnClickListener(this);
        else v.findViewById(R.id.btn_login_wechat).setVisibility(View.GONE);
    }

    /**
     * Builds a fresh Dialog and container on every call; the earlier dialog reference is
     * overwritten, not dismissed.
     */
    public final void show() {
        dialog = new Dialog(activity, R.style.MemberLoginDialog);

        container = new LinearLayout(activity);
        // Dialog content is 70% of the screen width, truncated to int (e.g. 1080 px gives 756 px),
        // with height following the content.
        dialog.setContentView(container, new ViewGroup.LayoutParams(
                (int) (ScreenUtils.getScreenWidth(activity) * 0.7),
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // With a cached login, the dialog opens on a single "continue as" view showing the stored
        // photo, provider icon and name instead of the button list.
        if (MemberManager.getInstance().hasCachedLogin()) {
            container.removeAllViews();
            View v = LayoutInflater.from(activity).inflate(R.layout.member_login_cached, null);
            container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            v.findViewById(R.id.btn_close).setOnClickListener(this);

            MyImageView imvPhoto = (MyImageView) (v)
                    .findViewById(R.id.imv_photo);
            // Each corner radius is 100 dp converted to pixels, e.g. 300 px on a density-3 screen.
            int ROUND_PIXELS = DensityUtil.dpToPx(activity, 100);
            imvPhoto.setCornerRadii(ROUND_PIXELS, ROUND_PIXELS, ROUND_PIXELS, ROUND_PIXELS);
            LoginFeatures.loadCurrentUserPhoto(imvPhoto);

            // The provider type is matched case-insensitively; a type matching none of the seven
            // branches leaves the layout's default icon in place.
            String provider = MemberManager.getInstance().getLoginType();
             ImageView imvLogin = (ImageView) (v)
             .findViewById(R.id.imv_login_type);
             if (provider.equalsIgnoreCase(MemberManager.TYPE_FACEBOOK)) {
             imvLogin.setImageResource(R.drawable.member_ic_login_sfb);
             } else if (provider.equalsIgnoreCase(MemberManager.TYPE_GOOGLE_PLUS)) {
             imvLogin.setImageResource(R.drawable.member_ic_login_sgplus);
             } else if (provider.equalsIgnoreCase(MemberManager.TYPE_QQ)) {
             imvLogin.setImageResource(R.drawable.member_ic_login_sqq);
             } else if (provider.equalsIgnoreCase(MemberManager.TYPE_SINA)) {
             imvLogin.setImageResource(R.drawable.member_ic_login_ssina);
             } else if (provider.equalsIgnoreCase(MemberManager.TYPE_TWITTER)) {
             imvLogin.setImageResource(R.drawable.member_ic_login_stw);
             } else if (provider.equalsIgnoreCase(MemberManager.TYPE_INSTAGRAM)) {
             imvLogin.setImageResource(R.drawable.member_ic_login_sinstagram);
             } else if (provider.equalsIgnoreCase(MemberManager.TYPE_WECHAT)) {
             imvLogin.setImageResource(R.drawable.member_ic_login_swechat);
             }

            ((TextView) v.findViewById(R.id.tv_name))
                    .setText(MemberManager.getInstance().getInfo("name"));

            v.findViewById(R.id.btn_cache_login).setOnClickListener(this);
            // This listener is separate from onClick on purpose: it swaps in the button list
            // without dismissing the dialog.
            v.findViewById(R.id.btn_other_login).setOnClickListener(new OnClickListener() {

                @Override
                public final void onClick(View v) {
                    showLoginButtons();
                }
            });
        } else {
            showLoginButtons();
        }
        // Shown only after the content is chosen, so the dialog opens already filled.
        dialog.show();
    }

    /**
     * Forwards to the ProviderLoginManager with the same request code, for the host activity to
     * call.
     */
    public final void handleLoginRequest(int requestCode) {
        if (providerLogin != null) {
            providerLogin.handleLoginRequest(requestCode);
        }
    }

    /**
     * The host activity should pass its activity results here so the ProviderLoginManager can
     * finish provider flows started from this dialog.
     */
    public final void onActivityResult(int requestCode, int resultCode,
                                       Intent data) {
        if (providerLogin != null) {
            providerLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    public final void setSkipCallback(ActionCallback callback) {
        skipCallback = callback;
    }

    /**
     * Handles the close button, every provider button and the cached-login button; close matches
     * no branch below and so only dismisses.
     */
    @Override
    public final void onClick(View v) {
        // Dismissing first means each action runs with the dialog already gone.
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }

        int vid = v.getId();
        if (vid == R.id.btn_login_facebook) {
            if (skipCallback != null) {
                trackLogin(MemberManager.TYPE_FACEBOOK, "");
                skipCallback.onAction(null);
            }
        } else if (vid == R.id.btn_login_twitter) {
            trackLogin(MemberManager.TYPE_TWITTER, "");
            providerLogin.loginTwitter(loginCallback);
        } else if (vid == R.id.btn_login_googleplus) {
            trackLogin(MemberManager.TYPE_GOOGLE_PLUS, "");
            providerLogin.loginGooglePlus(loginCallback);
        } else if (vid == R.id.btn_login_sina) {
            trackLogin(MemberManager.TYPE_SINA, "");
            providerLogin.loginSina(loginCallback);
        } else if (vid == R.id.btn_login_qq) {
            trackLogin(MemberManager.TYPE_QQ, "");
            providerLogin.loginQQ(loginCallback);
        } else if (vid == R.id.btn_login_instagram) {
            trackLogin(MemberManager.TYPE_INSTAGRAM, "");
            providerLogin.loginInstagram(loginCallback);
        } else if (vid == R.id.btn_login_wechat) {
            trackLogin(MemberManager.TYPE_WECHAT, "");
            // Unlike the other providers, WeChat login is started without loginCallback.
            providerLogin.loginWeChat();
        } else if (vid == R.id.btn_member_login) {
            // The cast requires the host Activity to be a BaseActivity, or a ClassCastException is
            // thrown; the result comes back to that activity under request code 14117.
            trackLogin("wonderfieMember", "");
            ((BaseActivity) activity).openActivityForResult(MemberLoginActivity.class, 14117);
        } else if (vid == R.id.btn_cache_login) {
            // The stored login type goes out as the event label, so analytics records which
            // provider the cached account uses.
            trackLogin("cacheLogin", MemberManager.getInstance().getLoginType());
            // The loading indicator is shown on the UI thread and dismissed from the worker thread
            // below once the login call returns.
            WFApp.getInstance().showLoadingCancelable(activity, "", false);
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    // Runs the blocking cached-account login off the UI thread.
                    TaskResult result = AccountHelper.loginWithCachedAccount();
                    WFApp.getInstance().dismissLoading();

                    // loginCallback runs on this worker thread, not the main thread, with the
                    // TaskResult carried in msg.obj.
                    if (loginCallback != null) {
                        Message msg = new Message();
                        msg.obj = result;
                        loginCallback.onAction(msg);
                    }
                }
            }).start();
        }
    }
}
