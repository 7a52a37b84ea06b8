/*
 * Subclasses draw one layer onto a canvas, told whether it is last.
 */
package com.belribex.lolicam;

import android.graphics.Canvas;

public abstract class LayerRenderer {

    public abstract void drawLayer(Canvas canvas, boolean isLast);
}
