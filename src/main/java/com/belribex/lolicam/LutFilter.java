package com.belribex.lolicam;

import android.opengl.GLES20;

/**
 * Colour lookup pass (lut_v/lut_f): the lookup image in textureId is mixed over the input by
 * intensity. The pass is skipped while disabled or at intensity 0.
 */
public class LutFilter extends GlFilter {

    public final int lutTextureHandle;
    public final int intensityHandle;
    public int textureId;
    public float intensity;
    public boolean enabled;

    public LutFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        lutTextureHandle = GLES20.glGetUniformLocation(programId, "inputTexture1");
        intensityHandle = GLES20.glGetUniformLocation(programId, "intensity");
    }

    @Override
    public void setUniforms() {
        GLES20.glUniform1f(intensityHandle, intensity);
        bindSecondTexture(lutTextureHandle, textureId);
    }
}
