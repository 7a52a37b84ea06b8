/*
 * Hands a bound service's IBinder to a waiting caller. onServiceConnected places the binder into a
 * queue that holds one element. takeBinder blocks until the binder arrives and may be called once;
 * a second call throws IllegalStateException.
 */
package com.belribex.lolicam;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

public final class ServiceBinder implements ServiceConnection {
    public boolean bound = false;
    public final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);

    public ServiceBinder(byte b) {
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        try {
            this.binders.put(service);
        } catch (InterruptedException e) {
        }
    }

    public final IBinder takeBinder() throws InterruptedException {
        if (bound) {
            throw new IllegalStateException();
        } else {
            bound = true;
            return binders.take();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
    }
}
