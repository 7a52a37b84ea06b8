/*
 * Each gesture works on two matrices of the view: savedMatrix is a snapshot taken when fingers go
 * down, and every move rebuilds baseMatrix from that snapshot plus the whole change since then, so
 * small steps never pile up errors. mode, startSpacing and startRotation carry the gesture from
 * one event to the next, so a down event must come before the moves it drives.
 */
package com.belribex.lolicam;

import android.view.MotionEvent;
import android.view.View;

import com.belribex.lolicam.widget.cropper.BgImageView;

/**
 * Moves the photo under the crop window: one finger pans it, two fingers zoom it and, while the
 * view allows rotation, turn it around their midpoint.
 */
public class BgImageTouchListener implements View.OnTouchListener {
    public static final int NONE = 0;
    public static final int DRAG = 1;
    public static final int ZOOM = 2;
    public final BgImageView view;
    public int mode = NONE;
    public float startSpacing;
    public float startRotation;

    public BgImageTouchListener(BgImageView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Without this snapshot, each move would add its offset on top of the previous one
                // instead of measuring from the first touch.
                view.savedMatrix.set(view.baseMatrix);
                view.lastTouch.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startSpacing = view.spacing(event);
                // Fingers closer than 10 px give an unstable scale, so they are ignored.
                if (startSpacing > 10.0F) {
                    // The snapshot is taken again because a drag before the second finger may have
                    // moved baseMatrix, and the pinch should start from there.
                    view.savedMatrix.set(view.baseMatrix);
                    view.midPoint(view.midPoint, event);
                    startRotation = BgImageView.rotationOf(view, event);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    view.baseMatrix.set(view.savedMatrix);
                    view.baseMatrix.postTranslate(event.getX() - view.lastTouch.x, event.getY() - view.lastTouch.y);
                } else if (mode == ZOOM && event.getPointerCount() >= 2) {
                    view.baseMatrix.set(view.savedMatrix);
                    // Scale is relative to the start of the pinch, so fingers 200 px apart that
                    // spread to 300 px give 1.5.
                    float scale = view.spacing(event) / startSpacing;
                    view.baseMatrix.postScale(scale, scale, view.midPoint.x, view.midPoint.y);
                    if (view.rotateEnable) {
                        // Only the turn since the second finger went down is applied, so the photo
                        // does not jump when the pinch starts.
                        view.baseMatrix.postRotate(BgImageView.rotationOf(view, event) - startRotation, view.midPoint.x, view.midPoint.y);
                    }
                }
                view.setImageMatrix(view.baseMatrix);
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After one of two fingers lifts, the other does not pan until a new down event
                // starts a drag.
                mode = NONE;
                break;
            default:
                break;
        }
        // All events are consumed, so this view keeps getting the moves of a gesture it began.
        return true;
    }
}
