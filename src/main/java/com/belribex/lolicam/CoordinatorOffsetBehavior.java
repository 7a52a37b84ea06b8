package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Rect;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.math.MathUtils;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import java.util.List;

/**
 * Lays a child out below a dependency view that findDependency selects, then shifts it up by
 * computeOffset.
 */
public abstract class CoordinatorOffsetBehavior extends ViewOffsetBehavior<View> {

    public final Rect tempRect = new Rect();
    public final Rect outRect = new Rect();

    public int maxOffset = 0;
    public int overlapTop = 0;

    public CoordinatorOffsetBehavior() {
    }

    public CoordinatorOffsetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec,
            int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        final int childLpHeight = child.getLayoutParams().height;
        // Only match_parent and wrap_content heights are measured here. Fixed heights return false
        // and get the default measuring.
        if (childLpHeight == LayoutParams.MATCH_PARENT ||
                childLpHeight == LayoutParams.WRAP_CONTENT) {
            // If the child's height is set to match_parent/wrap_content then measure it
            // with the maximum visible height

            final List<View> dependencies = parent.ʼ(child);
            final View dependency = findDependency(dependencies);
            if (dependency != null) {
                if (ViewCompat.getFitsSystemWindows(dependency) &&
                        !ViewCompat.getFitsSystemWindows(child)) {
                    // If the header is fitting system windows then we need to also,
                    // otherwise we'll get CoL's compatible measuring
                    ViewCompat.setFitsSystemWindows(child, true);

                    if (ViewCompat.getFitsSystemWindows(child)) {
                        // If the set succeeded, trigger a new layout and return true
                        child.requestLayout();
                        // Returning true after requesting a layout skips measuring on this pass.
                        // The next pass measures with insets applied.
                        return true;
                    }
                }

                // A spec size of 0 means no size was given, so the parent's current height is used
                // instead.
                int availableHeight = View.MeasureSpec.getSize(parentHeightMeasureSpec);
                if (availableHeight == 0) {
                    // If the measure spec doesn't specify a size, use the current height
                    availableHeight = parent.getHeight();
                }

                final int height;
                final int dependencyBottom = dependency.getMeasuredHeight();

                // Figure out the initial height, based on reported height
                height = availableHeight - dependencyBottom +
                        getChildHeight(dependency);

                // Now measure the height
                parent.onMeasureChild(child, parentWidthMeasureSpec,
                        widthUsed, View.MeasureSpec.makeMeasureSpec(height,
                                childLpHeight == LayoutParams.MATCH_PARENT ?
                                        View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST),
                        heightUsed);
                // Returning true tells CoordinatorLayout the child is measured. Returning false
                // below lets it measure the child itself.
                return true;
            }
        }
        return false;
    }

    @Override
    public void onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        final List<View> dependencies = parent.ʼ(child);
        final View dependency = findDependency(dependencies);
        if (dependency != null) {

            final CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            // tempRect and outRect are reused on every layout, so these rects are only valid
            // inside this call.
            final Rect available = tempRect;
            // The area starts at the dependency's bottom, and its bottom edge is pushed down by
            // the same amount, so a full-height child fits. For example, parent 1920 with
            // dependency bottom 400 gives top 400 and bottom 2320.
            available.set(parent.getPaddingLeft() + lp.leftMargin,
                    dependency.getBottom() + lp.topMargin,
                    parent.getWidth() - parent.getPaddingRight() - lp.rightMargin,
                    parent.getHeight() + dependency.getBottom()
                            - parent.getPaddingBottom() - lp.bottomMargin);

            final WindowInsetsCompat parentInsets = parent.getLastWindowInsets();
            if (parentInsets != null &&
                    ViewCompat.getFitsSystemWindows(parent) &&
                    !ViewCompat.getFitsSystemWindows(child)) {
                // If we're set to handle insets but this child isn't, then it has been measured as
                // if there are no insets. We need to lay it out to match horizontally.
                // Top and bottom and already handled in the logic above
                available.left += parentInsets.getSystemWindowInsetLeft();
                available.right -= parentInsets.getSystemWindowInsetRight();
            }

            final Rect out = outRect;
            final int absoluteGravity = lp.ʽ != Gravity.NO_GRAVITY
                    ? lp.ʽ
                    : Gravity.TOP | Gravity.START; // default to TOP | START if no gravity is specified
            GravityCompat.apply(absoluteGravity, child.getMeasuredWidth(), child.getMeasuredHeight(),
                    available, out, layoutDirection);

            int solveOffset = computeOffset(dependency);
            // Both edges move up by the same offset, so the child's height is unchanged.
            child.layout(out.left, out.top - solveOffset, out.right, out.bottom - solveOffset);
            // This is the gap between the gravity-placed top and the dependency's bottom, measured
            // before the offset is applied. It is reset to 0 when no dependency exists.
            overlapTop = out.top - dependency.getBottom();
        } else {
            // We couldn't find a dependency, so layout as normal
            super.onLayoutChild(parent, child, layoutDirection);
            overlapTop = 0;
        }
    }

    /**
     * Returns the view to lay out under, or null to fall back to normal layout.
     */
    public abstract View findDependency(List<View> views);

    /**
     * Subclasses can return a smaller height here so the child is measured taller.
     */
    public int getChildHeight(View v) {
        return v.getMeasuredHeight();
    }

    public abstract float getOverlapRatio(View child);

    /**
     * The result is always within 0 to maxOffset. For example, with maxOffset 200, a ratio of 0.5
     * gives 100 and 1.3 gives 200. The int cast truncates, so 0.999 gives 199. When maxOffset is
     * 0, the ratio is never read.
     */
    public final int computeOffset(View dependency) {
        return maxOffset != 0 ? MathUtils.clamp((int) (getOverlapRatio(dependency) * maxOffset),
                0, maxOffset) : 0;
    }

    public final int getMaxOffset() {
        return maxOffset;
    }

    public final void setMaxOffset(int offset) {
        maxOffset = offset;
    }

    public final int getOverlapTop() {
        return overlapTop;
    }
}
