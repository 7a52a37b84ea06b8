package com.belribex.lolicam;

import android.animation.ObjectAnimator;
import android.widget.SeekBar;

/**
 * Strength bar of the filter strip: a bubble shows the value while dragging, and every change
 * goes to the fragment's FilterCallback.
 */
public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final FilterFragment fragment;

    public SeekBarListener(FilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ProgressBubble bubble = fragment.filterHelper;
        if (fromUser && bubble.progressText != null) {
            bubble.updatePosition(seekBar, progress);
            bubble.progressText.setText(String.valueOf(progress));
            bubble.windowManager.updateViewLayout(bubble.progressText, bubble.layoutParams);
        }
        if (fragment.filterCallback != null) {
            fragment.filterCallback.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        fragment.filterHelper.showBubble(seekBar);
    }

    /** The bubble fades out and is removed at the end (HideViewListener). */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        ProgressBubble bubble = fragment.filterHelper;
        if (bubble.progressText != null) {
            ObjectAnimator fade = ObjectAnimator.ofFloat(bubble.progressText, "alpha", bubble.progressText.getAlpha(), 0.0f);
            fade.setDuration(300L);
            fade.addListener(new HideViewListener(bubble));
            fade.start();
        }
    }
}
