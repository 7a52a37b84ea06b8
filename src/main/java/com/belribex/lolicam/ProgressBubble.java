/*
 * Shows a SeekBar's current value in a small floating text window above the bar. On the first
 * call, showBubble builds the window layout params and the rounded TextView and adds the view
 * through the WindowManager. On every call it sets the text and runs a 100 ms fade and scale-in.
 * updatePosition writes width and x on each call but sets height and y only once, using location
 * as the marker. All fields hold state kept between calls.
 */
package com.belribex.lolicam;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

public class ProgressBubble {

    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public TextView progressText;
    /**
     * Holds the running show animation, which is cancelled before the next one starts so two never
     * drive the view's alpha and scale at once.
     */
    public AnimatorSet animatorSet;
    /**
     * The SeekBar's position in its window, taken on the first call. Once it is non-null, height
     * and y are not recomputed.
     */
    public int[] location;

    public void showBubble(SeekBar seekBar) {
        Context context = seekBar.getContext();
        final int progress = seekBar.getProgress();
        // First call only. The overlay takes no focus and lets touches outside the bubble pass
        // through. It is anchored top-left, so x and y are offsets from that corner.
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.gravity = Gravity.TOP | Gravity.START;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            layoutParams.windowAnimations = 0;
        }
        // Must run before the addView below, because the first addView uses the width, x, height
        // and y it writes.
        updatePosition(seekBar, progress);

        if (progressText == null) {
            progressText = new TextView(context);
            progressText.setTextColor(Color.parseColor("#4b4e5e"));
            progressText.setTextSize(13);
            progressText.setGravity(Gravity.CENTER);
            // Starts at half scale and fully transparent, so the first animation grows it and
            // fades it in.
            progressText.setScaleX(0.5f);
            progressText.setScaleY(0.5f);
            progressText.setAlpha(0);
            ShapeBuilder shapeBuilder = ShapeFactory.createShape();
            shapeBuilder.setSolidColor("#f2ffffff");
            shapeBuilder.radius = dpToPx(context, 16);
            shapeBuilder.strokeWidth = ShapeFactory.dpToPx(context, 0.2f);
            shapeBuilder.strokeColor = Color.parseColor("#f2eaeaea");
            shapeBuilder.applyTo(progressText);
            windowManager.addView(progressText, layoutParams);
        }
        progressText.setText(String.valueOf(progress));
        if (progressText != null) {
            if (animatorSet != null) {
                animatorSet.cancel();
            }
            // Each animator starts from the view's current values. A call made during a running
            // show therefore continues from where the cancelled one stopped, up to alpha 0.95 and
            // full scale.
            final ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(progressText, "alpha", progressText.getAlpha(), 0.95f);
            final ObjectAnimator scaleX = ObjectAnimator.ofFloat(progressText, "scaleX", progressText.getScaleX(), 1.0f);
            final ObjectAnimator scaleY = ObjectAnimator.ofFloat(progressText, "scaleY", progressText.getScaleY(), 1.0f);
            AnimatorSet showSet = new AnimatorSet();
            animatorSet = showSet;
            showSet.setDuration(100L);
            showSet.play(alphaAnim).with(scaleX).with(scaleY);
            showSet.start();
        }
    }

    public final void updatePosition(SeekBar seekBar, int progress) {
        int leftDis;
        int topDis;
        int w = seekBar.getProgress();
        // Bubble width follows the digit count of the progress: 27 dp below 10, 32 dp below 100,
        // and 37 dp otherwise.
        if (w < 10) {
            w = dpToPx(seekBar.getContext(), 27);
        } else if (w < 100) {
            w = dpToPx(seekBar.getContext(), 32);
        } else {
            w = dpToPx(seekBar.getContext(), 37);
        }
        // Maps progress onto the track between the paddings, then centres the bubble on it. For
        // example, width 500, paddings 20 and 20, max 100 and progress 50 give 50*460/100 = 230,
        // plus 20 = 250, so a 64 px bubble gets x 218.
        int thumbPos = progress * (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) / seekBar.getMax();
        int absLeft = seekBar.getPaddingLeft() + thumbPos;
        leftDis = absLeft - w / 2;
        layoutParams.width = w;
        layoutParams.x = leftDis;
        // Only on the first call: the bubble is made 32 dp tall and placed 37 dp above the bar's
        // top in its window.
        if (location == null) {
            layoutParams.height = dpToPx(seekBar.getContext(), 32);
            location = new int[2];
            seekBar.getLocationInWindow(location);
            topDis = location[1] - dpToPx(seekBar.getContext(), 37);
            layoutParams.y = topDis;
        }
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example, 27
     * dp at density 1.5 is 40.5, plus 0.5 gives 41.
     */
    public final int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
