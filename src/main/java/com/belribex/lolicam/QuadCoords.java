package com.belribex.lolicam;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * Coordinates of the full-screen quad drawn as a triangle strip (bottom-left, bottom-right,
 * top-left, top-right), and the fills that fit a camera frame into the view.
 */
public class QuadCoords {

    public static final float[] POSITIONS = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};

    public static final float[] TEX_COORDS = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};

    /** TEX_COORDS upside down, so a glReadPixels read-back comes out top row first. */
    public static final float[] DEFAULT_TEX_COORDS = {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};

    /** Texture corners for camera orientations 0, 90, 180 and 270, in strip order. */
    public static final float[][] ROTATIONS = {
            {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f},
            {1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f},
            {1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f},
            {0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f}};

    /**
     * Scales the quad so a frameWidth x frameHeight frame keeps its aspect in the view: it fits
     * inside the view, or covers it when centerCrop is set. A 720x1280 frame in a 1080x2160 view
     * fits as 1080x1920.
     */
    public static void fillVertexCoords(FloatBuffer buffer, int frameWidth, int frameHeight, int viewWidth, int viewHeight, boolean centerCrop) {
        float scaleX = 1.0f;
        float scaleY = 1.0f;
        if (frameWidth > 0 && frameHeight > 0 && viewWidth > 0 && viewHeight > 0) {
            float frameAspect = (float) frameWidth / frameHeight;
            float viewAspect = (float) viewWidth / viewHeight;
            if ((frameAspect > viewAspect) != centerCrop) {
                scaleY = viewAspect / frameAspect;
            } else {
                scaleX = frameAspect / viewAspect;
            }
        }
        float[] coords = POSITIONS.clone();
        for (int i = 0; i < coords.length; i += 2) {
            coords[i] *= scaleX;
            coords[i + 1] *= scaleY;
        }
        put(buffer, coords);
    }

    /**
     * Rotates the texture corners by the camera orientation (a multiple of 90), mirrors them
     * horizontally for the front camera, and flips them vertically when asked.
     */
    public static void fillTexCoords(FloatBuffer buffer, int orientation, boolean flipVertical, boolean front) {
        float[] coords = ROTATIONS[((orientation % 360 + 360) % 360) / 90].clone();
        for (int i = 0; i < coords.length; i += 2) {
            if (front) {
                coords[i] = 1.0f - coords[i];
            }
            if (flipVertical) {
                coords[i + 1] = 1.0f - coords[i + 1];
            }
        }
        put(buffer, coords);
    }

    public static void put(FloatBuffer buffer, float[] coords) {
        ((Buffer) buffer).clear();
        buffer.put(coords);
        ((Buffer) buffer).position(0);
    }
}
