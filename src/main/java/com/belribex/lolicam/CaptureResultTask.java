package com.belribex.lolicam;

/**
 * Hands a saved capture to its callback on the UI thread.
 */
public class CaptureResultTask implements Runnable {
    public final PreviewFragment.CaptureFragmentCallback callback;

    public CaptureResultTask(PreviewFragment.CaptureFragmentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onCapture(callback.fragment.capturePath, 0);
    }
}
