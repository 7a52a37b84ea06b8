/*
 * Completion listener for one HdRenderer job; it captures the service, the client's reply
 * Messenger and the HdCanvas so the native onComplete can answer that client about that canvas.
 */
package com.belribex.lolicam.hd;

import android.os.Messenger;

import com.ali.fixHelper;

final class HdService$1
  implements HdRenderer.OnCompleteListener
{
  final HdService service;
  final Messenger messenger;
  final HdCanvas canvas;

  static {
    fixHelper.fixfunc(new int[]{287, 1});
  }

  HdService$1(HdService hdService, Messenger paramMessenger, HdCanvas paramHdCanvas) {
    service = hdService;
    messenger = paramMessenger;
    canvas = paramHdCanvas;
  }
  
  @Override
  public final native void onComplete();
}
