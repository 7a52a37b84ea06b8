/*
 * Defers CacheHolder.release for the captured target until the Runnable is run.
 */
package com.belribex.lolicam;

public final class ReleaseRunnable implements Runnable {
    public final ReleaseTarget target;

    public ReleaseRunnable(final ReleaseTarget target) {
        this.target = target;
    }

    @Override
    public void run() {
        CacheHolder.release(target);
    }
}
