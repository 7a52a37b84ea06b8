/*
 * Runnable that copies the image named by the capture fragment's lastTag into the app directory,
 * then briefly shows the fragment's save-done hint once the copy call has returned.
 */
package com.belribex.lolicam;

public class DelayedRefreshTask implements Runnable {
    public final PreviewFragment.CaptureFragmentCallback owner;

    public DelayedRefreshTask(PreviewFragment.CaptureFragmentCallback cb) {
        owner = cb;
    }

    @Override
    public void run() {
        MediaScanner.copyImageToAppDir(owner.fragment.getActivity(), owner.fragment.lastTag);
        owner.fragment.showHintBriefly(owner.fragment.toastSaveDone);
    }
}
