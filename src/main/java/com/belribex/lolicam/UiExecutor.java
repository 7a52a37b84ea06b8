/*
 * Executor that hands each task to the shared dispatcher's background path.
 */
package com.belribex.lolicam;

import java.util.concurrent.Executor;

public final class UiExecutor implements Executor {

    @Override
    public void execute(Runnable r) {
        AppExecutor.getInstance().runOnBackground(r);
    }
}
