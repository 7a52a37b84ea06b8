package com.belribex.lolicam;

public class DelayedRefreshTask implements Runnable {
    public final CaptureFragmentCallback owner;

    public DelayedRefreshTask(CaptureFragmentCallback cb) {
        owner = cb;
    }

    @Override
    public void run() {
        // Copies the last saved image first; the save-done hint shows only after the copy returns.
        MediaStoreHelper.copyImageToAppDir(owner.previewFragment.getActivity(), owner.previewFragment.lastTag);
        owner.previewFragment.showHintBriefly(owner.previewFragment.toastSaveDone);
    }
}
