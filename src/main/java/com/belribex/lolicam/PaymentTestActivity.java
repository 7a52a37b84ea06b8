/*
 * Test screen for three payment channels: each button asks PayManager for the platform of its
 * channel and starts a payment. Results come back through onPaymentResult, which shows them in a
 * ResultDialog. The manager is registered with this activity as listener in onCreate and
 * unregistered in onDestroy.
 */
package com.belribex.lolicam;

import android.os.Bundle;
import android.view.View;

import com.belribex.vapor.R;

public class PaymentTestActivity extends BaseActivity implements View.OnClickListener, PayManager.PaymentListener {
    public PayManager payManager = new PayManager();
    public ResultDialog resultDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_test);
        bindButtons();
        initExtra();

        payManager.register(this, this);
    }

    @Override
    public void onDestroy() {
        payManager.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void initExtra() {

    }

    public void bindButtons() {
        findViewById(R.id.btn_alipay).setOnClickListener(this);
        findViewById(R.id.btn_qpay).setOnClickListener(this);
        findViewById(R.id.btn_wxpay).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Button-to-channel numbers match the labels in onPaymentResult: Alipay 1, QQ wallet 2,
        // WeChat Pay 3.
        switch (v.getId()) {
            case R.id.btn_alipay:
                payManager.getPlatform(this, 1)
                        .pay(this);
                break;
            case R.id.btn_wxpay:
                payManager.getPlatform(this, 3)
                        .pay(this);

                break;
            case R.id.btn_qpay:
                payManager.getPlatform(this, 2)
                        .pay(this);
                break;
        }
    }

    @Override
    public void onPaymentResult(int channel, int code, String info) {
        // An unknown channel leaves the prefix empty and an unknown code adds no status word; for
        // example, channel 3 with code 2 combines the 微信支付 prefix with CANCEL.
        String result = "";

        switch (channel) {
            case 1:
                result += "支付宝: ";
                break;
            case 2:
                result += "QQ钱包: ";
                break;
            case 3:
                result += "微信支付: ";
                break;
        }

        switch (code) {
            case 0:
                result = StringUtils.concatStrings(result, "SUCCESS");
                break;
            case 1:
                result = StringUtils.concatStrings(result, "FAIL");
                break;
            case 2:
                result = StringUtils.concatStrings(result, "CANCEL");
                break;
            case 3:
                result = StringUtils.concatStrings(result, "INVALID");
                break;
        }

        // A new dialog is made for each result, replacing the reference held in resultDialog.
        resultDialog = new ResultDialog(this, result);
        resultDialog.show();
    }
}
