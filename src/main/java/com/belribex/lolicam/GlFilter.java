package com.belribex.lolicam;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Common shape of the single-pass filters built from the raw shader pairs (LutFilter,
 * AberrationFilter, GrayFilter, BlurFilter, StarFilter, SharpenFilter, ElectricityFilter): one
 * program over a 2D texture drawn as a four-vertex strip, optionally into a framebuffer. The
 * constructor needs a current GL context.
 */
public abstract class GlFilter {

    public final int textureTarget = GLES20.GL_TEXTURE_2D;
    public final int programId;
    public final int positionHandle;
    public final int texCoordHandle;
    public final int inputTextureHandle;
    public boolean released;

    public GlFilter(String vertexShader, String fragmentShader) {
        programId = AppUtils.createProgram(vertexShader, fragmentShader);
        positionHandle = GLES20.glGetAttribLocation(programId, "a_Position");
        texCoordHandle = GLES20.glGetAttribLocation(programId, "a_TextureCoordinates");
        inputTextureHandle = GLES20.glGetUniformLocation(programId, "inputImageTexture");
    }

    /** Uploads this pass's own uniforms and extra textures; the program is in use. */
    public abstract void setUniforms();

    /**
     * Renders into fbo only when both outTexture and fbo are not -1, and returns outTexture then;
     * otherwise it draws into the bound framebuffer and returns the input texture. Pixels are read
     * into buffer when it is not null.
     */
    public int draw(int texture, FloatBuffer positions, FloatBuffer texCoords, int width, int height, int outTexture, int fbo, ByteBuffer buffer) {
        return drawArrays(texture, positions, texCoords, width, height, outTexture, fbo, buffer, GLES20.GL_TRIANGLE_STRIP, 4);
    }

    public final int drawArrays(int texture, FloatBuffer positions, FloatBuffer texCoords, int width, int height, int outTexture, int fbo, ByteBuffer buffer, int mode, int count) {
        if (released) {
            throw new IllegalStateException("GL program has been released.");
        }
        if (positions == null || texCoords == null) {
            throw new IllegalArgumentException("GL program vertex buffer can not be null.");
        }
        boolean drawToFbo = outTexture != -1 && fbo != -1;
        GLES20.glUseProgram(programId);
        ((Buffer) positions).position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, positions);
        GLES20.glEnableVertexAttribArray(positionHandle);
        ((Buffer) texCoords).position(0);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, texture);
        GLES20.glUniform1i(inputTextureHandle, 0);
        setUniforms();
        if (drawToFbo) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
        }
        if (width > 0 && height > 0) {
            GLES20.glViewport(0, 0, width, height);
        }
        GLES20.glDrawArrays(mode, 0, count);
        AppUtils.readPixels(0, 0, width, height, buffer);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(textureTarget, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, 0);
        if (drawToFbo) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        GLES20.glUseProgram(0);
        return drawToFbo ? outTexture : texture;
    }

    /** Binds a second texture to unit 1 for the sampler at the given location. */
    public final void bindSecondTexture(int location, int texture) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(textureTarget, texture);
        GLES20.glUniform1i(location, 1);
    }
}
