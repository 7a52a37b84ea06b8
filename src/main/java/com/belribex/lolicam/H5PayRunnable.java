/*
 * Runs an H5 payment on whatever thread executes it: PayTask.h5Pay receives the URL and the
 * loading flag, and its result goes straight to the callback.
 */
package com.belribex.lolicam;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;

public final class H5PayRunnable implements Runnable {
    public final PayTask payTask;
    public final String url;
    public final boolean showLoading;
    public final H5PayCallback callback;

    public H5PayRunnable(PayTask Paytask, String url, boolean isShowLoading, H5PayCallback callback) {
        this.payTask = Paytask;
        this.url = url;
        this.showLoading = isShowLoading;
        this.callback = callback;
    }

    @Override
    public final void run() {
        H5PayResult result = payTask.h5Pay(url, showLoading);
        // The callback runs on the same thread as run(), not necessarily the UI thread.
        callback.onPayResult(result);
    }
}
