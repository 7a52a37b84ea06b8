/*
 * Wraps a FutureTask so it can be passed where a RunnableFuture or ScheduledFuture is expected.
 * Running, cancelling and getting the result all go straight to the wrapped task, while the
 * scheduling methods throw.
 */
package com.belribex.lolicam;

import android.os.Handler;

import java.util.concurrent.Callable;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FutureTaskWrapper<V> implements RunnableFuture<V>, ScheduledFuture<V> {
    public final FutureTask<V> task;

    public FutureTaskWrapper(Handler handler, Runnable runnable, V result) {
        // With a Runnable, get returns the given result once run has finished.
        this.task = new FutureTask<V>(runnable, result);
    }

    public FutureTaskWrapper(Handler handler, Callable<V> callable) {
        this.task = new FutureTask<V>(callable);
    }

    @Override
    public int compareTo(Delayed another) {
        // Ordering by delay is not supported, so any queue or executor that compares this object
        // or asks for its delay gets UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public long getDelay(TimeUnit unit) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return this.task.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return this.task.isCancelled();
    }

    @Override
    public boolean isDone() {
        return this.task.isDone();
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        return this.task.get();
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return this.task.get(timeout, unit);
    }

    @Override
    public void run() {
        // FutureTask runs its work at most once, and calls made after completion or cancellation
        // do nothing.
        this.task.run();
    }
}
