package com.belribex.lolicam;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * Alipay: the signed order string from the order server is handed to the SDK's PayTask on a
 * worker thread; its resultStatus becomes the pay result.
 */
public class AliPayPlatform extends PaymentPlatform {

    public AliPayPlatform(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "AliPay";
    }

    @Override
    public void pay(final Activity activity, final String orderInfo) {
        if (activity == null || TextUtils.isEmpty(orderInfo)) {
            notifyFailure(1, "AliPay order is invalid");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                String status = result == null ? null : result.get("resultStatus");
                String memo = result == null ? "" : result.get("memo");
                // 9000 paid; 6001 cancelled by the user; 8000 and 6004 still being processed.
                if ("9000".equals(status)) {
                    onPayResult(0, result.get("result"));
                } else if ("6001".equals(status)) {
                    onPayResult(2, memo);
                } else {
                    onPayResult(1, "AliPay failed: " + status + " " + memo);
                }
            }
        }).start();
    }
}
