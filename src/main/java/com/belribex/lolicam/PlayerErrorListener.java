/*
 * Handles MediaPlayer errors for a VideoPlayer. It logs the what and extra codes under a label
 * chosen by what, and flags the player as unresettable for the server-died code. It then sets the
 * player's state to ERROR and runs its completion handling.
 */
package com.belribex.lolicam;

import android.media.MediaPlayer;
import android.util.Log;

public class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    public final VideoPlayer player;

    public PlayerErrorListener(VideoPlayer player) {
        this.player = player;
    }

    /**
     * Returns true so MediaPlayer treats the error as handled and does not go on to call its
     * completion listener.
     */
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        switch (what) {
            case -1010 :
                Log.e(VideoPlayer.getLogTag(), "com.belribex.lolicam.v10 onError(), UNSUPPORTED : " + what + ", "
                        + extra);
                break;
            case -1007 :
                Log.e(VideoPlayer.getLogTag(), "com.belribex.lolicam.v10 onError(), MALFORMED : " + what + ", "
                        + extra);
                break;
            case -1004 :
                Log.e(VideoPlayer.getLogTag(), "com.belribex.lolicam.v10 onError(), IO : " + what + ", "
                        + extra);
                break;
            case -110 :
                Log.e(VideoPlayer.getLogTag(), "com.belribex.lolicam.v10 onError(), TIMED_OUT : " + what + ", "
                        + extra);
                break;
            case 1 :
                Log.e(VideoPlayer.getLogTag(), "com.belribex.lolicam.v10 onError(), UNKNOWN : " + what + ", "
                        + extra);
                break;
            case 100 :
                Log.e(VideoPlayer.getLogTag(), "com.belribex.lolicam.v10 onError(), SERVER_DIED : " + what + ", "
                        + extra);
                // Only the server-died code, 100, sets this flag; each other branch only logs.
                this.player.unresettableError = true;
                break;
            case 200 :
                Log.e(VideoPlayer.getLogTag(), "com.belribex.lolicam.v10 onError(), NOT_VALID_FOR_PROGRESSIVE_PLAYBACK : "
                        + what + ", " + extra);
                break;
            // Codes not listed are logged with both numbers and no label.
            default :
                Log.e(VideoPlayer.getLogTag(), "com.belribex.lolicam.v10 onError(" + what + ", " + extra + ").");
        }
        // Runs after every branch, so each error puts the player in the ERROR state before
        // completion handling is called with true.
        VideoPlayer.changeState(this.player, VideoPlayer.PlayerState.ERROR);
        VideoPlayer.handlePlaybackCompleted(this.player, true);
        return true;
    }
}
