/*
 * Routes quad draws to one of two FrameTarget filters and supplies vertex and texture-coordinate
 * buffers built from QuadCoords. drawTexture lets the caller pick the filter and uses the
 * positions and texCoords buffers with a caller-given size and matrices. drawAndRead always uses
 * the secondary filter with the default buffers, the chain's own width and height, and the second
 * texture and framebuffer pair. A filter that is still null makes its draw throw
 * IllegalStateException, and release deletes the GL textures and framebuffers and then clears both
 * arrays.
 */
package com.belribex.lolicam;

import android.opengl.GLES20;
import android.os.Looper;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class FilterChain {
    public FloatBuffer defaultTexCoords;
    public FloatBuffer defaultPositions;
    public FloatBuffer flippedTexCoords;
    public FloatBuffer positions;
    public FloatBuffer texCoords;
    public FrameTarget primaryFilter;
    public FrameTarget secondaryFilter;
    public boolean released;
    public int[] framebuffers;
    public int height;
    public int[] textures;
    public int width;

    public FilterChain() {
        this.defaultPositions = AppUtils.toFloatBuffer(QuadCoords.POSITIONS);
        this.texCoords = AppUtils.toFloatBuffer(QuadCoords.TEX_COORDS);
        this.defaultTexCoords = AppUtils.toFloatBuffer(QuadCoords.DEFAULT_TEX_COORDS);
        this.positions = AppUtils.toFloatBuffer(QuadCoords.POSITIONS);
        this.flippedTexCoords = AppUtils.toFloatBuffer(QuadCoords.DEFAULT_TEX_COORDS);
    }

    /**
     * primary selects primaryFilter, otherwise secondaryFilter. Both pass -1 for the texture and
     * framebuffer arguments, unlike drawAndRead.
     */
    public int drawTexture(int texture, int width, int height, ByteBuffer buffer, boolean primary, float[] mvpMatrix, float[] texMatrix) {
        if (primary) {
            FrameTarget frameTarget = this.primaryFilter;
            if (frameTarget != null) {
                return frameTarget.draw(texture, this.positions, this.texCoords, width, height, -1, -1, buffer, mvpMatrix, texMatrix);
            }
            throw new IllegalStateException("#1 Plz call init(w, h) before draw.");
        }
        FrameTarget frameTarget2 = this.secondaryFilter;
        if (frameTarget2 != null) {
            return frameTarget2.draw(texture, this.positions, this.texCoords, width, height, -1, -1, buffer, mvpMatrix, texMatrix);
        }
        throw new IllegalStateException("#2 Plz call init(w, h) before draw.");
    }

    public int drawAndRead(int texture, ByteBuffer buffer) {
        FrameTarget frameTarget = this.secondaryFilter;
        if (frameTarget != null) {
            // Index 1 is used, so textures and framebuffers need at least two entries, and width
            // and height must already hold the output size; both matrices are passed as null.
            return frameTarget.draw(texture, this.defaultPositions, this.defaultTexCoords, this.width, this.height, this.textures[1], this.framebuffers[1], buffer, null, null);
        }
        throw new IllegalStateException("#3 Plz call init(w, h) before draw.");
    }

    public final void release() {
        int[] fbos = this.framebuffers;
        AppUtils.deleteTextures(this.textures);
        if (fbos != null && fbos.length != 0) {
            // The UI-thread check only logs; deletion still goes ahead.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Log.e("OpenGLES", "Should not call glDeleteFramebuffers on UI thread.");
            }
            for (int i : fbos) {
                // Ids that are not live framebuffers, such as 0 or one already deleted, are logged
                // and skipped instead of deleted.
                if (GLES20.glIsFramebuffer(i)) {
                    StringUtils.logConcat("glDeleteFramebuffers: ", i);
                    GLES20.glDeleteFramebuffers(1, new int[]{i}, 0);
                } else {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("Ignore glDeleteFramebuffers bcz glIsFramebuffer(");
                    stringBuilder.append(i);
                    stringBuilder.append(") is false.");
                    Log.e("OpenGLES", stringBuilder.toString());
                }
            }
        }
        // With both arrays null, drawAndRead cannot run until they are assigned again.
        this.textures = null;
        this.framebuffers = null;
    }
}
