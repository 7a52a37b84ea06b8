/*
 * Handles media player size reports. It stores the new width and height on its VideoPlayer and
 * applies that player's current display mode again, so the view follows the new size.
 */
package com.belribex.lolicam;

import android.media.MediaPlayer;
import android.util.Log;

public class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    public final VideoPlayer videoPlayer;

    public VideoSizeListener (VideoPlayer vp) {
        videoPlayer = vp;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Only a report where both sides are zero is logged as an error; 0 by 720, for example,
        // takes the else branch.
        if (width == 0 && height == 0) {
            Log.e(VideoPlayer.getLogTag(), "com.belribex.lolicam.v10 onVideoSizeChanged(" + width + ", " + height + ").");
        }
        else {
            VideoPlayer.getLogTag();
            String message = "com.belribex.lolicam.v10 onVideoSizeChanged(" + width + ", " + height + ").";
        }
        videoPlayer.videoWidth = width;
        videoPlayer.videoHeight = height;
        // Display modes in declaration order: layout, fixed size, video, ratio
        switch (videoPlayer.displayMode.ordinal()) {
            case 0:
                videoPlayer.setVideoModeLayout();
                break;

            case 1:
                videoPlayer.setVideoModeFixed(videoPlayer.fixedWidth, videoPlayer.fixedHeight);
                break;

            // Video and ratio modes need both stored sides to be positive. With 0 by 720 stored
            // they leave the layout unchanged, while layout and fixed modes are applied in every
            // case.
            case 2:
                if (videoPlayer.videoWidth > 0 && videoPlayer.videoHeight > 0) {
                    videoPlayer.setVideoModeVideo();
                }
                break;

            case 3:
                if (videoPlayer.videoWidth > 0 && videoPlayer.videoHeight > 0) {
                    videoPlayer.setVideoModeRatio(videoPlayer.videoRatioWidth, videoPlayer.videoRatioHeight);
                }
                break;
        }
    }
}
