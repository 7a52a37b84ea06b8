package com.belribex.lolicam;

import android.os.SystemClock;

/**
 * Drops repeated clicks: a call is throttled when it comes within the interval of the last one
 * that got through.
 */
public class ClickThrottle {
    public final long intervalMillis;
    public long lastTime;

    public ClickThrottle(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public boolean isThrottled() {
        long now = SystemClock.elapsedRealtime();
        if (lastTime != 0 && now - lastTime < intervalMillis) {
            return true;
        }
        lastTime = now;
        return false;
    }
}
