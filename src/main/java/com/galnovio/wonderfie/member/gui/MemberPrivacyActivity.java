package com.galnovio.wonderfie.member.gui;

import com.galnovio.wonderfie.gui.BaseActivity;
import com.galnovio.wonderfiemember.R;

/**
 * The member agreement that registration asks the member to accept.
 */
public class MemberPrivacyActivity extends BaseActivity {

    /**
     * Shows only a fixed layout. The title reuses the registration agreement string.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.member_privacy;
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.wf_member_register_agreement);
    }
}
