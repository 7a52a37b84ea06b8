/*
 * Animator listener that, when an animation ends without a cancel, passes the stored bar, menu
 * view, mode and animate flag to the static BottomAppBar.ʻ method. Android calls onAnimationCancel
 * before onAnimationEnd, so the canceled flag suppresses that call, and because it is never
 * cleared it also suppresses every later end on the same listener.
 */
package com.belribex.lolicam;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.design.bottomappbar.BottomAppBar;
import android.support.v7.widget.ActionMenuView;

public class BottomAppBarHideListener extends AnimatorListenerAdapter {
    public final BottomAppBar bottomAppBar;
    public final ActionMenuView actionMenuView;
    public final int mode;
    public final boolean animate;
    public boolean canceled;

    public BottomAppBarHideListener(
            BottomAppBar bottomAppBar, ActionMenuView actionMenuView,
            int mode, boolean animate) {
        this.bottomAppBar = bottomAppBar;
        this.actionMenuView = actionMenuView;
        this.mode = mode;
        this.animate = animate;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        canceled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!canceled) {
            BottomAppBar.ʻ(bottomAppBar, actionMenuView, mode, animate);
        }
    }
}
