/*
 * Passes one float, intensity, to the jitter shader: the uniform location is looked up once from
 * the built program, and the current value is uploaded each time setUniforms runs.
 */
package com.belribex.lolicam;

import android.opengl.GLES20;

/**
 * Line-jitter "electric" pass (line_jitter_v/f). FilterRenderer draws it with these handles.
 */
public class ElectricityFilter extends GlFilter {

    public final int intensityHandle;
    public float intensity;

    public ElectricityFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        intensityHandle = GLES20.glGetUniformLocation(programId, "intensity");
    }

    @Override
    public void setUniforms() {
        GLES20.glUniform1f(intensityHandle, intensity);
    }
}
