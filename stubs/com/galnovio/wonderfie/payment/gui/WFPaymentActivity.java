package com.galnovio.wonderfie.payment.gui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.galnovio.wonderfie.R;

/**
 * Plain stand-in for the payment screen: the billing service can't be had, so every purchase
 * answers unpaid. No purchase broadcast is sent, so the profile keeps the storage it had.
 */
public class WFPaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setId(R.id.tv_payment_result);
        text.setPadding(48, 48, 48, 48);
        text.setText(R.string.wf_payment_unpaid);
        setContentView(text);
        setResult(RESULT_CANCELED);
    }
}
