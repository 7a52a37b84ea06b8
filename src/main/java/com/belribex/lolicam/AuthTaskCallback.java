/*
 * Adapts an AuthTask to AuthHelper.Callback: navigationSearch forwards to a static AuthTask method
 * and passes the stored task.
 */
package com.belribex.lolicam;

import com.alipay.sdk.app.AuthTask;

public final class AuthTaskCallback implements AuthHelper.Callback {
    public final AuthTask task;

    public AuthTaskCallback(AuthTask task) {
        this.task = task;
    }

    @Override
    public final void navigationSearch() {
        AuthTask.ʻ(this.task);
    }
}
