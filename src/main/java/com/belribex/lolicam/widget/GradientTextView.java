/*
 * Paints the text with a horizontal linear gradient from startColor to endColor, both read from
 * styled attributes with -1 when unset. The gradient spans gradientWidth, which is fixed at the
 * first positive measured width. CLAMP holds the end colours beyond that width.
 */
package com.belribex.lolicam.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belribex.vapor.R;

public class GradientTextView extends TextView {
    public int startColor;
    public int endColor;
    public LinearGradient gradient;
    public int gradientWidth;

    public GradientTextView(Context context) {
        this(context, null);
    }

    public GradientTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public GradientTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.GradientTextView);
        this.startColor = attributes.getColor(1, -1);
        this.endColor = attributes.getColor(0, -1);
        attributes.recycle();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Later size changes keep the first width, so the gradient does not stretch to a new
        // width. While the width is still 0, the next size change tries again.
        if (this.gradientWidth == 0) {
            this.gradientWidth = getMeasuredWidth();
        }
        if (this.gradientWidth > 0) {
            this.gradient = new LinearGradient(0.0f, 0.0f, (float) this.gradientWidth, 0.0f, this.startColor, this.endColor, Shader.TileMode.CLAMP);
            getPaint().setShader(this.gradient);
        }
    }
}
