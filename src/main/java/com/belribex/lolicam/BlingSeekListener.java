package com.belribex.lolicam;

import android.widget.SeekBar;

/**
 * Bling strength in the camera: the seek bar's 0..100 goes into the adjustment the preview draws
 * its corner stars from. Without Pro the lock shows; the shot itself asks for Pro.
 */
public class BlingSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final PreviewFragment fragment;

    public BlingSeekListener(PreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        fragment.blingValue = progress;
        fragment.adjustment.bling = progress;
        fragment.cameraPreview.setAdjustment(fragment.adjustment);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
