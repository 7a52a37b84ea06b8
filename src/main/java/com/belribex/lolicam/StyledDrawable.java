package com.belribex.lolicam;

import android.graphics.Canvas;

/**
 * Base of the text drawables: a TextStyle and a size, drawn onto a canvas.
 */
public abstract class StyledDrawable {
    public TextStyle style;

    public abstract void draw(Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();
}
