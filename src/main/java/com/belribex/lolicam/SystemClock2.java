/*
 * Fresco Clock that returns wall-clock milliseconds since the epoch, shared as one static
 * instance. It follows system time changes, so it is not monotonic.
 */
package com.belribex.lolicam;

import com.facebook.common.time.Clock;

public class SystemClock2 implements Clock {

    public static final SystemClock2 SYSTEM_CLOCK = new SystemClock2();

    @Override
    public long now() {
        return System.currentTimeMillis();
    }
}
