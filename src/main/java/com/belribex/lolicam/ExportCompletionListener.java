/*
 * Applies pending beauty and bling levels once the filter renderer reports it is ready: each
 * pending effect writes its level into the shared filter parameters, which are then pushed to the
 * recorder controller and rendered again.
 */
package com.belribex.lolicam;

public class ExportCompletionListener implements FilterRenderer.ReadyCallback {
    public final CutPasteCanvasFragment task;

    public ExportCompletionListener(CutPasteCanvasFragment fragment) {
        this.task = fragment;
    }

    @Override
    public void onReady() {
        if (task.hasPendingBling || task.hasPendingBeauty) {
            if (task.hasPendingBling) {
                EffectConfig.applyModeValue(task.blingEffect, task.blingLevel, task.filterParams);
            }
            if (task.hasPendingBeauty) {
                EffectConfig.applyModeValue(task.beautyEffect, task.beautyLevel, task.filterParams);
            }
            task.recorderController.setParams(task.filterParams);
            task.recorderController.requestRender();
            AdjustParams params = task.filterParams;

            // A set edit callback must be a CanvasCallback; only the beauty and bling fields are
            // copied, other adjustment fields stay as they were.
            CutPasteCanvasFragment.EditCallback callback = task.editCallback;
            if (callback != null) {
                // Copy the applied values back to the hosting activity's adjustment
                AdjustParams adjustment = ((CanvasCallback) callback).activity.adjustment;
                adjustment.beauty = params.beauty;
                adjustment.bling = params.bling;
            }
        }
    }
}
