/*
 * IntentService that accepts high-resolution render jobs. startHdService packs a reply Messenger,
 * an HdCanvas, a FilterData and an Adjustment list into an ACTION_HD Intent and starts the
 * service. The native onHandleIntent then takes each Intent in turn on the worker thread
 * IntentService provides. sendPath posts a result path back through a Messenger, and HdService$1
 * holds the Messenger and canvas of a finished render. bindHdService offers a bound connection as
 * well, with onBind native.
 */
package com.belribex.lolicam.hd;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.ali.fixHelper;
import com.belribex.lolicam.entity.Adjustment;
import com.belribex.lolicam.entity.FilterData;

import java.util.ArrayList;

public class HdService
        extends IntentService
    {
        private static final String ACTION_HD = "com.belribex.lolicam.action.HD";
      private static final String EXTRA_MESSENGER = "com.belribex.lolicam.extra.messenger";
      private static final String EXTRA_HDCANVAS = "com.belribex.lolicam.extra.hdcanvas";
      private static final String EXTRA_FILTER = "com.belribex.lolicam.extra.filter";
      private static final String EXTRA_ADJUSTMENT = "com.belribex.lolicam.extra.adjustments";
      /**
       * Handler() with no Looper attaches to the creating thread's looper, and a Service is
       * constructed on the main thread.
       */
      private final Messenger replyMessenger = new Messenger(new Handler());

      static {
        // Registers the hot-fixed bodies of the native methods below.
        fixHelper.fixfunc(new int[]{104, 105});
      }

      // Sends the given path back to the client as message 0.
      static void sendPath(Messenger messenger, String path)
      {
        Message message = Message.obtain(null, 0);
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        message.setData(bundle);
        // A RemoteException is caught and printed here, so sendPath returns normally whether or
        // not the message was delivered.
        try {
          messenger.send(message);
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }

    public HdService()
      {
        // The name given to IntentService labels its worker thread.
        super("HdService");

        // Each line divides a byte count by 1024 twice to get whole megabytes; for example,
        // 268435456 bytes becomes 256, and integer division drops any remainder.
        new StringBuilder("maxMemory: ").append(Runtime.getRuntime().maxMemory() / 1024L / 1024L);
        new StringBuilder("totalMemory: ").append(Runtime.getRuntime().totalMemory() / 1024L / 1024L);
        new StringBuilder("freeMemory: ").append(Runtime.getRuntime().freeMemory() / 1024L / 1024L);
      }

      /**
       * Every extra has to be Parcelable: the Messenger, HdCanvas and FilterData go in as
       * Parcelable extras and the adjustments as a Parcelable ArrayList. Each is therefore written
       * through its Parcel code when the Intent is sent.
       */
      public static void startHdService(Context context, Messenger replyMessenger, HdCanvas hdCanvas, FilterData filter, ArrayList<Adjustment> adjustments)
      {
        Intent intent = new Intent(context, HdService.class);
        intent.setAction(ACTION_HD);
        intent.putExtra(EXTRA_MESSENGER, replyMessenger);
        intent.putExtra(EXTRA_HDCANVAS, hdCanvas);
        intent.putExtra(EXTRA_FILTER, filter);
        intent.putParcelableArrayListExtra(EXTRA_ADJUSTMENT, adjustments);
        // Started Intents are queued; IntentService handles them one at a time and stops itself
        // once the queue is empty.
        context.startService(intent);
      }

      public static void bindHdService(Context context, ServiceConnection connection)
      {
        Intent intent = new Intent(context, HdService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the binder given to the
        // connection comes from the native onBind.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
      }

      @Override
      protected native void onHandleIntent(Intent intent);

      @Override
      public native IBinder onBind(Intent intent);
    }
