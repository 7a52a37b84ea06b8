/*
 * Draws one blurred snapshot of a view into a video encoder's input surface each time it runs.
 * Once the frame quota is used up, it stops the repeating timer, drains and releases the encoder,
 * and reports completion. With frameCount 3, runs one to three each draw a frame and the fourth
 * run tears everything down.
 */
package com.belribex.lolicam;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class BlurFrameTask implements Runnable {
	/**
	 * Reused across runs: it is passed into drawViewToBitmap, and the bitmap returned is what gets
	 * drawn and kept.
	 */
	public Bitmap frameBitmap;
	public int frameIndex;
	public final int frameCount;
	public final VideoEncoder.RepeatingTimer controlHandle;
	public final VideoEncoder renderer;
	public final View view;
	public final int height;
	public final int width;
	public final int radius;
	public final int passes;
	public final float scale;

	public BlurFrameTask(VideoEncoder videoEncoder, int frameCount, View view, int width, int height, int radius, int passes, float scale, VideoEncoder.RepeatingTimer controlHandle) {
		this.renderer = videoEncoder;
		this.frameCount = frameCount;
		this.view = view;
		this.width = width;
		this.height = height;
		this.radius = radius;
		this.passes = passes;
		this.scale = scale;
		this.controlHandle = controlHandle;
	}

	@Override
	public void run() {
		if (frameIndex < frameCount) {
			// The index is taken before the increment so the listener gets zero-based numbers:
			// with frameCount 3 it reports 0, 1 and 2.
			int index = frameIndex;
			frameIndex++;
			// Output already encoded is pulled out without signalling end of stream before the
			// next frame is queued.
			VideoEncoder.drainEncoder(renderer, false);

			frameBitmap = renderer.drawViewToBitmap(frameBitmap, view, width, height, radius, passes, scale);
			// Draw the frame onto the encoder surface, with the overlay on top when present
			Canvas canvas = renderer.inputSurface.lockCanvas(null);
			try {
				Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
				canvas.drawBitmap(frameBitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), paint);
				Bitmap overlay = renderer.overlayBitmap;
				if (overlay != null) {
					canvas.drawBitmap(overlay, null, renderer.overlayRect, paint);
				}
			} finally {
				// Posting in finally releases the locked canvas even if a draw call throws, so the
				// surface stays usable for later frames.
				renderer.inputSurface.unlockCanvasAndPost(canvas);
			}

			if (renderer.listener != null) {
				renderer.listener.onFrameDrawn(index, frameBitmap);
			}
		} else {
			// Further runs are cancelled and the timer is flagged to quit before the final drain,
			// so no frame can be drawn into an encoder being released.
			controlHandle.handler.removeCallbacks(controlHandle.repeater);
			controlHandle.scheduled = false;
			controlHandle.handler.removeCallbacksAndMessages(null);
			controlHandle.quit = true;
			try {
				VideoEncoder.drainEncoder(renderer, true);
			} finally {
				// Release and the finished callback sit in finally, so they still happen when the
				// end-of-stream drain throws.
				VideoEncoder.releaseEncoder(renderer);
				if (renderer.listener != null) { // Done
					renderer.listener.onEncodeFinished();
				}
			}
		}
	}
}
