/*
 * Prepared-callback for a VideoPlayer: it always moves the player to PREPARED, then starts
 * playback unless the pending target state is PAUSED or STOPPED, in which case it logs an error
 * and leaves the player prepared.
 */
package com.belribex.lolicam;

import android.media.MediaPlayer;
import android.util.Log;

public class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

	public final VideoPlayer player;

	public VideoPreparedListener(VideoPlayer player) {
		this.player = player;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		if (player.pendingState == VideoPlayer.PlayerState.PAUSED ||
				player.pendingState == VideoPlayer.PlayerState.STOPPED) {
			Log.e("com.belribex.lolicam.v10",
					"com.belribex.lolicam.v10 onPrepared() in TARGET state " + player.pendingState + " : " + player.currentItem);
			player.setState(VideoPlayer.PlayerState.PREPARED);
		} else {
			player.setState(VideoPlayer.PlayerState.PREPARED);
			VideoPlayer.Listener listener = player.listener;
			String msg = "com.belribex.lolicam.v10 onPrepared() auto start : " + player.currentItem;
			// start runs after setState, so the player is already PREPARED when it starts.
			player.start();
		}
	}
}
