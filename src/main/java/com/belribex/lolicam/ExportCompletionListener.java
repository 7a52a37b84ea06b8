package com.belribex.lolicam;

public class ExportCompletionListener implements FilterRenderer.ReadyCallback {
    public final CanvasFragment task;

    public ExportCompletionListener(CanvasFragment fragment) {
        this.task = fragment;
    }

    @Override
    public void onReady() {
        if (task.editingActive || task.filterApplied) {
            if (task.editingActive) {
                CameraEffect.applyModeValue(task.filterTarget, task.filterMode, task.filterParams);
            }
            if (task.filterApplied) {
                CameraEffect.applyModeValue(task.secondaryFilter, task.filterIndex, task.filterParams);
            }
            task.recorderController.setParams(task.filterParams);
            task.recorderController.requestRender2();
            Adjustment params = task.filterParams;

            CanvasFragment.OnEditingImage callback = task.editCallback;
            if (callback != null) {
                // Copy the applied values back to the hosting activity's adjustment
                Adjustment adjustment = ((CanvasCallback) callback).activity.adjustment;
                adjustment.intensity = params.intensity;
                adjustment.offset = params.offset;
            }
        }
    }
}
