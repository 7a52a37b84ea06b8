/*
 * Forwards background work, main-thread posts and the main-thread check to a replaceable delegate,
 * held in one lazily created process-wide instance.
 */
package com.belribex.lolicam;

public class AppExecutor extends ThreadDispatcher {

    public static volatile AppExecutor instance;

    public ThreadDispatcher defaultDelegate = new DefaultThreadDispatcher();
    /**
     * Starts as the default dispatcher; assigning another one reroutes every later forwarded call.
     */
    public ThreadDispatcher delegate = defaultDelegate;

    /**
     * The volatile read lets later calls skip the lock, and the second null test under the lock
     * keeps racing threads from creating two instances.
     */
    public static AppExecutor getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (AppExecutor.class) {
            if (instance == null) {
                instance = new AppExecutor();
            }
            return instance;
        }
    }

    @Override
    public void runOnBackground(Runnable task) {
        delegate.runOnBackground(task);
    }

    @Override
    public boolean isOnMainThread() {
        return delegate.isOnMainThread();
    }

    @Override
    public void runOnMainThread(Runnable r) {
        delegate.runOnMainThread(r);
    }
}
