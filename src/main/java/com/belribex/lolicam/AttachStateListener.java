package com.belribex.lolicam;

import android.app.Activity;
import android.view.View;

/**
 * Once the view is attached to a window, reports to the callback whether the activity is ready.
 * @see com.belribex.lolicam.ActivityStateHelper
 */

public final class AttachStateListener implements View.OnAttachStateChangeListener {

    public final ActivityStateHelper.ReadyCallback listener;
    public final Activity activity;

    /**
     * Construct an attached state listener.
     * @param listener A callback with the activity ready result
     * @param activity Activity to validate
     */
    public AttachStateListener(ActivityStateHelper.ReadyCallback listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    /**
     * Nothing here removes this listener, so every attach reports again, not just the first.
     */
    @Override
    public void onViewAttachedToWindow(View view) {
        // On view attached, report to listeners whether the activity is available
        if (listener != null) {
            // Readiness is checked at attach time, not at construction. listener must actually be
            // an ActivityReadyHandler.Callback, or the cast below throws ClassCastException.
            boolean ready = ActivityStateHelper.isReady(activity);
            ((ActivityReadyHandler.Callback) listener).onReady(ready);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        // Nothing to do on detach
    }

}
