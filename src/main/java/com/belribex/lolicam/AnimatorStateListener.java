/*
 * Animator listener that mirrors a floating action button animation into its owner's state. On
 * start it passes VISIBLE and the showing flag to the fab's animateVisibility, sets animState to 2
 * and records the animator; on end it sets animState back to 0 and clears currentAnimator.
 */
package com.belribex.lolicam;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class AnimatorStateListener extends AnimatorListenerAdapter {

    public final FloatingActionButtonImpl.ShadowDelegate listener;
    public final boolean showing;
    public final FloatingActionButtonImpl owner;

    public AnimatorStateListener(FloatingActionButtonImpl owner, boolean showing,
                                 FloatingActionButtonImpl.ShadowDelegate listener) {
        this.owner = owner;
        this.showing = showing;
        this.listener = listener;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        owner.fab.animateVisibility(View.VISIBLE, showing);
        // 2: 正在显示
        owner.animState = 2;
        // Kept so the owner can reach the running animator until it ends.
        owner.currentAnimator = animation;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // 0: 无动画
        owner.animState = 0;
        owner.currentAnimator = null;
        if (listener != null) {
            ShadowDelegateImpl delegate = (ShadowDelegateImpl) listener;
            // 存在回调时抛出 NullPointerException
            throw null;
        }
    }
}
