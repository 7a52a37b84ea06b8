/*
 * Applies a chain of OpenGL ES 2.0 image filters to one still bitmap and returns or publishes the
 * result as a new bitmap. FilterRenderer sets up a GlHost sized to the bitmap and forwards its
 * surface callbacks to FilterPipeline. onSurfaceCreated compiles only the filters whose keywords
 * occur in the id string, and onSurfaceChanged allocates the offscreen targets. onDrawFrame then
 * runs every enabled pass in a fixed order, ping-ponging between two view-sized textures. Other
 * threads change parameters by posting tasks to the GL host. renderFrame posts them, requests a
 * render and blocks on a per-call lock until the frame reads its pixels back into resultBitmap and
 * notifies.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Caller-facing wrapper: its setters wrap work in Runnables posted to the GL host so that every GL
 * call and every pipeline field write happens on the render thread, while renderFrame adds a
 * blocking handshake on top of that posting.
 */
public class FilterRenderer {


	/** 渲染结果回调接口 */
	public interface ResultListener {
	}

	/** 就绪回调接口 */
	public interface ReadyCallback {
		/** 渲染器就绪 */
		void onReady();
	}


	/** 渲染管线实现 */
	public static class FilterPipeline implements GLSurfaceView.Renderer {

		/**
		 * Used for every raw-resource read: shader sources, the glitch picture and the star mask.
		 */
		public Context context;

		/**
		 * When true, the next frame that reads pixels back allocates a fresh resultBitmap instead
		 * of copying into the existing one; it is reset to false once that frame has notified the
		 * capture lock.
		 */
		public boolean captureRequested;
		/**
		 * Uploaded into inputTexture in onSurfaceCreated, and handed to the listener as is when no
		 * pass changed the image in a frame.
		 */
		public Bitmap sourceBitmap;
		/**
		 * Created lazily at viewWidth x viewHeight ARGB_8888 and reused by later readbacks unless
		 * a capture forces a new one.
		 */
		public Bitmap resultBitmap;

		/**
		 * Tested with String.contains, so a keyword is enabled wherever it appears as a substring;
		 * for example "pinky_temperature" also contains "temperature", so that id string creates
		 * the temperature filter as well.
		 */
		public String filterNames;
		/**
		 * onDrawFrame casts this to ResultFragment, so any other implementation throws
		 * ClassCastException on the first frame that uses the listener path.
		 */
		public ResultListener listener;
		public ReadyCallback readyCallback;

		/**
		 * GL texture holding sourceBitmap; every frame's chain starts from it, and the bling and
		 * dream passes also read it directly.
		 */
		public int inputTexture;
		/**
		 * Two view-sized colour textures paired index for index with viewFboIds; pingPongIndex
		 * selects the pair the current pass writes into. Null until onSurfaceChanged, so a frame
		 * drawn before then fails on the first enabled pass.
		 */
		public int[] viewTextureIds;
		public int[] viewFboIds;
		/**
		 * Zero until onSurfaceChanged; used as the viewport, readback size and overlay resolution.
		 */
		public int viewWidth;
		public int viewHeight;

		/**
		 * Full-screen quad shared by all passes; the inline passes reset its position to 0 before
		 * each use.
		 */
		public FloatBuffer positionBuffer;
		public FloatBuffer texCoordBuffer;

		// 基础滤镜
		public FrameTarget textureCopier;
		/**
		 * Exists only when "filter" is in filterNames; its pass also needs enabled, which
		 * setLutImage sets once an image is uploaded.
		 */
		public LutFilter lutFilter;
		/**
		 * Empty texture created in onSurfaceCreated and filled by setLutImage.
		 */
		public int lutTexture;
		/**
		 * Created together with lutFilter; its pass needs stickerVisible and a nonzero
		 * blendOpacity, which setIntensity shares with the LUT strength.
		 */
		public GlProgram2 overlayFilter;
		public int overlayTexture;

		// 颜色调整
		public FilterProgram contrastFilter;
		public FilterProgram brightnessFilter;
		public FilterProgram saturationFilter;
		public SharpenFilter sharpenFilter;
		public ShaderProgramHolder shadowFilter;
		public FilterProgram beautyFilter;
		public AberrationFilter aberrationFilter;
		/**
		 * Set from params.glow on each applyParams call; a nonzero value runs the bloom-and-blend
		 * pass when both bloomFilter and fantasyFilter exist.
		 */
		public float glowAmount;
		public FilterProgram vignetteFilter;
		public FilterProgram temperatureFilter;

		// 梦幻效果
		public GlProgram dreamFilter1;
		/**
		 * Its pass runs only when blur differs from defaultBlur, and then both dream programs
		 * draw.
		 */
		public BlurProgram dreamFilter2;

		// 故障效果
		public ShaderProgram glitchFilter;

		// 电光效果
		public ElectricityFilter electricityFilter;

		// 粉糯效果
		public ShaderProgram3 pinkyFilter;

		// Bling效果
		public GrayFilter grayFilter;
		/**
		 * Gradient, blur, corner and non-maximum stages of the bling chain all render at a fixed
		 * 512x512, independent of the view size.
		 */
		public GradientFilter gradientFilter;
		public BlurFilter blurFilter;
		public TextureRenderProgram harrisFilter;
		public ThresholdProgram nonMaxFilter;
		public StarFilter starFilter;
		/**
		 * Single 128x128 target that the non-maximum result is scaled into so the CPU can scan it.
		 */
		public int[] blurTextures128;
		public int[] blurFbos128;
		/**
		 * Two 512x512 targets alternated by blurIndex so each bling stage reads the previous
		 * stage's output.
		 */
		public int[] blurFbos512;
		public int[] blurTextures512;
		/**
		 * Heap buffer of 128 * 128 * 4 RGBA bytes, allocated on first use; its backing array is
		 * scanned for highlight points.
		 */
		public ByteBuffer readBuffer;
		/**
		 * Up to 512 (x, y) pairs in texture coordinates, i.e. 1024 floats; entries past the
		 * current count keep values from earlier frames.
		 */
		public float[] starPoints;
		/**
		 * Vertex buffer built from starPoints once and refilled in place on later frames.
		 */
		public FloatBuffer starVertexBuffer;

		// Fantasy效果
		public ShaderProgram2 fantasyFilter;
		/**
		 * Blurs at a fixed 1024x1024 into bloomTextures, whatever the view size.
		 */
		public GaussianBlurProgram bloomFilter;
		/**
		 * Two 1024x1024 targets alternated by bloomIndex so the second blur pass reads the first
		 * one's output.
		 */
		public int[] bloomFbos;
		public int[] bloomTextures;
		public int bloomIndex;
		// 同步截图
		public Object captureLock;
		/**
		 * One-element array shared with the waiting renderFrame call; onDrawFrame sets slot 0 to 1
		 * under the lock so the caller's wait loop ends.
		 */
		public int[] captureResult;
		/**
		 * Threshold for the non-maximum stage of the bling chain; zero switches the whole chain
		 * off.
		 */
		public float intensity;
		/**
		 * Allocated lazily from the view size at the first readback and rewound before each later
		 * one.
		 */
		public ByteBuffer pixelBuffer;
		public int blurIndex;

		// 滤镜堆叠
		public int pingPongIndex = 0;

		/**
		 * Only stores its inputs and builds the quad buffers, making no GL calls; all GL objects
		 * are created later in onSurfaceCreated on the render thread.
		 */
		public FilterPipeline(Context app, Bitmap bmp, String serverFilterIds) {
			this.context = app;
			this.sourceBitmap = bmp;
			this.filterNames = serverFilterIds;

			positionBuffer = AppUtils.toFloatBuffer(QuadCoords.POSITIONS);
			texCoordBuffer = AppUtils.toFloatBuffer(QuadCoords.TEX_COORDS);
		}

		/**
		 * Passes run in this order: beauty, temperature, pinky, dream, brightness, contrast,
		 * saturation, glow, shadow, sharpen, LUT, overlay, aberration, glitch, electricity, bling,
		 * vignette. Each reads currentTexture and writes the next ping-pong target. The final
		 * image is then read back and either sent to the listener or handed to a waiting
		 * renderFrame call.
		 */
		@Override
		public void onDrawFrame(GL10 gl) {
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

			// 滤镜管线
			int currentTexture = inputTexture;

			// Passes built on FilterProgram run only when isAtTargetIntensity() returns false;
			// applyParams changes their targetIntensity.
			if (beautyFilter != null && !beautyFilter.isAtTargetIntensity()) {
				swapTextureIndex();
				currentTexture = beautyFilter.draw(
						currentTexture, positionBuffer, texCoordBuffer,
						viewWidth, viewHeight,
						viewTextureIds[pingPongIndex], viewFboIds[pingPongIndex],
						null);
			}

			if (temperatureFilter != null && !temperatureFilter.isAtTargetIntensity()) {
				swapTextureIndex();
				currentTexture = temperatureFilter.draw(
						currentTexture, positionBuffer, texCoordBuffer,
						viewWidth, viewHeight,
						viewTextureIds[pingPongIndex], viewFboIds[pingPongIndex],
						null);
			}

			// Drawn inline rather than through a draw method. It binds the program, the quad
			// attributes, the input on unit 0 and the intensity uniform, draws a 4-vertex strip
			// into the chosen framebuffer, then unbinds everything so the next pass starts from
			// default bindings.
			if (pinkyFilter != null && pinkyFilter.intensityValue != 0.0f) {
				swapTextureIndex();
				int outputTexture = viewTextureIds[pingPongIndex];
				int outputFbo = viewFboIds[pingPongIndex];
				// A released program or a missing quad buffer throws here, and the rest of
				// onDrawFrame, including the capture notification at the end, does not run.
				if (pinkyFilter.released) {
					throw new IllegalStateException("GL program has been released.");
				}
				if (positionBuffer == null) {
					throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
				}
				if (texCoordBuffer == null) {
					throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
				}
				// An id of -1 for either the texture or the FBO means drawing into whatever
				// framebuffer is bound, and currentTexture is then left unchanged.
				boolean drawToFramebuffer = outputTexture != -1 && outputFbo != -1;
				GLES20.glUseProgram(pinkyFilter.programId);
				positionBuffer.position(0);
				GLES20.glVertexAttribPointer(pinkyFilter.positionLocation, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
				GLES20.glEnableVertexAttribArray(pinkyFilter.positionLocation);
				texCoordBuffer.position(0);
				GLES20.glVertexAttribPointer(pinkyFilter.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
				GLES20.glEnableVertexAttribArray(pinkyFilter.texCoordLocation);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
				GLES20.glBindTexture(pinkyFilter.textureTarget, currentTexture);
				GLES20.glUniform1i(pinkyFilter.textureLocation, 0);
				GLES20.glUniform1f(pinkyFilter.intensityLocation, pinkyFilter.intensityValue);
				if (drawToFramebuffer) {
					GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFbo);
				}
				// With a zero view size the previous viewport is kept.
				if (viewWidth > 0 && viewHeight > 0) {
					GLES20.glViewport(0, 0, viewWidth, viewHeight);
				}
				// The target is cleared to transparent black before drawing so nothing from an
				// earlier frame shows through.
				GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
				AppUtils.readPixels(0, 0, viewWidth, viewHeight, null);
				GLES20.glDisableVertexAttribArray(pinkyFilter.positionLocation);
				GLES20.glDisableVertexAttribArray(pinkyFilter.texCoordLocation);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
				GLES20.glBindTexture(pinkyFilter.textureTarget, 0);
				if (drawToFramebuffer) {
					GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
				}
				GLES20.glUseProgram(0);
				// Only a draw into an FBO produces a texture the next pass can read.
				if (drawToFramebuffer) {
					currentTexture = outputTexture;
				}
			}

			// Two passes into successive ping-pong targets. The second also receives the
			// unfiltered inputTexture as originTexture, and its draw3 takes the target ids before
			// the width and height, unlike the other draw methods.
			if (dreamFilter1 != null && dreamFilter2 != null && dreamFilter2.blur != dreamFilter2.defaultBlur) {
				swapTextureIndex();
				currentTexture = dreamFilter1.draw2(
						currentTexture, positionBuffer, texCoordBuffer,
						viewWidth, viewHeight,
						viewTextureIds[pingPongIndex], viewFboIds[pingPongIndex],
						null);

				// The second swap keeps the second pass from writing into the texture it reads.
				swapTextureIndex();
				dreamFilter2.originTexture = inputTexture;
				currentTexture = dreamFilter2.draw3(
						currentTexture, positionBuffer, texCoordBuffer,
						viewTextureIds[pingPongIndex], viewFboIds[pingPongIndex],
						viewWidth, viewHeight,
						null);
			}

			if (brightnessFilter != null && !brightnessFilter.isAtTargetIntensity()) {
				swapTextureIndex();
				currentTexture = brightnessFilter.draw(
						currentTexture, positionBuffer, texCoordBuffer,
						viewWidth, viewHeight,
						viewTextureIds[pingPongIndex], viewFboIds[pingPongIndex],
						null);
			}

			if (contrastFilter != null && !contrastFilter.isAtTargetIntensity()) {
				swapTextureIndex();
				currentTexture = contrastFilter.draw(
						currentTexture, positionBuffer, texCoordBuffer,
						viewWidth, viewHeight,
						viewTextureIds[pingPongIndex], viewFboIds[pingPongIndex],
						null);
			}

			if (saturationFilter != null && !saturationFilter.isAtTargetIntensity()) {
				swapTextureIndex();
				currentTexture = saturationFilter.draw(
						currentTexture, positionBuffer, texCoordBuffer,
						viewWidth, viewHeight,
						viewTextureIds[pingPongIndex], viewFboIds[pingPongIndex],
						null);
			}

			// Blurs currentTexture twice at 1024x1024, with the texel-size arguments moved from
			// one axis to the other between passes. It then draws the original on unit 0 together
			// with the blurred copy on unit 1 into the next view target, using glowAmount as the
			// intensity.
			if (glowAmount != 0 && bloomFilter != null && fantasyFilter != null) {
				// Toggles between the two bloom targets: starting from 0, the first pass writes
				// index 1 and the second writes index 0, reading index 1.
				bloomIndex++;
				if (bloomIndex >= 2) {
					bloomIndex = 0;
				}
				bloomFilter.setTexelSize(1024, 0);
				int bloomTexture1 = bloomFilter.render(currentTexture, positionBuffer, texCoordBuffer, 1024, 1024, bloomTextures[bloomIndex], bloomFbos[bloomIndex], null);

				bloomIndex++;
				if (bloomIndex >= 2) {
					bloomIndex = 0;
				}
				bloomFilter.setTexelSize(0, 1024);
				int bloomTexture2 = bloomFilter.render(bloomTexture1, positionBuffer, texCoordBuffer, 1024, 1024, bloomTextures[bloomIndex], bloomFbos[bloomIndex], null);
				// Swapped only here, because the bloom passes use their own targets and leave the
				// view ping-pong pair untouched.
				swapTextureIndex();
				// Stored on the program object so the inline draw below reads the intensity and
				// the blend texture from it.
				fantasyFilter.currentIntensity = glowAmount;
				fantasyFilter.textureId = bloomTexture2;
				int outputTexture = viewTextureIds[pingPongIndex];
				int outputFbo = viewFboIds[pingPongIndex];
				if (fantasyFilter.released) {
					throw new IllegalStateException("GL program has been released.");
				}
				if (positionBuffer == null) {
					throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
				}
				if (texCoordBuffer == null) {
					throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
				}
				boolean drawToFramebuffer = outputTexture != -1 && outputFbo != -1;
				GLES20.glUseProgram(fantasyFilter.programId);
				positionBuffer.position(0);
				GLES20.glVertexAttribPointer(fantasyFilter.positionAttr, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
				GLES20.glEnableVertexAttribArray(fantasyFilter.positionAttr);
				texCoordBuffer.position(0);
				GLES20.glVertexAttribPointer(fantasyFilter.texCoordAttr, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
				GLES20.glEnableVertexAttribArray(fantasyFilter.texCoordAttr);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
				GLES20.glBindTexture(fantasyFilter.textureTarget, currentTexture);
				GLES20.glUniform1i(fantasyFilter.inputTextureUniform, 0);
				// The blurred texture goes on unit 1; the cleanup below resets only unit 0, so
				// unit 1 keeps this binding until something rebinds it.
				GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
				GLES20.glBindTexture(fantasyFilter.textureTarget, fantasyFilter.textureId);
				GLES20.glUniform1i(fantasyFilter.blendTextureUniform, 1);
				GLES20.glUniform1f(fantasyFilter.intensityUniform, fantasyFilter.currentIntensity);
				if (drawToFramebuffer) {
					GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFbo);
				}
				if (viewWidth > 0 && viewHeight > 0) {
					GLES20.glViewport(0, 0, viewWidth, viewHeight);
				}
				GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
				AppUtils.readPixels(0, 0, viewWidth, viewHeight, null);
				GLES20.glDisableVertexAttribArray(fantasyFilter.positionAttr);
				GLES20.glDisableVertexAttribArray(fantasyFilter.texCoordAttr);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
				GLES20.glBindTexture(fantasyFilter.textureTarget, 0);
				if (drawToFramebuffer) {
					GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
				}
				GLES20.glUseProgram(0);
				if (drawToFramebuffer) {
					currentTexture = outputTexture;
				}
			}

			// Same inline pattern as the pinky pass, except that the target is not cleared before
			// drawing.
			if (shadowFilter != null && shadowFilter.intensity != 0.0f) {
				swapTextureIndex();
				int outputTexture = viewTextureIds[pingPongIndex];
				int outputFbo = viewFboIds[pingPongIndex];
				if (shadowFilter.released) {
					throw new IllegalStateException("GL program has been released.");
				}
				if (positionBuffer == null) {
					throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
				}
				if (texCoordBuffer == null) {
					throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
				}
				boolean drawToFramebuffer = outputTexture != -1 && outputFbo != -1;
				String drawMessage = "draw(" + currentTexture + ")";
				GLES20.glUseProgram(shadowFilter.program);
				String useProgramMessage = "glUseProgram(" + shadowFilter.program + ")";
				positionBuffer.position(0);
				GLES20.glVertexAttribPointer(shadowFilter.positionLocation, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
				GLES20.glEnableVertexAttribArray(shadowFilter.positionLocation);
				texCoordBuffer.position(0);
				GLES20.glVertexAttribPointer(shadowFilter.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
				GLES20.glEnableVertexAttribArray(shadowFilter.texCoordLocation);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
				GLES20.glBindTexture(shadowFilter.textureTarget, currentTexture);
				GLES20.glUniform1i(shadowFilter.textureLocation, 0);
				GLES20.glUniform1f(shadowFilter.intensityLocation, shadowFilter.intensity);
				if (drawToFramebuffer) {
					GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFbo);
				}
				if (viewWidth > 0 && viewHeight > 0) {
					GLES20.glViewport(0, 0, viewWidth, viewHeight);
				}
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
				AppUtils.readPixels(0, 0, viewWidth, viewHeight, null);
				GLES20.glDisableVertexAttribArray(shadowFilter.positionLocation);
				GLES20.glDisableVertexAttribArray(shadowFilter.texCoordLocation);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
				GLES20.glBindTexture(shadowFilter.textureTarget, 0);
				if (drawToFramebuffer) {
					GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
				}
				GLES20.glUseProgram(0);
				if (drawToFramebuffer) {
					currentTexture = outputTexture;
				}
			}

			// Runs only when sharpness differs from defaultSharpness.
			if (sharpenFilter != null && sharpenFilter.sharpness != sharpenFilter.defaultSharpness) {
				swapTextureIndex();
				int outputTexture = viewTextureIds[pingPongIndex];
				int outputFbo = viewFboIds[pingPongIndex];
				if (sharpenFilter.released) {
					throw new IllegalStateException("GL program has been released.");
				}
				if (positionBuffer == null) {
					throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
				}
				if (texCoordBuffer == null) {
					throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
				}
				boolean drawToFramebuffer = outputTexture != -1 && outputFbo != -1;
				String drawMessage = "draw(" + currentTexture + ")";
				GLES20.glUseProgram(sharpenFilter.programId);
				String useProgramMessage = "glUseProgram(" + sharpenFilter.programId + ")";
				positionBuffer.position(0);
				GLES20.glVertexAttribPointer(sharpenFilter.positionHandle, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
				GLES20.glEnableVertexAttribArray(sharpenFilter.positionHandle);
				texCoordBuffer.position(0);
				GLES20.glVertexAttribPointer(sharpenFilter.texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
				GLES20.glEnableVertexAttribArray(sharpenFilter.texCoordHandle);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
				GLES20.glBindTexture(sharpenFilter.textureTarget, currentTexture);
				GLES20.glUniform1i(sharpenFilter.inputTextureHandle, 0);
				GLES20.glUniform1f(sharpenFilter.sharpnessHandle, sharpenFilter.sharpness);
				// Texel steps come from the size stored in onSurfaceChanged; a 1080-pixel-wide
				// view gives 1 / 1080 ≈ 0.000926.
				GLES20.glUniform1f(sharpenFilter.texelWidthHandle, 1.0f / sharpenFilter.width);
				GLES20.glUniform1f(sharpenFilter.texelHeightHandle, 1.0f / sharpenFilter.height);
				if (drawToFramebuffer) {
					GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFbo);
				}
				if (viewWidth > 0 && viewHeight > 0) {
					GLES20.glViewport(0, 0, viewWidth, viewHeight);
				}
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
				AppUtils.readPixels(0, 0, viewWidth, viewHeight, null);
				GLES20.glDisableVertexAttribArray(sharpenFilter.positionHandle);
				GLES20.glDisableVertexAttribArray(sharpenFilter.texCoordHandle);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
				GLES20.glBindTexture(sharpenFilter.textureTarget, 0);
				if (drawToFramebuffer) {
					GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
				}
				GLES20.glUseProgram(0);
				if (drawToFramebuffer) {
					currentTexture = outputTexture;
				}
			}

			// Needs both a nonzero strength from setIntensity and a LUT image uploaded by
			// setLutImage.
			if (lutFilter != null && lutFilter.intensity != 0.0f && lutFilter.enabled) {
				swapTextureIndex();
				currentTexture = lutFilter.draw(
						currentTexture, positionBuffer, texCoordBuffer,
						viewWidth, viewHeight,
						viewTextureIds[pingPongIndex], viewFboIds[pingPongIndex],
						null);
			}

			// Needs a nonzero opacity and a sticker set through setOverlayImage.
			if (overlayFilter != null && overlayFilter.blendOpacity != 0.0f && overlayFilter.stickerVisible) {
				swapTextureIndex();
				currentTexture = overlayFilter.draw(
						currentTexture, positionBuffer, texCoordBuffer,
						viewWidth, viewHeight,
						viewTextureIds[pingPongIndex], viewFboIds[pingPongIndex],
						null);
			}

			// Compares intensity with targetIntensity; aberrationFilter() in the outer class
			// writes intensity, so moving it off the target value turns the pass on.
			if (aberrationFilter != null && aberrationFilter.intensity != aberrationFilter.targetIntensity) {
				swapTextureIndex();
				currentTexture = aberrationFilter.draw(
						currentTexture, positionBuffer, texCoordBuffer,
						viewWidth, viewHeight,
						viewTextureIds[pingPongIndex], viewFboIds[pingPongIndex],
						null);
			}

			// Binds the current image on unit 0 and the glitch picture uploaded in
			// onSurfaceCreated on unit 1, with mProgress as the intensity uniform.
			if (glitchFilter != null && glitchFilter.mProgress != 0.0f) {
				swapTextureIndex();
				int outputTexture = viewTextureIds[pingPongIndex];
				int outputFbo = viewFboIds[pingPongIndex];
				if (glitchFilter.released) {
					throw new IllegalStateException("GL program has been released.");
				}
				if (positionBuffer == null) {
					throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
				}
				if (texCoordBuffer == null) {
					throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
				}
				boolean drawToFramebuffer = outputTexture != -1 && outputFbo != -1;
				GLES20.glUseProgram(glitchFilter.program);
				positionBuffer.position(0);
				GLES20.glVertexAttribPointer(glitchFilter.positionLocation, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
				GLES20.glEnableVertexAttribArray(glitchFilter.positionLocation);
				texCoordBuffer.position(0);
				GLES20.glVertexAttribPointer(glitchFilter.textureCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
				GLES20.glEnableVertexAttribArray(glitchFilter.textureCoordLocation);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
				GLES20.glBindTexture(glitchFilter.mTextureTarget, currentTexture);
				GLES20.glUniform1i(glitchFilter.inputImageTextureLocation, 0);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
				GLES20.glBindTexture(glitchFilter.mTextureTarget, glitchFilter.mTextureSlot);
				GLES20.glUniform1i(glitchFilter.inputTexture1Location, 1);
				GLES20.glUniform1f(glitchFilter.intensityLocation, glitchFilter.mProgress);
				if (drawToFramebuffer) {
					GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFbo);
				}
				if (viewWidth > 0 && viewHeight > 0) {
					GLES20.glViewport(0, 0, viewWidth, viewHeight);
				}
				GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
				AppUtils.readPixels(0, 0, viewWidth, viewHeight, null);
				GLES20.glDisableVertexAttribArray(glitchFilter.positionLocation);
				GLES20.glDisableVertexAttribArray(glitchFilter.textureCoordLocation);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
				GLES20.glBindTexture(glitchFilter.mTextureTarget, 0);
				if (drawToFramebuffer) {
					GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
				}
				GLES20.glUseProgram(0);
				if (drawToFramebuffer) {
					currentTexture = outputTexture;
				}
			}

			// Inline single-texture pass, driven by the intensity that electricityFilter() maps
			// from the parameters.
			if (electricityFilter != null && electricityFilter.intensity != 0.0f) {
				swapTextureIndex();
				int outputTexture = viewTextureIds[pingPongIndex];
				int outputFbo = viewFboIds[pingPongIndex];
				if (electricityFilter.released) {
					throw new IllegalStateException("GL program has been released.");
				}
				if (positionBuffer == null) {
					throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
				}
				if (texCoordBuffer == null) {
					throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
				}
				boolean drawToFramebuffer = outputTexture != -1 && outputFbo != -1;
				GLES20.glUseProgram(electricityFilter.programId);
				positionBuffer.position(0);
				GLES20.glVertexAttribPointer(electricityFilter.positionHandle, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
				GLES20.glEnableVertexAttribArray(electricityFilter.positionHandle);
				texCoordBuffer.position(0);
				GLES20.glVertexAttribPointer(electricityFilter.texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
				GLES20.glEnableVertexAttribArray(electricityFilter.texCoordHandle);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
				GLES20.glBindTexture(electricityFilter.textureTarget, currentTexture);
				GLES20.glUniform1i(electricityFilter.inputTextureHandle, 0);
				GLES20.glUniform1f(electricityFilter.intensityHandle, electricityFilter.intensity);
				if (drawToFramebuffer) {
					GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFbo);
				}
				if (viewWidth > 0 && viewHeight > 0) {
					GLES20.glViewport(0, 0, viewWidth, viewHeight);
				}
				GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
				AppUtils.readPixels(0, 0, viewWidth, viewHeight, null);
				GLES20.glDisableVertexAttribArray(electricityFilter.positionHandle);
				GLES20.glDisableVertexAttribArray(electricityFilter.texCoordHandle);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
				GLES20.glBindTexture(electricityFilter.textureTarget, 0);
				if (drawToFramebuffer) {
					GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
				}
				GLES20.glUseProgram(0);
				if (drawToFramebuffer) {
					currentTexture = outputTexture;
				}
			}

			// Bling渲染流程
			if (intensity != 0.0f && grayFilter != null && gradientFilter != null && blurFilter != null
					&& harrisFilter != null && nonMaxFilter != null && starFilter != null) {

				// Bling finds highlights in the unfiltered inputTexture at 512x512: grayscale,
				// gradient, two blur passes, a corner measure, then a thresholded non-maximum
				// stage. The surviving pixels become point sprites drawn additively over
				// currentTexture. swapBlurIndex before each stage makes it read one 512 target and
				// write the other.
				swapBlurIndex();
				int grayTexture = grayFilter.draw(
						inputTexture, positionBuffer, texCoordBuffer,
						512, 512,
						blurTextures512[blurIndex], blurFbos512[blurIndex],
						null);

				swapBlurIndex();
				// 1 / 512 = 0.001953125, one texel of the 512x512 targets.
				gradientFilter.texelWidth = 1.0f / 512;
				gradientFilter.texelHeight = 1.0f / 512;
				int gradientTexture = gradientFilter.draw(
						grayTexture, positionBuffer, texCoordBuffer,
						512, 512,
						blurTextures512[blurIndex], blurFbos512[blurIndex],
						null);

				swapBlurIndex();
				blurFilter.setTexelSize(512, 0);
				int blurTexture1 = blurFilter.draw(
						gradientTexture, positionBuffer, texCoordBuffer,
						512, 512,
						blurTextures512[blurIndex], blurFbos512[blurIndex],
						null);

				swapBlurIndex();
				blurFilter.setTexelSize(0, 512);
				int blurTexture2 = blurFilter.draw(
						blurTexture1, positionBuffer, texCoordBuffer,
						512, 512,
						blurTextures512[blurIndex], blurFbos512[blurIndex],
						null);

				swapBlurIndex();
				// Fixed corner sensitivity; only the later threshold follows the user value.
				harrisFilter.sensitivity = 3.0f;
				int harrisTexture = harrisFilter.draw4(
						blurTexture2, positionBuffer, texCoordBuffer,
						512, 512,
						blurTextures512[blurIndex], blurFbos512[blurIndex],
						null);

				swapBlurIndex();
				nonMaxFilter.texelWidth = 1.0f / 512;
				nonMaxFilter.texelHeight = 1.0f / 512;
				// The threshold comes from lightenStateFilter: a slider value of 50 gives (50 /
				// 100) * 0.46 + 0.04 = 0.27.
				nonMaxFilter.threshold = intensity;
				int nonMaxTexture = nonMaxFilter.draw5(
						harrisTexture, positionBuffer, texCoordBuffer,
						512, 512,
						blurTextures512[blurIndex], blurFbos512[blurIndex],
						null);

				// ByteBuffer.allocate creates a heap buffer, so array() below returns its backing
				// bytes.
				if (readBuffer == null) {
					readBuffer = ByteBuffer.allocate(128 * 128 * 4);
				}
				readBuffer.rewind();
				// Scales the non-maximum result down into the 128x128 target and reads it into
				// readBuffer.
				textureCopier.draw(
						nonMaxTexture, positionBuffer, texCoordBuffer,
						128, 128,
						blurTextures128[0], blurFbos128[0],
						readBuffer, null, null);

				// Each pixel takes 4 bytes and a row takes 128 * 4 = 512 bytes, so i % 512 is the
				// byte offset within a row and i / 512 is the row. Byte offset 1036 gives x = 12,
				// so column 3 and 3 / 128 ≈ 0.0234, and y = 2 / 128 = 0.015625. Only the first
				// byte of each pixel is tested.
				byte[] pixelData = readBuffer.array();
				if (starPoints == null) {
					starPoints = new float[512 * 2];
				}
				// Counts floats written, so the number of points is pointIndex / 2.
				int pointIndex = 0;
				for (int i = 0; i < pixelData.length; i += 4) {
					if ((pixelData[i] & 0xFF) > 0) {
						int x = i % 512;
						int y = i / 512;
						starPoints[pointIndex++] = (float) (x / 4) / 128;
						starPoints[pointIndex++] = (float) y / 128;
						// Stops at 512 points, which fills all 1024 floats of starPoints.
						if (pointIndex / 2 >= 512) {
							break;
						}
					}
				}

				// Copies the current image into the next view target first, so the stars are drawn
				// on top of it there.
				swapTextureIndex();
				textureCopier.draw(
						currentTexture, positionBuffer, texCoordBuffer,
						viewWidth, viewHeight,
						viewTextureIds[pingPongIndex], viewFboIds[pingPongIndex],
						null, null, null);

				// With GL_SRC_ALPHA and GL_ONE, each star fragment, scaled by its alpha, is added
				// to the pixel below. Blending is switched off after the star draw so later passes
				// overwrite their targets normally.
				GLES20.glEnable(GLES20.GL_BLEND);
				GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				// Tells the star pass how many leading pairs are from this frame.
				starFilter.pointCount = pointIndex / 2;

				if (starVertexBuffer == null) {
					starVertexBuffer = AppUtils.toFloatBuffer(starPoints);
				} else {
					starVertexBuffer.rewind();
					starVertexBuffer.put(starPoints);
				}
				// The point list is passed where the other passes take the quad positions.
				currentTexture = starFilter.draw(
						currentTexture, starVertexBuffer, texCoordBuffer,
						viewWidth, viewHeight,
						viewTextureIds[pingPongIndex], viewFboIds[pingPongIndex],
						null);

				GLES20.glDisable(GLES20.GL_BLEND);
			}

			// Vignette is the last pass, applied after the bling stars.
			if (vignetteFilter != null && !vignetteFilter.isAtTargetIntensity()) {
				swapTextureIndex();
				currentTexture = vignetteFilter.draw(
						currentTexture, positionBuffer, texCoordBuffer,
						viewWidth, viewHeight,
						viewTextureIds[pingPongIndex], viewFboIds[pingPongIndex],
						null);
			}

			// Pixels are read back only when someone consumes them: the listener or a waiting
			// renderFrame call.
			if (listener != null || captureLock != null) {
				if (pixelBuffer == null) {
					pixelBuffer = ByteBuffer.allocate(viewWidth * viewHeight * 4);
				}
				pixelBuffer.rewind();

				// If no pass ran, no FBO holds the image, so the copier draws inputTexture with -1
				// ids and reads it into pixelBuffer. Otherwise the most recent pass wrote
				// viewFboIds[pingPongIndex], which is read directly.
				if (inputTexture == currentTexture) {
					textureCopier.draw(
							currentTexture, positionBuffer, texCoordBuffer,
							viewWidth, viewHeight,
							-1, -1,
							pixelBuffer, null, null);
				} else {
					GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, viewFboIds[pingPongIndex]);
					// RGBA unsigned bytes match the byte order that ARGB_8888 uses in memory, so
					// copyPixelsFromBuffer can take them unchanged.
					GLES20.glReadPixels(0, 0, viewWidth, viewHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
					GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
				}

				if (resultBitmap == null || captureRequested) {
					resultBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
				}
				resultBitmap.copyPixelsFromBuffer(pixelBuffer);
			}

			// Listener path, taken only when no capture is pending. The bitmap is handed to the UI
			// thread through the fragment's activity, and sourceBitmap is sent when the chain left
			// the image untouched.
			if (captureLock == null && listener != null) {
				Bitmap output = (currentTexture == inputTexture) ? sourceBitmap : resultBitmap;
				ResultFragment resultListener = (ResultFragment) listener;
				resultListener.fragment.getActivity().runOnUiThread(new BitmapUpdater(resultListener, output));
			}

			// result is set and notified while holding the lock that renderFrame waits on. The
			// fields are cleared afterwards so a later frame neither notifies this caller again
			// nor allocates another capture bitmap.
			if (captureLock != null) {
				synchronized (captureLock) {
					captureResult[0] = 1;
					captureLock.notify();
				}
				captureLock = null;
				captureResult = null;
				captureRequested = false;
			}
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			// This runs after onSurfaceCreated, so only the filters created there get
			// size-dependent state and offscreen buffers. Each call replaces the pair of
			// view-sized ping-pong targets, deleting the previous one.
			GLES20.glViewport(0, 0, width, height);
			// The 512, 128 and 1024 targets below do not depend on the view size; they are
			// recreated here only when the filter that uses them exists.
			viewWidth = width;
			viewHeight = height;

			if (viewTextureIds != null) {
				GLES20.glDeleteTextures(2, viewTextureIds, 0);
				GLES20.glDeleteFramebuffers(2, viewFboIds, 0);
			}
			viewTextureIds = new int[2];
			viewFboIds = new int[2];
			AppUtils.genFrameBuffers(viewTextureIds, viewFboIds, viewWidth, viewHeight);

			if (sharpenFilter != null) {
				sharpenFilter.width = width;
				sharpenFilter.height = height;
			}
			if (aberrationFilter != null) {
				aberrationFilter.resolution[0] = width;
				aberrationFilter.resolution[1] = height;
			}
			if (dreamFilter1 != null && dreamFilter2 != null) {
				dreamFilter1.resolution[0] = width;
				dreamFilter1.resolution[1] = height;
				dreamFilter2.resolution[0] = width;
				dreamFilter2.resolution[1] = height;
			}
			if (starFilter != null) {
				// Star size scales with the view width: 1080 pixels gives 1080 / 512 * 100 =
				// 210.9375.
				starFilter.scale = width / 512.0f * 100;
				if (blurTextures128 != null) {
					GLES20.glDeleteTextures(1, blurTextures128, 0);
					GLES20.glDeleteFramebuffers(1, blurFbos128, 0);
					GLES20.glDeleteTextures(2, blurTextures512, 0);
					GLES20.glDeleteFramebuffers(2, blurFbos512, 0);
				}
				blurTextures128 = new int[1];
				blurFbos128 = new int[1];
				AppUtils.genFrameBuffers(blurTextures128, blurFbos128, 128, 128);
				blurTextures512 = new int[2];
				blurFbos512 = new int[2];
				AppUtils.genFrameBuffers(blurTextures512, blurFbos512, 512, 512);
			}
			if (bloomFilter != null) {
				if (bloomTextures != null) {
					GLES20.glDeleteTextures(2, bloomTextures, 0);
					GLES20.glDeleteFramebuffers(2, bloomFbos, 0);
				}
				bloomTextures = new int[2];
				bloomFbos = new int[2];
				// Bloom targets are fixed at 1024x1024 to match the size passed to
				// bloomFilter.render in onDrawFrame.
				AppUtils.genFrameBuffers(bloomTextures, bloomFbos, 1024, 1024);
			}
		}

		/**
		 * Runs with the GL context current. It uploads the source, builds only the programs named
		 * in filterNames, creates textureCopier and finally signals readyCallback. Nothing created
		 * here is sized to the view, which onSurfaceChanged handles.
		 */
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			Log.e(FilterRenderer.getTag(), "onSurfaceCreated: " + filterNames);
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

			// Shared vertex shader for the filters that have no vertex shader of their own.
			String baseVertex = readShaderSource(FilterShaderIds.vertex, true);
			inputTexture = AppUtils.genTexture2D();
			AppUtils.uploadBitmapToTexture(inputTexture, sourceBitmap, false);

			// "filter" enables both the LUT and the overlay, each with an empty texture that the
			// set*Image methods fill later.
			if (filterNames.contains("filter")) {
				String lutVertex = readShaderSource(FilterShaderIds.lut_v, true);
				String lutFragment = readShaderSource(FilterShaderIds.lut_f, true);
				lutFilter = new LutFilter(lutVertex, lutFragment);
				lutTexture = AppUtils.genTexture2D();
				lutFilter.textureId = lutTexture;

				String overlayVertex = readShaderSource(FilterShaderIds.scale_blend_v, true);
				String overlayFragment = readShaderSource(FilterShaderIds.scale_blend_f, true);
				overlayFilter = new GlProgram2(overlayVertex, overlayFragment);
				overlayTexture = AppUtils.genTexture2D();
				overlayFilter.stickerTextureId = overlayTexture;
			}

			if (filterNames.contains("contrast")) {
				String contrastFrag = readShaderSource(FilterShaderIds.contrast, true);
				contrastFilter = new FilterProgram(baseVertex, contrastFrag);
				// Starting at 1.0 matches the centre that contrastFilter() passes to mapRange, so
				// a zero slider maps to this same value.
				contrastFilter.intensity = 1.0f;
				contrastFilter.targetIntensity = contrastFilter.intensity;
			}

			if (filterNames.contains("brightness")) {
				String brightnessFrag = readShaderSource(FilterShaderIds.brightness, true);
				brightnessFilter = new FilterProgram(baseVertex, brightnessFrag);
			}

			if (filterNames.contains("saturation")) {
				String saturationFrag = readShaderSource(FilterShaderIds.saturation, true);
				saturationFilter = new FilterProgram(baseVertex, saturationFrag);
				saturationFilter.intensity = 1.0f;
				saturationFilter.targetIntensity = saturationFilter.intensity;
			}

			if (filterNames.contains("sharpen")) {
				String sharpenVertex = readShaderSource(FilterShaderIds.sharpenv, true);
				String sharpenFragment = readShaderSource(FilterShaderIds.sharpenf, true);
				sharpenFilter = new SharpenFilter(sharpenVertex, sharpenFragment);
			}

			if (filterNames.contains("shadow")) {
				String shadowVertex = readShaderSource(FilterShaderIds.shadow_tone_v, true);
				String shadowFragment = readShaderSource(FilterShaderIds.shadow_tone_f, true);
				shadowFilter = new ShaderProgramHolder(shadowVertex, shadowFragment);
			}

			if (filterNames.contains("beauty")) {
				String beautifyFrag = readShaderSource(FilterShaderIds.beautify, true);
				beautyFilter = new FilterProgram(baseVertex, beautifyFrag);
			}

			if (filterNames.contains("aberration")) {
				String aberrationFrag = readShaderSource(FilterShaderIds.aberration, true);
				aberrationFilter = new AberrationFilter(baseVertex, aberrationFrag);
			}

			if (filterNames.contains("vignette")) {
				String vignetteFrag = readShaderSource(FilterShaderIds.vignette, true);
				vignetteFilter = new FilterProgram(baseVertex, vignetteFrag);
			}

			if (filterNames.contains("temperature")) {
				String temperatureFrag = readShaderSource(FilterShaderIds.temperature, true);
				temperatureFilter = new FilterProgram(baseVertex, temperatureFrag);
			}

			if (filterNames.contains("dream")) {
				String blur1Frag = readShaderSource(FilterShaderIds.blur1, true);
				dreamFilter1 = new GlProgram(baseVertex, blur1Frag);
				String blur2Frag = readShaderSource(FilterShaderIds.blur2, true);
				dreamFilter2 = new BlurProgram(baseVertex, blur2Frag);
			}

			// Besides the program, the glitch filter needs a second texture, decoded from a raw
			// resource after decryptAes.
			if (filterNames.contains("jam")) {
				String gridVertex = readShaderSource(FilterShaderIds.grid_glitch_v, true);
				String gridFrag = readShaderSource(FilterShaderIds.grid_glitch_f, true);
				glitchFilter = new ShaderProgram(gridVertex, gridFrag);
				int glitchTex = AppUtils.genTexture2D();
				byte[] imageData = AppUtils.readRawResource(context, FilterShaderIds.glitch_picture);
				Bitmap glitchBmp = AppUtils.decodeBitmap(decryptAes(imageData));
				AppUtils.uploadBitmapToTexture(glitchTex, glitchBmp, true);
				glitchFilter.mTextureSlot = glitchTex;
			}

			if (filterNames.contains("electricity")) {
				String lineVertex = readShaderSource(FilterShaderIds.line_jitter_v, true);
				String lineFrag = readShaderSource(FilterShaderIds.line_jitter_f, true);
				electricityFilter = new ElectricityFilter(lineVertex, lineFrag);
			}

			// Because matching uses contains, this id string also satisfies the "temperature" test
			// above.
			if (filterNames.contains("pinky_temperature")) {
				String pinkyVertex = readShaderSource(FilterShaderIds.pinky_temperature_v, true);
				String pinkyFrag = readShaderSource(FilterShaderIds.pinky_temperature_f, true);
				pinkyFilter = new ShaderProgram3(pinkyVertex, pinkyFrag);
			}

			// Creates all six bling programs plus the star mask texture; onDrawFrame runs the
			// chain only when every one of them exists.
			if (filterNames.contains("bling")) {
				String grayVertex = readShaderSource(FilterShaderIds.gray_scale_v, true);
				String grayFrag = readShaderSource(FilterShaderIds.gray_scale_f, true);
				grayFilter = new GrayFilter(grayVertex, grayFrag);

				String gradVertex = readShaderSource(FilterShaderIds.xy_derivative_v, true);
				String gradFrag = readShaderSource(FilterShaderIds.xy_derivative_f, true);
				gradientFilter = new GradientFilter(gradVertex, gradFrag);

				String blurVertex = readShaderSource(FilterShaderIds.blur_v, true);
				String blurFrag = readShaderSource(FilterShaderIds.blur_f, true);
				blurFilter = new BlurFilter(blurVertex, blurFrag);

				String harrisVertex = readShaderSource(FilterShaderIds.harris_v, true);
				String harrisFrag = readShaderSource(FilterShaderIds.harris_f, true);
				harrisFilter = new TextureRenderProgram(harrisVertex, harrisFrag);

				String nonMaxVertex = readShaderSource(FilterShaderIds.non_maximum_v, true);
				String nonMaxFrag = readShaderSource(FilterShaderIds.non_maximum_f, true);
				nonMaxFilter = new ThresholdProgram(nonMaxVertex, nonMaxFrag);

				String starVertex = readShaderSource(FilterShaderIds.star_v, true);
				String starFrag = readShaderSource(FilterShaderIds.star_f, true);
				starFilter = new StarFilter(starVertex, starFrag);

				int starTex = AppUtils.genTexture2D();
				byte[] starData = AppUtils.readRawResource(context, FilterShaderIds.star);
				Bitmap starBmp = AppUtils.decodeBitmap(decryptAes(starData));
				AppUtils.uploadBitmapToTexture(starTex, starBmp, true);
				starFilter.maskTexture = starTex;
			}

			if (filterNames.contains("fantasy")) {
				String fantasyVertex = readShaderSource(FilterShaderIds.lighten_blend_v, true);
				String fantasyFrag = readShaderSource(FilterShaderIds.lighten_blend_f, true);
				fantasyFilter = new ShaderProgram2(fantasyVertex, fantasyFrag);
				bloomFilter = new GaussianBlurProgram(context, 5.0f, 0.00390625f, true);
			}

			// Created for every filter set, because the readback in onDrawFrame uses it even when
			// no filter is enabled.
			textureCopier = new FrameTarget(true, false, false);

			if (readyCallback != null) {
				readyCallback.onReady();
			}
		}

		// Public methods for controlling the filter pipeline

		public void setOverlayImage(byte[] imageData, String blendMode, String scaleType) {
			// Uploads a texture, so it must run on the GL thread. It does nothing without the
			// "filter" keyword; null data hides the sticker but keeps the old texture.
			if (overlayFilter == null) {
				return;
			}
			if (imageData == null) {
				overlayFilter.stickerVisible = false;
			} else {
				Bitmap bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
				AppUtils.uploadBitmapToTexture(overlayTexture, bmp, false);
				overlayFilter.setBlendMode(blendMode);
				overlayFilter.setScaleType(scaleType);
				// Uses the view size current at call time, which is zero before onSurfaceChanged.
				overlayFilter.resolutionX = viewWidth;
				overlayFilter.resolutionY = viewHeight;
				overlayFilter.stickerResolutionX = bmp.getWidth();
				overlayFilter.stickerResolutionY = bmp.getHeight();
				overlayFilter.setContentLtrb(0.0f, 0.0f, viewWidth, viewHeight);
				overlayFilter.stickerVisible = true;
			}
		}

		/**
		 * GL-thread only. Null data disables the LUT pass while keeping the texture, and any other
		 * data is decoded and uploaded into lutTexture before the pass is enabled.
		 */
		public void setLutImage(byte[] imageData) {
			if (lutFilter == null) {
				return;
			}
			if (imageData == null) {
				lutFilter.enabled = false;
			} else {
				Bitmap bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
				AppUtils.uploadBitmapToTexture(lutTexture, bmp, false);
				lutFilter.enabled = true;
			}
		}

		/**
		 * Flips between 0 and 1; two calls return to the starting index.
		 */
		public final void swapTextureIndex() {
			pingPongIndex++;
			if (pingPongIndex >= 2) {
				pingPongIndex = 0;
			}
		}

		/**
		 * One value sets both the LUT strength and the overlay opacity; nothing changes unless
		 * both filters exist.
		 */
		public void setIntensity(float value) {
			if (lutFilter != null && overlayFilter != null) {
				lutFilter.intensity = value;
				overlayFilter.blendOpacity = value;
			}
		}

		/**
		 * Same 0/1 toggle as swapTextureIndex, for the 512 bling targets.
		 */
		public final void swapBlurIndex() {
			blurIndex++;
			if (blurIndex >= 2) {
				blurIndex = 0;
			}
		}

		// Helper methods

		public final String readShaderSource(int resourceId, boolean encrypted) {
			// Reads a raw resource, decrypts it when asked and decodes it with the platform
			// default charset. A failed decryption yields null, and new String(null) then throws
			// NullPointerException.
			byte[] data = AppUtils.readRawResource(context, resourceId);
			if (encrypted) {
				data = decryptAes(data);
			}
			return new String(data);
		}

		/**
		 * Any exception from decryption is swallowed and null is returned to the caller.
		 */
		public final byte[] decryptAes(byte[] encryptedData) {
			try {
				return AesCipher.decrypt("AES", "ECB", "PKCS5Padding", false, "AES_KEY_16_BYTES".getBytes(), null, encryptedData);
			} catch (Exception e) {
				return null;
			}
		}

		/**
		 * Piecewise-linear map from a slider value to a shader value. Exactly 0 returns center,
		 * inputs are clamped to -100..100, positive values interpolate toward max and negative
		 * ones toward min. For (0.7, 1.45, 1.0), 50 gives 50 * 0.45 / 100 + 1.0 = 1.225 and -100
		 * gives 0.7.
		 */
		public final float mapRange(float value, float min, float max, float center) {
			if (value == 0.0f) {
				return center;
			}
			if (value < -100.0f) {
				value = -100.0f;
			} else if (value > 100.0f) {
				value = 100.0f;
			}
			if (value >= 0.0f) {
				return (value * (max - center)) / 100.0f + center;
			} else {
				return (value * (center - min)) / 100.0f + center;
			}
		}
	}

	/** GLHost入口 */
	public GlHost glHost;
	/** 滤镜渲染器 */
	public FilterPipeline renderer;


	/** 创建渲染器 */
	public FilterRenderer(Context ctx, Bitmap source, String ids) {
		// The host gets no view (view is set to null below), so every instanceof GLSurfaceView
		// test in this constructor is false and the else branches run, starting a dedicated render
		// thread.
		glHost = new GlHost();

		// 创建PBuffer
		int w = source.getWidth();
		int h = source.getHeight();
		glHost.checkState();
		// The offscreen surface takes the bitmap's size; a null source throws NullPointerException
		// in getWidth before this check.
		if (w <= 0 || h <= 0) {
			throw new IllegalArgumentException("render pbuffer size is invalid: " + w + "x" + h);
		}
		glHost.width = w;
		glHost.height = h;
		glHost.view = null;

		// 保留EGL上下文
		glHost.checkThread();
		// Stored on the host; the GLSurfaceView call runs only when a view is attached.
		glHost.preserveEglContext = true;
		if (glHost.view instanceof GLSurfaceView) {
			((GLSurfaceView) glHost.view).setPreserveEGLContextOnPause(true);
		}

		// 配置GL版本
		glHost.checkThread();
		glHost.checkState();
		// Requests an OpenGL ES 3 context, although the pipeline calls only GLES20 functions.
		glHost.glesVersion = 3;
		if (glHost.view instanceof GLSurfaceView) {
			((GLSurfaceView) glHost.view).setEGLContextClientVersion(3);
		}

		// 创建渲染器
		renderer = new FilterPipeline(ctx, source, ids != null ? ids : "");

		// 注册渲染回调
		GlHost.RendererCallback cb = new GlHost.RendererCallback() {
			// Passes null for GL10 and EGLConfig because the pipeline's callbacks use neither
			// argument.
			@Override
			public void onSurfaceCreated() {
				renderer.onSurfaceCreated(null, null);
			}

			@Override
			public void onSurfaceChanged(int width, int height) {
				renderer.onSurfaceChanged(null, width, height);
			}

			@Override
			public void onDrawFrame() {
				renderer.onDrawFrame(null);
			}

			// Left empty: GL objects are not deleted when the surface goes away.
			@Override
			public void onSurfaceDestroyed() {
			}
		};

		// 启动渲染
		glHost.checkThread();
		glHost.checkState();
		glHost.wrapper = new GlHost.RendererCallbackWrapper(cb);
		if (glHost.view instanceof GLSurfaceView) {
			// With glesVersion 0, the context falls back to version 2 while the config factory
			// uses 3.
			int ver = glHost.glesVersion == 0 ? 2 : glHost.glesVersion;
			GLSurfaceView gsv = (GLSurfaceView) glHost.view;
			gsv.setEGLContextClientVersion(ver);
			if (!glHost.eglConfigDisabled) {
				int configVersion = glHost.glesVersion == 0 ? 3 : glHost.glesVersion;
				GlHost.EglConfigFactory factory = new GlHost.EglConfigFactory(configVersion);
				gsv.setEGLConfigChooser(factory);
				gsv.setEGLContextFactory(factory);
				gsv.setEGLWindowSurfaceFactory(factory);
			}
			gsv.setRenderer(new GlViewRenderer(glHost));
		} else {
			// The render thread is built from glHost.owner and started at once.
			glHost.renderThread = new GlHost.RenderThread(glHost.owner);
			glHost.renderThread.start();
		}

		// 设置为按需渲染
		glHost.checkThread();
		if (glHost.view instanceof GLSurfaceView) {
			((GLSurfaceView) glHost.view).setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		} else {
			// Frames are drawn only after requestRender; renderFrame depends on this to get
			// exactly the frame it asked for.
			glHost.renderThread.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		}
	}

	/** 获取日志标签 */
	public static String getTag() {
		// Log tag used by onSurfaceCreated.
		return "o30";
	}

	/** 应用参数到渲染器 */
	private void applyParams(AdjustParams params) {
		// Called only from tasks posted to the GL thread. Each helper writes into an existing
		// filter and returns the same reference, so a filter that was never created stays null and
		// is skipped. Null params change nothing.
		if (params == null) {
			return;
		}
		renderer.brightnessFilter = brightnessFilter(renderer, params.brightness);
		renderer.contrastFilter = contrastFilter(renderer, params.contrast);
		renderer.saturationFilter = saturationFilter(renderer, params.saturation);
		renderer.sharpenFilter = sharpenFilter(renderer, params.sharpen);
		renderer.shadowFilter = shadowFilter(renderer, params.shadow);
		renderer.aberrationFilter = aberrationFilter(renderer, params.aberration);
		renderer.vignetteFilter = vignetteFilter(renderer, params.vignette);
		renderer.beautyFilter = beautifyFilter(renderer, params.beauty);
		renderer.temperatureFilter = temperatureFilter(renderer, params.temperature);
		// The dream and bling helpers write their values directly and return nothing.
		dreamStateFilter(renderer, params.blur);
		renderer.glitchFilter = glitchFilter(renderer, params.glitch);
		renderer.electricityFilter = electricityFilter(renderer, params.electricity);
		renderer.pinkyFilter = pinkyTemperatureFilter(renderer, params.pinky);
		lightenStateFilter(renderer, params.bling);
		// Assigned even without the fantasy filter; onDrawFrame also checks bloomFilter and
		// fantasyFilter.
		renderer.glowAmount = glowFilter(renderer, params.glow);
	}

	/** 获取亮度滤镜 */
	private FilterProgram brightnessFilter(FilterRenderer.FilterPipeline pipeline, float value) {
		if (pipeline.brightnessFilter == null) {
			return pipeline.brightnessFilter;
		}
		// Maps into ±0.25 around 0: 100 gives 0.25 and -40 gives -0.1.
		pipeline.brightnessFilter.targetIntensity = pipeline.mapRange(value, -0.25f, 0.25f, 0.0f);
		return pipeline.brightnessFilter;
	}

	/** 获取对比度滤镜 */
	private FilterProgram contrastFilter(FilterRenderer.FilterPipeline pipeline, float value) {
		if (pipeline.contrastFilter == null) {
			return pipeline.contrastFilter;
		}
		// 0.7 to 1.45 around 1.0: 50 gives 1.225 and -50 gives 0.85.
		pipeline.contrastFilter.targetIntensity = pipeline.mapRange(value, 0.7f, 1.45f, 1.0f);
		return pipeline.contrastFilter;
	}

	/** 获取饱和度滤镜 */
	private FilterProgram saturationFilter(FilterRenderer.FilterPipeline pipeline, float value) {
		if (pipeline.saturationFilter == null) {
			return pipeline.saturationFilter;
		}
		// 0 to 2 around 1: -50 gives 0.5 and 100 gives 2.0.
		pipeline.saturationFilter.targetIntensity = pipeline.mapRange(value, 0.0f, 2.0f, 1.0f);
		return pipeline.saturationFilter;
	}

	/** 获取锐化滤镜 */
	private SharpenFilter sharpenFilter(FilterRenderer.FilterPipeline pipeline, float value) {
		if (pipeline.sharpenFilter == null) {
			return pipeline.sharpenFilter;
		}
		// min equals center, so negative inputs give 0 (-50 * 0 / 100 + 0) and 30 gives 0.3.
		pipeline.sharpenFilter.sharpness = pipeline.mapRange(value, 0.0f, 1.0f, 0.0f);
		return pipeline.sharpenFilter;
	}

	/** 获取阴影滤镜 */
	private ShaderProgramHolder shadowFilter(FilterRenderer.FilterPipeline pipeline, float value) {
		if (pipeline.shadowFilter == null) {
			return pipeline.shadowFilter;
		}
		// ±1 around 0: 40 gives 0.4 and -100 gives -1.0.
		pipeline.shadowFilter.intensity = pipeline.mapRange(value, -1.0f, 1.0f, 0.0f);
		return pipeline.shadowFilter;
	}

	/**
	 * 应用色差滤镜
	 */
	private AberrationFilter aberrationFilter(FilterRenderer.FilterPipeline pipeline, float value) {
		if (pipeline.aberrationFilter == null) {
			return pipeline.aberrationFilter;
		}

		// Writes intensity rather than targetIntensity; the pass in onDrawFrame runs while the two
		// differ.
		pipeline.aberrationFilter.intensity = pipeline.mapRange(value, -0.5f, 0.5f, 0.0f);
		return pipeline.aberrationFilter;
	}


	/**
	 * 应用暗角滤镜
	 */
	private FilterProgram vignetteFilter(FilterRenderer.FilterPipeline pipeline, float value) {
		if (pipeline.vignetteFilter == null) {
			return pipeline.vignetteFilter;
		}

		// ±1 around 0; this sets targetIntensity, which the isAtTargetIntensity check uses.
		pipeline.vignetteFilter.targetIntensity = pipeline.mapRange(value, -1.0f, 1.0f, 0.0f);
		return pipeline.vignetteFilter;
	}


	/**
	 * 应用磨皮滤镜
	 */
	private FilterProgram beautifyFilter(FilterRenderer.FilterPipeline pipeline, float value) {
		if (pipeline.beautyFilter == null) {
			return pipeline.beautyFilter;
		}

		// Uses an inverted scale instead of mapRange: 60 becomes 0.6 and then 1 - 0.6 = 0.4, 0
		// stays 0, and exactly 100 becomes 0.01 rather than 0.
		float normalizedValue = value / 100.0f;
		float adjustedValue;

		if (normalizedValue == 0.0f) {
			adjustedValue = 0.0f;
		} else if (normalizedValue == 1.0f) {
			adjustedValue = 0.01f;
		} else {
			adjustedValue = 1.0f - normalizedValue;
		}

		pipeline.beautyFilter.targetIntensity = adjustedValue;
		return pipeline.beautyFilter;
	}


	/**
	 * 应用色温滤镜
	 */
	private FilterProgram temperatureFilter(FilterRenderer.FilterPipeline pipeline, float value) {
		if (pipeline.temperatureFilter == null) {
			return pipeline.temperatureFilter;
		}

		// ±1 around 0, the same mapping as vignette.
		pipeline.temperatureFilter.targetIntensity = pipeline.mapRange(value, -1.0f, 1.0f, 0.0f);
		return pipeline.temperatureFilter;
	}


	/**
	 * 应用朦胧滤镜
	 */
	private void dreamStateFilter(FilterRenderer.FilterPipeline pipeline, float value) {
		if (pipeline.dreamFilter1 == null || pipeline.dreamFilter2 == null) {
			return;
		}

		// 0 to 1 with min equal to center, so negative inputs give 0.
		pipeline.dreamFilter2.blur = pipeline.mapRange(value, 0.0f, 1.0f, 0.0f);
	}


	/**
	 * 应用故障滤镜
	 */
	private ShaderProgram glitchFilter(FilterRenderer.FilterPipeline pipeline, float value) {
		if (pipeline.glitchFilter == null) {
			return pipeline.glitchFilter;
		}

		// 0 to 1; negative inputs give 0, and 0 skips the glitch pass.
		pipeline.glitchFilter.mProgress = pipeline.mapRange(value, 0.0f, 1.0f, 0.0f);
		return pipeline.glitchFilter;
	}


	/**
	 * 应用电光滤镜
	 */
	private ElectricityFilter electricityFilter(FilterRenderer.FilterPipeline pipeline, float value) {
		if (pipeline.electricityFilter == null) {
			return pipeline.electricityFilter;
		}

		// 0 to 1; negative inputs give 0, and 0 skips the pass.
		pipeline.electricityFilter.intensity = pipeline.mapRange(value, 0.0f, 1.0f, 0.0f);
		return pipeline.electricityFilter;
	}


	/**
	 * 应用粉糯滤镜
	 */
	private ShaderProgram3 pinkyTemperatureFilter(FilterRenderer.FilterPipeline pipeline, float value) {
		if (pipeline.pinkyFilter == null) {
			return pipeline.pinkyFilter;
		}

		// ±1 around 0; any nonzero result enables the pinky pass.
		pipeline.pinkyFilter.intensityValue = pipeline.mapRange(value, -1.0f, 1.0f, 0.0f);
		return pipeline.pinkyFilter;
	}


	/**
	 * 应用Bling滤镜
	 */
	private void lightenStateFilter(FilterRenderer.FilterPipeline pipeline, float value) {
		// 0 turns bling off. Otherwise larger values lower the threshold: 100 gives 0.04, 50 gives
		// 0.27 and 1 gives 0.4954. The input is not clamped, so -100 gives 0.96.
		if (value == 0.0f) {
			pipeline.intensity = value;
		} else {
			pipeline.intensity = ((100.0f - value) / 100.0f) * 0.46f + 0.04f;
		}
	}


	/**
	 * 应用辉光滤镜
	 */
	private float glowFilter(FilterRenderer.FilterPipeline pipeline, float value) {
		// 0 to 1; negative inputs give 0, which disables glow.
		return pipeline.mapRange(value, 0.0f, 1.0f, 0.0f);
	}

	/**
	 * In render-thread mode, the resumed flag makes repeated calls no-ops. The loop is resumed and
	 * sized only when the host has a positive size.
	 */
	public void resume() {
		if (glHost.view instanceof GLSurfaceView) {
			((GLSurfaceView) glHost.view).onResume();
		} else {
			if (!glHost.resumed) {
				if (glHost.renderThread != null) {
					glHost.renderThread.resumeThread();
					if (glHost.width > 0 && glHost.height > 0) {
						glHost.renderThread.resumeLoop();
						glHost.renderThread.setSize(glHost.width, glHost.height);
					}
				}
				glHost.resumed = true;
				glHost.paused = false;
			}
		}
	}

	public void requestRender() {
		// Dereferences renderThread in the no-view case, so it assumes the constructor started
		// one.
		glHost.checkThread();
		if (glHost.view instanceof GLSurfaceView) {
			((GLSurfaceView) glHost.view).requestRender();
		} else {
			glHost.renderThread.requestRender();
		}
	}

	/**
	 * Non-capture form: the returned bitmap is the shared one that later frames copy into.
	 */
	public synchronized Bitmap renderFrame(ParcelableRecord filter, AdjustParams params) {
		return renderFrame(filter, params, false);
	}

	/**
	 * synchronized lets one call per instance wait at a time. Each call has its own lock and
	 * result array, so a notify reaches only the caller that posted it.
	 */
	public synchronized Bitmap renderFrame(final ParcelableRecord config, final AdjustParams params, final boolean isCapture) {
		// A zero-length array serves only as a fresh monitor object for this call.
		final byte[] lock = new byte[0];

		final int[] result = new int[1];
		result[0] = 0;

		// Runs on the GL thread. The filter settings are applied before the capture fields are
		// set, so the notifying frame draws with these settings.
		Runnable task = new Runnable() {
			@Override
			public void run() {
				// A null config clears the LUT, hides the overlay and zeroes their shared
				// intensity.
				if (config != null) {
					renderer.setLutImage(config.data);
					renderer.setOverlayImage(config.payload, config.path, config.description);
					renderer.setIntensity(config.progress);
				} else {
					renderer.setLutImage(null);
					renderer.setOverlayImage(null, null, null);
					renderer.setIntensity(0.0f);
				}

				applyParams(params);
				renderer.captureRequested = isCapture;
				renderer.captureLock = lock;
				renderer.captureResult = result;
			}
		};
		glHost.post(task);
		requestRender();

		synchronized (lock) {
			try {
				// result is written while onDrawFrame holds the lock and is checked here before
				// each wait, so a frame that ends before the wait starts is not missed. The loop
				// also absorbs spurious wakeups.
				while (result[0] == 0) {
					lock.wait();
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}

		// With isCapture true this is the bitmap that frame allocated; otherwise it is the reused
		// bitmap that later frames overwrite.
		return renderer.resultBitmap;
	}

	/**
	 * Posts the change without requesting a render, so it appears on the next frame drawn for
	 * another reason.
	 */
	public void setLutData(final byte[] data) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				renderer.setLutImage(data);
			}
		};
		glHost.post(task);
	}

	/**
	 * Forwards the bytes, blend mode and scale type to the GL thread; no render is requested.
	 */
	public void setOverlayImage(final byte[] payload, final String operation, final String factor) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				renderer.setOverlayImage(payload, operation, factor);
			}
		};
		glHost.post(task);
	}

	/**
	 * Posts the shared LUT and overlay strength; no render is requested.
	 */
	public void setIntensity(final float value) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				renderer.setIntensity(value);
			}
		};
		glHost.post(task);
	}

	/**
	 * Applies the adjustment parameters on the GL thread at the next task run; no render is
	 * requested.
	 */
	public void setParams(final AdjustParams params) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				applyParams(params);
			}
		};
		glHost.post(task);
	}

	/**
	 * Has an effect only in render-thread mode, and only after the thread exists.
	 */
	public void stopThread() {
		if (!(glHost.view instanceof GLSurfaceView)) {
			if (glHost.renderThread != null) {
				glHost.renderThread.requestExit();
			}
		}
	}

	/**
	 * The renderer is detached before the view or thread is paused. In render-thread mode the
	 * paused flag makes repeated calls no-ops.
	 */
	public void pause() {
		if (glHost.view instanceof GLSurfaceView) {
			GLSurfaceView view = (GLSurfaceView) glHost.view;
			glHost.detachRenderer();
			view.onPause();
		} else {
			if (!glHost.paused) {
				if (glHost.renderThread != null) {
					glHost.detachRenderer();
					glHost.renderThread.pauseThread();
					if (glHost.width > 0 && glHost.height > 0) {
						glHost.renderThread.pauseLoop();
					}
				}
				glHost.resumed = false;
				glHost.paused = true;
			}
		}
	}
}
