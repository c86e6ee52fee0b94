/*
 * Collects a name, password and email for a new account, plus a required agreement checkbox whose
 * link opens the privacy screen. A tap on the register button checks the inputs in order and then
 * sends one asynchronous REGISTER request through MemberApi with a loading message. On success the
 * host activity is finished with RESULT_OK; on failure the server message is shown in a dialog.
 */
package com.galnovio.wonderfie.member.gui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovio.wonderfie.dialog.MessageDialog2;
import com.galnovio.wonderfie.gui.BaseFragment;
import com.galnovio.wonderfie.member.api.MemberApi;
import com.galnovio.wonderfie.task.RequestParams;
import com.galnovio.wonderfie.task.ResultListener;
import com.galnovio.wonderfie.task.TaskResult;
import com.galnovio.wonderfiemember.R;

public final class RegisterFragment extends BaseFragment {
    EditText nameInput;
    EditText passwordInput;
    EditText emailInput;
    CheckBox agreeCheckBox;
    private Button registerButton;
    private TextView agreementText;

    /**
     * Skipped when the fragment has no activity, since the request result can arrive after it is
     * detached.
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
     * Sends the fields under the keys "name", "passwd" and "email" using a new MemberApi bound to
     * the current activity.
     */
    private void register(String name, String password, String email) {
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("passwd", password);
        bundle.putString("email", email);
        RequestParams params = new RequestParams(bundle);
        params.setAsync(true);
        params.setShowLoading(true);
        params.setLoadingMessage(getString(R.string.wf_basic_loading));
        new MemberApi(getActivity()).execute(MemberApi.REGISTER, params, new ResultListener() {
            @Override
            public void onResult(TaskResult result) {
                if (result.isError()) {
                    showMessage(result.getMessage());
                } else if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.wf_member_register_success, Toast.LENGTH_SHORT).show();
                    // RESULT_OK tells the activity that started this screen that registration
                    // succeeded before it closes.
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.member_fragment_register;
    }

    // 点击协议链接
    private final class PrivacyLinkSpan extends ClickableSpan {
        /**
         * Tapping the agreement link opens MemberPrivacyActivity instead of following a URL.
         */
        @Override
        public void onClick(View widget) {
            openActivity(null, MemberPrivacyActivity.class);
        }
    }

    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        nameInput = (EditText) getView().findViewById(R.id.et_name);
        passwordInput = (EditText) getView().findViewById(R.id.et_password);
        emailInput = (EditText) getView().findViewById(R.id.et_email);
        agreeCheckBox = (CheckBox) getView().findViewById(R.id.cb_agree);
        registerButton = (Button) getView().findViewById(R.id.btn_register);
        agreementText = (TextView) getView().findViewById(R.id.tv_agreement);

        // 成员注册规则
        String content = getString(R.string.wf_member_register_agree) + "《<a href=\"\"><u>" + getString(R.string.wf_member_register_agreement) + "</u></a>》";
        // The agreement name is wrapped in a link inside 《》 so Html.fromHtml turns it into a
        // URLSpan, and LinkMovementMethod makes clickable spans in the text respond to taps.
        agreementText.setText(Html.fromHtml(content));
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = agreementText.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) agreementText.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // clearSpans removes every span, the URLSpan and underline included; each URLSpan
            // range then gets a PrivacyLinkSpan, and ClickableSpan's default drawing still
            // underlines and colors the link.
            style.clearSpans();
            for (URLSpan span : urls) {
                PrivacyLinkSpan myURLSpan = new PrivacyLinkSpan();
                style.setSpan(myURLSpan, sp.getSpanStart(span), sp.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            agreementText.setText(style);
        }

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString();
                String password = passwordInput.getText().toString();
                String email = emailInput.getText().toString();

                boolean isAgree = agreeCheckBox.isChecked();
                // Checks run name, password, email, then agreement; the first failure shows a
                // toast and stops. Only emptiness is checked, not the email format.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(getActivity(), R.string.wf_member_register_input_username, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(getActivity(), R.string.wf_member_register_input_pwd, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(email)) {
                    Toast.makeText(getActivity(), R.string.wf_member_register_input_email, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!isAgree) {
                    Toast.makeText(getActivity(), R.string.wf_member_must_agree, Toast.LENGTH_SHORT).show();
                    return;
                }

                register(name, password, email);
            }
        });
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // The view references are dropped only when there is no activity or it is finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            nameInput = null;
            passwordInput = null;
            emailInput = null;
            agreeCheckBox = null;
            registerButton = null;
            agreementText = null;
        }
    }
}
