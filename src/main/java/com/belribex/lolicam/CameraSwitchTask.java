package com.belribex.lolicam;

/**
 * Opens the chosen camera on the preview's camera thread and points it at the preview's
 * SurfaceTexture. The listener hears about the result on the main thread.
 */
public class CameraSwitchTask implements Runnable {
    public final CameraPreviewView view;
    public final int cameraId;
    public final CameraEngine.CameraListener listener;

    public CameraSwitchTask(CameraPreviewView view, int cameraId, CameraEngine.CameraListener listener) {
        this.view = view;
        this.cameraId = cameraId;
        this.listener = listener;
    }

    @Override
    public void run() {
        view.cameraCallback = listener;
        view.updatePreview2(CameraEngine.open(cameraId, listener, view.usesPreviewCallback() ? view.previewCallback : null));
    }
}
