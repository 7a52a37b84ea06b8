package com.belribex.lolicam;

import android.opengl.GLES20;

/**
 * One direction of a separable blur (blur_v/blur_f). setTexelSize(512, 0) blurs across a
 * 512-wide target, setTexelSize(0, 512) down a 512-high one.
 */
public class BlurFilter extends GlFilter {

    public final int texelWidthHandle;
    public final int texelHeightHandle;
    public float texelWidth;
    public float texelHeight;

    public BlurFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        texelWidthHandle = GLES20.glGetUniformLocation(programId, "texelWidthOffset");
        texelHeightHandle = GLES20.glGetUniformLocation(programId, "texelHeightOffset");
    }

    /** A size of 0 turns that direction off; otherwise the step is one texel, 1 / size. */
    public void setTexelSize(int width, int height) {
        texelWidth = width == 0 ? 0.0f : 1.0f / width;
        texelHeight = height == 0 ? 0.0f : 1.0f / height;
    }

    @Override
    public void setUniforms() {
        GLES20.glUniform1f(texelWidthHandle, texelWidth);
        GLES20.glUniform1f(texelHeightHandle, texelHeight);
    }
}
