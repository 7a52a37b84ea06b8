/*
 * Starts looping playback of the fragment's video file in its texture view when clicked. The
 * player is created on the first click and stored on the fragment, and later clicks reuse it. Each
 * click resets the display, playlist and listeners and plays from the first item.
 */
package com.belribex.lolicam;

import android.view.TextureView;
import android.view.View;

public class ShareVideoClickListener implements View.OnClickListener{
    public final ShareFragment fragment;

    public ShareVideoClickListener(ShareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        TextureView texV = fragment.videoTexture;
        View prevV = fragment.playIcon;
        String filePath = fragment.filePath;
        if (this.fragment.videoPlayer == null) {
            this.fragment.videoPlayer = new VideoPlayer(this.fragment.getActivity(), "VideoPlayer");
            this.fragment.videoPlayer.setPlayMode(VideoPlayer.PlayMode.ALL_REPEAT);
            VideoPlayer videoPlayer = this.fragment.videoPlayer;
            // A new player has screen-on turned off and its wake and wifi locks released, so this
            // playback holds none of them.
            if (videoPlayer.keepScreenOn) {
                videoPlayer.keepScreenOn = false;
                videoPlayer.updateScreenState();
            }

            videoPlayer = this.fragment.videoPlayer;
            if (videoPlayer.wakeLock != null) {
                if (videoPlayer.wakeLock.isHeld()) {
                    videoPlayer.wakeLock.release();
                }

                // Nulling the lock after release stops later checks from releasing it again.
                videoPlayer.wakeLock = null;
            }

            videoPlayer = this.fragment.videoPlayer;
            if (videoPlayer.wifiLock != null) {
                if (videoPlayer.wifiLock.isHeld()) {
                    videoPlayer.wifiLock.release();
                }

                videoPlayer.wifiLock = null;
            }
        }

        this.fragment.videoPlayer.setTextureViewDisplay(texV);
        this.fragment.videoPlayer.setPlaylistItems(new VideoPlayer.PlaylistItem[]{new VideoPlayer.PlaylistItem(1, filePath)});
        VideoPlayer videoPlayer = this.fragment.videoPlayer;
        // Both callbacks get the play icon view captured before playback starts.
        videoPlayer.renderStartListener = new HideViewsCallback(this.fragment,prevV);
        videoPlayer.controlsListener = new ControlsHolder(this.fragment,prevV);
        // Index 0 is the only item in the playlist just set.
        videoPlayer.play(0);
    }
}
