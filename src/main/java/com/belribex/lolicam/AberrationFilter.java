/*
 * Binds the chromatic aberration shader's two uniforms. The constructor looks up their locations
 * in the program GlFilter built, and setUniforms uploads the current intensity and resolution.
 */
package com.belribex.lolicam;

import android.opengl.GLES20;

/**
 * Chromatic aberration pass. It is drawn only while intensity differs from targetIntensity, the
 * neutral value.
 */
public class AberrationFilter extends GlFilter {

    public final int intensityHandle;
    public final int resolutionHandle;
    /**
     * Sent as one two-float vector; it stays 0, 0 until a caller fills it in place.
     */
    public float[] resolution = new float[2];
    public float intensity;
    public float targetIntensity;

    public AberrationFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        // The lookups need programId, so they run after super; a name the linked program lacks
        // yields -1, whose uploads GL ignores.
        intensityHandle = GLES20.glGetUniformLocation(programId, "intensity");
        resolutionHandle = GLES20.glGetUniformLocation(programId, "resolution");
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    @Override
    public void setUniforms() {
        GLES20.glUniform1f(intensityHandle, intensity);
        GLES20.glUniform2fv(resolutionHandle, 1, resolution, 0);
    }
}
