package com.belribex.lolicam;

import com.belribex.lolicam.widget.StartPointSeekBar;

/**
 * Two-way bar of the adjust panel: the value (-100..100) goes to the selected item and on to the
 * editor, and the label above the bar shows it.
 */
public class StartPointSeekListener implements StartPointSeekBar.OnSeekBarChangeListener {
    public final FilterListFragment2 owner;

    public StartPointSeekListener(FilterListFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(StartPointSeekBar bar, int progress) {
        if (owner.selectedFilter != null) {
            owner.selectedFilter.setIntensity(progress);
            owner.selectedFilter.setFromUser(true);
        }
        if (owner.changeListener != null && owner.selectedFilter != null) {
            owner.changeListener.onIntensityChanged(owner.selectedFilter, progress);
        }
        FilterListFragment2.showSeekProgress(owner, progress, true);
    }
}
