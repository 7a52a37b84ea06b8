/*
 * Forwards the start and end callbacks of any Animator to the AnimationOwner given at
 * construction; which animator fired is ignored, and the other adapter callbacks stay empty.
 */
package com.belribex.lolicam;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class AnimationStateListener extends AnimatorListenerAdapter{
	public final AnimationOwner owner;

	public AnimationStateListener(AnimationOwner owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationEnd(Animator animator) {
		owner.onAnimationEnd();
	}

	@Override
	public void onAnimationStart(Animator animator) {
		owner.onAnimationStart();
	}
}
