/*
 * A GL camera preview view that runs each camera frame through a filter renderer, can turn one
 * frame into a cropped JPEG, and passes that picture on to an editing activity or a capture result
 * task. The setters store the filter, adjustment and blend geometry on the view. Once surfaceReady
 * is set, they also queue work on the renderer's GL thread and request a render, and
 * onSurfaceReady replays whatever was stored before the surface existed. processFrame runs once
 * per frame: it renders through renderer2 only when a filter or an adjustment is set. It also
 * consumes a one-shot capture request that setCaptureCallback stores under the view's lock. In
 * recording mode it switches the current EGL surface through the factory. The view tag read in
 * initView decides both recording mode and the centerCrop flag.
 */
package com.belribex.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;

import com.belribex.lolicam.AppStorage;
import com.belribex.lolicam.AppUtils;
import com.belribex.lolicam.CameraFilterRenderer;
import com.belribex.lolicam.CameraPreviewView;
import com.belribex.lolicam.CaptureResultTask;
import com.belribex.lolicam.CutpasteActivity;
import com.belribex.lolicam.FileUtils;
import com.belribex.lolicam.ParcelableRecord;
import com.belribex.lolicam.FrameTimerCallback;
import com.belribex.lolicam.PreviewFragment;
import com.belribex.lolicam.QueueHolder;
import com.belribex.lolicam.DispatchTask;
import com.belribex.lolicam.SetIntensityTask;
import com.belribex.lolicam.UpdateFilterTask;
import com.belribex.lolicam.AdjustParams;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class CameraPreview extends CameraPreviewView implements CameraPreviewView.SurfaceTextureCallback {
    /**
     * One-shot capture request: processFrame reads it and sets it back to null under this object's
     * lock, so each request yields at most one saved picture.
     */
    public CaptureCallback captureCallback;

    /**
     * Built during field initialization with the view tag cast to String; all filter drawing and
     * queued GL tasks go through this renderer and its surfaceView.
     */
    public CameraFilterRenderer renderer2 = new CameraFilterRenderer(this, (String) getTag());

    /**
     * Created only in initView's recording branch, which also sets recording; processFrame touches
     * it only when recording is true.
     */
    public EglFactory eglFactory;
    public boolean recording;
    /**
     * Recording-mode flags that processFrame reads and clears once acted on, so each one takes
     * effect on a single frame.
     */
    public boolean releasePending;
    public boolean needsMakeCurrent;
    public QueueHolder recordTracker;

    /**
     * Readback buffer for captures, allocated lazily in processFrame and kept for later captures.
     */
    public ByteBuffer pixelBuffer;

    /**
     * Blend geometry kept on the view so onSurfaceReady can hand it to the renderer once the
     * surface exists.
     */
    public int[] vertexData;
    public int[] texCoordData;
    public int[] indexData;

    public ParcelableRecord filter;
    public AdjustParams adjustment;

    /**
     * Chooses whether a capture reads the filtered texture or the raw camera texture; it is read
     * together with captureCallback under the same lock.
     */
    public boolean useProcessedFrame;
    /**
     * Until this is true the setters only store their values; onSurfaceReady applies them later.
     */
    public boolean surfaceReady;

    public boolean centerCrop;

    public QueueHolder getRecordTracker() {
        return recordTracker;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Queues the adjustment on the GL thread and then requests a render, so the change shows even
     * before the next camera frame arrives.
     */
    public void setAdjustment(AdjustParams adjustment) {
        this.adjustment = adjustment;
        if (surfaceReady) {
            renderer2.surfaceView.queueEvent(new DispatchTask(renderer2, this.adjustment));
            renderer2.surfaceView.requestRender();
        }
    }

    /**
     * Returns early without storing anything when no filter is set, because the intensity lives on
     * the filter record itself; that record, shared with the caller, is modified in place.
     */
    public void setFilterIntensity(float progress) {
        if (filter == null) {
            return;
        }
        this.filter.progress = progress;
        if (surfaceReady) {
            renderer2.surfaceView.queueEvent(new SetIntensityTask(renderer2, progress));
            renderer2.surfaceView.requestRender();
        }
    }

    /**
     * Setting both values to null makes processFrame pass the camera texture through untouched.
     */
    public void updateFilterAndAdjustment(ParcelableRecord filter, AdjustParams adjustment) {
        this.filter = filter;
        this.adjustment = adjustment;
        if (surfaceReady) {
            renderer2.surfaceView.queueEvent(new UpdateFilterTask(renderer2, this.filter, this.adjustment));
            renderer2.surfaceView.requestRender();
        }
    }

    @Override
    public void onRelease() {
        Log.e("CameraEngine", "CameraPreview surfaceDestroyed().");
    }

    /**
     * Registers this view as its own surface callback; a null or non-String tag leaves the EGL
     * defaults and centerCrop false.
     */
    @Override
    public void initView() {
        setSurfaceTextureCallback(this);
        Object tag = getTag();
        Log.e("CameraEngine", "CameraPreview tag: " + tag);
        if (tag != null && (tag instanceof String)) {
            String tagString = (String) tag;
            // A tag containing "video_record" routes context and window-surface creation through
            // SimpleEGLFactory, so the factory holds the handles that processFrame later rebinds;
            // both branches ask for GLES 2 with 8-bit RGBA, a 16-bit depth buffer and no stencil.
            if (tagString.contains("video_record")) {
                this.recording = true;
                eglFactory = new SimpleEGLFactory();
                setEGLContextClientVersion(2);
                setEGLConfigChooser(8, 8, 8, 8, 16, 0);
                setEGLContextFactory(eglFactory);
                setEGLWindowSurfaceFactory(eglFactory);
                new FrameTimerCallback();
                recordTracker = new QueueHolder();
            } else {
                setEGLContextClientVersion(2);
                setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            }
            centerCrop = tagString.contains("center_crop");
            StringBuilder sb = new StringBuilder();
            sb.append("adjustPositionVertex: ");
            sb.append(centerCrop);
            sb.append(", ");
            sb.append(tagString);
            sb.toString();
        }
    }

    @Override
    public boolean isMirrored() {
        return centerCrop;
    }

    /**
     * Drops queued callbacks before quitting the looper, so no pending message runs on a thread
     * that is shutting down.
     */
    public void releaseHandlerThread() {
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }

        if (this.handlerThread != null) {
            this.handlerThread.quit();
            this.handlerThread.interrupt();
        }
    }

    /**
     * Unlike the other setters, this calls the renderer directly on the caller's thread instead of
     * queueing a task on the GL thread.
     */
    public void setBuffers(int[] vertex, int[] texCoord, int[] indices) {
        this.vertexData = vertex;
        this.texCoordData = texCoord;
        this.indexData = indices;

        if (surfaceReady) {
            renderer2.updateBlendCoords(vertex, texCoord, indices);
        }
    }

    public CameraPreview(Context context) {
        super(context);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The order matters: the renderer is initialised first, then the flag is set so later setters
     * queue work, then the stored filter, adjustment and blend geometry are applied.
     */
    @Override
    public void onSurfaceReady() {
        renderer2.onSurfaceCreated();
        surfaceReady = true;
        renderer2.surfaceView.queueEvent(new UpdateFilterTask(renderer2, filter, adjustment));
        renderer2.surfaceView.requestRender();
        renderer2.updateBlendCoords(vertexData, texCoordData, indexData);
    }

    @Override
    public void onViewSizeChanged(int width, int height) {
        Log.e("CameraEngine", "CameraPreview onSurfaceChanged(" + width + ", " + height + ").");
        renderer2.onSurfaceChanged(width, height);
        // The flag is also set here, so a size change alone lets the setters start queueing.
        surfaceReady = true;
    }

    @Override
    public void onPreviewSizeChanged2(int width, int height, boolean software, int rotation) {
        Log.e("CameraEngine", "CameraPreview onPreviewSizeChanged(" + String.format("%s, %s, %s, %s", width, height, software, rotation) + ").");
    }

    /**
     * Returns the texture to display: the input texture when there is no filter and no adjustment,
     * otherwise the renderer's result texture.
     */
    @Override
    public int processFrame(int textureID, byte[] bytes, int rotation, int size, int height, int width) {
        int processedTextureID;
        if (filter == null && adjustment == null) {
            processedTextureID = textureID;
        } else {
            renderer2.texture = textureID;
            renderer2.onDrawFrame();
            processedTextureID = renderer2.resultTexture;
        }

        // Reading and clearing under the lock pairs each callback with the useProcessedFrame value
        // stored alongside it, and stops a concurrent setCaptureCallback from being lost or
        // handled twice.
        CaptureCallback cb;
        boolean processedFrame;
        synchronized (this) {
            cb = captureCallback;
            captureCallback = null;
            processedFrame = useProcessedFrame;
        }
        if (cb != null) {
            if (pixelBuffer == null || pixelBuffer.capacity() < width * height * 4) {
                // The buffer is allocated on the first capture, and again whenever a frame needs
                // more room, at 4 bytes per pixel for that frame's size, and reused otherwise.
                // For example, 720 x 1280 needs 3,686,400 bytes.
                pixelBuffer = ByteBuffer.allocate(width * height * 4);
            }
            // Rewinding lets renderFrame fill the reused buffer from position 0.
            pixelBuffer.rewind();
            renderFrame(processedFrame ? processedTextureID : textureID, width, height, pixelBuffer);
            Bitmap bitmap = AppUtils.createBitmapFromBuffer(pixelBuffer, width, height, false);
            // The cast means only a PreviewFragment.CaptureFragmentCallback can be handled here;
            // any other implementation throws ClassCastException.
            PreviewFragment.CaptureFragmentCallback callback = (PreviewFragment.CaptureFragmentCallback) cb;
            PreviewFragment fragment = callback.fragment;
            // When the activity is gone or finishing, the frame is read back but never saved.
            if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                String captureDir = AppStorage.getSaveDir(fragment.getActivity()).getAbsolutePath() + "/capture";
                try {
                    // The capture folder is wiped before each save so it holds only the latest
                    // picture; a failed delete is ignored and mkdirs recreates the folder.
                    FileUtils.deleteDirectory(captureDir);
                } catch (Exception e) {
                }
                new File(captureDir).mkdirs();
                // Crop the frame to the area visible between the top and bottom bars
                if (fragment.ratioModeValue != 0) {
                    int left = fragment.topCover.getLeft();
                    int top = fragment.topCover.getBottom();
                    int cropWidth = fragment.previewWidth;
                    int cropHeight = fragment.bottomCover.getTop() - fragment.topCover.getBottom();
                    if (bitmap != null) {
                        // View coordinates are scaled to bitmap pixels. For example, a 1080-wide
                        // bitmap and a 720 preview width give a scale of 1.5, so top 120 becomes
                        // 180 and a crop height of 960 becomes 1440.
                        if (bitmap.getWidth() != cropWidth) {
                            float bitmapWidth = bitmap.getWidth();
                            float viewWidth = cropWidth;
                            float scale = bitmapWidth / viewWidth;
                            left = (int) (left * scale);
                            top = (int) (top * scale);
                            cropWidth = (int) (viewWidth * scale);
                            cropHeight = (int) (cropHeight * scale);
                        }
                        // Keeps the crop inside the bitmap by shifting it back, or by shrinking it
                        // to the full side from 0. For example, height 1920 with top 600 and crop
                        // height 1440 overruns at 2040, so top becomes 480.
                        if (left + cropWidth > bitmap.getWidth()) {
                            if (bitmap.getWidth() > cropWidth) {
                                left = bitmap.getWidth() - cropWidth;
                            } else {
                                cropWidth = bitmap.getWidth();
                                left = 0;
                            }
                        }
                        if (top + cropHeight > bitmap.getHeight()) {
                            if (bitmap.getHeight() > cropHeight) {
                                top = bitmap.getHeight() - cropHeight;
                            } else {
                                cropHeight = bitmap.getHeight();
                                top = 0;
                            }
                        }
                        Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, cropWidth, cropHeight, null, false);
                        // The uncropped bitmap is recycled and replaced by the crop, so the
                        // original cannot be used after this point.
                        bitmap.recycle();
                        bitmap = cropped;
                    }
                }
                // The save goes through the fragment's preview view, not necessarily this
                // instance.
                fragment.capturePath = fragment.cameraPreview.saveBitmap(captureDir, bitmap);
                File file = new File(fragment.capturePath);
                // Follow-up runs only for a file that exists and is non-empty, which covers
                // saveBitmap returning a path even when writing failed.
                if (file.exists() && file.length() != 0L) {
                    // Checked in order: capture-only result, then a template (both tag and path
                    // non-empty), then a sticker label, and otherwise the camera-filter editor.
                    if (fragment.captureOnly) {
                        fragment.getActivity().runOnUiThread(new CaptureResultTask(callback));
                    } else if (fragment.pendingTag != null && fragment.pendingPath != null
                            && !fragment.pendingTag.isEmpty() && !fragment.pendingPath.isEmpty()) {
                        FragmentActivity activity = fragment.getActivity();
                        CutpasteActivity.startWithTemplate(activity, fragment.capturePath, fragment.pendingTag, fragment.pendingPath);
                    } else if (fragment.pendingLabel != null && !fragment.pendingLabel.isEmpty()) {
                        FragmentActivity activity = fragment.getActivity();
                        CutpasteActivity.startWithStickerUrl(activity, fragment.capturePath, fragment.pendingLabel, fragment.pendingName);
                    } else {
                        FragmentActivity activity = fragment.getActivity();
                        // When no item is selected, 0 is passed as the item id. Beauty and bling
                        // are 0 to 100 here and the editor reads 0 to 1, so level 35 goes as 0.35.
                        int itemId = PreviewFragment.getCurrentFilter(fragment) == null ? 0 : PreviewFragment.getCurrentFilter(fragment).getId();
                        CutpasteActivity.startWithCameraFilter(activity, fragment.capturePath, itemId, fragment.filterProgress, fragment.adjustment.beauty / 100F, PreviewFragment.getBlingValue(fragment) / 100F);
                    }
                }
            }
        }

        // Only one branch runs per frame: a pending release first binds the pause surface and
        // renders once with no readback buffer, and otherwise a pending rebind restores the window
        // surface.
        if (recording) {
            if (releasePending) {
                eglFactory.makeCurrentPaused();
                renderFrame(processedTextureID, width, height, null);
                releasePending = false;
            } else if (needsMakeCurrent) {
                eglFactory.makeCurrent();
                needsMakeCurrent = false;
                Log.e("AVEncoder", " mEGL10.eglMakeCurrent()");
            }
        }

        return processedTextureID;
    }

    /**
     * The callback and its texture choice are stored together under the lock that processFrame
     * uses to consume them.
     */
    public void setCaptureCallback(CaptureCallback cb, boolean processedFrame) {
        synchronized (this) {
            captureCallback = cb;
            useProcessedFrame = processedFrame;
        }
    }

    /**
     * Names the file after System.nanoTime inside path and writes a JPEG at quality 90; write
     * errors are swallowed and the path is returned anyway, so callers must check the file
     * themselves.
     */
    public String saveBitmap(String path, Bitmap bitmap) {
        // 将bitmap保存到path下
        File file = new File(path);
        file.mkdirs();
        String imagePath = file.getAbsolutePath() + "/" + System.nanoTime() + ".jpg";
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        long startTime = System.currentTimeMillis();
        BufferedOutputStream stream = null;

        try {
            stream = new BufferedOutputStream(new FileOutputStream(imagePath));
            if (compressFormat == Bitmap.CompressFormat.JPEG) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            } else if (compressFormat == Bitmap.CompressFormat.PNG) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            } else if (compressFormat == Bitmap.CompressFormat.WEBP) {
                bitmap.compress(Bitmap.CompressFormat.WEBP, 75, stream);
            }
        } catch (FileNotFoundException e) {
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }

        }

        long diff = System.currentTimeMillis() - startTime;
        String procTimeStr = "saveFrame " + imagePath + " cost " + diff + "ms.";

        return imagePath;
    }

    /**
     * Setting a listener also starts a camera switch, with the listener wrapped as the host handed
     * back when the switch completes.
     */
    public void setListener(Listener listener) {
        switchCamera(new FragmentCallbackHolder(listener));
    }

    public interface CaptureCallback {
        /** Runs on the UI thread with the saved picture's path. */
        void onCapture(String path, int orientation);
    }

    /**
     * What switchCamera hands back when the lens has changed: host is the PreviewFragment whose
     * switch button is enabled again.
     */
    public static class FragmentCallbackHolder implements SwitchCameraListener {
        public final Object host;

        public FragmentCallbackHolder(Object host) {
            this.host = host;
        }
    }

    /**
     * Keeps the EGL, display, context and window surface from creation time so makeCurrent and
     * makeCurrentPaused can rebind them later.
     */
    public static class SimpleEGLFactory implements EglFactory {
        public EGL10 egl;
        public EGLDisplay display;
        public EGLSurface surface;
        public EGLSurface pauseSurface;
        public EGLContext context;
        public int contextVersion = 2;
        public int eglContextAttrib = 12440;

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            // Never used as a config chooser here, because initView sets the config separately
            // with setEGLConfigChooser.
            throw new UnsupportedOperationException("SimpleEGLFactory doesn't support: chooseConfig");
        }

        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
            this.egl = egl;
            this.display = display;
            int[] attrib_list = new int[]{this.eglContextAttrib, this.contextVersion, 12344};
            // A contextVersion of 0 passes a null attribute list and leaves context attributes at
            // the EGL defaults.
            context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, this.contextVersion == 0 ? null : attrib_list);
            Log.e("OpenGLES", "createContext: " + context);
            return context;
        }

        @Override
        public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object window) {
            try {
                // If creation throws IllegalArgumentException, the error is logged and the
                // previously stored surface is returned, which is null on first use.
                surface = egl.eglCreateWindowSurface(display, config, window, new int[]{EGL10.EGL_NONE});
            } catch (IllegalArgumentException e) {
                Log.e("OpenGLES", "eglCreateWindowSurface (native)", e);
            }
            Log.e("OpenGLES", "createWindowSurface: " + surface);
            return surface;
        }

        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            Log.e("OpenGLES", "destroyContext: " + context);
            egl.eglDestroyContext(display, context);
        }

        @Override
        public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
            Log.e("OpenGLES", "destroySurface: " + surface);
            egl.eglDestroySurface(display, surface);
        }

        @Override
        public void makeCurrent() {
            egl.eglMakeCurrent(display, surface, surface, context);
        }

        @Override
        public void makeCurrentPaused() {
            // Binds pauseSurface as both the draw and read surface, keeping the same context as
            // makeCurrent.
            egl.eglMakeCurrent(display, pauseSurface, pauseSurface, context);
        }
    }

    /**
     * Combines the three GLSurfaceView factory roles with the rebind calls that processFrame makes
     * in recording mode.
     */
    public interface EglFactory extends GLSurfaceView.EGLConfigChooser, GLSurfaceView.EGLContextFactory,
            GLSurfaceView.EGLWindowSurfaceFactory {
        void makeCurrent();

        void makeCurrentPaused();
    }

    public interface Listener {
    }
}
