package com.belribex.lolicam;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Attribute and uniform locations are looked up once. A name the shaders lack gives -1, and GL
 * ignores uniform writes to -1.
 */
public class ThresholdProgram {
    public final int inputTextureUniform;
    public final int positionAttrib;
    public final int texCoordAttrib;
    public final int texelHeightUniform;
    public final int texelWidthUniform;
    public final int thresholdUniform;
    public final int program;
    public final int textureTarget = 3553;
    public float texelHeight;
    public float texelWidth;
    /**
     * texelWidth and texelHeight stay 0 until the caller sets them.
     */
    public float threshold = 0.06f;
    public boolean released;

    public ThresholdProgram(String str, String str2) {
        this.program = AppUtils.createProgram(str, str2);
        this.positionAttrib = GLES20.glGetAttribLocation(this.program, "position");
        this.texCoordAttrib = GLES20.glGetAttribLocation(this.program, "inputTextureCoordinate");
        this.inputTextureUniform = GLES20.glGetUniformLocation(this.program, "inputImageTexture");
        this.thresholdUniform = GLES20.glGetUniformLocation(this.program, "threshold");
        this.texelWidthUniform = GLES20.glGetUniformLocation(this.program, "texelWidth");
        this.texelHeightUniform = GLES20.glGetUniformLocation(this.program, "texelHeight");
    }

    /**
     * Draws into framebuffer i5 only when both i4 and i5 are not -1, and then returns i4.
     * Otherwise it draws to the current target and returns the input texture i.
     */
    public int draw5(int i, FloatBuffer floatBuffer, FloatBuffer floatBuffer2, int i2, int i3, int i4, int i5, ByteBuffer byteBuffer) {
        if (this.released) {
            throw new IllegalStateException("GL program has been released.");
        } else if (floatBuffer == null) {
            throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
        } else if (floatBuffer2 == null) {
            throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
        } else {
            boolean z = (i4 == -1 || i5 == -1) ? false : true;
            StringUtils.logConcatThree("draw(", i, ")");
            GLES20.glUseProgram(this.program);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("glUseProgram(");
            stringBuilder.append(this.program);
            stringBuilder.append(")");
            // glVertexAttribPointer reads from the buffer's current position, so both buffers are
            // rewound first.
            floatBuffer.position(0);
            GLES20.glVertexAttribPointer(this.positionAttrib, 2, 5126, false, 0, floatBuffer);
            GLES20.glEnableVertexAttribArray(this.positionAttrib);
            floatBuffer2.position(0);
            GLES20.glVertexAttribPointer(this.texCoordAttrib, 2, 5126, false, 0, floatBuffer2);
            GLES20.glEnableVertexAttribArray(this.texCoordAttrib);
            GLES20.glActiveTexture(33984);
            GLES20.glBindTexture(this.textureTarget, i);
            GLES20.glUniform1i(this.inputTextureUniform, 0);
            GLES20.glUniform1f(this.thresholdUniform, this.threshold);
            GLES20.glUniform1f(this.texelWidthUniform, this.texelWidth);
            GLES20.glUniform1f(this.texelHeightUniform, this.texelHeight);
            if (z) {
                // The framebuffer is bound before the viewport and draw calls so that both apply
                // to it.
                GLES20.glBindFramebuffer(36160, i5);
            }
            // A non-positive width or height keeps the previous viewport.
            if (i2 > 0 && i3 > 0) {
                GLES20.glViewport(0, 0, i2, i3);
            }
            GLES20.glDrawArrays(5, 0, 4);
            AppUtils.readPixels(0, 0, i2, i3, byteBuffer);
            // The program, texture and framebuffer bindings are reset afterwards so later GL code
            // starts from unbound state.
            GLES20.glDisableVertexAttribArray(this.positionAttrib);
            GLES20.glDisableVertexAttribArray(this.texCoordAttrib);
            GLES20.glActiveTexture(33984);
            GLES20.glBindTexture(this.textureTarget, 0);
            if (z) {
                GLES20.glBindFramebuffer(36160, 0);
            }
            GLES20.glUseProgram(0);
            if (!z) {
                i4 = i;
            }
            return i4;
        }
    }
}
