package com.belribex.lolicam;

/**
 * All callbacks are empty, so transitions proceed with no side effect.
 */
public class TransitionListener implements AnimatorHost.EpicenterCallback {
    @Override
    public void onTransitionStart(AnimatorHost transition) {
    }

    @Override
    public void onTransitionEnd(AnimatorHost transition) {
    }

    @Override
    public void onTransitionCancel(AnimatorHost transition) {
    }
}
