/*
 * Captures a context and a path so that AppInfo.initWithPath(context, path) can be deferred and
 * run later through the Runnable interface.
 */
package com.belribex.lolicam;

import android.content.Context;

public final class ContextPathRunnable implements Runnable {
    public final Context context;

    public final String path;

    public ContextPathRunnable(final Context context, final String path) {
        this.context = context;
        this.path = path;
    }

    @Override
    public void run() {
        AppInfo.initWithPath(context, path);
    }
}
