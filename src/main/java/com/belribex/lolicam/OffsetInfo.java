/*
 * Immutable pairing of an index with an x and y offset, fixed at construction.
 */
package com.belribex.lolicam;

public class OffsetInfo {

    public final float offsetX;
    public final float offsetY;
    public final int index;

    public OffsetInfo(int index, float offsetX, float offsetY) {
        this.index = index;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
