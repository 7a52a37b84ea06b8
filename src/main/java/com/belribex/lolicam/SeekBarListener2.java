/*
 * Applies seek bar progress as the intensity of the selected filter in the filter list fragment
 * and reports it to the fragment's change listener.
 */
package com.belribex.lolicam;

import com.belribex.lolicam.widget.BlingSeekBar;

public class SeekBarListener2
        implements BlingSeekBar.OnSeekBtnClickListener {
    public final FilterListFragment2 owner;

    public SeekBarListener2(FilterListFragment2 adjustFragment) {
        owner = adjustFragment;
    }

    public void onSeekProgress(int progress) {
        owner.seekValue = 0;
        if (owner.selectedFilter != null) {
            owner.selectedFilter.setIntensity(progress);
            owner.selectedFilter.setFromUser(true);
        }
        // The listener is told even when no filter is selected, and then receives null as the
        // filter.
        if (owner.changeListener != null) {
            owner.changeListener.onIntensityChanged(owner.selectedFilter, progress);
        }
    }
}
