/*
 * Wraps one task target and a callback so that, when run, exactly one callback method is called
 * for that target, chosen by two flags fixed at construction.
 */
package com.belribex.lolicam;

public class DispatchRunnable implements Runnable {
    public final TaskTarget dispatcher;
    public final boolean exception;
    public final TaskCallback handler;
    public final boolean shouldRetry;

    public DispatchRunnable(TaskTarget taskTarget, boolean exception, TaskCallback taskCallback, boolean shouldRetry) {
        this.dispatcher = taskTarget;
        this.exception = exception;
        this.handler = taskCallback;
        this.shouldRetry = shouldRetry;
    }

    @Override
    public void run() {
        // The exception flag is checked first, so when both flags are true only onFailure is
        // called and onStart is skipped.
        if (this.exception) {
            this.handler.onFailure(this.dispatcher);
        } else if (this.shouldRetry) {
            this.handler.onStart(this.dispatcher);
        } else {
            this.handler.onSuccess(this.dispatcher);
        }
    }
}
