/*
 * Wraps a floating action button in an object of the implemented interface type.
 */
package com.belribex.lolicam;

import android.support.design.widget.FloatingActionButton;

public class FabClickBinding implements y2.d {
	public final FloatingActionButton fab;

	public FabClickBinding(final FloatingActionButton fab) {
		this.fab = fab;
	}
}
