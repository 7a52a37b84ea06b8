package com.belribex.lolicam;

/**
 * Small arithmetic helpers for the sticker gestures.
 */
public final class MathHelper {

    /**
     * Squared distance of a point from a center, given the y offset and the already squared x
     * offset; the first two values are the raw coordinates and are not needed for the sum.
     */
    public static float sumOfSquares(float y, float centerY, float dy, float dxSquared) {
        return dy * dy + dxSquared;
    }
}
