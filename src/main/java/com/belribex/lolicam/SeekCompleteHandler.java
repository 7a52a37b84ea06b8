/*
 * Seek-complete listener whose constructor ignores its VideoPlayer and whose callback does
 * nothing.
 */
package com.belribex.lolicam;

import android.media.MediaPlayer;

public class SeekCompleteHandler implements MediaPlayer.OnSeekCompleteListener {

    public SeekCompleteHandler(VideoPlayer videoPlayer) {

    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }
}
