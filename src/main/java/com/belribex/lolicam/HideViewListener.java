/*
 * Animator listener for hiding the owner's progress text. When the animation ends without a
 * cancel, it hides the view, removes it from the window manager and clears the reference, so a
 * later end does nothing.
 */
package com.belribex.lolicam;

import android.animation.Animator;
import android.view.View;

public class HideViewListener implements Animator.AnimatorListener {

    public final ProgressBubble owner;
    public boolean canceled;

    public HideViewListener(ProgressBubble bubble){

        owner = bubble;
    }

    @Override
    public void onAnimationStart(Animator animator) {

        // Reset on each start so an earlier cancel doesn't block this run's cleanup.
        canceled = false;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if(!canceled && owner.progressText != null){

            owner.progressText.setVisibility(View.INVISIBLE);
            try{
                // Removal errors are ignored; the view is already invisible and the reference is
                // cleared either way.
                owner.windowManager.removeView(owner.progressText);
            }catch (Exception e){

            }
            owner.progressText = null;
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {

        // Android calls onAnimationEnd right after a cancel, and this flag turns that end into a
        // no-op.
        canceled = true;
    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
