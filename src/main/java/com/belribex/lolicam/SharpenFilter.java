/*
 * Looks up the sharpen shader's uniform locations once and sets them on each draw: the sharpness
 * amount and the size of one texel, taken from width and height.
 */
package com.belribex.lolicam;

import android.opengl.GLES20;

/**
 * Sharpen pass (sharpenv/sharpenf). FilterRenderer draws it with these handles; sharpness at
 * defaultSharpness means the pass is skipped.
 */
public class SharpenFilter extends GlFilter {

    public final int sharpnessHandle;
    public final int texelWidthHandle;
    public final int texelHeightHandle;
    public float sharpness;
    public float defaultSharpness;
    public int width;
    public int height;

    public SharpenFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        // Locations are read from the linked program; a uniform the shader lacks gives -1, and GL
        // ignores glUniform1f calls on -1.
        sharpnessHandle = GLES20.glGetUniformLocation(programId, "sharpness");
        texelWidthHandle = GLES20.glGetUniformLocation(programId, "imageWidthFactor");
        texelHeightHandle = GLES20.glGetUniformLocation(programId, "imageHeightFactor");
    }

    @Override
    public void setUniforms() {
        GLES20.glUniform1f(sharpnessHandle, sharpness);
        // One texel as a fraction of the texture, e.g. width 720 gives 1/720 ≈ 0.00139; a zero
        // size sends 0 instead of an infinite step.
        GLES20.glUniform1f(texelWidthHandle, width == 0 ? 0.0f : 1.0f / width);
        GLES20.glUniform1f(texelHeightHandle, height == 0 ? 0.0f : 1.0f / height);
    }
}
