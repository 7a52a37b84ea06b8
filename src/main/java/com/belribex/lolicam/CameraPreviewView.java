/*
 * Camera preview view that owns an external OES texture wrapped in a SurfaceTexture, hands it to
 * the camera through CameraEngine, and draws each camera frame through a FilterChain onto the
 * screen. Camera open and switch work runs on a background HandlerThread, while GL setup and
 * drawing run on the GL thread in onSurfaceCreated, onSurfaceChanged and onDrawFrame. Rendering is
 * on demand: onFrameAvailable, or the preview callback when usesPreviewCallback is overridden to
 * return true, calls requestRender. When the preview size is unknown or the chain is not marked
 * ready, onDrawFrame rebuilds the framebuffers and quad coordinates, and an optional
 * SurfaceTextureCallback may replace the drawn texture before it reaches the screen. onPause frees
 * GL objects on the GL thread; surfaceDestroyed releases the surface objects and the camera.
 */
package com.belribex.lolicam;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.belribex.camera.CameraPreview.FragmentCallbackHolder;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@TargetApi(9)
public class CameraPreviewView extends GLSurfaceView implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    /**
     * Set by updatePreview2 and cleared by stopPreview; non-null means a preview is running, which
     * lets onSurfaceCreated and onSurfaceChanged reopen it on a new surface.
     */
    public Camera camera;
    /**
     * -1 until updatePreview2 has run; after that it holds the CameraInfo.facing value of the
     * camera in use.
     */
    public int cameraId = -1;
    /**
     * Created in onSurfaceCreated only when usesPreviewCallback returns true.
     */
    public Camera.PreviewCallback previewCallback;
    public SurfaceTexture surfaceTexture;
    public SurfaceTextureCallback surfaceTextureCallback;
    /**
     * Its released flag is true once framebuffers match the current preview size; onDrawFrame sets
     * it after rebuilding and onPause clears it.
     */
    public FilterChain renderer = null;
    public Handler handler = null;
    public HandlerThread handlerThread = null;
    /**
     * OES texture name made in onSurfaceCreated; onPause resets it to -1 before the texture is
     * deleted.
     */
    public int textureId = -1;
    /**
     * Read-back buffer, allocated on first use at 4 bytes per preview pixel, e.g. 1280x720 gives
     * 3,686,400 bytes.
     */
    public ByteBuffer frameBuffer = null;
    public float[] transformMatrix = null;
    public float[] drawMatrix = null;
    /**
     * Written on the camera callback thread, sized width*height*3/2, e.g. 640x480 gives 460,800
     * bytes.
     */
    public byte[] previewData = null;
    /**
     * GL-thread copy of previewData taken under frameLock, so processFrame sees one whole frame.
     */
    public byte[] previewDataCopy = null;
    /**
     * Zero-length array used only as the monitor shared by the preview callback and onDrawFrame.
     */
    public final byte[] frameLock = new byte[0];
    /**
     * onFrameAvailable requests a render only while this is 0.
     */
    public int renderMode = 0; // 0 代表 RENDERMODE_WHEN_DIRTY
    /**
     * Flipped on the first onFrameAvailable so that log line appears once.
     */
    public boolean surfaceTextureCreated = false;
    public Surface surface = null;
    /**
     * previewWidth and previewHeight at 0 make onDrawFrame re-read the size from the camera and
     * rebuild the chain.
     */
    public int previewWidth = 0;
    public int previewHeight = 0;
    /**
     * Set in onSurfaceChanged and zeroed in surfaceDestroyed; onDrawFrame draws nothing while
     * either is 0.
     */
    public int viewWidth = 0;
    public int viewHeight = 0;
    /**
     * Aspect ratio applied in onMeasure; if either value is 0 or less, normal measuring is used.
     */
    public int aspectWidth = 0;
    public int aspectHeight = 0;
    /**
     * Passed to CameraEngine.open when openCamera reopens the camera.
     */
    public CameraEngine.CameraListener cameraCallback = null;

    /**
     * Hook run by init2 before setRenderer; empty here.
     */
    public void initView() {
    }

    /**
     * Hook: true makes frames arrive as byte copies through previewCallback instead of
     * onFrameAvailable, and hands those bytes to processFrame.
     */
    public boolean usesPreviewCallback() {
        return false;
    }

    /**
     * Hook: true makes onDrawFrame allocate frameBuffer and have the first filter read pixels into
     * it.
     */
    public boolean shouldReadPixels() {
        return false;
    }

    /**
     * Hook passed to fillVertexCoords as the mirror flag.
     */
    public boolean isMirrored() {
        return false;
    }

    public int getCameraId() {
        return this.cameraId;
    }

    /**
     * Falls back to the given id only while no camera has been set up, e.g. cameraId -1 with
     * default 1 returns 1.
     */
    public int resolveCameraId(int defaultCameraId) {
        return this.cameraId == -1 ? defaultCameraId : this.cameraId;
    }

    public Surface getSurface() {
        return this.surface;
    }

    public CameraPreviewView(Context context) {
        super(context);
        init2();
    }

    public CameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init2();
    }

    /**
     * Both constructors end here, so every instance gets a GLES 2 context, a filter chain and a
     * running camera thread.
     */
    public final void init2() {
        // GLSurfaceView requires this before setRenderer.
        setEGLContextClientVersion(2);
        initView();
        // 渲染来源于 onFrameAvailable
        setRenderer(this);
        // 由手动调用 requestRender() 来渲染
        renderMode = 0;
        // setRenderMode needs a renderer already set, so it follows setRenderer.
        setRenderMode(renderMode);
        renderer = new FilterChain();
        drawMatrix = new float[16];
        Matrix.setIdentityM(drawMatrix, 0);
        transformMatrix = new float[16];
        // Camera work is posted to this thread so it runs off the UI and GL threads;
        // onAttachedToWindow recreates it after a detach.
        handlerThread = new HandlerThread("CameraHandlerThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public void startPreview2(final int cameraId, final CameraEngine.CameraListener listener) {
        onWindowVisibilityChanged(VISIBLE);
        // Only ids 0 and 1 are accepted; e.g. 2 throws before any work is posted.
        if (cameraId != 0 && cameraId != 1) {
            throw new IllegalArgumentException(StringUtils.concatIntSuffix("Camera id is not correct : ", cameraId));
        }
        // The actual opening is done by CameraSwitchTask on the camera thread.
        handler.post(new CameraSwitchTask(this, cameraId, listener));
    }

    /**
     * Needs a running camera; with no camera or fewer than two cameras the listener's button is
     * re-enabled at once instead.
     */
    public void switchCamera(final SwitchCameraListener listener) {
        if (camera == null) {
            Log.e("CameraEngine", "Plz call startPreview(int, CameraEngineListener) before switching camera.");
            enableSwitch(listener);
            return;
        }
        // Only a count of 2 or more reaches the posted switch; 0 or less and exactly 1 each log
        // and return.
        int cameraCount = CameraEngine.cameraCount;
        if (cameraCount <= 0) {
            Log.e("CameraEngine", "Fail to switch preview because there is no camera.");
            enableSwitch(listener);
        } else if (cameraCount == 1) {
            Log.e("CameraEngine", "Fail to switch preview because there is only one camera.");
            enableSwitch(listener);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Camera camera = CameraEngine.switchCamera();
                    // Zeroing the stored size makes the next onDrawFrame read the new camera's
                    // size and rebuild the chain.
                    previewWidth = 0;
                    previewHeight = 0;
                    updatePreview2(camera);
                    if (listener != null) {
                        // The listener must be a FragmentCallbackHolder whose host is a
                        // PreviewFragment, or the casts throw ClassCastException.
                        PreviewFragment host = (PreviewFragment) ((FragmentCallbackHolder) listener).host;
                        Activity activity = host.getActivity();
                        // Re-enabling is posted to the UI thread only while the activity is still
                        // alive.
                        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                            activity.runOnUiThread(new EnableClickRunnable(host));
                        }
                    }
                }
            });
        }
    }

    /**
     * The switch button was disabled by the tap; with nothing to switch it is enabled again here
     * (on the UI thread, where the tap arrived).
     */
    public final void enableSwitch(SwitchCameraListener listener) {
        if (listener != null) {
            new EnableClickRunnable((PreviewFragment) ((FragmentCallbackHolder) listener).host).run();
        }
    }

    /**
     * Reopens the stored camera id on the camera thread, and only when a camera was already in
     * use; it runs from onSurfaceCreated and onSurfaceChanged so the camera gets the current
     * surface texture.
     */
    public final void openCamera() {
        onWindowVisibilityChanged(VISIBLE);
        if (camera != null && cameraId != -1) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Camera newCamera = CameraEngine.open(cameraId, cameraCallback, null);
                    updatePreview2(newCamera);
                }
            });
        }
    }

    /**
     * A null camera or missing CameraInfo leaves all state unchanged; otherwise the camera is
     * attached to the current surface texture, and the preview starts only if CameraEngine has a
     * size configured.
     */
    public final void updatePreview2(Camera newCamera) {
        if (newCamera == null) {
            Log.e("CameraEngine", "CameraPreview[GLSurfaceView] updatePreview() null.");
            return;
        }
        Camera.CameraInfo cameraInfo = CameraEngine.getCameraInfo();
        if (cameraInfo == null) {
            return;
        }
        camera = newCamera;
        cameraId = cameraInfo.facing;
        CameraEngine.setPreviewTexture(surfaceTexture);
        if (surfaceTexture == null) {
            Log.e("CameraEngine", "CameraPreview[GLSurfaceView] setPreview() null.");
        }
        if (CameraEngine.isSizeConfigured()) {
            CameraEngine.startPreview();
        }
        if (usesPreviewCallback()) {
            camera.setPreviewCallback(previewCallback);
        }
    }

    public void setSurfaceTextureCallback(SurfaceTextureCallback surfaceTextureCallback) {
        // surfaceTextureCallback must be non-null, as getClass() is called on it.
        StringUtils.newBuilder("CameraPreview[GLSurfaceView] setSurfaceTextureCallback(").append(surfaceTextureCallback.getClass().getSimpleName()).append(").").toString();
        this.surfaceTextureCallback = surfaceTextureCallback;
    }

    public void setPreviewTexture() {
        CameraEngine.setPreviewTexture(this.surfaceTexture);
    }

    /**
     * hideWindow true also reports the view as invisible; without a camera nothing else happens,
     * otherwise the preview callback is detached before CameraEngine.release and the camera is
     * cleared.
     */
    public void stopPreview(boolean hideWindow) {
        if (hideWindow) {
            onWindowVisibilityChanged(View.INVISIBLE);
        }
        if (this.camera == null) {
            return;
        }
        if (usesPreviewCallback()) {
            this.camera.setPreviewCallback(null);
        }
        CameraEngine.release();
        this.camera = null;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Either aspect value 0 or less falls back to normal measuring.
        if (this.aspectWidth <= 0 || this.aspectHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // Fits the ratio inside the given size with integer division; e.g. aspect 3:4 in 1080x1920
        // gives 3*1920/4 = 1440 > 1080, so the result is 1080 x 4*1080/3 = 1440.
        if (width < (this.aspectWidth * height) / this.aspectHeight) {
            setMeasuredDimension(width, (this.aspectHeight * width) / this.aspectWidth);
        } else {
            setMeasuredDimension((this.aspectWidth * height) / this.aspectHeight, height);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A thread quit at detach may still be alive for a moment, so only null is checked.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("CameraHandlerThread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Quitting the looper drops any camera tasks still queued; nulling the field lets the next
        // attach build a new thread.
        handlerThread.quit();
        handlerThread = null;
    }

    @Override
    public void onPause() {
        // The id is taken and cleared on the calling thread so that onDrawFrame stops using it,
        // while deletion runs on the GL thread that owns the context.
        final int oldTextureId = this.textureId;
        this.textureId = -1;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // Only positive ids are deleted; -1 and 0 are skipped.
                if (oldTextureId != -1 && oldTextureId > 0) {
                    AppUtils.deleteTextures(new int[]{oldTextureId});
                }
                FilterChain filterChain = renderer;
                if (filterChain != null) {
                    // Zeroed size makes onDrawFrame's size comparison fail, so framebuffers are
                    // rebuilt on the next draw.
                    filterChain.width = 0;
                    filterChain.height = 0;
                    filterChain.release();
                    FrameTarget frameTarget = filterChain.primaryFilter;
                    if (frameTarget != null) {
                        frameTarget.released = true;
                        AppUtils.deleteGlProgram(frameTarget.program);
                        filterChain.primaryFilter = null;
                    }
                    FrameTarget frameTarget2 = filterChain.secondaryFilter;
                    if (frameTarget2 != null) {
                        frameTarget2.released = true;
                        AppUtils.deleteGlProgram(frameTarget2.program);
                        filterChain.secondaryFilter = null;
                    }
                    // Clearing the ready flag forces onDrawFrame to re-read the preview size as
                    // well.
                    filterChain.released = false;
                }
                if (surfaceTextureCallback != null) {
                    // Runs on the GL thread, so the callback can free its own GL objects.
                    surfaceTextureCallback.onRelease();
                }
            }
        });
        super.onPause();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        // Fields are cleared before anything is released, so onDrawFrame sees a null texture and
        // returns early.
        SurfaceTexture oldSurfaceTexture = surfaceTexture;
        Surface oldSurface = surface;
        surfaceTexture = null;
        surface = null;
        viewWidth = 0;
        viewHeight = 0;
        previewWidth = 0;
        previewHeight = 0;
        stopPreview(false);
        // The Surface wraps the SurfaceTexture, so it is released first.
        if (oldSurface != null) {
            oldSurface.release();
        }
        if (oldSurfaceTexture != null) {
            oldSurfaceTexture.release();
        }
    }

    /**
     * Runs on the GL thread each time an EGL context is created, building a new external texture,
     * SurfaceTexture and Surface.
     */
    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        int[] outTextures = new int[1];
        GLES20.glGenTextures(1, outTextures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, outTextures[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        String message = "genTextureExt: " + outTextures[0];
        textureId = outTextures[0];
        surfaceTexture = new SurfaceTexture(this.textureId);
        // Frame source: onFrameAvailable by default, or copies of camera bytes when
        // usesPreviewCallback returns true.
        if (!usesPreviewCallback()) {
            surfaceTexture.setOnFrameAvailableListener(this);
        } else {
            previewCallback = new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(final byte[] data, Camera camera) {
                    // Frames arriving after stopPreview cleared the camera are dropped.
                    if (CameraPreviewView.this.camera == null) {
                        return;
                    }
                    int height = previewHeight;
                    int width = previewWidth;
                    // While the size is unknown, a render is still requested so onDrawFrame can
                    // read it from the camera.
                    if (height * width == 0) {
                        requestRender();
                        return;
                    }
                    byte[] currentData = previewData;
                    // Reallocated when the size changes, e.g. 640x480 needs 640*480*3/2 = 460,800
                    // bytes.
                    if (currentData == null || currentData.length != ((height * width) * 3) / 2) {
                        previewData = new byte[((previewHeight * previewWidth) * 3) / 2];
                    }
                    // Locked so onDrawFrame never copies a half-written frame.
                    synchronized (frameLock) {
                        System.arraycopy(data, 0, previewData, 0, data.length);
                    }
                    requestRender();
                }
            };
        }
        surface = new Surface(surfaceTexture);
        if (surfaceTextureCallback != null) {
            surfaceTextureCallback.onSurfaceReady();
        }
        // A camera already in use is reopened so it gets this new surface texture.
        if (camera != null) {
            openCamera();
        }
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        String message = "CameraPreview[GLSurfaceView] onSurfaceChanged(" + width + ", " + height + ").";
        // The viewport always spans the whole view; the stored size feeds onDrawFrame and the
        // callback.
        GLES20.glViewport(0, 0, width, height);
        viewWidth = width;
        viewHeight = height;
        if (surfaceTextureCallback != null) {
            surfaceTextureCallback.onViewSizeChanged(viewWidth, viewHeight);
        }
        if (camera != null) {
            openCamera();
        }
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
        GLES20.glClear(16640);
        if (surfaceTexture == null) {
            Log.e("CameraEngine", "CameraPreview[GLSurfaceView] onDrawFrame() : SurfaceTexture is null.");
            return;
        }
        // The frame is latched before the checks below, so it is consumed even when nothing is
        // drawn.
        surfaceTexture.updateTexImage();
        if (camera == null) {
            Log.e("CameraEngine", "CameraPreview[GLSurfaceView] onDrawFrame() : camera is null.");
        } else if (viewWidth == 0 || viewHeight == 0) {
            Log.e("CameraEngine", "CameraPreview[GLSurfaceView] onDrawFrame() : surface size is 0.");
        } else if (!CameraEngine.isSizeConfigured()) {
            Log.e("CameraEngine", "CameraPreview[GLSurfaceView] onDrawFrame() : camera preview size is not ready.");
        } else {
            int width = previewWidth;
            int height = previewHeight;
            // Rebuild runs when the size is unknown or the chain is not marked ready.
            if (width == 0 || height == 0 || !renderer.released) {
                Camera.Size previewSize = null;
                try {
                    // Any exception here, such as from a released camera, skips the frame through
                    // the null check.
                    previewSize = camera.getParameters().getPreviewSize();
                } catch (Exception e) {
                    // handled by the null check below
                }
                if (previewSize == null) {
                    return;
                }
                width = previewSize.width;
                previewWidth = width;
                height = previewSize.height;
                previewHeight = height;
                // Compares the view ratio with the rotated preview ratio; e.g. view 1080x1440 and
                // preview 1280x960 give 1,382,400 on both sides.
                if (viewWidth * width != viewHeight * height) {
                    Log.e("CameraEngine", "CameraPreview[GLSurfaceView] getPreviewSize() not match aspect ratio: " + String.format("%s x %s VS %s x %s", Integer.valueOf(viewWidth), Integer.valueOf(viewHeight), Integer.valueOf(height), Integer.valueOf(width)));
                }
                // The isFacingFront result is what is passed on as the facing flag to
                // fillTexCoords and the callback.
                boolean isBackCamera = CameraEngine.isFacingFront();
                int orientation = CameraEngine.getCameraInfo().orientation;
                String sizeMessage = "CameraPreview[GLSurfaceView] onPreviewSizeChanged(" + String.format("%s, %s, %s, %s", Integer.valueOf(width), Integer.valueOf(height), Boolean.valueOf(isBackCamera), Integer.valueOf(orientation)) + ").";
                FilterChain filterChain = renderer;
                // The chain stores the preview size swapped, e.g. 1280x720 becomes 720x1280, and
                // is rebuilt only when that differs.
                if (filterChain.width != height || filterChain.height != width) {
                    filterChain.width = height;
                    filterChain.height = width;
                    filterChain.primaryFilter = new FrameTarget(false, false, false);
                    filterChain.secondaryFilter = new FrameTarget(true, false, false);
                    int chainWidth = filterChain.width;
                    int chainHeight = filterChain.height;
                    filterChain.release();
                    // New framebuffers are made only if textures is null after release.
                    if (filterChain.textures == null) {
                        filterChain.textures = new int[2];
                        filterChain.framebuffers = new int[2];
                        AppUtils.createFrameBuffers(filterChain.textures, filterChain.framebuffers, chainWidth, chainHeight);
                    }
                    // Marks the chain ready, so this block is skipped until onPause or a zeroed
                    // preview size.
                    filterChain.released = true;
                }
                // Positions fit the rotated preview into the view; texture coordinates follow
                // camera orientation and facing.
                QuadCoords.fillVertexCoords(renderer.positions, height, width, viewWidth, viewHeight, isMirrored());
                QuadCoords.fillTexCoords(renderer.flippedTexCoords, orientation, true, isBackCamera);
                if (surfaceTextureCallback != null) {
                    surfaceTextureCallback.onPreviewSizeChanged2(width, height, isBackCamera, orientation);
                }
            }
            // The camera texture is shown unless a callback returns another id.
            int frameTextureId = this.textureId;
            surfaceTexture.getTransformMatrix(this.transformMatrix);
            if (surfaceTextureCallback != null) {
                if (shouldReadPixels()) {
                    if (frameBuffer == null) {
                        frameBuffer = ByteBuffer.allocate(height * width * 4);
                    }
                    // Rewound so each frame is written from the start.
                    frameBuffer.rewind();
                }
                FilterChain filterChain = renderer;
                int cameraTextureId = this.textureId;
                ByteBuffer readBuffer = this.frameBuffer;
                FrameTarget frameTarget = filterChain.primaryFilter;
                // primaryFilter is null after onPause until the next rebuild.
                if (frameTarget == null) {
                    throw new IllegalStateException("#0 Plz call init(w, h) before draw.");
                }
                // Draws the camera texture into the first framebuffer at chain size, reading
                // pixels into readBuffer when it is set.
                int drawnTextureId = frameTarget.drawToTexture(cameraTextureId, filterChain.defaultPositions, filterChain.flippedTexCoords, filterChain.width, filterChain.height, filterChain.textures[0], filterChain.framebuffers[0], readBuffer, null, null);
                if (usesPreviewCallback()) {
                    byte[] currentData = previewData;
                    // Skips the frame until the callback has a buffer of the current size, e.g.
                    // right after a size change.
                    if (currentData == null) {
                        return;
                    }
                    int frameSize = height * width * 3;
                    if (currentData.length != frameSize / 2) {
                        return;
                    }
                    synchronized (this.frameLock) {
                        if (previewDataCopy == null || previewDataCopy.length != frameSize / 2) {
                            previewDataCopy = new byte[frameSize / 2];
                        }
                        if (previewData != null && previewDataCopy.length >= previewData.length) {
                            System.arraycopy(previewData, 0, previewDataCopy, 0, previewData.length);
                        }
                    }
                    // The callback returns the texture id to show.
                    frameTextureId = surfaceTextureCallback.processFrame(drawnTextureId, previewDataCopy, viewWidth, viewHeight, width, height);
                } else {
                    byte[] buff1 = frameBuffer == null ? null : frameBuffer.array();
                    frameTextureId = surfaceTextureCallback.processFrame(drawnTextureId, buff1, viewWidth, viewHeight, width, height);
                }
            }
            renderFrame(frameTextureId, viewWidth, viewHeight, null);
        }
    }

    /**
     * requestRender may be called from any thread, so this works from whatever thread delivers
     * frames.
     */
    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (!surfaceTextureCreated) {
            Log.e("CameraEngine", "CameraPreview[GLSurfaceView] onFrameAvailable().");
            surfaceTextureCreated = true;
        }
        if (renderMode == 0) {
            requestRender();
        }
    }

    /**
     * The camera's own texture is drawn with the flag true, any other id with false; a non-null
     * frame buffer is drawn and read back instead.
     */
    public final void renderFrame(int frameTextureId, int width, int height, ByteBuffer frame) {
        if (frameTextureId == this.textureId) {
            if (frame == null) {
                renderer.drawTexture(frameTextureId, width, height, null, true, this.drawMatrix, this.transformMatrix);
                return;
            } else {
                renderer.drawAndRead(frameTextureId, frame);
                return;
            }
        }
        if (frame == null) {
            renderer.drawTexture(frameTextureId, width, height, null, false, this.drawMatrix, this.transformMatrix);
        } else {
            renderer.drawAndRead(frameTextureId, frame);
        }
    }

    public interface SurfaceTextureCallback {
        /**
         * Runs on the GL thread; frameData is previewDataCopy, frameBuffer's array or null, and
         * the return value is the texture id to show.
         */
        int processFrame(int textureId, byte[] frameData, int viewWidth, int viewHeight, int previewWidth, int previewHeight);

        /**
         * Called on the GL thread after the new Surface exists.
         */
        void onSurfaceReady();

        void onViewSizeChanged(int width, int height);

        /**
         * Called after each rebuild in onDrawFrame.
         */
        void onPreviewSizeChanged2(int previewWidth, int previewHeight, boolean isBackCamera, int orientation);

        /**
         * Called from the GL event queued by onPause.
         */
        void onRelease();
    }

    /**
     * Empty; switchCamera casts any implementation to FragmentCallbackHolder.
     */
    public interface SwitchCameraListener {
    }
}
