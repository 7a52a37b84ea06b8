/*
 * Runs a Task and logs any Exception through FileLogger instead of letting it leave run; Errors
 * still propagate.
 */
package com.belribex.lolicam;

public final class SafeTaskRunnable implements Runnable {
    public final Task task;

    public SafeTaskRunnable(Task task) {
        this.task = task;
    }

    @Override
    public final void run() {
        try {
            this.task.execute();
        } catch (Exception exception) {
            FileLogger.log(exception);
        }
    }
}
