/*
 * Executor that posts each task to the main thread through the current delegate.
 */
package com.belribex.lolicam;

import java.util.concurrent.Executor;

public final class WorkerExecutor implements Executor {

    @Override
    public void execute(Runnable r) {
        AppExecutor.getInstance().delegate.runOnMainThread(r);
    }
}
