/*
 * Finishes a cut-paste save once the recorded file is written. It does this only if the fragment
 * still has a preview callback. It closes the saving dialog, re-enables downButton, broadcasts a
 * media scan for the file, and then calls finishSave with the file's path.
 */
package com.belribex.lolicam;

import java.io.File;

public class CutpasteOpenTask implements Runnable {
    public final CutPasteCanvasFragment.RecordCallback holder;

    public CutpasteOpenTask(CutPasteCanvasFragment.RecordCallback holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        CutPasteCanvasFragment.RecordCallback callback = holder;
        CutPasteCanvasFragment.PreviewCallback outer = callback.fragment.previewCallback;
        if(outer != null) {
            String path = callback.file.getPath();
            // The cast throws if the preview callback is any other type.
            CutpasteCallbackListener parent = (CutpasteCallbackListener) outer;
            parent.activity.dismissSavingDialog();
            parent.activity.downButton.setEnabled(true);
            MediaScanner.broadcastMediaScan(LoliCamApplication.instance, new File(path));
            CutpasteActivity.finishSave(parent.activity, path);
        }
    }
}
