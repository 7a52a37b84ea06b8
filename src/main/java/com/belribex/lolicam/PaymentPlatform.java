package com.belribex.lolicam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * Base of the pay platforms. Each one reports its outcome as the local broadcast
 * "app.intent.action.PAYMENT" that PayManager listens to: code 0 ok, 1 fail, 2 cancel, 3 invalid or
 * unsupported, 4 duplicated. Keys and ids come from string resources named
 * "<platform>_<key>" (for example qpay_app_id); an absent one reads as "".
 */
public abstract class PaymentPlatform {
    public final Context appContext;

    public PaymentPlatform(Context context) {
        this.appContext = context == null ? null : context.getApplicationContext();
    }

    public abstract String getName();

    public abstract void pay(Activity activity, String orderInfo);

    /**
     * Test purchase with the platform's own sample order.
     */
    public void pay(Activity activity) {
        requestPrepayId(activity);
    }

    /**
     * Asks the platform's merchant server for a test order; platforms without one report 3.
     */
    public void requestPrepayId(Activity activity) {
        onPayResult(3, "requestPrepayId not supported");
    }

    /**
     * Returns true when the result belonged to this platform's purchase.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }

    public final String getConfigValue(String key) {
        if (appContext == null) return "";
        String name = getName().toLowerCase(Locale.US) + "_" + key;
        int id = appContext.getResources().getIdentifier(name, "string", appContext.getPackageName());
        return id == 0 ? "" : appContext.getString(id);
    }

    public final String getString(String key) {
        return getConfigValue(key);
    }

    /**
     * 32 random hex digits for order nonces.
     */
    public final String generateNonce() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    public void onPayResult(int code, String msg) {
        Intent intent = new Intent("app.intent.action.PAYMENT");
        intent.putExtra("extra_platform", getName());
        intent.putExtra("extra_result_code", code);
        intent.putExtra("extra_result_msg", msg == null ? "" : msg);
        if (appContext != null) {
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        }
    }

    public final void notifyFailure(int code, String msg) {
        onPayResult(code, msg);
    }
}
