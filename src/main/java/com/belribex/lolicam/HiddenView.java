/*
 * A view that stays gone, takes no space and draws nothing.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class HiddenView extends View {
    public HiddenView(Context context) {
        super(context);
        // Goes through super because this class's own setVisibility ignores every call, which
        // keeps the view GONE.
        super.setVisibility(View.GONE);
    }

    @Override
    public void setVisibility(int visibility) {
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    @Override
    public void draw(Canvas canvas) {
    }
}
