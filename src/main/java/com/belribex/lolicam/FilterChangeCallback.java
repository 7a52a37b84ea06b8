package com.belribex.lolicam;

/**
 * The adjust panel's link to the editor; SeekBarChangeListener reaches the activity through it.
 */
public class FilterChangeCallback implements FilterListFragment2.FilterChangeListener {
    public final CutpasteActivity activity;

    public FilterChangeCallback(CutpasteActivity activity) {
        this.activity = activity;
    }

    /** An adjust item's value changed: the canvas renders it and the editor keeps the result. */
    @Override
    public void onIntensityChanged(EffectConfig effect, int progress) {
        CutPasteCanvasFragment canvasFragment = activity.canvasFragment;
        if (canvasFragment != null) {
            activity.adjustment = canvasFragment.applyFilter(effect, progress);
        }
    }
}
