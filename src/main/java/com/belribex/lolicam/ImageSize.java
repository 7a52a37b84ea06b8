/*
 * Immutable pair of width and height, both fixed at construction.
 */
package com.belribex.lolicam;

public final class ImageSize {
    public final int width;
    public final int height;

    public ImageSize(int width, int height) {
        this.width  = width;
        this.height = height;
    }
}
