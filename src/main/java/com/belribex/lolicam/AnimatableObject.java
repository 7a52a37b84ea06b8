/*
 * Interface adding no members to the platform Animatable start, stop and isRunning contract.
 */
package com.belribex.lolicam;

import android.graphics.drawable.Animatable;

public interface AnimatableObject extends Animatable {
}
