/*
 * Spins the image: a runnable on a Handler sets the view's rotation to angle, adds step and
 * reposts itself after rate milliseconds, until stopRotation removes it. Attaching starts the
 * loop. Detaching stops it and drops the handler and runnable; attaching again rebuilds them,
 * which resets step and rate to 10. With those defaults one turn is 36 steps of at least 10 ms
 * each.
 */
package com.belribex.lolicam.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LoadingView extends ImageView {
    public Handler handler;
    public float angle = 0.0f;
    public float step = 0.0f;
    public long rate = 0L;
    public Runnable rotateRunnable;


    public LoadingView(Context context) {
        super(context);
        initRotation();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRotation();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initRotation();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (handler == null) {
            initRotation();
        }
        startRotation();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRotation();
        handler = null;
        rotateRunnable = null;
    }

    public void setProgress(float progress) {
        angle = progress;
    }

    public void setRate(long rate) {
        this.rate = rate;
    }

    public void setStep(float step) {
        this.step = step;
    }

    public final void initRotation() {
        handler = new Handler();
        rotateRunnable = new Runnable() {
            @Override
            public void run() {
                setRotation(angle);
                angle += step;
                // Wraps to 0 at 360, so a step that does not divide 360 cuts the last step short,
                // e.g. step 25 goes from 350 to 0.
                if (angle >= 360) {
                    angle = 0;
                }
                handler.postDelayed(rotateRunnable, rate);
            }
        };
        step = 10;
        rate = 10;
    }

    /**
     * 开始绕轴旋转圈
     */
    public void startRotation() {
        // Removing first keeps a single chain of posts when startRotation is called twice.
        stopRotation();
        handler.postDelayed(rotateRunnable, rate);
    }

    /**
     * 中断旋转任务
     */
    public void stopRotation() {
        handler.removeCallbacks(rotateRunnable);
    }

}
