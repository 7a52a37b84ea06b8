/*
 * Listener for the start, success, failure and cancellation of a task, each handed the
 * ResultSource it concerns.
 */
package com.belribex.lolicam;

public interface TaskCallback<T> {
    void onStart(ResultSource<T> controller);
    void onSuccess(ResultSource<T> controller);
    void onFailure(ResultSource<T> controller);
    void onCancel(ResultSource<T> controller);
}
