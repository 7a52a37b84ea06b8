/*
 * Forwards an animator's end event to an OverlayTarget together with the view given at
 * construction; the OverlayAnimation argument is not kept.
 */
package com.belribex.lolicam;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class ViewAnimationEndListener extends AnimatorListenerAdapter {
    public final View view;
    public final OverlayTarget callback;

    public ViewAnimationEndListener(OverlayAnimation animation, OverlayTarget callback, View view) {
        this.callback = callback;
        this.view = view;
    }

    /**
     * Also runs after a cancel, because Animator calls onAnimationEnd after onAnimationCancel.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        callback.onAnimationEnded(view);
    }
}
