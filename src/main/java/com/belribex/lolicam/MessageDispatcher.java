/*
 * Handler on a chosen Looper where every dispatched message, whatever it holds, only makes the
 * owner run dispatchPending on that thread.
 */
package com.belribex.lolicam;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class MessageDispatcher extends Handler {

  public final MessageOwner owner;

  public MessageDispatcher(MessageOwner owner, Looper looper) {
    super(looper);
    this.owner = owner;
  }

  @Override
  public final void dispatchMessage(Message msg) {
    owner.dispatchPending();
  }
}
