/*
 * Subclasses build a Path running from (x1, y1) to (x2, y2).
 */
package com.belribex.lolicam;

import android.graphics.Path;

public abstract class PathFactory {

    public abstract Path createPath(float x1, float y1, float x2, float y2);
}
