package com.belribex.lolicam;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Gives the base executor a concurrency of 1 and an unbounded LinkedBlockingQueue.
 */
public class SerialExecutor extends LimitedConcurrencyExecutor implements TaskExecutor {
    public SerialExecutor(Executor executor) {
        super("SerialExecutor", 1, executor, new LinkedBlockingQueue<>());
    }

    @Override
    public synchronized void execute(Runnable runnable) {
        super.execute(runnable);
    }
}
