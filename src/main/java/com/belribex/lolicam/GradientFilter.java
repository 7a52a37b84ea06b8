/*
 * Runs one GL program, built from the given vertex and fragment shader sources, that samples an
 * input texture with edge-strength and texel-size uniforms. The constructor compiles the program
 * and caches its attribute and uniform locations. draw binds the geometry, texture and uniforms,
 * optionally redirects output to a framebuffer, draws a four-vertex triangle strip, reads pixels
 * into a buffer and then restores the default bindings.
 */
package com.belribex.lolicam;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class GradientFilter {

    public final int textureTarget;
    public final int positionAttribute;
    public final int texCoordAttribute;
    public final int textureUniform;
    public final int edgeStrengthUniform;
    public final int texelWidthUniform;
    public final int texelHeightUniform;

    public final int program;

    public boolean released;

    /**
     * Both texel sizes start at 0 and edgeStrength at 1; all three are uploaded on every draw, so
     * changes apply from the next call.
     */
    public float texelWidth;
    public float texelHeight;
    public float edgeStrength = 1.0f;

    public GradientFilter(String vertexShader, String fragmentShader) {

        this.textureTarget = GLES20.GL_TEXTURE_2D;

        this.program = AppUtils.createProgram(vertexShader, fragmentShader);
        // A location of -1 means the linked program has no active variable of that name.
        this.positionAttribute = GLES20.glGetAttribLocation(program, "a_Position");
        this.texCoordAttribute = GLES20.glGetAttribLocation(program, "a_TextureCoordinates");
        this.textureUniform = GLES20.glGetUniformLocation(program, "inputImageTexture");

        this.edgeStrengthUniform = GLES20.glGetUniformLocation(program, "edgeStrength");
        this.texelWidthUniform = GLES20.glGetUniformLocation(program, "texelWidth");
        this.texelHeightUniform = GLES20.glGetUniformLocation(program, "texelHeight");
    }

    public int draw(int texture, FloatBuffer positionVertices, FloatBuffer texCoordVbos, int surfaceWidth, int surfaceHeight, int fboTexture, int fbo, ByteBuffer buffer) {
        if (this.released) {
            throw new IllegalStateException("GL program has been released.");
        }
        if (positionVertices == null) {
            throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
        }
        if (texCoordVbos == null) {
            throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
        }
        // A value of -1 in either fboTexture or fbo keeps the currently bound framebuffer as the
        // target. Only when both are real ids is fbo bound, and the method then returns fboTexture
        // instead of the input texture.
        boolean drawToFbo = fboTexture != -1 && fbo != -1;
        StringUtils.logConcatThree("draw(", texture, ")");
        GLES20.glUseProgram(this.program);
        String message = "glUseProgram(" + this.program + ")";
        ((Buffer) positionVertices).position(0);
        GLES20.glVertexAttribPointer(this.positionAttribute, 2, GLES20.GL_FLOAT,
                false, 0, positionVertices);
        GLES20.glEnableVertexAttribArray(this.positionAttribute);

        ((Buffer) texCoordVbos).position(0);
        GLES20.glVertexAttribPointer(this.texCoordAttribute, 2, GLES20.GL_FLOAT,
                false, 0, texCoordVbos);
        GLES20.glEnableVertexAttribArray(this.texCoordAttribute);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(this.textureTarget, texture);
        GLES20.glUniform1i(this.textureUniform, 0);

        // Uniform uploads go to the program in use, which is why glUseProgram runs before them.
        GLES20.glUniform1f(this.edgeStrengthUniform, this.edgeStrength);
        GLES20.glUniform1f(this.texelWidthUniform, this.texelWidth);
        GLES20.glUniform1f(this.texelHeightUniform, this.texelHeight);

        if (drawToFbo) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
        }

        // A zero or negative size leaves the previous viewport in effect, yet the same size is
        // still passed to the pixel read below.
        if (surfaceWidth > 0 && surfaceHeight > 0) {
            GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // The read comes before the unbinding below, so when drawToFbo is true, fbo is still the
        // bound framebuffer while it runs.
        AppUtils.readPixels(0, 0, surfaceWidth, surfaceHeight, buffer);

        GLES20.glDisableVertexAttribArray(this.positionAttribute);
        GLES20.glDisableVertexAttribArray(this.texCoordAttribute);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(this.textureTarget, 0);
        if (drawToFbo) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }

        GLES20.glUseProgram(0);
        return drawToFbo ? fboTexture : texture;
    }
}
