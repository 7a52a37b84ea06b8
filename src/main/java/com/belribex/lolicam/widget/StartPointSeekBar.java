/*
 * Draws and edits a value from -100 to 100 with zero in the middle. valueToX maps values onto a
 * track inset by the thumb radius at both ends. onDraw uses it for the grey track, the coloured
 * span from zero to the thumb and the two dots, and onTouchEvent inverts it to turn a finger's x
 * into a rounded, clamped value. Only touch reports to the listener.
 */
package com.belribex.lolicam.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Seek bar whose zero sits in the middle: it runs from -100 to 100, and the track is coloured
 * from the centre to the thumb. Used for adjustments that go both ways.
 */
public class StartPointSeekBar extends View {

    public static final int MIN = -100;
    public static final int MAX = 100;

    public float progress;
    public OnSeekBarChangeListener listener;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float density;

    public StartPointSeekBar(Context context) {
        this(context, null);
    }

    public StartPointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /** Shows the value without telling the listener; it is clamped to -100..100. */
    public void setProgress(float progress) {
        this.progress = Math.max(MIN, Math.min(MAX, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public final float thumbRadius() {
        // 8 dp; it also sets the measured height and the track's inset at each end.
        return 8 * density;
    }

    /** x of a value: -100 at the left end of the track, 100 at the right. */
    public final float valueToX(float value) {
        float left = getPaddingLeft() + thumbRadius();
        float width = getWidth() - getPaddingRight() - thumbRadius() - left;
        // With padding 0, width 432 and density 2, the track runs from x 16 to 416, so 0 maps to
        // 216 and 50 maps to 316.
        return left + width * (value - MIN) / (MAX - MIN);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Two thumb radii plus vertical padding, so the thumb fits; the width takes what the
        // parent offers.
        int height = (int) (2 * thumbRadius()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2.0f;
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.parseColor("#FFE8E9F1"));
        canvas.drawLine(valueToX(MIN), y, valueToX(MAX), y, paint);
        paint.setColor(Color.parseColor("#FFFF8FBB"));
        // Drawn from the centre, so a negative value paints to the left.
        canvas.drawLine(valueToX(0), y, valueToX(progress), y, paint);
        canvas.drawCircle(valueToX(0), y, 2 * density, paint);
        canvas.drawCircle(valueToX(progress), y, thumbRadius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // the press itself moves the thumb too
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float left = valueToX(MIN);
                // Inverse of valueToX: on the track above, x 316 gives fraction 0.75 and a value
                // of round(-100 + 150) = 50.
                float fraction = (event.getX() - left) / (valueToX(MAX) - left);
                float value = Math.round(MIN + fraction * (MAX - MIN));
                // A finger past either end gives a fraction outside 0..1, so the value is clamped.
                value = Math.max(MIN, Math.min(MAX, value));
                // The listener hears only changes of whole values, so small moves within one step
                // send nothing.
                if (value != progress) {
                    setProgress(value);
                    if (listener != null) {
                        listener.onProgressChanged(this, (int) value);
                    }
                }
                return true;
            default:
                // Other actions, such as cancel, are still consumed.
                return true;
        }
    }

    public interface OnSeekBarChangeListener {
        void onProgressChanged(StartPointSeekBar bar, int progress);
    }
}
