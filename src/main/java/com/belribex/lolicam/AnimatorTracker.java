/*
 * Keeps a host's set of running animators current by adding each animator when it starts and
 * removing it when it ends. Ending also drops that animator's entry from a map handed in at
 * construction.
 */
package com.belribex.lolicam;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v4.util.ArrayMap;

public class AnimatorTracker
  extends AnimatorListenerAdapter
{
  public final AnimatorHost owner;
  /**
   * The map is held by reference and not copied, so removals here show up for whoever else holds
   * it.
   */
  public final ArrayMap timeStampArrayMap;
  
  public AnimatorTracker(AnimatorHost animatorhost, ArrayMap arraymap)
  {
    owner = animatorhost;
    timeStampArrayMap = arraymap;
  }
  
  @Override
  public void onAnimationEnd(Animator animator)
  {
    timeStampArrayMap.remove(animator);
    owner.runningAnimators.remove(animator);
  }
  
  @Override
  public void onAnimationStart(Animator animator)
  {
    owner.runningAnimators.add(animator);
  }
}
