/*
 * Refreshes the player's seek bar and time labels. Each MESSAGE_UPDATE_PROGRESS message reposts
 * itself 500 ms later, so once started the loop keeps going until its messages are removed. A null
 * seek bar returns before reposting, which ends the loop.
 */
package com.belribex.lolicam;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Moves the player's seek bar and time labels along while it plays, twice a second.
 */
public class ProgressHandler extends Handler {
    public static final int MESSAGE_UPDATE_PROGRESS = 100;
    public final VideoPlayer player;

    public ProgressHandler(VideoPlayer player, Looper looper) {
        super(looper);
        this.player = player;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != MESSAGE_UPDATE_PROGRESS || player.seekBar == null) {
            return;
        }
        int duration = player.getDuration();
        int position = player.getCurrentPosition();
        if (duration > 0 && position >= 0) {
            if (!player.seekBar.isPressed()) {
                // The long multiply prevents int overflow; position 30000 of 120000 ms with max
                // 1000 gives 250. A pressed bar is skipped so a drag is not overwritten.
                player.seekBar.setProgress((int) ((long) position * player.seekBar.getMax() / duration));
            }
            if (player.currentTimeView != null) {
                player.currentTimeView.setText(VideoPlayer.formatTime(position, false));
            }
            if (player.totalTimeView != null) {
                player.totalTimeView.setText(VideoPlayer.formatTime(duration, false));
            }
        }
        sendEmptyMessageDelayed(MESSAGE_UPDATE_PROGRESS, 500);
    }
}
