/*
 * Receives MediaPlayer info events for a VideoPlayer. Each known what code builds its own
 * descriptive string, and unknown codes get a generic one. Only MEDIA_INFO_VIDEO_RENDERING_START
 * has an effect: it calls onRenderStart on the player's renderStartListener when one is set. Every
 * code returns true, which tells MediaPlayer the event was handled.
 */
package com.belribex.lolicam;

import android.media.MediaPlayer;

public class PlayerInfoListener implements MediaPlayer.OnInfoListener {

    public final VideoPlayer player;

    public PlayerInfoListener(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        String message;
        // what selects the kind of event; extra holds an event-specific value, and here it only
        // goes into the string.
        switch (what) {
            // MediaPlayer sends this once it has pushed the first video frame for rendering.
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                VideoPlayer.getLogTag();
                message = "com.belribex.lolicam.v10 onInfo(), VIDEO_RENDERING_START : " + what + ", " + extra;
                // renderStartListener may be null. When it is set, it must be a HideViewsCallback
                // or the cast throws.
                if (player.renderStartListener != null) {
                    StringUtils.buildPair("com.belribex.lolicam.v10", " onPlaybackStartRendering() in state ").append(player.state).toString();
                    ((HideViewsCallback) player.renderStartListener).onRenderStart();
                }
                break;
            // The buffering start and end codes only build a string; the player's state is not
            // changed here.
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                VideoPlayer.getLogTag();
                message = "com.belribex.lolicam.v10 onInfo(), BUFFERING_START : " + what + ", " + extra;
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                VideoPlayer.getLogTag();
                message = "com.belribex.lolicam.v10 onInfo(), BUFFERING_END : " + what + ", " + extra;
                break;
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                VideoPlayer.getLogTag();
                message = "com.belribex.lolicam.v10 onInfo(), BAD_INTERLEAVING : " + what + ", " + extra;
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                VideoPlayer.getLogTag();
                message = "com.belribex.lolicam.v10 onInfo(), NOT_SEEKABLE : " + what + ", " + extra;
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                VideoPlayer.getLogTag();
                message = "com.belribex.lolicam.v10 onInfo(), METADATA_UPDATE : " + what + ", " + extra;
                break;
            case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                VideoPlayer.getLogTag();
                message = "com.belribex.lolicam.v10 onInfo(), UNSUPPORTED_SUBTITLE : " + what + ", " + extra;
                break;
            case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                VideoPlayer.getLogTag();
                message = "com.belribex.lolicam.v10 onInfo(), SUBTITLE_TIMED_OUT : " + what + ", " + extra;
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                VideoPlayer.getLogTag();
                message = "com.belribex.lolicam.v10 onInfo(), VIDEO_TRACK_LAGGING : " + what + ", " + extra;
                break;
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                VideoPlayer.getLogTag();
                message = "com.belribex.lolicam.v10 onInfo(), UNKNOWN : " + what + ", " + extra;
                break;
            // Codes not listed above, including ones from newer platform versions, end up here
            // with only their raw numbers.
            default:
                VideoPlayer.getLogTag();
                message = "com.belribex.lolicam.v10 onInfo(" + what + ", " + extra + ").";
                break;
        }
        return true;
    }

}
