/*
 * Completion callback for VideoPlayer. It logs an error and does nothing while the player is
 * PAUSED or STOPPED. Otherwise it moves the player to PLAYBACK_COMPLETED and calls
 * handlePlaybackCompleted with false.
 */
package com.belribex.lolicam;

import android.media.MediaPlayer;
import android.util.Log;

public class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    public final VideoPlayer player;
    public PlayerCompletionListener(VideoPlayer videoPlayer) {
        player = videoPlayer;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (player.state == VideoPlayer.PlayerState.PAUSED || player.state == VideoPlayer.PlayerState.STOPPED) {
            Log.e("com.belribex.lolicam.v10", "com.belribex.lolicam.v10 onCompletion() in state " + player.state + " : " + player.currentItem);
            return;
        }
        String message = "com.belribex.lolicam.v10 onCompletion() in state " + player.state + " : " + player.currentItem;

        // The state is set first, so handlePlaybackCompleted already sees PLAYBACK_COMPLETED.
        player.setState(VideoPlayer.PlayerState.PLAYBACK_COMPLETED);

        VideoPlayer.handlePlaybackCompleted(player, false);
    }
}
