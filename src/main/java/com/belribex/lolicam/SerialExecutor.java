/*
 * Runs submitted tasks one at a time on the given executor, queued in an unbounded
 * LinkedBlockingQueue in submission order, via Fresco's ConstrainedExecutorService with
 * concurrency 1.
 */
package com.belribex.lolicam;

import com.facebook.common.executors.ConstrainedExecutorService;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

public class SerialExecutor extends ConstrainedExecutorService implements TaskExecutor {
    public SerialExecutor(Executor executor) {
        super("SerialExecutor", 1, executor, new LinkedBlockingQueue<>());
    }

    @Override
    public synchronized void execute(Runnable runnable) {
        super.execute(runnable);
    }
}
