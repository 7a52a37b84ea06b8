/*
 * Mirrors MediaPlayer buffering progress onto the secondary progress of the VideoPlayer's seekBar,
 * reading the field on each update so a seek bar set later is still picked up.
 */
package com.belribex.lolicam;

import android.media.MediaPlayer;
import android.widget.SeekBar;

public class BufferingProgressListener implements MediaPlayer.OnBufferingUpdateListener {

    public final VideoPlayer controller;

    public BufferingProgressListener(VideoPlayer mediaController) {

        controller = mediaController;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

        SeekBar seekBar = controller.seekBar;
        if (seekBar != null) {
            // percent is passed unscaled, so it matches the bar only when the bar's max is 100.
            seekBar.setSecondaryProgress(percent);
        }
    }

}
