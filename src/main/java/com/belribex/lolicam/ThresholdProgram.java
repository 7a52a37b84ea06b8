/*
 * Drives one GL ES 2.0 program that draws a textured quad, and feeds its threshold, texelWidth and
 * texelHeight uniforms from this object's fields. The constructor compiles the shaders through
 * AppUtils.createProgram and looks up the two attributes and four uniforms by name once. draw5
 * then binds everything, draws, reads the result into the caller's buffer and restores the
 * bindings it changed. Calls must run on a thread whose current GL context owns the program.
 */
package com.belribex.lolicam;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class ThresholdProgram {
    public final int inputTextureUniform;
    public final int positionAttrib;
    public final int texCoordAttrib;
    public final int texelHeightUniform;
    public final int texelWidthUniform;
    public final int thresholdUniform;
    public final int program;
    public final int textureTarget = GLES20.GL_TEXTURE_2D;
    public float texelHeight;
    public float texelWidth;
    /**
     * Defaults to 0.06; texelWidth and texelHeight stay 0 until assigned, and all three are read
     * at every draw5 call.
     */
    public float threshold = 0.06f;
    public boolean released;

    public ThresholdProgram(String vertexShader, String fragmentShader) {
        this.program = AppUtils.createProgram(vertexShader, fragmentShader);
        this.positionAttrib = GLES20.glGetAttribLocation(this.program, "position");
        this.texCoordAttrib = GLES20.glGetAttribLocation(this.program, "inputTextureCoordinate");
        this.inputTextureUniform = GLES20.glGetUniformLocation(this.program, "inputImageTexture");
        this.thresholdUniform = GLES20.glGetUniformLocation(this.program, "threshold");
        this.texelWidthUniform = GLES20.glGetUniformLocation(this.program, "texelWidth");
        this.texelHeightUniform = GLES20.glGetUniformLocation(this.program, "texelHeight");
    }

    /**
     * Draws into framebuffer fbo only when both outTexture and fbo are not -1, and then returns
     * outTexture. Otherwise it draws to the current target and returns the input texture.
     */
    public int draw5(int texture, FloatBuffer positions, FloatBuffer texCoords, int width, int height, int outTexture, int fbo, ByteBuffer buffer) {
        if (this.released) {
            throw new IllegalStateException("GL program has been released.");
        } else if (positions == null) {
            throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
        } else if (texCoords == null) {
            throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
        } else {
            boolean toFramebuffer = (outTexture == -1 || fbo == -1) ? false : true;
            StringUtils.logConcatThree("draw(", texture, ")");
            GLES20.glUseProgram(this.program);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("glUseProgram(");
            stringBuilder.append(this.program);
            stringBuilder.append(")");
            // Rewinding matters because glVertexAttribPointer reads from the buffer's current
            // position. Each vertex takes two floats, so the four-vertex strip below needs at
            // least eight floats in each buffer.
            positions.position(0);
            GLES20.glVertexAttribPointer(this.positionAttrib, 2, GLES20.GL_FLOAT, false, 0, positions);
            GLES20.glEnableVertexAttribArray(this.positionAttrib);
            texCoords.position(0);
            GLES20.glVertexAttribPointer(this.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, texCoords);
            GLES20.glEnableVertexAttribArray(this.texCoordAttrib);
            // The input texture goes on unit 0, and the sampler uniform is set to 0 to match.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(this.textureTarget, texture);
            GLES20.glUniform1i(this.inputTextureUniform, 0);
            GLES20.glUniform1f(this.thresholdUniform, this.threshold);
            GLES20.glUniform1f(this.texelWidthUniform, this.texelWidth);
            GLES20.glUniform1f(this.texelHeightUniform, this.texelHeight);
            if (toFramebuffer) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
            }
            // A zero or negative size keeps the viewport that is already set.
            if (width > 0 && height > 0) {
                GLES20.glViewport(0, 0, width, height);
            }
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            // Pixels are read after the draw but before the framebuffer is unbound, so they come
            // from the target just drawn.
            AppUtils.readPixels(0, 0, width, height, buffer);
            // Disabling the arrays and unbinding the texture, framebuffer and program means later
            // draws by other code do not inherit these bindings.
            GLES20.glDisableVertexAttribArray(this.positionAttrib);
            GLES20.glDisableVertexAttribArray(this.texCoordAttrib);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(this.textureTarget, 0);
            if (toFramebuffer) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }
            GLES20.glUseProgram(0);
            if (!toFramebuffer) {
                outTexture = texture;
            }
            return outTexture;
        }
    }
}
