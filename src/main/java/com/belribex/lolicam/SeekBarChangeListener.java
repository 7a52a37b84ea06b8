/*
 * Pushes seek bar progress into the owning fragment's selected filter. Only user-driven changes
 * re-apply the filter on the canvas, and every change updates the progress display.
 */
package com.belribex.lolicam;

import android.widget.SeekBar;

public class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    public final FilterListFragment2 owner;

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public SeekBarChangeListener(FilterListFragment2 filterListFragment2) {
        owner = filterListFragment2;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (owner.selectedFilter != null) {
            owner.selectedFilter.setIntensity(progress);
            owner.selectedFilter.setFromUser(fromUser);
            if (owner.selectedFilter.getMode() == 17) {
                owner.seekValue = 0.0f;
            }
        }
        // The filter is applied to the canvas only when a listener exists, a filter is selected
        // and the user moved the bar. Programmatic progress changes skip the canvas.
        if (!(owner.changeListener == null || owner.selectedFilter == null || !fromUser)) {
            // This assumes changeListener is a FilterChangeCallback; any other type throws
            // ClassCastException here.
            CutpasteActivity activity = ((FilterChangeCallback) owner.changeListener).activity;
            CutPasteCanvasFragment canvasFragment = activity.canvasFragment;
            if (canvasFragment != null) {
                activity.adjustment = canvasFragment.applyFilter(owner.selectedFilter, progress);
            }
        }
        // The progress display is refreshed on every change, even when no filter is selected.
        FilterListFragment2.showSeekProgress(owner, progress, false);
    }
}
