/*
 * Interface for a frame that draws into a canvas within given bounds, alpha and color filter. It
 * also reports its size, can be cleared, and extends FrameInfo.
 */
package com.belribex.lolicam;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public interface SizedDrawable extends FrameInfo {

    boolean drawItem(Drawable drawable, Canvas canvas, int i);

    void applyColorFilter(ColorFilter colorFilter);

    void clear();

    int getHeight();

    int getWidth();

    void setAlpha(int i);

    void setDrawBounds(Rect rect);

}
