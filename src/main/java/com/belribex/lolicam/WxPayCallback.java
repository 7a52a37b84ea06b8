/*
 * Handles the string reply of an order request: it parses the reply, takes the prepay_id, builds
 * pay parameters from it and sends the pay request through the given activity.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.util.Map;

public class WxPayCallback extends AppUtils.StringResponseHandler {
    public final WxPayPlatform payService;
    public final Activity activity;

    public WxPayCallback(WxPayPlatform payService, Activity activity) {
        this.payService = payService;
        this.activity = activity;
    }

    @Override
    public void onResponse(int code, Object response) {
        try {
            // The status code is not examined; a non-String response fails this cast and ends in
            // the catch below, which only logs.
            Map<?, ?> map = payService.parseResult((String) response);
            String prepayId = (String) map.get("prepay_id");
            String payRequest = payService.buildPayParams(prepayId);
            payService.sendPayRequest(activity, payRequest);
        } catch (Exception ex) {
            StringUtils.logError("WxPay failed: ", ex, "WxPay");
        }
    }

    @Override
    public void onError(IOException ex) {
        // Transport failures are only logged; no pay request is attempted.
        Log.e("WxPay", "unifiedOrder onFailure: " + ex);
    }
}
