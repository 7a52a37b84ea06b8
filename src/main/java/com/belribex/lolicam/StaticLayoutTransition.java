/*
 * Layout transition whose isChangingLayout always reports true.
 */
package com.belribex.lolicam;

import android.animation.LayoutTransition;

public final class StaticLayoutTransition extends LayoutTransition {
    @Override
    public boolean isChangingLayout() {
        return true;
    }
}
