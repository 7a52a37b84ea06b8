// Stand-in for the QQ wallet SDK's pay API (not served). QQ is not installed here, so
// getPackageInfo answers null and no order is ever submitted; only a test's own call to
// setInstalled changes that, and even then no payment goes through.
package com.belribex.lolicam;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

public class QPayApi {
    /** Return code of a finished pay, as the wallet sends it back. */
    public static final int RESULT_OK = 0;
    public static final int RESULT_CANCEL = -1;

    private static PackageInfo installed;

    public final Context context;

    /** The wallet's answer to an order. */
    public interface Listener {
        void onPayResponse(int retCode, String retMsg);
    }

    public QPayApi(Context context) {
        this.context = context;
    }

    /** Test hook: pretends QQ is installed with this package info (null = not installed). */
    public static void setInstalled(PackageInfo info) {
        installed = info;
    }

    public PackageInfo getPackageInfo() {
        return installed;
    }

    public boolean supportsApi(String api) {
        return installed != null && "pay".equals(api);
    }

    /** Would hand the order to QQ; the return intent then comes to the callback scheme. */
    public boolean submitOrder(QPayOrder order) {
        return installed != null && order.isValid();
    }

    /** Reads the wallet's return intent: retCode (default: cancelled) and retMsg. */
    public boolean handleIntent(Intent intent, Listener listener) {
        if (intent == null || listener == null) return false;
        listener.onPayResponse(intent.getIntExtra("retCode", RESULT_CANCEL), String.valueOf(intent.getStringExtra("retMsg")));
        return true;
    }
}
