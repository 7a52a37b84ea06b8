/*
 * Keeps at most one legacy camera open at a time, held in static fields, and takes it through
 * open, configure, preview and release. open() releases any earlier camera, opens the requested
 * one, asks for the NV21 preview format and installs a buffered frame callback. It then posts a
 * run to the main thread that sets orientation, frame rate, size, focus and flash for the
 * listening fragment and starts the preview. All methods that touch the camera share the class
 * lock, and each setter reads the parameters, changes one value, writes them back and restores the
 * old value if the write throws.
 */
package com.belribex.lolicam;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.Collections;
import java.util.List;

/**
 * Static helper around the legacy {@link Camera} API.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class CameraEngine {

    private final static String TAG = "CameraEngine";

    /** The sCamera Object currently opened. */
    public static Camera camera = null;

    /** The number of Camera on this device. */
    public static final int cameraCount = Camera.getNumberOfCameras();

    /** The facing of the opened camera, -1 means camera is not opened. */
    public static int facing = -1;

    /**
     * Cached info of the opened camera, filled by open() and reset to null by release(), so it is
     * null whenever no camera is open.
     */
    public static Camera.CameraInfo cameraInfo;

    /**
     * Sensor mounting angle copied from the camera info in open(); it is -1 while no camera is
     * open.
     */
    public static int orientation = -1;

    /**
     * Receiver of the opened, failed and released notifications. The main-thread runs read this
     * field when they execute, not when they are posted, so a later release() that clears it makes
     * them do nothing.
     */
    public static CameraListener listener;

    /**
     * Main-looper handler, created lazily by postOnMainThread(). release() drops its pending
     * runnables and the handler itself, so work posted before a release never runs.
     */
    public static Handler handler;

    /**
     * Caller's frame consumer. The buffered callback installed by setPreviewCallback() forwards
     * each frame to whatever this field holds at that moment.
     */
    public static Camera.PreviewCallback previewCallback;

    /**
     * The single buffer the camera fills for each frame. Its length depends on the preview size
     * and format, so it is reallocated whenever setPreviewSize() succeeds.
     */
    public static byte[] previewBuffer;

    /**
     * Set only after startPreview() succeeds and cleared only after stopPreview() succeeds;
     * setPreviewSize() uses it to decide whether a running preview must be restarted.
     */
    public static boolean previewRunning;

    /**
     * True once a preview size has been written without error since the last release().
     */
    public static boolean sizeConfigured;

    /** Callback interface invoked when Camera opened or open failed. */
    public interface CameraListener {
    }

    /**
     * Open Camera resource.
     * A camera object choose by useId.
     * The camera object may be opened before.
     *
     * @param useId   The camera id is to be opened.
     * @param listener     The listener invoked when Camera opened or open failed.
     * @param previewCallback     The callback invoked when preview callback.
     *
     * @return The opened camera, or null if there is no camera or open failed.
     */
    public static synchronized Camera open(int useId,
            CameraListener listener,
            Camera.PreviewCallback previewCallback) {

        // With no cameras on the device, null is returned before the id is even checked.
        if (cameraCount <= 0) {
            return null;
        } else if (useId != Camera.CameraInfo.CAMERA_FACING_BACK
                && useId != Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Only the two facing constants are accepted as ids; any other value throws instead of
            // returning null.
            throw new IllegalArgumentException("Camera id is not correct : " + useId);
        }

        // The camera of specific id is opened, return it directly.
        if (camera != null && useId == facing) {
            // Same facing already open: the existing camera is returned as is, and the listener
            // and callback passed in are ignored.
            return camera;
        }

        // Any open camera is released first; release() also clears the listener, so the new one
        // must be stored after this call.
        release();
        CameraEngine.listener = listener;

        // The facing constant is used directly as a camera id. With one camera, a front request
        // (id 1, not below a count of 1) falls back to id 0.
        final int cameraId = (useId < cameraCount) ? useId : Camera.CameraInfo.CAMERA_FACING_BACK;
        final long nowTime = System.currentTimeMillis();
        try {
            camera = Camera.open(cameraId);
            final long costTime = System.currentTimeMillis() - nowTime;
            final String message =
                    String.format("Camera.open(%s) cost %sms in Thread[%s].", cameraId, costTime, Thread.currentThread().getName());

            // CameraInfo
            final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            // The info for the id actually opened is cached, so facing and orientation describe
            // that device even after the fallback above.
            Camera.getCameraInfo(cameraId, cameraInfo);
            CameraEngine.cameraInfo = cameraInfo;

            facing = cameraInfo.facing;
            orientation = cameraInfo.orientation;
            String.format("Camera[%s] orientation is %s.", facing, orientation);

            // Add this line to support NV21 for Preview Format
            Camera.Parameters parameters = getParameters();
            final List<Integer> supportedFormats = parameters.getSupportedPreviewFormats();
            if (supportedFormats != null) {
                for (int format : supportedFormats) {
                    switch (format) {
                        case ImageFormat.NV21:
                        case ImageFormat.YUV_420_888:
                        case ImageFormat.YV12:
                            break;
                        default:
                            String.format("CameraEngine supported preview format: %s",
                                    Integer.toHexString(format));
                            break;
                    }
                }
                // NV21 is requested only when the camera reports a supported format list; with a
                // null list the device default format is kept.
                parameters.setPreviewFormat(ImageFormat.NV21);
                camera.setParameters(parameters);
            }

            // The buffered callback is installed now, so the buffer is sized for the preview size
            // the camera has at open time; setPreviewSize() reinstalls it later at the new size.
            setPreviewCallback(previewCallback);

            // Notify listener
            if (CameraEngine.listener != null) {
                // Setup runs later on the main thread, outside this call, so open() returns before
                // the preview is configured.
                postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The listener, camera and facing are read again at run time, because a
                        // release or switch may have run between posting and running.
                        CameraListener currentListener = CameraEngine.listener;
                        if (currentListener != null) {
                            Camera openedCamera = CameraEngine.camera;
                            int openedFacing = CameraEngine.facing;
                            boolean frontFacing = CameraEngine.isFacingFront();
                            // The listener must be a PreviewFragment; any other implementation
                            // throws ClassCastException here.
                            PreviewFragment fragment = (PreviewFragment) currentListener;
                            fragment.permissionGranted = true;
                            fragment.flashDisabled = frontFacing;
                            // A fragment with no activity or view is only marked as granted; no
                            // preview setup happens for it.
                            if (fragment.getActivity() != null && fragment.getView() != null) {
                                fragment.setupPreview();
                                CameraEngine.setDisplayOrientation(fragment.getActivity());
                                // Frame rate and size are set before the texture is attached and
                                // the preview started; setPreviewSize() can then skip a restart
                                // because the preview is not running yet.
                                CameraEngine.setPreviewFrameRate(24);
                                // Asks for the supported size closest to 1280 x 720, with the same
                                // aspect ratio when possible.
                                CameraEngine.setPreviewSize(CameraEngine.findPreviewSize(1280, 720));
                                CameraEngine.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                                // A front camera gets no flash control: the button is hidden, the
                                // icon dimmed, flash set to mode 0 and the click handler removed.
                                if (frontFacing) {
                                    fragment.flashButton.setVisibility(View.GONE);
                                    ImageView icon = fragment.flashIcon;
                                    if (icon != null && fragment.flashText != null) {
                                        icon.setImageLevel(0);
                                        fragment.flashText.setAlpha(0.5F);
                                        fragment.setFlashMode(0, new String[0]);
                                    }
                                    View trigger = fragment.flashLayout;
                                    if (trigger != null) {
                                        trigger.setOnClickListener(null);
                                    }
                                } else {
                                    // For a back camera the flash button reappears only if the
                                    // fragment reports its preview as visible.
                                    if (fragment.previewVisible) {
                                        fragment.flashButton.setVisibility(View.VISIBLE);
                                    }
                                    View trigger = fragment.flashLayout;
                                    if (trigger != null) {
                                        trigger.setOnClickListener(new OptionClickListener(fragment));
                                    }
                                }
                                // The fragment's stored flash mode is applied last, after the
                                // per-facing setup above.
                                fragment.setFlashMode(fragment.flashMode, new String[0]);
                                fragment.cameraPreview.setPreviewTexture();
                                // The preview starts only after the texture is attached, at the
                                // end of this setup run.
                                CameraEngine.startPreview();
                            }
                        }
                        Log.e(TAG, "CameraEngine onCameraOpened() finished");
                    }
                });
            }

            return camera;
        } catch (final Exception e) {
            // release() clears the listener, so it is kept here and put back afterwards, letting
            // the failure notice reach it.
            CameraListener failedListener = CameraEngine.listener;
            release();
            CameraEngine.listener = failedListener;
            if (CameraEngine.listener != null) {
                postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The exception is logged on the main thread when the failure notice runs,
                        // not on the thread that called open().
                        Log.e(TAG, StringUtils.newBuilder("CameraEngine onCameraOpenFailed() : ").append(e).toString());
                        CameraListener currentListener = CameraEngine.listener;
                        if (currentListener != null) {
                            PreviewFragment fragment = (PreviewFragment) currentListener;
                            fragment.permissionGranted = false;
                            fragment.onCameraOpenFailed();
                        }
                    }
                });
            }
            // Every failure, including an exception thrown while setting parameters after a
            // successful Camera.open, releases the device and returns null.
            return null;
        }
    }

    /**
     * Return the current Camera Parameters.
     *
     * @return Camera Parameters object for the opened camera.
     */
    public static synchronized Camera.Parameters getParameters() {
        try {
            // This call has no null check: it must only be reached while a camera is open.
            return camera.getParameters();
        } catch (RuntimeException e) {
            Log.e(TAG, "CameraEngine getParameters() failed: " + e);
            // When reading the parameters throws, the camera is locked to this process and the
            // read is tried once more; a second failure goes to the caller.
            camera.lock();
            return camera.getParameters();
        }
    }

    public static synchronized boolean isFacingBack() {
        return facing == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    public static synchronized boolean isFacingFront() {
        return facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public static synchronized boolean isSizeConfigured() {
        return sizeConfigured;
    }

    /**
     * Release the {@link Camera} resources.
     */
    @SuppressLint("NewApi")
    public static synchronized void release() {
        // Shared state is cleared even when no camera is open, so a release with nothing open
        // still drops the listener, pending runs and frame buffer.
        sizeConfigured = false;
        listener = null;
        if (handler != null) {
            // Passing null removes every pending callback and message, including the setup run
            // posted by open().
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        previewCallback = null;
        previewBuffer = null;

        if (camera == null) {
            return;
        }

        try {
            // The camera is locked first so that the calls below act on a device this process
            // controls.
            camera.lock();
        } catch (Exception e) {
            Log.e(TAG, "Camera.lock() failed: " + e);
        }
        // The preview is stopped and both surfaces are detached before the device is released.
        stopPreview();
        setPreviewDisplay((SurfaceHolder) null);
        setPreviewTexture((SurfaceTexture) null);

        // Each cleanup step has its own try block, so one failing call does not skip the later
        // steps or the release itself.
        try {
            camera.cancelAutoFocus();
        } catch (Exception e) {
            Log.e(TAG, "Camera.cancelAutoFocus() failed: " + e);
        } catch (Error e) {
        }

        try {
            camera.setAutoFocusMoveCallback(null);
        } catch (Exception e) {
            Log.e(TAG, "Camera.setAutoFocusMoveCallback(null) failed: " + e);
        } catch (Error e) {
        }

        try {
            camera.setErrorCallback(null);
        } catch (Exception e) {
            Log.e(TAG, "Camera.setErrorCallback(null) failed.", e);
        }

        try {
            camera.setFaceDetectionListener(null);
        } catch (Exception e) {
            Log.e(TAG, "Camera.setFaceDetectionListener(null) failed: " + e);
        }

        try {
            camera.setZoomChangeListener(null);
        } catch (Exception e) {
            Log.e(TAG, "Camera.setZoomChangeListener(null) failed: " + e);
        }

        try {
            camera.setPreviewCallback(null);
        } catch (Exception e) {
            Log.e(TAG, "Camera.setPreviewCallback(null) failed: " + e);
        }

        try {
            camera.setPreviewCallbackWithBuffer(null);
        } catch (Exception e) {
            Log.e(TAG, "Camera.setPreviewCallbackWithBuffer(null) failed: " + e);
        }

        try {
            camera.setOneShotPreviewCallback(null);
        } catch (Exception e) {
            Log.e(TAG, "Camera.setOneShotPreviewCallback(null) failed: " + e);
        }

        try {
            final long nowTime = System.currentTimeMillis();
            // Released even if some of the steps above failed; a failure here is only logged and
            // the fields are still reset below.
            camera.release();
            final long costTime = System.currentTimeMillis() - nowTime;
            final String message =
                    String.format("Camera.release() cost %sms in Thread[%s].", costTime, Thread.currentThread().getName());
        } catch (Exception e) {
            String message = "Camera.release() failed: " + e;
            Log.e(TAG, message);
        }

        // These resets make isFacingBack() and isFacingFront() both false, and make the setters
        // return early until the next open.
        camera = null;
        cameraInfo = null;
        facing = -1;
        orientation = -1;

        // Notify listener
        if (listener != null) {
            postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    CameraListener currentListener = CameraEngine.listener;
                    if (currentListener != null) {
                        ((PreviewFragment) currentListener).onCameraReleased();
                    }
                }
            });
        }
    }

    /**
     * Start preview.
     */
    public static synchronized void startPreview() {
        // Without an open camera, this call is a no-op that logs nothing.
        if (camera == null) {
            return;
        }

        try {
            final long nowTime = System.currentTimeMillis();
            camera.startPreview();
            // The flag is set only after the camera call returns, so a failed start leaves it
            // unchanged.
            previewRunning = true;
            final long costTime = System.currentTimeMillis() - nowTime;
            final String message =
                    String.format("Camera.startPreview() cost %sms in Thread[%s].", costTime, Thread.currentThread().getName());
        } catch (Exception e) {
            Log.e(TAG, "Camera.startPreview() failed: " + e);
        }
    }

    /**
     * Stop preview.
     */
    public static synchronized void stopPreview() {
        if (camera == null) {
            return;
        }

        try {
            final long nowTime = System.currentTimeMillis();
            camera.stopPreview();
            // Cleared only when stopPreview succeeds; after an exception the flag keeps its
            // earlier value.
            previewRunning = false;
            final long costTime = System.currentTimeMillis() - nowTime;
            final String message =
                    String.format("Camera.stopPreview() cost %sms in Thread[%s].", costTime, Thread.currentThread().getName());
        } catch (Exception e) {
            Log.e(TAG, "Camera.stopPreview() failed: " + e);
        }
    }

    /**
     * Switch Camera.
     *
     * @return Camera object.
     */
    public static synchronized Camera switchCamera() {
        // Switching needs an open camera and at least two cameras; with exactly one camera the
        // current camera is returned unchanged.
        if (cameraCount <= 0) {
            Log.e(TAG, "Fail to switch camera because there is no camera.");
            return null;
        } else if (camera == null) {
            Log.e(TAG, "Plz open camera before switching camera.");
            return null;
        } else if (cameraCount == 1) {
            Log.e(TAG, "Fail to switch camera because there is only one camera.");
            return camera;
        }

        boolean isFacingBack = isFacingBack();
        String message = "Switch camera, current is facing back camera: " + isFacingBack;
        // Each branch reopens with the other facing and reuses the stored listener and frame
        // callback. open() clears both through release() before storing them again, and the values
        // passed here are read before that happens.
        if (isFacingBack) {
            return open(Camera.CameraInfo.CAMERA_FACING_FRONT, listener, previewCallback);
        } else if (isFacingFront()) {
            return open(Camera.CameraInfo.CAMERA_FACING_BACK, listener, previewCallback);
        }
        // Reached only if the facing is neither back nor front, in which case nothing changes.
        return camera;
    }

    /**
     * Set preview frame rate.
     *
     * @param frameRate Preview frame rate.
     */
    public static synchronized void setPreviewFrameRate(int frameRate) {
        if (camera == null) {
            return;
        }

        Camera.Parameters params = getParameters();

        // Preview frame rate in FPS.
        List<Integer> supportedPreviewFrameRates = params.getSupportedPreviewFrameRates();
        int choiceForPreviewFrameRate;
        if (supportedPreviewFrameRates != null && !supportedPreviewFrameRates.isEmpty()) {
            // The supported list is sorted ascending in place, so the "first greater" and "last"
            // picks below mean the next higher and the highest rate.
            Collections.sort(supportedPreviewFrameRates);
            for (int index : supportedPreviewFrameRates) {
                String message = "Camera support preview frame rate : " + index;
            }

            // Zero marks "not chosen". The order is: an exact match, then the first rate above the
            // request, then the highest rate. Example: supported [15, 20, 30] with a request of 24
            // picks 30, and a request of 60 also picks 30.
            choiceForPreviewFrameRate = 0;
            for (int index : supportedPreviewFrameRates) {
                if (index == frameRate) {
                    choiceForPreviewFrameRate = index;
                    break;
                }
            }
            if (choiceForPreviewFrameRate == 0) {
                for (int index : supportedPreviewFrameRates) {
                    if (index > frameRate) {
                        choiceForPreviewFrameRate = index;
                        break;
                    }
                }
            }
            if (choiceForPreviewFrameRate == 0) {
                choiceForPreviewFrameRate = supportedPreviewFrameRates.get(supportedPreviewFrameRates.size() - 1);
            }

            // The current rate is remembered so a rejected write can be undone; if it could not be
            // read, or is zero, no undo is tried.
            int previousValue = 0;
            try {
                previousValue = params.getPreviewFrameRate();
                String message = "Camera current preview frame rate : " + previousValue;
            } catch (Exception e) {
            }

            String message =
                    String.format("Camera.getParameters().setPreviewFrameRate(%s)", choiceForPreviewFrameRate);
            try {
                params.setPreviewFrameRate(choiceForPreviewFrameRate);
                camera.setParameters(params);
            } catch (Exception e) {
                Log.e(TAG, "Camera.setParameters(PreviewFrameRate) failed: " + e);
                if (previousValue <= 0) {
                    return;
                }
                try {
                    params.setPreviewFrameRate(previousValue);
                    camera.setParameters(params);
                } catch (Exception re) {
                    Log.e(TAG, "Camera.setParameters(PreviewFrameRate) RESET failed: " + re);
                }
            }

        } else {
            Log.e(TAG, "Camera.getParameters().getSupportedPreviewFrameRates() returns null or empty.");
            // With no rate list, the requested rate itself feeds the range choice below.
            choiceForPreviewFrameRate = frameRate;
        }

        // Target image frame rate.
        List<int[]> supportedPreviewFpsRanges = null;
        try {
            supportedPreviewFpsRanges = params.getSupportedPreviewFpsRange();
        } catch (Exception e) {
            Log.e(TAG, "Camera.Parameters.getSupportedPreviewFpsRange() failed: " + e);
        }
        if (supportedPreviewFpsRanges != null && !supportedPreviewFpsRanges.isEmpty()) {
            for (int[] fpses : supportedPreviewFpsRanges) {
                String s = "Camera supported preview fps range : [" + fpses[0] + ", "
                        + fpses[1] + "]";
            }

            int[] choiceForPreviewFpsRange;
            // With a single supported range there is no choice to make; that range is used as is.
            if (supportedPreviewFpsRanges.size() == 1) {
                choiceForPreviewFpsRange = supportedPreviewFpsRanges.get(0);
            } else {
                // Ranges are in thousandths of a frame per second, so 30 fps becomes 30000.
                int mfps = choiceForPreviewFrameRate * 1000;

                int[] ranges = null;
                // Preference order: a fixed range equal to the rate, then the first fixed range
                // above it, then the first range whose minimum is above it, then the last range.
                // Example: rate 30 with [[15000,15000],[30000,30000],[7000,30000]] picks
                // [30000,30000]. The ranges are scanned in the order the camera reports them.
                for (int[] range : supportedPreviewFpsRanges) {
                    if (mfps == range[0] && mfps == range[1]) {
                        ranges = range;
                        break;
                    }
                }
                if (ranges == null) {
                    for (int[] range : supportedPreviewFpsRanges) {
                        if (range[0] > mfps && range[0] == range[1]) {
                            ranges = range;
                            break;
                        }
                    }
                }
                if (ranges == null) {
                    for (int[] range : supportedPreviewFpsRanges) {
                        if (range[0] > mfps) {
                            ranges = range;
                            break;
                        }
                    }
                }
                if (ranges == null) {
                    ranges = supportedPreviewFpsRanges.get(supportedPreviewFpsRanges.size() - 1);
                }

                choiceForPreviewFpsRange = ranges;
            }

            // The current range is kept only if reading it succeeds; otherwise a failed write is
            // left as it stands.
            int[] previousValue = null;
            try {
                int[] currentRange = new int[2];
                params.getPreviewFpsRange(currentRange);
                String s =
                        "Camera current preview fps range : [" + currentRange[0] + ", "
                                + currentRange[1] + "]";
                previousValue = currentRange;
            } catch (Exception e) {
            }

            try {
                // Both bounds start at the upper end of the chosen range. Example: a request of 24
                // with a chosen range of [15000,30000] gives 30000 >= 24000, so both bounds become
                // 24000; a chosen range of [7000,15000] stays at [15000,15000].
                int min = choiceForPreviewFpsRange[1];
                int max = choiceForPreviewFpsRange[1];
                int targetFps = frameRate * 1000;
                // Use the target rate unless the chosen range cannot reach it.
                if (min >= targetFps) {
                    min = targetFps;
                    max = targetFps;
                }
                params.setPreviewFpsRange(min, max);
                String s = String.format("Camera.getParameters().setPreviewFpsRange(%s, %s)", min, max);
                camera.setParameters(params);
            } catch (Exception e) {
                Log.e(TAG, "Camera.setParameters(PreviewFpsRange) failed: " + e);
                if (previousValue != null) {
                    try {
                        params.setPreviewFpsRange(previousValue[0], previousValue[1]);
                        camera.setParameters(params);
                    } catch (Exception re) {
                        Log.e(TAG, "Camera.setParameters(PreviewFpsRange) RESET failed: " + re);
                    }
                }
            }

        } else {
            Log.e(TAG, "Camera.getParameters().getSupportedPreviewFpsRange() returns null or empty.");
        }
    }

    /**
     * Set preview display.
     *
     * @param surfaceHolder surface surfaceHolder.
     */
    public static synchronized void setPreviewDisplay(SurfaceHolder surfaceHolder) {
        if (camera == null) {
            Log.e(TAG, "Camera.setPreviewDisplay: null");
            return;
        }

        try {
            // A null holder detaches the display; release() uses this before freeing the device.
            camera.setPreviewDisplay(surfaceHolder);
        } catch (Exception e) {
            Log.e(TAG, "Camera.setPreviewDisplay(SurfaceHolder holder) failed: " + e);
        }
    }

    /**
     * Set preview texture.
     *
     * @param surfaceTexture texture surfaceTexture.
     */
    public static synchronized void setPreviewTexture(SurfaceTexture surfaceTexture) {
        if (camera == null) {
            Log.e(TAG, "Camera.setPreviewTexture: null");
            return;
        }

        try {
            camera.setPreviewTexture(surfaceTexture);
        } catch (Exception e) {
            Log.e(TAG, "Camera.setPreviewTexture(SurfaceTexture texture) failed: " + e);
        }
    }

    /**
     * Return current CameraInfo.
     *
     * @return CameraInfo of the opened camera.
     */
    public static synchronized Camera.CameraInfo getCameraInfo() {
        // The cached info is returned even when no camera is open; after release() it is null.
        if (camera == null) {
            Log.e(TAG, "CameraEngine getCameraInfo(): sCamera == null.");
        }
        return cameraInfo;
    }

    /**
     * Set the rotation of preview frame according to the current display rotation.
     *
     * @param context    The Context.
     */
    public static synchronized void setDisplayOrientation(Context context) {
        if (camera == null) {
            Log.e(TAG, "CameraEngine setDisplayOrientation(): sCamera == null.");
        }

        // The angle comes from the display rotation and the first camera with the current facing,
        // then goes to the open camera.
        int displayOrientation = getDisplayOrientation(context, facing);
        try {
            camera.setDisplayOrientation(displayOrientation);
            String message = String.format("Camera.setDisplayOrientation(%s)",
                    displayOrientation);
        } catch (Exception e) {
            String message = String.format("Camera.setDisplayOrientation(%s) failed: " + e,
                    displayOrientation);
            Log.e(TAG, message);
        }
    }

    public static int getDisplayOrientation(Context context, int facing) {
        WindowManager manager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The rotation constant is turned into degrees; an unknown value leaves the angle at 0.
        int rotation = manager.getDefaultDisplay().getRotation();
        int degree = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degree = 0;
                break;
            case Surface.ROTATION_90:
                degree = 90;
                break;
            case Surface.ROTATION_180:
                degree = 180;
                break;
            case Surface.ROTATION_270:
                degree = 270;
                break;
        }
        String logMessage = "Window display rotation: " + degree;

        Camera.CameraInfo info = new Camera.CameraInfo();
        // The info of the first camera with the given facing is used.
        for (int id = 0; id < cameraCount; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                break;
            }
        }
        int result;
        logMessage = StringUtils.newBuilder("CameraInfo orientation: ").append(info.orientation).toString();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras are mirrored, so the sum is inverted. Example: a front sensor at 270
            // with display rotation 0 gives 270, then 90; at rotation 90 it gives 0, then 0.
            result = (info.orientation + degree) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            // Back camera example: a sensor at 90 with display rotation 90 gives 0; with rotation
            // 0 it gives 90. Adding 360 keeps the value non-negative before the modulo.
            result = (info.orientation - degree + 360) % 360;
        }
        logMessage = StringUtils.concatIntSuffix("Camera display orientation: ", result);

        return result;
    }

    /**
     * Set preview frame callback.
     *
     * @param callback Applications can process or store the frame data here
     */
    public static synchronized void setPreviewCallback(Camera.PreviewCallback callback) {
        // The callback is stored even with no camera open, so open() or setPreviewSize() can
        // install it later.
        previewCallback = callback;
        if (camera == null) {
            return;
        }
        if (previewCallback != null) {
            Camera.Parameters parameters = getParameters();
            int previewFormat = parameters.getPreviewFormat();
            int previewStride = parameters.getPreviewSize().width;
            // Size is width times height times bits per pixel over 8. Example: 1280 x 720 in NV21
            // (12 bits) gives 921600 * 12 / 8 = 1382400 bytes.
            previewBuffer = new byte[previewStride * parameters.getPreviewSize().height
                    * ImageFormat.getBitsPerPixel(previewFormat) / 8];
            camera.addCallbackBuffer(previewBuffer);
            camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(final byte[] data, final Camera camera) {
                    // The static buffer and callback are read for each frame; once release()
                    // clears them, frames are no longer forwarded or queued again.
                    if (previewCallback != null && previewBuffer != null) {
                        // The frame is handed on first and the single buffer is queued back
                        // afterwards, so the camera does not fill it while it is read.
                        previewCallback.onPreviewFrame(data, camera);
                        camera.addCallbackBuffer(previewBuffer);
                    }
                }
            });
        } else {
            // A null callback uninstalls the buffered callback; the buffer field keeps its last
            // value until release() or the next install.
            camera.setPreviewCallbackWithBuffer(null);
        }
    }

    public static synchronized Camera.Size findPreviewSize(int wantedWidth, int wantedHeight) {
        Camera.Parameters parameters = getParameters();
        Camera.Size cameraSize = null;
        // The supported list goes straight to the chooser; a null or empty list yields null there,
        // and the camera's current size is used instead.
        List<Camera.Size> supportedPreviews = parameters.getSupportedPreviewSizes();
        if (supportedPreviews != null) {
            for (Camera.Size size : supportedPreviews) {
                String logMessage =
                        "Camera support preview size : " + size.width + " x " + size.height;
            }
        }

        cameraSize = chooseOptimalSize(supportedPreviews, wantedWidth, wantedHeight);
        if (cameraSize == null) {
            cameraSize = parameters.getPreviewSize();
        }

        if (cameraSize != null) {
            String s = "Camera preview size for " + wantedWidth + " x " + wantedHeight + " : "
                    + cameraSize.width + " x " + cameraSize.height;
        } else {
            Log.e(TAG, "Camera preview size for " + wantedWidth + " x " + wantedHeight + " : null");
        }
        return cameraSize;
    }

    /**
     * Works on a copy of the request turned to landscape, with w the longer side, so 720 x 1280 is
     * handled like 1280 x 720. The option sizes are compared as the camera reports them, without
     * turning.
     */
    public static Camera.Size chooseOptimalSize(List<Camera.Size> choices, int width, int height) {
        if (choices == null) {
            return null;
        }

        Camera.Size choicedSize = null;

        // Compare in landscape orientation: w is the longer side.
        int w = width;
        int h = height;
        if (w < h) {
            int t = h;
            h = w;
            w = t;
        }
        float pixelRate = 1.0f * w / h;
        // A ratio within 0.1 of 4:3 or 16:9 counts as that ratio. Example: 1280 / 720 = 1.7778, so
        // the request counts as 16:9.
        boolean is4To3 = (Math.abs(pixelRate - 1.3333f) < 0.1f);
        boolean is16To9 = (Math.abs(pixelRate - 1.7778f) < 0.1f);
        if (!(is4To3 || is16To9)) {
            String message =
                    "CameraEngine.getOptimalSupportedSize() : " + w + " x " + h + " is not 4:3 or 16:9";
        }

        if (is4To3 || is16To9) {
            float minGap = Float.MAX_VALUE;
            // An exact size match ends the search at once. Otherwise only options with a ratio
            // within 0.1 count, and the one with the smallest sum of width and height differences
            // wins. Example: for 1280 x 720, 960 x 540 (gap 500) beats 1920 x 1080 (gap 1000).
            for (Camera.Size option : choices) {
                if (option.width == w && option.height == h) {
                    choicedSize = option;
                    break;
                }
                float optionImprecise =
                        Math.abs((float) option.width / option.height - pixelRate);
                if (optionImprecise > 0.1f) {
                    continue;
                }
                float preciseGap =
                        Math.abs(option.width - w) + Math.abs(option.height - h);
                if (preciseGap < minGap) {
                    choicedSize = option;
                    minGap = preciseGap;
                }
            }
        }

        // If no option matched the ratio, or the request is neither 4:3 nor 16:9, the closest
        // option by the same gap is taken regardless of ratio. An empty list still yields null.
        if (choicedSize == null) {
            float minGap = Float.MAX_VALUE;
            for (Camera.Size option : choices) {
                float preciseGap =
                        Math.abs(option.width - w) + Math.abs(option.height - h);
                if (preciseGap < minGap) {
                    choicedSize = option;
                    minGap = preciseGap;
                }
            }
        }

        return choicedSize;
    }

    /**
     * The size must not be null while a camera is open; its width and height are read without a
     * check.
     */
    public static synchronized void setPreviewSize(Camera.Size size) {
        if (camera == null) {
            return;
        }

        Camera.Parameters parameters = getParameters();

        Camera.Size lastSize = null;
        try {
            // The old size is kept for the undo path and for the restart check; if reading it
            // fails, neither is possible.
            lastSize = parameters.getPreviewSize();
            String s = "Camera current preview size : " + lastSize.width + " x " + lastSize.height;
        } catch (Exception e) {
        }

        String message = String.format("Camera.getParameters().setPreviewSize(%s, %s)",
                size.width, size.height);
        try {
            parameters.setPreviewSize(size.width, size.height);
            camera.setParameters(parameters);

            // Parameters are read back so the size the driver actually applied is the one compared
            // below.
            Camera.Size setSize = getParameters().getPreviewSize();
            String s = "Camera.getParameters().getPreviewSize(): "
                    + setSize.width + " x " + setSize.height;

            sizeConfigured = true;
            if (previewCallback != null) {
                // The callback is reinstalled because the frame buffer length depends on the
                // preview size; the new buffer is sized for the size just applied.
                setPreviewCallback(previewCallback);
            }
            // A running preview is restarted only when the applied size differs from the old one;
            // Camera.Size compares width and height.
            if (previewRunning && lastSize != null && !lastSize.equals(setSize)) {
                stopPreview();
                startPreview();
            }
        } catch (Exception e) {
            Log.e(TAG, "Camera.setParameters(PreviewSize) failed: " + e);
            if (lastSize != null) {
                try {
                    parameters.setPreviewSize(lastSize.width, lastSize.height);
                    camera.setParameters(parameters);
                } catch (Exception re) {
                    Log.e(TAG, "Camera.setParameters(PreviewSize) RESET failed: " + re);
                }
            }
        }
    }

    public static synchronized void setFlashMode(int flashMode) {
        if (camera == null) {
            return;
        }

        Camera.Parameters parameters = getParameters();
        List<String> supportedFlashModes = parameters.getSupportedFlashModes();
        if (supportedFlashModes != null) {
            for (String mode : supportedFlashModes) {
                String s = "Camera support flash mode : " + mode;
            }
        }

        // Mode numbers map 0 to off, 1 to auto, 2 to on and 3 to torch; any other number also
        // means off.
        String targetFlash = Camera.Parameters.FLASH_MODE_OFF;
        if (flashMode == 0) {
            targetFlash = Camera.Parameters.FLASH_MODE_OFF;
        } else if (flashMode == 1) {
            targetFlash = Camera.Parameters.FLASH_MODE_AUTO;
        } else if (flashMode == 2) {
            targetFlash = Camera.Parameters.FLASH_MODE_ON;
        } else if (flashMode == 3) {
            targetFlash = Camera.Parameters.FLASH_MODE_TORCH;
        }
        // A mode the camera does not list, or a camera with no flash list at all, leaves the flash
        // setting untouched.
        if (supportedFlashModes != null
                && supportedFlashModes.indexOf(targetFlash) >= 0) {
            try {
                parameters.setFlashMode(targetFlash);
                camera.setParameters(parameters);
            } catch (Exception e) {
                Log.e(TAG, "Camera.setFlashMode() failed: " + e);
            }
        }
    }

    public static synchronized void autoFocus(Camera.AutoFocusCallback callback) {
        // A null callback makes this a no-op; an exception from the camera call is ignored, so the
        // callback may never be invoked.
        if (camera == null || callback == null) {
            return;
        }

        try {
            camera.autoFocus(callback);
        } catch (Exception e) {
        }
    }

    public static synchronized void setFocusMode(String focusMode) {
        if (camera == null) {
            return;
        }

        Camera.Parameters parameters = getParameters();
        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        if (supportedFocusModes != null) {
            for (String mode : supportedFocusModes) {
                String s = "Camera support focus mode : " + mode;
            }
        }
        // As with flash, an unlisted focus mode leaves the current mode in place.
        if (supportedFocusModes != null
                && supportedFocusModes.indexOf(focusMode) >= 0) {
            try {
                parameters.setFocusMode(focusMode);
                camera.setParameters(parameters);
            } catch (Exception e) {
                Log.e(TAG, "Camera.setFocusMode() failed: " + e);
            }
        }
    }

    public static synchronized void postOnMainThread(Runnable runnable) {
        // A fresh handler is created after release() cleared the old one, so posts made after a
        // release still run.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(runnable);
    }

}
