package com.belribex.lolicam;

import java.io.File;

/**
 * Runs after a recording is saved. It does nothing unless the fragment has a preview callback.
 */
public class CutpasteOpenTask implements Runnable {
    public final CanvasFragment.RecordCallback holder;

    public CutpasteOpenTask(CanvasFragment.RecordCallback holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        CanvasFragment.RecordCallback callback = holder;
        CutpasteOpenListener outer = callback.fragment.previewCallback;
        if(outer != null) {
            String path = callback.file.getPath();
            // The cast requires previewCallback to be a CutpasteCallbackListener; any other type
            // throws ClassCastException.
            CutpasteCallbackListener parent = (CutpasteCallbackListener) outer;
            parent.activity.dismissSavingDialog();
            parent.activity.downButton.setEnabled(true);
            MediaScanner.broadcastMediaScan(LoliCamApplication.instance, new File(path));
            CutpasteActivity.start(parent.activity, path);
        }
    }
}
