/*
 * Runs two-step sign-up by mobile number inside one FrameLayout that holds a register panel and a
 * verify panel, and only one of them is normally attached. Either button checks that name and
 * mobile are filled in, then requests an SMS code through MemberTask. While the request runs, both
 * buttons are disabled. When the code is sent, the verify panel slides in and a background thread
 * counts down 60 seconds, posting button-label updates through the main-thread Handler. Submitting
 * sends name, mobile and code to the register API and finishes the host activity on success. The
 * back key slides the verify panel out again.
 */
package com.galnovio.wonderfie.member.gui;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galnovio.wonderfie.dialog.MessageDialog2;
import com.galnovio.wonderfie.gui.BaseFragment;
import com.galnovio.wonderfie.member.api.MemberApi;
import com.galnovio.wonderfie.member.task.MemberTask;
import com.galnovio.wonderfie.task.TaskCallback;
import com.galnovio.wonderfie.task.TaskParams;
import com.galnovio.wonderfiemember.R;

// 帳號註冊開通
public final class RegisterFragment2 extends BaseFragment {
    /**
     * First child of the container; it is detached once the verify panel's slide-in finishes and
     * is put back at index 0 on back.
     */
    View registerPanel;
    /**
     * Second child of the container; it is removed at start and attached only while the code is
     * being verified.
     */
    View verifyPanel;
    EditText codeEdit;
    TextView tipText;
    EditText nameEdit;
    EditText mobileEdit;
    Button registerButton;
    Button sendCodeButton;
    /**
     * Made in onActivityCreated on the main thread so runnables posted from the countdown thread
     * touch views there.
     */
    private Handler handler;
    FrameLayout animContainer;

    private Button submitButton;
    private TextView agreementText;

    /**
     * Non-null while a countdown loop is alive; startCountdown only starts a new thread when this
     * is null.
     */
    Thread countdownThread;
    /**
     * Wall-clock millis of the latest successful code send; the countdown thread rereads it every
     * tick.
     */
    long countdownStart;

    public RegisterFragment2() { }

    @Override
    protected int getLayoutResId() {
        return R.d.m;
    }

    /**
     * Returns true, meaning the key is consumed, only for back while the verify panel is attached;
     * any other case returns false so the caller handles it.
     */
    public boolean handleBackKey(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK && verifyPanel.getParent() != null) {
            // return from the verify panel to the register panel
            if (registerPanel.getParent() == null) {
                // Index 0 keeps the register panel under the verify panel so the slide-out reveals
                // it.
                animContainer.addView(registerPanel, 0);
            }

            if (getActivity() != null) {
                Animation translate = AnimationUtils.loadAnimation(getActivity(), R.a.b);
                translate.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animContainer.removeView(verifyPanel);
                    }
                });

                // The verify panel is removed only in onAnimationEnd, so it stays visible for the
                // whole slide.
                verifyPanel.setAnimation(translate);
            }

            return true;
        }

        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handler = new Handler();

        animContainer = getView().findViewById(R.c.D);
        // Relies on layout order: child 0 is the register panel and child 1 the verify panel.
        registerPanel = animContainer.getChildAt(0);
        verifyPanel = animContainer.getChildAt(1);
        codeEdit = getView().findViewById(R.c.v);
        mobileEdit = getView().findViewById(R.c.y);
        nameEdit = getView().findViewById(R.c.C);
        submitButton = getView().findViewById(R.c.p);
        registerButton = getView().findViewById(R.c.n);
        sendCodeButton = getView().findViewById(R.c.r);
        agreementText = getView().findViewById(R.c.au);
        tipText = getView().findViewById(R.c.aD);

        setupAgreementText();

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Fields are read at tap time with no empty check here; the server's failure
                // message is what the user sees for bad input.
                register(mobileEdit.getText().toString(), nameEdit.getText().toString(), codeEdit.getText().toString());
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                sendVerifyCode();
            }
        });

        sendCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                sendVerifyCode();
            }
        });

        // Done after every findViewById above, because views inside the verify panel can no longer
        // be found once it is detached.
        animContainer.removeView(verifyPanel);
    }

    /**
     * Skipped when the fragment has no activity, since the dialog needs one.
     */
    private void showMessage(String message) {
        if (getActivity() != null) {
            MessageDialog2 dialog = new MessageDialog2(getActivity());
            dialog.setMessage(message);
            dialog.setPositiveButton(android.R.string.ok, null);
            dialog.show();
        }
    }

    /**
     * Sends name, SMS code and mobile under fixed bundle keys with a cancelable loading dialog.
     * Success closes the host activity, and failure shows the returned message.
     */
    private void register(String mobile, String name, String smsCode) {
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("smscode", smsCode);
        bundle.putString("mobile", mobile);
        TaskParams params = new TaskParams(bundle);
        params.setShowLoading(true);
        params.setCancelable(true);
        params.setLoadingMessage(getString(R.string.wf_basic_loading));
        new MemberTask(getActivity()).execute(MemberApi.REGISTER_MOBILE, params, new TaskCallback() {

            @Override
            public void onSuccess() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(String message) {
                showMessage(message);
            }
        });
    }

    private void sendVerifyCode() {
        final String mobile = mobileEdit.getText().toString();
        // A code is requested only when both the name field and the mobile field are non-empty. If
        // either is empty, nothing happens and there is no message.
        if (!TextUtils.isEmpty(nameEdit.getText().toString()) && !TextUtils.isEmpty(mobile)) {
            Bundle bundle = new Bundle();
            bundle.putString("mobile", mobile);
            TaskParams params = new TaskParams(bundle);
            params.setShowLoading(true);
            params.setCancelable(true);
            // Both buttons are disabled before the request so repeat taps send nothing. They come
            // back on failure or when the countdown reaches zero.
            registerButton.setEnabled(false);
            sendCodeButton.setEnabled(false);
            sendCodeButton.setText(R.string.wf_verify_code_sending);
            new MemberTask(getActivity()).execute(MemberApi.SEND_SMS_CODE, params, new TaskCallback() {

                @Override
                public void onSuccess() {
                    // Shows the number the code was sent to on the verify panel.
                    tipText.setText(mobile);
                    startCountdown();
                    // On a resend the panel is already attached, and adding a view that has a
                    // parent would throw.
                    if (verifyPanel.getParent() == null) {
                        showVerifyPanel();
                    }
                }

                @Override
                public void onFailure(String message) {
                    registerButton.setEnabled(true);
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setText(R.string.wf_member_register_button_send);
                    showMessage(message);
                }
            });
        }
    }

    /**
     * Each call restarts the 60 seconds by resetting countdownStart. If a thread is already
     * counting, that thread picks up the new start and no second thread is made.
     */
    private void startCountdown() {
        countdownStart = System.currentTimeMillis();
        if (countdownThread == null) {
            countdownThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // seconds left are taken from countdownStart, so a new start resets the countdown
                    long remain;
                    do {
                        // Integer division truncates, e.g. 400 ms elapsed gives 60, 59,400 ms
                        // gives 1, and 60,000 ms gives 0, which posts the reset.
                        remain = 60 - (System.currentTimeMillis() - countdownStart) / 1000;
                        final long seconds = remain;
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // The post may run after the fragment is detached, and getString
                                // needs an attached fragment.
                                if (!isAdded()) {
                                    return;
                                }
                                if (seconds > 0) {
                                    sendCodeButton.setText(getString(R.string.wf_member_register_button_send_t, seconds));
                                } else {
                                    sendCodeButton.setText(R.string.wf_member_register_button_send);
                                    sendCodeButton.setEnabled(true);
                                    registerButton.setEnabled(true);
                                }
                            }
                        });

                        // No sleep after the final tick, so the loop ends right after posting the
                        // reset.
                        if (remain > 0) {
                            try {
                                Thread.sleep(1000L);
                            } catch (InterruptedException ignored) {
                                // keep counting down
                            }
                        }
                    } while (remain > 0);
                    // Lets the next startCountdown create a fresh thread.
                    countdownThread = null;
                }
            });
            countdownThread.start();
        }
    }

    /**
     * Mirror of the back handling: the verify panel is added on top, and the register panel is
     * removed once the slide-in ends.
     */
    private void showVerifyPanel() {
        animContainer.addView(verifyPanel);
        if (getActivity() != null) {
            Animation translate = AnimationUtils.loadAnimation(getActivity(), R.a.a);
            translate.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animContainer.removeView(registerPanel);
                }
            });
            verifyPanel.setAnimation(translate);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // References are dropped only when the activity is gone or finishing, not on a
        // configuration change.
        if (getActivity() == null || getActivity().isFinishing()) {
            codeEdit = null;
            mobileEdit = null;
            submitButton = null;
            agreementText = null;
        }
    }

    private void setupAgreementText() {
        // Wraps the agreement label in an anchor with an empty href so Html.fromHtml produces a
        // URLSpan marking exactly that range.
        String txt = getString(R.string.wf_member_register_agree_auto, "<a href=\"\"><u>" + getString(R.string.wf_member_register_agreement) + "</u></a>");
        agreementText.setText(Html.fromHtml(txt));
        // Without a movement method, taps on clickable spans in a TextView are not delivered.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());

        CharSequence text = agreementText.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) agreementText.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // Removes every parsed span, the underline included, so that only the AgreementSpan
            // added below remains on the copied text.
            style.clearSpans();
            for (URLSpan url : urls) {
                AgreementSpan clickableSpan = new AgreementSpan();
                // Takes the range of each URLSpan and puts an AgreementSpan there, so a tap opens
                // the privacy screen in place of following the empty link.
                style.setSpan(clickableSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            agreementText.setText(style);
        }
    }

    /**
     * Clickable span that opens MemberPrivacyActivity through the fragment's openActivity.
     */
    private final class AgreementSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            openActivity(null, MemberPrivacyActivity.class);
        }
    }
}
