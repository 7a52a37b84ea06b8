/*
 * Wraps a GL program that composites an input texture with a sticker texture. The constructor
 * compiles the shaders and looks up attribute and uniform locations by name. The setters and
 * public fields hold the sticker texture, resolutions, content rectangle, scale type, blend mode
 * and opacity. draw() uploads all of these and renders one quad, either to the current framebuffer
 * or to a given FBO, then reads the pixels back. All calls need a current GL context on the
 * calling thread.
 */
package com.belribex.lolicam;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class GlProgram2 {
    /**
     * When true, draw throws IllegalStateException before touching GL state.
     */
    public boolean released;
    // GL program id
    public final int programId;
    // location of the position attribute
    public final int positionLocation;
    // location of texture coordinates
    public final int textureCoordLocation;
    // location of the input image texture sampler
    public final int inputTextureLocation;
    // location of the sticker texture sampler
    public final int stickerTextureLocation;
    // sticker texture id
    public int stickerTextureId;
    // location of the input resolution
    public final int resolutionLocation;
    // location of the sticker resolution
    public final int stickerResolutionLocation;
    // texture target (GL_TEXTURE_2D)
    public final int textureTarget;
    // input resolution
    public float resolutionX = 1.0F;
    public float resolutionY = 1.0F;
    // sticker resolution
    public float stickerResolutionX = 1.0F;
    public float stickerResolutionY = 1.0F;

    /**
     * Uniform location of the vec4 content rectangle, which is filled from contentLtrb.
     */
    public final int contentLtrbLocation;

    /**
     * Holds left, top, right and bottom in that order, and is uploaded as one vec4 on every draw.
     */
    public float[] contentLtrb = new float[4];

    /**
     * Integer code produced by setScaleType and passed to the shader as stickerScaleType.
     */
    public int scaleType;
    public final int stickerScaleTypeLocation;

    /**
     * Integer code produced by setBlendMode and passed to the shader as blendMode.
     */
    public int blendMode;
    public final int blendModeLocation;

    /**
     * Passed unchanged to the blendOpacity uniform on each draw. It starts at 0.
     */
    public float blendOpacity;
    public final int blendOpacityLocation;

    public boolean stickerVisible;

    /**
     * Only stores the edges. They reach the shader on the next draw call.
     */
    public void setContentLtrb(float contentLeft, float contentTop, float contentRight, float contentBottom) {
        this.contentLtrb[0] = contentLeft;
        this.contentLtrb[1] = contentTop;
        this.contentLtrb[2] = contentRight;
        this.contentLtrb[3] = contentBottom;
    }

    /**
     * Maps a case-sensitive name to a code: fitXY gives 1, fitCenter 2, fitTop 3, fitBottom 4.
     * centerCrop, any unknown name and null all give 0; for example "FitTop" gives 0.
     */
    public void setScaleType(String scaleType) {
        int value;
        if ("fitXY".equals(scaleType)) {
            value = 1;
        } else if ("fitCenter".equals(scaleType)) {
            value = 2;
        } else if ("fitTop".equals(scaleType)) {
            value = 3;
        } else if ("fitBottom".equals(scaleType)) {
            value = 4;
        } else if ("centerCrop".equals(scaleType)) {
            value = 0;
        } else {
            value = 0;
        }

        this.scaleType = value;
    }

    /**
     * Maps a case-sensitive blend name to codes 1 to 27, starting with "normal" as 1. Null or an
     * unrecognised name gives 0, which is distinct from normal; for example "Multiply" gives 0.
     */
    public void setBlendMode(String blendMode) {
        int value;
        if ("normal".equals(blendMode)) {
            value = 1;
        } else if ("dissolve".equals(blendMode)) {
            value = 2;
        } else if ("darken".equals(blendMode)) {
            value = 3;
        } else if ("multiply".equals(blendMode)) {
            value = 4;
        } else if ("colorburn".equals(blendMode)) {
            value = 5;
        } else if ("linearburn".equals(blendMode)) {
            value = 6;
        } else if ("darkercolor".equals(blendMode)) {
            value = 7;
        } else if ("lighten".equals(blendMode)) {
            value = 8;
        } else if ("screen".equals(blendMode)) {
            value = 9;
        } else if ("colordodge".equals(blendMode)) {
            value = 10;
        } else if ("lineardodge".equals(blendMode)) {
            value = 11;
        } else if ("lightercolor".equals(blendMode)) {
            value = 12;
        } else if ("overlay".equals(blendMode)) {
            value = 13;
        } else if ("softlight".equals(blendMode)) {
            value = 14;
        } else if ("hardlight".equals(blendMode)) {
            value = 15;
        } else if ("vividlight".equals(blendMode)) {
            value = 16;
        } else if ("linearlight".equals(blendMode)) {
            value = 17;
        } else if ("pinlight".equals(blendMode)) {
            value = 18;
        } else if ("hardmix".equals(blendMode)) {
            value = 19;
        } else if ("difference".equals(blendMode)) {
            value = 20;
        } else if ("exclusion".equals(blendMode)) {
            value = 21;
        } else if ("subtract".equals(blendMode)) {
            value = 22;
        } else if ("divide".equals(blendMode)) {
            value = 23;
        } else if ("hue".equals(blendMode)) {
            value = 24;
        } else if ("saturation".equals(blendMode)) {
            value = 25;
        } else if ("color".equals(blendMode)) {
            value = 26;
        } else if ("luminosity".equals(blendMode)) {
            value = 27;
        } else {
            value = 0;
        }

        this.blendMode = value;
    }

    /**
     * Each glGet*Location returns -1 for a name the linked shader does not actively use. GL
     * silently ignores uniform uploads to location -1.
     */
    public GlProgram2(String vertexShader, String fragmentShader) {
        textureTarget = GLES20.GL_TEXTURE_2D;
        programId = AppUtils.createProgram(vertexShader, fragmentShader);
        positionLocation = GLES20.glGetAttribLocation(this.programId, "a_Position");
        textureCoordLocation = GLES20.glGetAttribLocation(this.programId, "a_TextureCoordinates");
        inputTextureLocation = GLES20.glGetUniformLocation(this.programId, "inputImageTexture");
        stickerTextureLocation = GLES20.glGetUniformLocation(this.programId, "inputStickerTexture");
        resolutionLocation = GLES20.glGetUniformLocation(this.programId, "iResolution");
        stickerResolutionLocation = GLES20.glGetUniformLocation(this.programId, "iStickerResolution");
        contentLtrbLocation = GLES20.glGetUniformLocation(this.programId, "contentLTRB");
        stickerScaleTypeLocation = GLES20.glGetUniformLocation(this.programId, "stickerScaleType");
        blendModeLocation = GLES20.glGetUniformLocation(this.programId, "blendMode");
        blendOpacityLocation = GLES20.glGetUniformLocation(this.programId, "blendOpacity");
    }

    /**
     * Renders one textured quad with the current settings. Both vertex buffers must hold at least
     * 8 floats: 4 vertices of 2 components each. Returns the texture that now holds the result.
     */
    public int draw(int textureId, FloatBuffer positionBuf, FloatBuffer textureCoordBuf, int viewportWidth, int viewportHeight, int fboTextureId, int fboId, ByteBuffer readPixelsBuffer) {
        if (this.released) {
            throw new IllegalStateException("GL program has been released.");
        } else if (positionBuf == null) {
            throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
        } else if (textureCoordBuf == null) {
            throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
        } else {
            // Offscreen rendering needs both ids to differ from -1. For example, fboId 3 with
            // fboTextureId -1 draws to the currently bound framebuffer and returns textureId.
            boolean drawToFbo = fboTextureId != -1 && fboId != -1;
            GLES20.glUseProgram(this.programId);
            ((Buffer) positionBuf).position(0);
            // The GLES20 Java binding reads the buffer from its current position, so the rewind
            // above is needed. Stride 0 means tightly packed float pairs.
            GLES20.glVertexAttribPointer(this.positionLocation, 2, GLES20.GL_FLOAT, false, 0, positionBuf);
            GLES20.glEnableVertexAttribArray(this.positionLocation);
            ((Buffer) textureCoordBuf).position(0);
            GLES20.glVertexAttribPointer(this.textureCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureCoordBuf);
            GLES20.glEnableVertexAttribArray(this.textureCoordLocation);
            // The input goes on unit 0 and the sticker on unit 1, matching the sampler values 0
            // and 1.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(this.textureTarget, textureId);
            GLES20.glUniform1i(this.inputTextureLocation, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(this.textureTarget, this.stickerTextureId);
            GLES20.glUniform1i(this.stickerTextureLocation, 1);
            // These uniforms must be set after glUseProgram, because glUniform writes to the
            // program currently in use.
            GLES20.glUniform2f(this.resolutionLocation, this.resolutionX, this.resolutionY);
            GLES20.glUniform4f(this.contentLtrbLocation, this.contentLtrb[0],
                    this.contentLtrb[1],
                    this.contentLtrb[2],
                    this.contentLtrb[3]);
            GLES20.glUniform2f(this.stickerResolutionLocation, this.stickerResolutionX, this.stickerResolutionY);
            GLES20.glUniform1i(this.stickerScaleTypeLocation, this.scaleType);
            GLES20.glUniform1i(this.blendModeLocation, this.blendMode);
            GLES20.glUniform1f(this.blendOpacityLocation, this.blendOpacity);
            if (drawToFbo) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId);
            }
            // If either size is 0 or negative, the viewport from earlier GL state is kept.
            if (viewportWidth > 0 && viewportHeight > 0) {
                GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
            }
            // The target is cleared to transparent black before drawing.
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GLES20.glClear(16640);
            // The four vertices drawn as a triangle strip form one rectangle.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            // Runs while the FBO is still bound, so in offscreen mode the pixels are read from the
            // FBO.
            AppUtils.readPixels(0, 0, viewportWidth, viewportHeight, readPixelsBuffer);
            GLES20.glDisableVertexAttribArray(this.positionLocation);
            GLES20.glDisableVertexAttribArray(this.textureCoordLocation);
            // Only unit 0 is unbound, and it is left as the active unit for later GL calls.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(this.textureTarget, 0);
            if (drawToFbo) {
                // Restores the default framebuffer so later drawing is not redirected into the
                // FBO.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }
            GLES20.glUseProgram(0);
            return drawToFbo ? fboTextureId : textureId;
        }
    }
}
