/*
 * Lets CoordinatorLayout lay the child out normally, then re-applies a stored top or left offset
 * through a ViewOffsetHelper created at the first layout. Offsets set before that layout wait in
 * the temp fields and are applied and cleared at the next onLayoutChild.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public class ViewOffsetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

	/**
	 * The {@link ViewOffsetHelper} is created lazily on the first layout.
	 * Offsets set before then are kept and applied at that layout.
	 */
	public ViewOffsetHelper offsetHelper;

	/**
	 * Pending offsets, where 0 means none pending.
	 */
	public int tempTopBottomOffset = 0;
	public int tempLeftRightOffset = 0;

	public ViewOffsetBehavior() {
	}

	public ViewOffsetBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
		layoutChild(parent, child, layoutDirection);

		// Record the laid-out position and re-apply the stored offsets
		if (offsetHelper == null) {
			offsetHelper = new ViewOffsetHelper(child);
		}
		ViewOffsetHelper helper = offsetHelper;
		helper.layoutTop = helper.view.getTop();
		helper.layoutLeft = helper.view.getLeft();
		helper.updateOffsets();

		if (tempTopBottomOffset != 0) {
			if (offsetHelper.offsetTop != tempTopBottomOffset) {
				offsetHelper.offsetTop = tempTopBottomOffset;
				offsetHelper.updateOffsets();
			}
			tempTopBottomOffset = 0;
		}
		if (tempLeftRightOffset != 0) {
			if (offsetHelper.offsetLeft != tempLeftRightOffset) {
				offsetHelper.offsetLeft = tempLeftRightOffset;
				offsetHelper.updateOffsets();
			}
			tempLeftRightOffset = 0;
		}

		// Returning true tells CoordinatorLayout the child has been laid out here.
		return true;
	}

	public void layoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
		parent.onLayoutChild(child, layoutDirection);
	}

	/**
	 * Returns true only when a helper exists and the offset changed; before the first layout,
	 * calling with 20 stores it as pending and returns false, and the next layout sets offsetTop
	 * to 20.
	 */
	public boolean setTopAndBottomOffset(int offset) {
		if (offsetHelper != null) {
			if (offsetHelper.offsetTop != offset) {
				offsetHelper.offsetTop = offset;
				offsetHelper.updateOffsets();
				return true;
			}
			return false;
		} else {
			tempTopBottomOffset = offset;
		}
		return false;
	}

	public int getTopAndBottomOffset() {
		return offsetHelper != null ? offsetHelper.offsetTop : 0;
	}

}
