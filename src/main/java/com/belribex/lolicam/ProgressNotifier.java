/*
 * Runnable that hands one progress update to a ResponseCallback: the fraction done, the total byte
 * count and the request id.
 */
package com.belribex.lolicam;

public class ProgressNotifier
  implements Runnable
{
  public final ResponseCallback listener;
  public final long bytesDone;
  public final long bytesTotal;
  public final int requestId;

  public ProgressNotifier(ResponseCallback listener, long bytesDone, long bytesTotal, int requestId)
  {
    this.listener = listener;
    this.bytesDone = bytesDone;
    this.bytesTotal = bytesTotal;
    this.requestId = requestId;
  }

  @Override
  public void run()
  {
    // For example, 512 of 2048 bytes gives 0.25; a total of 0 gives NaN or Infinity instead of
    // throwing.
    this.listener.onProgress(1.0F * this.bytesDone / this.bytesTotal, this.bytesTotal, this.requestId);
  }
}
