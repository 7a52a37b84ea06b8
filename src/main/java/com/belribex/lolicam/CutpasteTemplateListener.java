/*
 * Resets the cut-paste canvas when a template is cleared. It empties the canvas, hides both shade
 * views unless the fragment reports changes, recomputes the canvas ratio, resets the background
 * image view, and passes "0" to the preview callback's onTextChanged.
 */
package com.belribex.lolicam;

import android.view.View;

import com.belribex.lolicam.widget.cropper.BgImageView;

/**
 * 拼接模板事件监听器
 */
public class CutpasteTemplateListener implements TemplateFragment.TemplateSelectListener {
    public final CutpasteActivity activity;

    public CutpasteTemplateListener(CutpasteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTemplateCleared() {
        CutPasteCanvasFragment fragment = activity.canvasFragment;
        // Nothing happens while the activity has no canvas fragment.
        if (fragment != null) {
            fragment.clearCanvas();
            if (!fragment.hasChanges) {
                fragment.shadeFirstView.setVisibility(View.GONE);
                fragment.shadeSecondView.setVisibility(View.GONE);
            }
            fragment.updateCanvasRatio();
            BgImageView bgView = fragment.bgView;
            if (bgView != null) bgView.reset();
            CutPasteCanvasFragment.PreviewCallback callback = fragment.previewCallback;
            // The cast requires the preview callback to be a CutpasteCallbackListener; any other
            // implementation throws ClassCastException here.
            if (callback != null)
                ((CutpasteCallbackListener) callback).onTextChanged("0");
        }
    }
}
