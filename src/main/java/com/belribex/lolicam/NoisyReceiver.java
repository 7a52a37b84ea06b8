/*
 * Watches for the headphones-unplugged broadcast and runs the action the VideoPlayer has set for
 * it.
 */
package com.belribex.lolicam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Headphones unplugged while playing: runs the player's noisyRunnable (usually a pause).
 */
public class NoisyReceiver extends BroadcastReceiver {
    public final VideoPlayer player;

    public NoisyReceiver(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Checks the action because the receiver may be registered for other actions too. With no
        // noisyRunnable set, nothing happens.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()) && player.noisyRunnable != null) {
            player.noisyRunnable.run();
        }
    }
}
