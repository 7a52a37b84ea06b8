/*
 * Receives payment result intents and routes them by URI scheme to the QQ wallet or WeChat Pay
 * handler, then closes without showing anything. Both a fresh launch and a redelivered intent to a
 * running instance go through handleIntent. Each helper is built on first use and kept in a field,
 * so a reused activity does not rebuild it.
 */
package com.belribex.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belribex.lolicam.PaymentApiImpl;
import com.belribex.lolicam.QPayPlatform;
import com.belribex.lolicam.QPayResultListener;
import com.belribex.lolicam.WxPayPlatform;
import com.belribex.lolicam.WxPayResultListener;

public class PaymentCallbackActivity extends Activity {
    public WxPayPlatform wechatHelper;
    public QPayPlatform qqWalletHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newest intent so later getIntent calls return it instead of the launch
        // intent.
        this.setIntent(intent);
        handleIntent(intent);
    }

    public final void handleIntent(Intent intent) {
        // QQ wallet callbacks use a "qwallet..." scheme; everything else goes to WeChat Pay
        if (intent.getScheme() != null && intent.getScheme().startsWith("qwallet")) {
            if (qqWalletHelper == null) {
                qqWalletHelper = new QPayPlatform(this);
            }
            qqWalletHelper.qpayApi.handleIntent(intent, new QPayResultListener(qqWalletHelper));
            // Closes immediately after handing the intent off, since the result is reported
            // through the listener.
            finish();
        } else {
            if (wechatHelper == null) {
                wechatHelper = new WxPayPlatform(this);
            }
            ((PaymentApiImpl) wechatHelper.api).handleIntent(intent, new WxPayResultListener(wechatHelper));
            finish();
        }
    }
}
