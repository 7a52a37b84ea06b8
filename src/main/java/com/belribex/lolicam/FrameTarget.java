package com.belribex.lolicam;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Plain copy of a texture to the screen or into a framebuffer, with an optional vertex and
 * texture matrix. It samples either a 2D texture or the camera's external OES texture, which is
 * why its shaders are built here rather than read from the raw resources.
 */
public class FrameTarget {

    public static final String VERTEX_SHADER = "uniform mat4 uMVPMatrix;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 a_Position;\n"
            + "attribute vec4 a_TextureCoordinates;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "    gl_Position = uMVPMatrix * a_Position;\n"
            + "    vTextureCoord = (uTexMatrix * a_TextureCoordinates).xy;\n"
            + "}\n";

    public static final String FRAGMENT_BODY = "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, vTextureCoord);\n"
            + "}\n";

    public final int textureTarget;
    public final int program;
    public final int positionHandle;
    public final int texCoordHandle;
    public final int textureHandle;
    public final int mvpMatrixHandle;
    public final int texMatrixHandle;
    /** Identity, mirrored as asked at construction; used when no matrix is passed. */
    public final float[] defaultMatrix = new float[16];
    public final float[] identity = new float[16];
    public boolean released;

    /**
     * is2D false samples the external OES texture a SurfaceTexture fills. flipX and flipY mirror
     * the drawn quad.
     */
    public FrameTarget(boolean is2D, boolean flipX, boolean flipY) {
        textureTarget = is2D ? GLES20.GL_TEXTURE_2D : GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        String fragment = is2D
                ? "precision mediump float;\nuniform sampler2D inputImageTexture;\n" + FRAGMENT_BODY
                : "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nuniform samplerExternalOES inputImageTexture;\n" + FRAGMENT_BODY;
        program = AppUtils.createProgram(VERTEX_SHADER, fragment);
        positionHandle = GLES20.glGetAttribLocation(program, "a_Position");
        texCoordHandle = GLES20.glGetAttribLocation(program, "a_TextureCoordinates");
        textureHandle = GLES20.glGetUniformLocation(program, "inputImageTexture");
        mvpMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        texMatrixHandle = GLES20.glGetUniformLocation(program, "uTexMatrix");
        Matrix.setIdentityM(identity, 0);
        Matrix.setIdentityM(defaultMatrix, 0);
        Matrix.scaleM(defaultMatrix, 0, flipX ? -1.0f : 1.0f, flipY ? -1.0f : 1.0f, 1.0f);
    }

    /**
     * Draws texture into fbo when outTexture and fbo are both not -1 (and returns outTexture),
     * otherwise into the bound framebuffer (and returns texture). Pixels are read into buffer when
     * it is not null.
     */
    public int draw(int texture, FloatBuffer positions, FloatBuffer texCoords, int width, int height, int outTexture, int fbo, ByteBuffer buffer, float[] mvpMatrix, float[] texMatrix) {
        if (released) {
            throw new IllegalStateException("GL program has been released.");
        }
        boolean drawToFbo = outTexture != -1 && fbo != -1;
        GLES20.glUseProgram(program);
        ((Buffer) positions).position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, positions);
        GLES20.glEnableVertexAttribArray(positionHandle);
        ((Buffer) texCoords).position(0);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix == null ? defaultMatrix : mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(texMatrixHandle, 1, false, texMatrix == null ? identity : texMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, texture);
        GLES20.glUniform1i(textureHandle, 0);
        if (drawToFbo) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
        }
        if (width > 0 && height > 0) {
            GLES20.glViewport(0, 0, width, height);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        AppUtils.readPixels(0, 0, width, height, buffer);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
        GLES20.glBindTexture(textureTarget, 0);
        if (drawToFbo) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        GLES20.glUseProgram(0);
        return drawToFbo ? outTexture : texture;
    }

    /** The camera frame into the chain's first framebuffer. */
    public int drawToTexture(int texture, FloatBuffer positions, FloatBuffer texCoords, int width, int height, int outTexture, int fbo, ByteBuffer buffer, float[] mvpMatrix, float[] texMatrix) {
        return draw(texture, positions, texCoords, width, height, outTexture, fbo, buffer, mvpMatrix, texMatrix);
    }

    /** The final image, read back when a buffer is given. */
    public int render(int texture, FloatBuffer positions, FloatBuffer texCoords, int width, int height, int outTexture, int fbo, ByteBuffer buffer, float[] mvpMatrix, float[] texMatrix) {
        return draw(texture, positions, texCoords, width, height, outTexture, fbo, buffer, mvpMatrix, texMatrix);
    }
}
