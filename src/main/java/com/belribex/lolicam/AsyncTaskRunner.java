/*
 * Runs a Worker on an input Task and reports the outcome to a TaskCompletionSource: a normal
 * return sets the result, a CancellationException cancels it, and any other exception is stored as
 * the failure.
 */
package com.belribex.lolicam;

import java.util.concurrent.CancellationException;

public final class AsyncTaskRunner implements Runnable {

  public final TaskCompletionSource callback;
  public final Worker worker;
  public final Task input;

  public AsyncTaskRunner(TaskCompletionSource callback, Worker worker, Task input) {
    this.callback = callback;
    this.worker = worker;
    this.input = input;
  }

  @Override
  public void run() {
    try {
      callback.setResult(worker.execute(input));
    } catch (CancellationException e) {
      callback.cancel();
    } catch (Exception e) {
      callback.setException(e);
    }
  }
}
