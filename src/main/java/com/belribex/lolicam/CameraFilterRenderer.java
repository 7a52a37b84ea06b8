/*
 * Runs a chain of optional GL filter passes over an input camera texture and leaves the final
 * texture id in resultTexture. onSurfaceCreated builds only the programs whose keywords appear in
 * the config string. onSurfaceChanged then allocates two full-size ping-pong targets, plus the 512
 * and 128 square targets used for sparkle detection. onDrawFrame routes each frame through beauty,
 * dream blur, LUT, sticker blend, aberration, sparkles and vignette, in that order, with each
 * stage reading the previous output and writing into the other ping-pong target. applyAdjustments
 * and the static setters change filter parameters that the next onDrawFrame reads.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class CameraFilterRenderer implements GlHost.RendererCallback {
    /**
     * Filter keywords, checked by substring in onSurfaceCreated; a null argument is stored as an
     * empty string, which enables no filter.
     */
    public final String config;
    public Context context;
    /**
     * Two full-size colour textures, paired index for index with frameBuffers and alternated by
     * pingPong.
     */
    public int[] frameTextures;
    public int[] frameBuffers;
    public GrayFilter grayScaleFilter;
    /**
     * Two 512x512 targets for the sparkle detection passes, alternated by largeIndex.
     */
    public int[] largeTextures;
    public int[] largeFrameBuffers;
    public int overlayTexture;
    public GlProgram2 blendFilter;
    /**
     * Index, 0 or 1, of the full-size target the current stage writes to; advancePingPong flips it
     * before each stage.
     */
    public int pingPong;
    public FloatBuffer pointBuffer;
    /**
     * Sparkle points as x,y pairs in the 0..1 range; 1024 floats hold exactly the 512-point cap.
     */
    public float[] pointCoords;
    public FloatBuffer positionBuffer;
    public FilterProgram beautyFilter;
    public AberrationFilter aberrationFilter;
    public FilterProgram vignetteFilter;
    public GlProgram dreamBlurOne;
    public BlurProgram dreamBlurTwo;
    public LutFilter lutFilter;
    public int blendTexture;
    /**
     * Single 128x128 target into which the detection result is downsampled and read back.
     */
    public int[] smallTextures;
    public int[] smallFrameBuffers;
    public FrameTarget textureDraw;
    /**
     * Input texture; the first enabled stage samples it, and both dream blur and sparkle detection
     * also read it directly instead of the chained result.
     */
    public int texture;
    public FloatBuffer textureBuffer;
    public int largeIndex;
    /**
     * Read-back storage for the 128x128 target, allocated on the first sparkle frame.
     */
    public ByteBuffer bytes;
    public GradientFilter derivativeFilter;
    public StarFilter starFilter;
    public ThresholdProgram nonMaxFilter;
    public TextureRenderProgram harrisFilter;
    public BlurFilter blurFilter;
    public GLSurfaceView surfaceView;
    /**
     * Detection threshold derived from the bling setting; 0 turns the whole sparkle pipeline off.
     */
    public float threshold;
    /**
     * Output of the last onDrawFrame; equals the input texture when no stage ran.
     */
    public int resultTexture;
    public int height;
    public int width;

    /**
     * Builds the quad position and texture coordinate buffers shared by every pass; programs and
     * textures are created later, in onSurfaceCreated.
     */
    public CameraFilterRenderer(GLSurfaceView glSurfaceView, String configStr) {
        this.context = glSurfaceView.getContext();
        this.surfaceView = glSurfaceView;
        this.positionBuffer = AppUtils.toFloatBuffer(QuadCoords.POSITIONS);
        this.textureBuffer = AppUtils.toFloatBuffer(QuadCoords.TEX_COORDS);
        this.config = configStr == null ? "" : configStr;
    }

    /**
     * Converts slider values into filter parameters; filters that were not configured are skipped,
     * and null params change nothing.
     */
    public final void applyAdjustments(AdjustParams adjustParams) {
        if (adjustParams == null) {
            return;
        }
        float value = adjustParams.aberration;
        if (this.aberrationFilter != null) {
            // Maps -100..100 linearly onto -0.5..0.5 with 0 at the centre, e.g. 50 gives 0.25 and
            // -50 gives -0.25.
            value = mapRange(value, -0.5f, 0.5f, 0.0f);
            this.aberrationFilter.setIntensity(value);
        }
        value = adjustParams.vignette;
        if (this.vignetteFilter != null) {
            // Maps -100..100 onto -1..1, so 40 gives 0.4.
            value = mapRange(value, -1.0f, 1.0f, 0.0f);
            this.vignetteFilter.targetIntensity = value;
        }
        value = adjustParams.beauty;
        if (this.beautyFilter != null) {
            // Beauty 0..100 is inverted: 40 becomes 0.4 and then 0.6. 100 gives 0.01 rather than 1
            // - 1 = 0, so full strength stays distinct from the 0 used when beauty is off.
            this.beautyFilter.targetIntensity = (value /= 100.0f) == 0.0f ? 0.0f : value == 1.0f ? 0.01f : 1.0f - value;
        }
        value = adjustParams.blur;
        if (this.dreamBlurOne != null && this.dreamBlurTwo != null) {
            // Negative values give 0 because the lower bound equals the default; 30 gives 0.3.
            value = mapRange(value, 0.0f, 1.0f, 0.0f);
            this.dreamBlurTwo.setBlur(value);
        }
        value = adjustParams.bling;
        // Bling 1..100 maps to a threshold falling from 0.4954 to 0.04; 50 gives 0.5 * 0.46 + 0.04
        // = 0.27. Bling 0 keeps the threshold at 0, which disables sparkles.
        this.threshold = value == 0.0f ? value : ((100.0f - value) / 100.0f) * 0.46f + 0.04f;
    }

    @Override
    public void onSurfaceDestroyed() {
        Log.e("CameraFilter", "CameraFilter onSurfaceDestroyed");
    }

    @Override
    public void onDrawFrame() {
        int texId = this.texture;
        // Beauty renders only while isAtTargetIntensity returns false.
        if (this.beautyFilter != null && !this.beautyFilter.isAtTargetIntensity()) {
            advancePingPong();
            texId = this.beautyFilter.draw(texId, this.positionBuffer, this.textureBuffer, this.width, this.height, this.frameTextures[this.pingPong], this.frameBuffers[this.pingPong], null);
        }
        // Two passes: the first blurs texId, and the second also receives the untouched input
        // through originTexture. Both are skipped while blur equals defaultBlur.
        if (this.dreamBlurOne != null && this.dreamBlurTwo != null && this.dreamBlurTwo.blur != this.dreamBlurTwo.defaultBlur) {
            advancePingPong();
            texId = this.dreamBlurOne.draw2(texId, this.positionBuffer, this.textureBuffer, this.width, this.height, this.frameTextures[this.pingPong], this.frameBuffers[this.pingPong], null);
            advancePingPong();
            this.dreamBlurTwo.originTexture = this.texture;
            texId = this.dreamBlurTwo.draw3(texId, this.positionBuffer, this.textureBuffer, this.frameTextures[this.pingPong], this.frameBuffers[this.pingPong], this.width, this.height, null);
        }
        // LUT and sticker blend are skipped at zero strength or after their bitmap was cleared by
        // the static setters.
        if (this.lutFilter != null && this.lutFilter.intensity != 0.0f && this.lutFilter.enabled) {
            advancePingPong();
            texId = this.lutFilter.draw(texId, this.positionBuffer, this.textureBuffer, this.width, this.height, this.frameTextures[this.pingPong], this.frameBuffers[this.pingPong], null);
        }
        if (this.blendFilter != null && this.blendFilter.blendOpacity != 0.0f && this.blendFilter.stickerVisible) {
            advancePingPong();
            texId = this.blendFilter.draw(texId, this.positionBuffer, this.textureBuffer, this.width, this.height, this.frameTextures[this.pingPong], this.frameBuffers[this.pingPong], null);
        }
        // Aberration renders only while intensity differs from targetIntensity.
        if (this.aberrationFilter != null && this.aberrationFilter.intensity != this.aberrationFilter.targetIntensity) {
            advancePingPong();
            texId = this.aberrationFilter.draw(texId, this.positionBuffer, this.textureBuffer, this.width, this.height, this.frameTextures[this.pingPong], this.frameBuffers[this.pingPong], null);
        }
        // Sparkles need a nonzero threshold and all six detection and drawing programs.
        if (this.threshold != 0.0f && this.grayScaleFilter != null && this.derivativeFilter != null && this.blurFilter != null && this.harrisFilter != null && this.nonMaxFilter != null && this.starFilter != null) {
            int temp;
            advanceBufferIndex();
            // Detection starts from the input texture, not the filtered texId, at a fixed 512x512
            // size. Each pass writes the 512 target that the previous pass did not.
            int grayTex = this.grayScaleFilter.draw(this.texture, this.positionBuffer, this.textureBuffer, 512, 512, this.largeTextures[this.largeIndex], this.largeFrameBuffers[this.largeIndex], null);
            advanceBufferIndex();
            // 1/512, one texel of the 512 target.
            this.derivativeFilter.texelWidth = 0.001953125f;
            this.derivativeFilter.texelHeight = 0.001953125f;
            grayTex = this.derivativeFilter.draw(grayTex, this.positionBuffer, this.textureBuffer, 512, 512, this.largeTextures[this.largeIndex], this.largeFrameBuffers[this.largeIndex], null);
            advanceBufferIndex();
            // Separable blur: a horizontal pass, then a vertical pass reading its result.
            this.blurFilter.setTexelSize(512, 0);
            temp = this.blurFilter.draw(grayTex, this.positionBuffer, this.textureBuffer, 512, 512, this.largeTextures[this.largeIndex], this.largeFrameBuffers[this.largeIndex], null);
            advanceBufferIndex();
            this.blurFilter.setTexelSize(0, 512);
            grayTex = this.blurFilter.draw(temp, this.positionBuffer, this.textureBuffer, 512, 512, this.largeTextures[this.largeIndex], this.largeFrameBuffers[this.largeIndex], null);
            advanceBufferIndex();
            // Fixed sensitivity of 3 for this pass.
            this.harrisFilter.sensitivity = 3.0f;
            temp = this.harrisFilter.draw4(grayTex, this.positionBuffer, this.textureBuffer, 512, 512, this.largeTextures[this.largeIndex], this.largeFrameBuffers[this.largeIndex], null);
            advanceBufferIndex();
            this.nonMaxFilter.texelWidth = 0.001953125f;
            this.nonMaxFilter.texelHeight = 0.001953125f;
            this.nonMaxFilter.threshold = this.threshold;
            temp = this.nonMaxFilter.draw5(temp, this.positionBuffer, this.textureBuffer, 512, 512, this.largeTextures[this.largeIndex], this.largeFrameBuffers[this.largeIndex], null);
            // 128 * 128 pixels * 4 bytes = 65536.
            if (this.bytes == null) {
                this.bytes = ByteBuffer.allocate(65536);
            }
            ((Buffer) this.bytes).rewind();
            // Downsamples the detection result to 128x128 and reads it back into bytes.
            this.textureDraw.draw(temp, this.positionBuffer, this.textureBuffer, 128, 128, this.smallTextures[0], this.smallFrameBuffers[0], this.bytes, null, null);
            byte[] array = this.bytes.array();
            if (this.pointCoords == null) {
                this.pointCoords = new float[1024];
            }
            // Collect the corner points found in the 128x128 RGBA read-back as normalized x/y pairs
            int index = 0;
            int count = 0;
            int i = 0;
            // Steps 4 bytes per pixel and tests only the first byte. A row is 128 * 4 = 512 bytes,
            // so i % 512 / 4 is the column and i / 512 is the row; for i = 1028 this gives x =
            // 1/128 and y = 2/128.
            while (i < array.length) {
                if ((array[i] & 255) > 0) {
                    this.pointCoords[index] = ((float) (i % 512 / 4)) / 128.0f;
                    int index2 = index + 1;
                    this.pointCoords[index2] = ((float) (i / 512)) / 128.0f;
                    index = index2 + 1;
                    // Stops at 512 points, which fills pointCoords; entries past count keep values
                    // from earlier frames.
                    if (++count >= 512) {
                        break;
                    }
                }
                i += 4;
            }
            advancePingPong();
            // Copies the current frame into the next target so the stars can be added on top of it
            // in the same framebuffer.
            this.textureDraw.draw(texId, this.positionBuffer, this.textureBuffer, this.width, this.height, this.frameTextures[this.pingPong], this.frameBuffers[this.pingPong], null, null, null);
            GLES20.glEnable(GLES20.GL_BLEND);
            // Additive blending: each star's colour, scaled by its alpha, is added to the copied
            // frame.
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
            this.starFilter.pointCount = count;
            if (this.pointBuffer == null) {
                // Created once from the array; later frames rewind it and overwrite it in place.
                this.pointBuffer = AppUtils.toFloatBuffer(this.pointCoords);
            } else {
                ((Buffer) this.pointBuffer).rewind();
                this.pointBuffer.put(this.pointCoords);
            }
            texId = this.starFilter.draw(texId, this.pointBuffer, this.textureBuffer, this.width, this.height, this.frameTextures[this.pingPong], this.frameBuffers[this.pingPong], null);
            // Turned off again so later passes overwrite their target instead of adding to it.
            GLES20.glDisable(GLES20.GL_BLEND);
        }
        if (this.vignetteFilter != null && !this.vignetteFilter.isAtTargetIntensity()) {
            advancePingPong();
            texId = this.vignetteFilter.draw(texId, this.positionBuffer, this.textureBuffer, this.width, this.height, this.frameTextures[this.pingPong], this.frameBuffers[this.pingPong], null);
        }
        this.resultTexture = texId;
    }

    /**
     * Cycles 0, 1, 0 over the two 512 targets.
     */
    public final void advanceBufferIndex() {
        this.largeIndex ++;
        if (this.largeIndex >= 2) {
            this.largeIndex = 0;
        }
    }

    /**
     * Cycles 0, 1, 0 over the two full-size targets.
     */
    public final void advancePingPong() {
        this.pingPong ++;
        if (this.pingPong >= 2) {
            this.pingPong = 0;
        }
    }

    /**
     * Does nothing if any array is null. The change is queued onto the GL thread and applied only
     * while a sticker is visible. coords becomes the resolution, stickerResolution the sticker
     * size, and contentLtrb the left, top, right and bottom of the content area.
     */
    public void updateBlendCoords(final int[] coords, final int[] stickerResolution, final int[] contentLtrb) {
        if (!(coords == null || stickerResolution == null || contentLtrb == null)) {
            this.surfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (CameraFilterRenderer.this.blendFilter != null && CameraFilterRenderer.this.blendFilter.stickerVisible) {
                        CameraFilterRenderer.this.blendFilter.resolutionX = (float) coords[0];
                        CameraFilterRenderer.this.blendFilter.resolutionY = (float) coords[1];
                        CameraFilterRenderer.this.blendFilter.stickerResolutionX = (float) stickerResolution[0];
                        CameraFilterRenderer.this.blendFilter.stickerResolutionY = (float) stickerResolution[1];
                        CameraFilterRenderer.this.blendFilter.setContentLtrb(contentLtrb[0], contentLtrb[1], contentLtrb[2], contentLtrb[3]);
                        CameraFilterRenderer.this.blendFilter.stickerVisible = true;
                    }
                }
            });
            // Asks for a frame so the change shows even when the view renders only on request.
            this.surfaceView.requestRender();
        }
    }

    /**
     * Null data disables the LUT stage but keeps its strength. Otherwise the decoded image
     * replaces the contents of overlayTexture, which lutFilter samples, and the stage is enabled
     * again. Nothing happens unless filter was configured, and unlike updateBlendCoords this does
     * not queue itself onto the GL thread.
     */
    public static void setLutBitmap(CameraFilterRenderer cameraFilterRenderer, byte[] lutData) {
        if (cameraFilterRenderer.lutFilter != null) {
            if (lutData == null) {
                cameraFilterRenderer.lutFilter.enabled = false;
                return;
            }
            AppUtils.uploadBitmapToTexture(cameraFilterRenderer.overlayTexture, BitmapFactory.decodeByteArray(lutData, 0, lutData.length), false);
            cameraFilterRenderer.lutFilter.enabled = true;
        }
    }

    /**
     * Null data hides the sticker. Otherwise the image goes into blendTexture, and the content
     * rectangle is reset to the whole surface, from 0,0 to width,height, which updateBlendCoords
     * may later narrow. Resolution is read from width and height, which stay 0 until
     * onSurfaceChanged has run.
     */
    public static void setBlendBitmap(CameraFilterRenderer cameraFilterRenderer, byte[] stickerData, String blendMode, String scaleType) {
        if (cameraFilterRenderer.blendFilter != null) {
            if (stickerData == null) {
                cameraFilterRenderer.blendFilter.stickerVisible = false;
                return;
            }
            Bitmap stickerBitmap = BitmapFactory.decodeByteArray(stickerData, 0, stickerData.length);
            AppUtils.uploadBitmapToTexture(cameraFilterRenderer.blendTexture, stickerBitmap, false);
            cameraFilterRenderer.blendFilter.setBlendMode(blendMode);
            cameraFilterRenderer.blendFilter.setScaleType(scaleType);
            cameraFilterRenderer.blendFilter.resolutionX = (float) cameraFilterRenderer.width;
            cameraFilterRenderer.blendFilter.resolutionY = (float) cameraFilterRenderer.height;
            cameraFilterRenderer.blendFilter.stickerResolutionX = (float) stickerBitmap.getWidth();
            cameraFilterRenderer.blendFilter.stickerResolutionY = (float) stickerBitmap.getHeight();
            cameraFilterRenderer.blendFilter.setContentLtrb(0.0f, 0.0f, (float) cameraFilterRenderer.width, (float) cameraFilterRenderer.height);
            cameraFilterRenderer.blendFilter.stickerVisible = true;
        }
    }

    /**
     * One strength drives both LUT intensity and sticker opacity, and 0 makes onDrawFrame skip
     * both. onSurfaceCreated creates the two filters together under the filter keyword.
     */
    public static void setFilterStrength(CameraFilterRenderer cameraFilterRenderer, float strength) {
        if (cameraFilterRenderer.lutFilter != null && cameraFilterRenderer.blendFilter != null) {
            cameraFilterRenderer.lutFilter.intensity = strength;
            cameraFilterRenderer.blendFilter.blendOpacity = strength;
        }
    }

    @Override
    public void onSurfaceCreated() {
        Log.e("CameraFilter", "CameraFilter onSurfaceCreated: " + this.config);
        // Buffers from an earlier context are no longer valid here.
        this.frameTextures = null;
        this.smallTextures = null;
        boolean resConfig = true;
        // Shared vertex shader for the single-input filters; the LUT, blend and sparkle passes
        // load their own.
        String vertexShader = readShader(FilterShaderIds.vertex, true);
        if (this.config.contains("filter")) {
            String lutVertex = readShader(FilterShaderIds.lut_v, true);
            String lutFragment = readShader(FilterShaderIds.lut_f, true);
            this.lutFilter = new LutFilter(lutVertex, lutFragment);
            this.overlayTexture = AppUtils.genTexture2D();
            this.lutFilter.textureId = this.overlayTexture;
            String blendVertex = readShader(FilterShaderIds.scale_blend_v, true);
            String blendFragment = readShader(FilterShaderIds.scale_blend_f, true);
            this.blendFilter = new GlProgram2(blendVertex, blendFragment);
            this.blendTexture = AppUtils.genTexture2D();
            this.blendFilter.stickerTextureId = this.blendTexture;
        }
        if (this.config.contains("beauty")) {
            String beautyFragment = readShader(FilterShaderIds.beautify, true);
            this.beautyFilter = new FilterProgram(vertexShader, beautyFragment);
        }
        if (this.config.contains("aberration")) {
            String aberrationFragment = readShader(FilterShaderIds.aberration, true);
            this.aberrationFilter = new AberrationFilter(vertexShader, aberrationFragment);
        }
        if (this.config.contains("vignette")) {
            String vignetteFragment = readShader(FilterShaderIds.vignette, true);
            this.vignetteFilter = new FilterProgram(vertexShader, vignetteFragment);
        }
        if (this.config.contains("dream")) {
            String blur1Fragment = readShader(FilterShaderIds.blur1, true);
            this.dreamBlurOne = new GlProgram(vertexShader, blur1Fragment);
            String blur2Fragment = readShader(FilterShaderIds.blur2, true);
            this.dreamBlurTwo = new BlurProgram(vertexShader, blur2Fragment);
        }
        if (this.config.contains("bling")) {
            String grayVertex = readShader(FilterShaderIds.gray_scale_v, true);
            String grayFragment = readShader(FilterShaderIds.gray_scale_f, true);
            this.grayScaleFilter = new GrayFilter(grayVertex, grayFragment);
            String gradientVertex = readShader(FilterShaderIds.xy_derivative_v, true);
            String gradientFragment = readShader(FilterShaderIds.xy_derivative_f, true);
            this.derivativeFilter = new GradientFilter(gradientVertex, gradientFragment);
            String blurVertex = readShader(FilterShaderIds.blur_v, true);
            String blurFragment = readShader(FilterShaderIds.blur_f, true);
            this.blurFilter = new BlurFilter(blurVertex, blurFragment);
            String harrisVertex = readShader(FilterShaderIds.harris_v, true);
            String harrisFragment = readShader(FilterShaderIds.harris_f, true);
            this.harrisFilter = new TextureRenderProgram(harrisVertex, harrisFragment);
            String nonMaxVertex = readShader(FilterShaderIds.non_maximum_v, true);
            String nonMaxFragment = readShader(FilterShaderIds.non_maximum_f, true);
            this.nonMaxFilter = new ThresholdProgram(nonMaxVertex, nonMaxFragment);
            String starVertex = readShader(FilterShaderIds.star_v, true);
            String starFragment = readShader(FilterShaderIds.star_f, true);
            this.starFilter = new StarFilter(starVertex, starFragment);
            int starTexture = AppUtils.genTexture2D();
            byte[] starData = AppUtils.readRawResource(this.context, FilterShaderIds.star);
            // The star mask image goes through the same decrypt step as the shaders before it is
            // uploaded into its own texture.
            AppUtils.uploadBitmapToTexture(starTexture, AppUtils.decodeBitmap(decrypt(starData)), true);
            this.starFilter.maskTexture = starTexture;
        }
        this.textureDraw = new FrameTarget(resConfig, false, false);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        Log.e("CameraFilter", "CameraFilter onSurfaceChanged");
        this.width = width;
        this.height = height;
        if (this.frameTextures != null) {
            GLES20.glDeleteTextures(2, this.frameTextures, 0);
            GLES20.glDeleteFramebuffers(2, this.frameBuffers, 0);
        }
        this.frameTextures = new int[2];
        this.frameBuffers = new int[2];
        AppUtils.genFrameBuffers(this.frameTextures, this.frameBuffers, this.width, this.height);
        if (this.aberrationFilter != null) {
            this.aberrationFilter.resolution[0] = (float) width;
            this.aberrationFilter.resolution[1] = (float) height;
        }
        if (this.dreamBlurOne != null && this.dreamBlurTwo != null) {
            float widthF = (float) width;
            float heightF = (float) height;
            this.dreamBlurOne.resolution[0] = widthF;
            this.dreamBlurOne.resolution[1] = heightF;
            this.dreamBlurTwo.resolution[0] = widthF;
            this.dreamBlurTwo.resolution[1] = heightF;
        }
        if (this.starFilter != null) {
            // Star size scales with width relative to the 512 detection size; width 1080 gives 100
            // * 1080 / 512 = 210.9375.
            this.starFilter.scale = 100.0f * (((float) width) / 512.0f);
            // The small and large arrays are created together, so checking smallTextures for null
            // covers both.
            if (this.smallTextures != null) {
                GLES20.glDeleteTextures(1, this.smallTextures, 0);
                GLES20.glDeleteFramebuffers(1, this.smallFrameBuffers, 0);
                GLES20.glDeleteTextures(2, this.largeTextures, 0);
                GLES20.glDeleteFramebuffers(2, this.largeFrameBuffers, 0);
            }
            this.smallTextures = new int[1];
            this.smallFrameBuffers = new int[1];
            AppUtils.genFrameBuffers(this.smallTextures, this.smallFrameBuffers, 128, 128);
            this.largeTextures = new int[2];
            this.largeFrameBuffers = new int[2];
            AppUtils.genFrameBuffers(this.largeTextures, this.largeFrameBuffers, 512, 512);
        }
    }

    /**
     * Reads the raw resource and turns it into text, decrypting it first when asked; every caller
     * in this class asks.
     */
    public final String readShader(int resourceId, boolean needDecrypt) {
        byte[] rawResource = AppUtils.readRawResource(this.context, resourceId);
        if (!needDecrypt) {
            return new String(rawResource);
        }
        return new String(decrypt(rawResource));
    }

    /**
     * Runs the bytes through AesCipher.transform with AES, ECB and PKCS5 padding, returning null
     * if any exception is thrown.
     */
    public final byte[] decrypt(byte[] data) {
        try {
            return AesCipher.transform("AES", "ECB", "PKCS5Padding", false, "YOUR_AES_KEY_16B".getBytes(), null, data);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Maps a slider value in -100..100 onto a range: 0 and positive values go from defaultValue up
     * to max, and negatives from defaultValue down to min. Out-of-range input is clamped, so
     * (-100, -1, 1, 0) gives -1, and (25, -1, 1, 0) gives 0.25.
     */
    public final float mapRange(float progress, float min, float max, float defaultValue) {
        if (progress == 0.0f) {
            return defaultValue;
        }
        if (progress < -100.0f) {
            progress = -100.0f;
        } else if (progress > 100.0f) {
            progress = 100.0f;
        }
        if (progress >= 0.0f) {
            return ((max - defaultValue) * progress) / 100.0f + defaultValue;
        }
        return ((defaultValue - min) * progress) / 100.0f + defaultValue;
    }
}
