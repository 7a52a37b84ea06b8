/*
 * Sums the sizes of all frames of a source once and returns the stored sum on every later call.
 */
package com.belribex.lolicam;

public class CachedTotalSize {
    public final Animatable2 source;
    /**
     * The sum is recomputed only while this is -1, so frames that change in the source afterwards
     * are not reflected.
     */
    public long cachedSize = -1;

    public CachedTotalSize(Animatable2 source) {
        this.source = source;
    }

    public long getTotalSize() {
        if (cachedSize != -1) {
            return cachedSize;
        }
        // Starts from 0 before adding; for example, frames of 10, 20 and 30 bytes give 60, which
        // then stays cached.
        cachedSize = 0L;
        final int frameCount = source.getFrameCount();
        for (int i = 0; i < frameCount; i++) {
            cachedSize += source.getFrameSize(i);
        }
        return cachedSize;
    }
}
