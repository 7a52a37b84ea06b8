/*
 * Before each draw, compares the button's rotation with the last value it cached. On API 19 only,
 * a changed rotation switches the button between a software layer and no layer.
 */
package com.belribex.lolicam;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public class RotationPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final FloatingActionButtonImpl target;

    public RotationPreDrawListener(FloatingActionButtonImpl fabImpl) {
        target = fabImpl;
    }

    @Override
    public boolean onPreDraw() {
        final FloatingActionButtonImpl fabImpl = target;
        final float rotation = (float)fabImpl.fab.getRotation();

        // Layer work runs only when the rotation changes, so frames with the same angle do
        // nothing.
        if (fabImpl.rotation != rotation) {
            fabImpl.rotation = rotation;

            // On KitKat, use a software layer while the rotation isn't a multiple of 90 degrees
            if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                // For example, 45 degrees selects a software layer, while 180 degrees removes the
                // layer.
                if (fabImpl.rotation % 90.0F != 0.0F) {
                    if (fabImpl.fab.getLayerType() != View.LAYER_TYPE_SOFTWARE) {
                        fabImpl.fab.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                } else if (fabImpl.fab.getLayerType() != View.LAYER_TYPE_NONE) {
                    fabImpl.fab.setLayerType(View.LAYER_TYPE_NONE, null);
                }
            }
        }
        // Returning true lets the current draw pass continue.
        return true;
    }
}
