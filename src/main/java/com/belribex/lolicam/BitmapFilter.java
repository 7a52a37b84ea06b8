/*
 * Runs a source bitmap through an offscreen GL pipeline. The constructor builds a pbuffer of the
 * bitmap's size, starts its render thread with a FilterRenderer and queues the bitmap upload.
 * applyFilter queues texture and uniform updates for an optional LUT pass and an optional blend
 * pass, requests a frame, then blocks until the GL thread reaches a marker event before copying
 * the renderer's RGBA read-back into a bitmap. The GL work in this class is queued with
 * queueEvent, and the caller thread reads pixelBuffer only after that wait. release stops the
 * render thread once.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class BitmapFilter {

  public PbufferSurface pbuffer;
  public FilterRenderer renderer;

  public BitmapFilter(Context context, Bitmap bitmap) {
    this.pbuffer = new PbufferSurface(bitmap.getWidth(), bitmap.getHeight());
    this.renderer = new FilterRenderer(context);
    PbufferSurface surface = this.pbuffer;
    FilterRenderer surfaceRenderer = this.renderer;
    // A destroyed pbuffer, or one that already owns a render thread, is rejected, so each
    // BitmapFilter attaches exactly one renderer.
    if (surface.destroyed) {
      throw new IllegalStateException("Pbuffer has been destroyed");
    }
    if (surface.glRenderThread != null) {
      throw new IllegalStateException("setRenderer has already been called for this instance.");
    }
    surface.glRenderThread = new PbufferSurface.GlRenderThread(surface.width, surface.height, null);
    surface.glRenderThread.setRenderer2(surfaceRenderer);

    final Bitmap sourceBitmap = bitmap;
    this.pbuffer.queueEvent(new Runnable() {

      @Override
      public void run() {
        // Runs on the GL thread, where inputTexture is assigned in onSurfaceCreated. The captured
        // bitmap is read when this event runs, not when it is queued.
        AppUtils.uploadBitmapToTexture(renderer.inputTexture, sourceBitmap, false);
      }
    });
  }

  /**
   * synchronized so that two callers cannot interleave their queued settings and marker waits on
   * the same pbuffer. Returns null when both inputs are null, when the wait is interrupted, or
   * when no frame has allocated pixelBuffer yet.
   */
  public synchronized Bitmap applyFilter(Bitmap lutBitmap, Bitmap blendBitmap, String blendMode,
      String scaleType, float intensity, Bitmap outputBitmap) {
    if (lutBitmap == null && blendBitmap == null) {
      return null;
    }

    this.pbuffer.queueEvent(new Runnable() {
      @Override
      public void run() {
        // A null LUT turns the pass off instead of reusing the table uploaded by an earlier call.
        if (lutBitmap == null) {
          renderer.lutProgram.enabled = false;
        } else {
          AppUtils.uploadBitmapToTexture(renderer.lutTexture, lutBitmap, false);
          renderer.lutProgram.enabled = true;
        }

        // One intensity drives both LUT strength and blend opacity, and a value of 0 makes
        // onDrawFrame skip that pass even when it is enabled.
        renderer.lutProgram.intensity = intensity;

        if (blendBitmap == null) {
          renderer.blendProgram.stickerVisible = false;
        } else {
          AppUtils.uploadBitmapToTexture(renderer.blendTexture, blendBitmap, false);
          renderer.blendProgram.setBlendMode(blendMode);
          renderer.blendProgram.setScaleType(scaleType);
          GlProgram2 blend = renderer.blendProgram;
          // The blend pass receives the output size, the sticker size and a content rectangle
          // covering the whole frame.
          blend.resolutionX = renderer.width;
          blend.resolutionY = renderer.height;
          blend.stickerResolutionX = blendBitmap.getWidth();
          blend.stickerResolutionY = blendBitmap.getHeight();
          renderer.blendProgram.setContentLtrb(0, 0, renderer.width, renderer.height);
          renderer.blendProgram.stickerVisible = true;
        }

        renderer.blendProgram.blendOpacity = intensity;
      }
    });

    this.pbuffer.requestRender();

    // Wait until the GL thread has handled every event queued before this one.
    final byte[] lock = new byte[0];
    // The done flag, checked in a loop, covers spurious wakeups and the case where the marker runs
    // before this thread reaches wait.
    final int[] done = {0};
    this.pbuffer.queueEvent(new Runnable() {
      @Override
      public void run() {
        synchronized (lock) {
          lock.notify();
          done[0] = 1;
        }
      }
    });

    synchronized (lock) {
      try {
        while (done[0] != 1) {
          lock.wait();
        }
      } catch (InterruptedException e) {
        // Restores the interrupt flag so that callers further up can still see it.
        Thread.currentThread().interrupt();
        return null;
      }
    }

    ByteBuffer pixels = this.renderer.pixelBuffer;
    if (pixels != null) {
      // The caller's bitmap is reused only on an exact size match. For example, passing a 640x480
      // bitmap to a filter built from a 1280x960 source returns a new bitmap instead.
      if (outputBitmap == null || outputBitmap.getWidth() != pbuffer.width ||
          outputBitmap.getHeight() != pbuffer.height) {
        return AppUtils.createBitmapFromBuffer(pixels, pbuffer.width, pbuffer.height, false);
      } else {
        outputBitmap.copyPixelsFromBuffer(pixels);
        return outputBitmap;
      }
    } else {
      return null;
    }
  }

  public void release() {
    PbufferSurface surface = pbuffer;
    // The destroyed flag makes a second release call, or a constructor check on this pbuffer, see
    // that the thread is gone.
    if (!surface.destroyed) {
      PbufferSurface.GlRenderThread thread = surface.glRenderThread;
      if (thread != null) {
        thread.requestExitAndWait();
        surface.destroyed = true;
      }
    }
  }

  /**
   * Draws inputTexture through up to two passes, ping-ponging between two offscreen
   * texture/framebuffer pairs, and reads the final image into pixelBuffer.
   */
  public static class FilterRenderer implements GLSurfaceView.Renderer {

    /**
     * The four corners of a quad covering the whole viewport, paired by index with texture
     * coordinates running from 0 to 1.
     */
    public static final float VERTEX_COORDS[] = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};

    public static final float TEXTURE_COORDS[] = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};

    public Context context;
    public FrameTarget outputRenderer;

    public int width;
    public int height;
    public int inputTexture;
    public LutFilter lutProgram;
    public int lutTexture;
    public GlProgram2 blendProgram;
    public int blendTexture;
    public FloatBuffer vertexBuffer;
    public FloatBuffer textureBuffer;
    public ByteBuffer pixelBuffer;
    public int[] textures;
    public int[] framebuffers;
    /**
     * Index of the pair drawn into most recently. Each pass advances it modulo 2, so a pass writes
     * into the other pair from the one it may be reading.
     */
    public int pingPongIndex;

    private FilterRenderer(Context context) {
      this.context = context;
      this.vertexBuffer = AppUtils.toFloatBuffer(VERTEX_COORDS);
      this.textureBuffer = AppUtils.toFloatBuffer(TEXTURE_COORDS);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
      // Worked case starting at index 0: the LUT pass moves the index to 1 and draws into pair 1,
      // the blend pass moves it to 0 and draws into pair 0, and the read-back then uses
      // framebuffer 0.
      int texture = this.inputTexture;
      if (this.lutProgram.intensity != 0.0f && this.lutProgram.enabled) {
        this.pingPongIndex++;
        if (this.pingPongIndex >= 2) {
          this.pingPongIndex = 0;
        }
        texture = this.lutProgram
            .draw(texture, this.vertexBuffer, this.textureBuffer, this.width, this.height,
                this.textures[this.pingPongIndex],
                this.framebuffers[this.pingPongIndex], null);
      }

      if (this.blendProgram.blendOpacity != 0.0f && this.blendProgram.stickerVisible) {
        this.pingPongIndex++;
        if (this.pingPongIndex >= 2) {
          this.pingPongIndex = 0;
        }
        texture = this.blendProgram
            .draw(texture, this.vertexBuffer, this.textureBuffer, this.width, this.height,
                this.textures[this.pingPongIndex],
                this.framebuffers[this.pingPongIndex], null);
      }

      // read pixel
      if (this.pixelBuffer == null) {
        // Four bytes per RGBA pixel, so a 1080x1920 frame needs 8,294,400 bytes. The buffer is
        // allocated on the first frame and kept afterwards.
        this.pixelBuffer = ByteBuffer.allocate(this.width * this.height * 4);
      }

      ((Buffer) this.pixelBuffer).rewind();
      // When no pass ran, no framebuffer holds the result, so FrameTarget draws the input texture
      // and fills pixelBuffer itself. Otherwise the pixels are read directly from the last pass's
      // framebuffer.
      if (texture == this.inputTexture) {
        this.outputRenderer.render(texture, this.vertexBuffer, this.textureBuffer, this.width,
            this.height, -1, -1, this.pixelBuffer, null, null);
      } else {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,
            this.framebuffers[this.pingPongIndex]);
        GLES20.glReadPixels(0, 0, this.width, this.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
            this.pixelBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
      }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
      this.width = width;
      this.height = height;
      GLES20.glViewport(0, 0, width, height);

      // Two pairs are enough for any number of chained passes, because each pass only needs the
      // previous result and a free target.
      this.textures = new int[2];
      this.framebuffers = new int[2];
      AppUtils.genFrameBuffers(this.textures, this.framebuffers, this.width, this.height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
      GLES20.glClearColor(0.0f, 0.0f, 1.0f, 1.0f);
      this.inputTexture = AppUtils.genTexture2D();
      this.lutProgram = new LutFilter(readShader(FilterShaderIds.lut_v, true),
          readShader(FilterShaderIds.lut_f, true));
      this.lutTexture = AppUtils.genTexture2D();
      // Both programs are bound here to textures that applyFilter later fills with the LUT and
      // sticker bitmaps.
      this.lutProgram.textureId = this.lutTexture;
      this.blendProgram = new GlProgram2(readShader(FilterShaderIds.scale_blend_v, true),
          readShader(FilterShaderIds.scale_blend_f, true));
      this.blendTexture = AppUtils.genTexture2D();
      this.blendProgram.stickerTextureId = this.blendTexture;
      this.outputRenderer = new FrameTarget(true, false, false);
    }

    // Shader sources are stored AES-encrypted in raw resources.
    public final String readShader(int rawResource, boolean isEncrypt) {
      // The key bytes come from the platform default charset, and the decrypted bytes are turned
      // into a String with that same charset.
      byte[] bytes = AppUtils.readRawResource(context, rawResource);
      if (isEncrypt) {
        String key = "AES_KEY_16_BYTES";
        try {
          bytes = AesCipher.decrypt("AES", "ECB", "PKCS5Padding", false, key.getBytes(), null, bytes);
        } catch (Exception e) {
          bytes = null;
        }
      }
      return new String(bytes);
    }

  }

}
