/*
 * Wraps a GL ES 2.0 program that samples one 2D texture with a sensitivity uniform. The
 * constructor compiles the program and caches its attribute and uniform locations. draw4 renders a
 * four-vertex strip, optionally into a framebuffer, reads pixels back, restores the GL bindings
 * and returns the texture holding the result.
 */
package com.belribex.lolicam;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class TextureRenderProgram {
    public final int inputTextureLocation;
    public final int positionAttribLocation;
    public final int programId;
    public final int sensitivityLocation;

    public final int texCoordAttribLocation;
    public final int textureTarget;

    /**
     * Uploaded as the sensitivity uniform on every draw, so a change takes effect on the next
     * call.
     */
    public float sensitivity = 0.62f;

    public boolean released;

    /**
     * The constructor must run on a thread with a current GL context, since it compiles the
     * program and queries its locations.
     */
    public TextureRenderProgram(String vertexSource, String fragmentSource) {
        textureTarget = GLES20.GL_TEXTURE_2D;
        programId = AppUtils.createProgram(vertexSource, fragmentSource);
        positionAttribLocation = GLES20.glGetAttribLocation(programId, "a_Position");
        texCoordAttribLocation = GLES20.glGetAttribLocation(programId, "a_TextureCoordinates");
        inputTextureLocation = GLES20.glGetUniformLocation(programId, "inputImageTexture");
        sensitivityLocation = GLES20.glGetUniformLocation(programId, "sensitivity");
    }

    public int draw4(int textureId, FloatBuffer vertexBuffer, FloatBuffer decorationBuffer,
                     int outWidth, int outHeight, int outTextureId, int outFrameBufferId, ByteBuffer outByteBuffer) {
        if (released) {
            throw new IllegalStateException("GL program has been released.");
        } else if (vertexBuffer == null) {
            throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
        } else if (decorationBuffer == null) {
            throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
        } else {
            boolean renderToFramebuffer;
            // Either id being -1 means the output goes to whatever framebuffer is currently bound.
            if (outTextureId == -1 || outFrameBufferId == -1) {
                renderToFramebuffer = false;
            } else {
                renderToFramebuffer = true;
            }
            StringUtils.logConcatThree("draw(", textureId, ")");
            GLES20.glUseProgram(programId);
            String message = "glUseProgram(" + programId + ")";
            // The buffer position is reset to 0 because GL reads from the buffer's current
            // position.
            vertexBuffer.position(0);
            GLES20.glVertexAttribPointer(positionAttribLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
            GLES20.glEnableVertexAttribArray(positionAttribLocation);
            decorationBuffer.position(0);
            GLES20.glVertexAttribPointer(texCoordAttribLocation, 2, GLES20.GL_FLOAT, false, 0, decorationBuffer);
            GLES20.glEnableVertexAttribArray(texCoordAttribLocation);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(textureTarget, textureId);
            GLES20.glUniform1i(inputTextureLocation, 0);
            GLES20.glUniform1f(sensitivityLocation, sensitivity);
            if (renderToFramebuffer) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outFrameBufferId);
            }
            // The viewport is set only for positive sizes; otherwise the previous viewport stays.
            if (outWidth > 0 && outHeight > 0) {
                GLES20.glViewport(0, 0, outWidth, outHeight);
            }
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            // The read runs while the output framebuffer is still bound, before the bindings are
            // restored.
            AppUtils.readPixels(0, 0, outWidth, outHeight, outByteBuffer);
            GLES20.glDisableVertexAttribArray(positionAttribLocation);
            GLES20.glDisableVertexAttribArray(texCoordAttribLocation);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(textureTarget, 0);
            // Framebuffer 0 is rebound only when this call bound one itself.
            if (renderToFramebuffer) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }
            GLES20.glUseProgram(0);
            // The method returns outTextureId when it rendered offscreen, otherwise the input
            // textureId.
            return !renderToFramebuffer ? textureId : outTextureId;
        }
    }
}
