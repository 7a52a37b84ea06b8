/*
 * Transition set that runs its children one after another: views fade out, then bounds changes
 * animate, then views fade in.
 */
package com.belribex.lolicam;

import android.support.transition.ChangeBounds;
import android.support.transition.Fade;
import android.support.transition.TransitionSet;

public class StickerFilterGroup extends TransitionSet{
    public StickerFilterGroup() {
        // The value 1 is ORDERING_SEQUENTIAL, so each child transition starts when the previous
        // one ends.
        setOrdering(1);
        addTransition(new Fade(Fade.OUT));
        addTransition(new ChangeBounds());
        addTransition(new Fade(Fade.IN));
    }
}
