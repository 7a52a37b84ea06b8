/*
 * When PayHelper calls back, hands the stored PayTask to a static PayTask method.
 */
package com.belribex.lolicam;

import com.alipay.sdk.app.PayTask;

public final class PayCallback implements PayHelper.Callback {
    public final PayTask payTask;

    public PayCallback(PayTask payTask) {
        this.payTask = payTask;
    }

    @Override
    public final void onCallback() {
        PayTask.ʻ(this.payTask);
    }
}
