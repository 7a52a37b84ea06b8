/*
 * Runnable that runs a script in the activity's ʻ view by loading it as a javascript: URL. Any
 * exception thrown by that call is swallowed.
 */
package com.belribex.lolicam;

import com.alipay.sdk.auth.AuthActivity;

public final class JsInvokeTask implements Runnable {
    public final AuthActivity activity;
    public final String script;

    public JsInvokeTask(AuthActivity authActivity, String scriptContent) {
        activity = authActivity;
        script = scriptContent;
    }

    @Override
    public final void run() {
        try {
            activity.ʻ.loadUrl("javascript:" + script);
        } catch (Exception e) {}
    }
}
