/*
 * Transition listener whose start, end and cancel callbacks have empty bodies, so those events are
 * received and ignored.
 */
package com.belribex.lolicam;

import android.support.transition.Transition;
import android.support.transition.TransitionListenerAdapter;

public class TransitionListener extends TransitionListenerAdapter {
    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }
}
