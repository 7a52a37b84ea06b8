package com.belribex.lolicam;

import android.view.MotionEvent;
import android.view.View;

import com.belribex.lolicam.widget.cropper.CropImageView;

/**
 * Touch handling of the crop window: down grabs a handle, move drags it, up releases it and, after
 * a resize, asks the view to fit the window to the screen (message 1) and end the drag (message 2).
 */
public class CropTouchListener implements View.OnTouchListener {
    /** Delay before the fit, so a new touch can cancel it. */
    public static final long FIT_DELAY_MS = 500L;
    public final View view;
    public final CropImageView cropView;

    public CropTouchListener(View view, CropImageView cropView) {
        this.view = view;
        this.cropView = cropView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!cropView.isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cropView.selectHandle(event.getX(), event.getY());
                // A touch that grabbed nothing goes on to the photo below.
                return cropView.pressedHandle != null;
            case MotionEvent.ACTION_MOVE:
                CropImageView.moveByTouch(cropView, event.getX(), event.getY());
                if (view.getParent() != null) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (view.getParent() != null) {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (cropView.pressedHandle != null) {
                    cropView.pressedHandle = null;
                    CropImageView.setEditState(cropView, true);
                    CropImageView.obtainHandler(cropView).sendEmptyMessageDelayed(1, FIT_DELAY_MS);
                    cropView.invalidate();
                }
                CropImageView.obtainHandler(cropView).sendEmptyMessage(2);
                return true;
            default:
                return false;
        }
    }
}
