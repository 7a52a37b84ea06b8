/*
 * Builds a shader program that combines an input texture and an origin texture, using a blur
 * amount and a resolution, and draws a four-vertex quad. The caller sets blur, resolution and
 * originTexture on the object before calling draw3. draw3 then uploads them, draws either to a
 * given framebuffer or to whichever one is bound, reads the pixels into the caller's buffer, and
 * unbinds what it bound.
 */
package com.belribex.lolicam;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class BlurProgram {
    /**
     * Handle returned by AppUtils.createProgram; every location below is looked up on it once, in
     * the constructor.
     */
    public final int program;
    /**
     * When true, draw3 throws IllegalStateException before touching any GL state.
     */
    public boolean released;
    public final int positionLocation;
    public final int textureCoordLocation;
    public final int inputTextureLocation;
    public final int originTextureLocation;
    public final int blurLocation;
    public final int resolutionLocation;
    public final int textureTarget = GLES20.GL_TEXTURE_2D;
    public float defaultBlur = 0;
    /**
     * Starts at defaultBlur, which is 0; draw3 uploads whatever value is current at the time of
     * the call.
     */
    public float blur = defaultBlur;
    /**
     * Uploaded as a single vec2 uniform and stays at 0,0 until the caller fills it.
     */
    public float[] resolution = new float[2];
    /**
     * Bound to texture unit 1, next to the input texture on unit 0.
     */
    public int originTexture;

    public BlurProgram(String vertexShaderSource, String fragmentShaderSource) {
        program = AppUtils.createProgram(vertexShaderSource, fragmentShaderSource);
        positionLocation = GLES20.glGetAttribLocation(program, "a_Position");
        textureCoordLocation = GLES20.glGetAttribLocation(program, "a_TextureCoordinates");
        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        originTextureLocation = GLES20.glGetUniformLocation(program, "originInputImageTexture");
        blurLocation = GLES20.glGetUniformLocation(program, "blur");
        resolutionLocation = GLES20.glGetUniformLocation(program, "resolution");
    }

    public void setBlur(float p){
        blur = p;
    }

    public int draw3(int inputTextureId, FloatBuffer positionVertexBuffer,
                           FloatBuffer textureVertexBuffer, int outputTextureId, int outputFbo, int outWidth, int outHeight, ByteBuffer bytes) {
        if (released) {
            throw new IllegalStateException("GL program has been released.");
        }
        if (positionVertexBuffer == null) {
            throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
        }
        if (textureVertexBuffer == null) {
            throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
        }
        // Offscreen only when both ids are given. For example, (5, -1) draws into the currently
        // bound framebuffer and returns inputTextureId.
        boolean offScreen = outputTextureId != -1 && outputFbo != -1;
        StringUtils.logConcatThree("draw(", inputTextureId, ")");
        // Configure program.
        GLES20.glUseProgram(program);
        String message = "glUseProgram(" + program + ")";
        // Configure shader attributes.
        ((Buffer) positionVertexBuffer).position(0);
        GLES20.glVertexAttribPointer(positionLocation,
            2, GLES20.GL_FLOAT, false,
            0, positionVertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        ((Buffer) textureVertexBuffer).position(0);
        GLES20.glVertexAttribPointer(textureCoordLocation,
            2, GLES20.GL_FLOAT, false,
            0, textureVertexBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordLocation);
        // Set the input texture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, inputTextureId);
        GLES20.glUniform1i(inputTextureLocation, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(textureTarget, originTexture);
        GLES20.glUniform1i(originTextureLocation, 1);
        GLES20.glUniform1f(blurLocation, blur);
        GLES20.glUniform2fv(resolutionLocation, 1, resolution, 0);
        // Draw the rect.
        if (offScreen) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFbo);
        }
        // If either size is zero or negative, the previous viewport is kept.
        if (outWidth > 0 && outHeight > 0) {
            GLES20.glViewport(0, 0, outWidth, outHeight);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Runs after the draw while the output framebuffer is still bound, and before it is
        // unbound below.
        AppUtils.readPixels(0, 0, outWidth, outHeight, bytes);
        // Unbind texture and disable attributes.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordLocation);
        // Leaves unit 0 active with no texture; unit 1 keeps originTexture bound.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, 0);
        if (offScreen) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        GLES20.glUseProgram(0);
        return offScreen ? outputTextureId : inputTextureId;
    }

}
