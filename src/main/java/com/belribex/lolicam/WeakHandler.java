package com.belribex.lolicam;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Main-thread handler that holds its owner weakly, so pending messages do not keep a closed
 * screen alive.
 */
public class WeakHandler<T> extends Handler {
    public final WeakReference<T> owner;

    public WeakHandler(T owner) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<>(owner);
    }

    public T getOwner() {
        return owner.get();
    }
}
