/*
 * Animator listener bound to one BottomAppBar; when the animation it is attached to ends, it sets
 * that bar's יי field to null.
 */
package com.belribex.lolicam;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.design.bottomappbar.BottomAppBar;

public class BottomAppBarAnimatorListener extends AnimatorListenerAdapter {
    public final BottomAppBar bottomAppBar;

    public BottomAppBarAnimatorListener(BottomAppBar bottomAppBar) {
        this.bottomAppBar = bottomAppBar;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.bottomAppBar.יי = null;
    }
}
