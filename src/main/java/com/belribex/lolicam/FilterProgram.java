/*
 * Wraps one GLES20 shader program that draws a texture with an intensity uniform. The constructor
 * builds the program through AppUtils.createProgram and caches the locations of its attributes and
 * uniforms. draw binds these, draws a four-vertex triangle strip, passes the size and the
 * direction buffer to AppUtils.readPixels, and then unbinds everything. Construction and draw
 * calls need a thread with a current GL context.
 */
package com.belribex.lolicam;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class FilterProgram {

    /**
     * draw uploads targetIntensity, not intensity, and isAtTargetIntensity compares the two with
     * exact float equality, so code that steps intensity toward the target must land on it
     * exactly.
     */
    public float intensity = 0.0f;
    public float targetIntensity = intensity;
    public final int textureTarget = GLES20.GL_TEXTURE_2D;
    public final int programId;
    public final int positionAttrib;
    public final int texCoordAttrib;
    public final int textureUniform;
    public final int intensityUniform;
    /**
     * Never set in this class; once it is true, draw throws IllegalStateException before touching
     * GL.
     */
    public boolean released;

    public FilterProgram(String vertexShader, String fragmentShader) {
        programId = AppUtils.createProgram(vertexShader, fragmentShader);
        // A location is -1 when the shader has no variable with that name; GL ignores uniform
        // writes to location -1.
        positionAttrib = GLES20.glGetAttribLocation(programId, "a_Position");
        texCoordAttrib = GLES20.glGetAttribLocation(programId, "a_TextureCoordinates");
        textureUniform = GLES20.glGetUniformLocation(programId, "inputImageTexture");
        intensityUniform = GLES20.glGetUniformLocation(programId, "intensity");
    }

    public boolean isAtTargetIntensity() {
        return targetIntensity == intensity;
    }

    public int draw(int input,
                     FloatBuffer positionBuffer,
                     FloatBuffer texCoordBuffer,
                     int width,
                     int height,
                     int transformed,
                     int output,
                     ByteBuffer direction) {
        if (released) {
            throw new IllegalStateException("GL program has been released.");
        }
        if (positionBuffer == null) {
            throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
        }
        if (texCoordBuffer == null) {
            throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
        }
        // A value of -1 for either transformed or output skips the framebuffer bind and makes draw
        // return input. For example, draw(5, ..., -1, 7, ...) renders into whatever framebuffer is
        // already bound and returns 5.
        boolean writeOutput = transformed != -1 && output != -1;

        StringUtils.logConcatThree("draw(", input, ")");

        GLES20.glUseProgram(programId);
        String message = "glUseProgram(" + programId + ")";

        // Each buffer is rewound because glVertexAttribPointer reads from the buffer's current
        // position; each vertex takes two floats.
        positionBuffer.position(0);
        GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
        GLES20.glEnableVertexAttribArray(positionAttrib);

        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordAttrib);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, input);
        // The sampler is pointed at unit 0 to match the texture bound on GL_TEXTURE0 just above.
        GLES20.glUniform1i(textureUniform, 0);

        GLES20.glUniform1f(intensityUniform, targetIntensity);

        if (writeOutput) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, output);
        }

        // A width or height of zero or less leaves the current viewport unchanged.
        if (width > 0 && height > 0) {
            GLES20.glViewport(0, 0, width, height);
        }

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        AppUtils.readPixels(0, 0, width, height, direction);

        // release
        GLES20.glDisableVertexAttribArray(positionAttrib);
        GLES20.glDisableVertexAttribArray(texCoordAttrib);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, 0);

        // The framebuffer and program are reset to 0 so that later GL calls do not draw into this
        // target by accident.
        if (writeOutput) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }

        GLES20.glUseProgram(0);

        return writeOutput ? transformed : input; // When rendering to the framebuffer, return the transformed texture id
    }

}
