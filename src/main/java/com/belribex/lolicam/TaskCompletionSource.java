package com.belribex.lolicam;

/**
 * Provides a way to create {@code Task}s that can be completed at a later time.
 */
public class TaskCompletionSource<TResult> {
    public final Task<TResult> task;

    /**
     * Creates a new unfinished Task.
     */
    public TaskCompletionSource() {
        task = new Task<TResult>();
    }

    /**
     * Cancels the Task.
     *
     * @throws IllegalStateException when the Task is already completed.
     */
    public void cancel() {
        if (!task.trySetCancelled()) {
            throw new IllegalStateException("Cannot cancel a completed task.");
        }
    }

    /**
     * Completes the Task and sets the result to the given value.
     *
     * @param result The value to set as the result.
     * @throws IllegalStateException when the Task is already completed.
     */
    public void setResult(TResult result) {
        if (!task.trySetResult(result)) {
            throw new IllegalStateException("Cannot set the result of a completed task.");
        }
    }

    /**
     * Completes the Task and sets the error to the given error.
     *
     * @param error The error to set.
     * @throws IllegalStateException when the Task is already completed.
     */
    public void setException(Exception error) {
        if (!task.trySetError(error)) {
            throw new IllegalStateException("Cannot set the error on a completed task.");
        }
    }
}
