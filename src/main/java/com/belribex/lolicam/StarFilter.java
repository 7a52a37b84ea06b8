package com.belribex.lolicam;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Draws the bling stars: pointCount GL points at the corner positions found in the frame, each a
 * sprite of maskTexture, scale pixels wide. The positions are x/y pairs in 0..1.
 */
public class StarFilter extends GlFilter {

    public final int scaleHandle;
    public int maskTexture;
    public int pointCount;
    public float scale = 100.0f;

    public StarFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        scaleHandle = GLES20.glGetUniformLocation(programId, "scale");
    }

    @Override
    public void setUniforms() {
        GLES20.glUniform1f(scaleHandle, scale);
    }

    /** The input texture is not sampled: the stars are added onto what the target holds. */
    @Override
    public int draw(int texture, FloatBuffer points, FloatBuffer texCoords, int width, int height, int outTexture, int fbo, ByteBuffer buffer) {
        drawArrays(maskTexture, points, texCoords, width, height, outTexture, fbo, buffer, GLES20.GL_POINTS, pointCount);
        return outTexture != -1 && fbo != -1 ? outTexture : texture;
    }
}
