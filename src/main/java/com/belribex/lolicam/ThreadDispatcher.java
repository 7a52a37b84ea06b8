/*
 * Declares three abstract operations with no behavior: two take a Runnable, one returns a boolean.
 */
package com.belribex.lolicam;

public abstract class ThreadDispatcher {
    public abstract void runOnMainThread(Runnable task);

    public abstract void runOnBackground(Runnable task);

    public abstract boolean isOnMainThread();
}
