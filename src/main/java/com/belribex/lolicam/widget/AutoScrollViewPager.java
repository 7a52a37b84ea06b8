/*
 * Hosts a LoopViewPager with an overlay that holds a subtitle and a row of page dots, pinned to
 * the bottom of this RelativeLayout. The style attribute read in the constructor picks which
 * overlay layout is inflated. createDots rebuilds the dots and selectDot restyles the existing
 * ones. The auto-play calls are passed on to the pager, each guarded against a null pager.
 */
package com.belribex.lolicam.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belribex.lolicam.GalleryPagerAdapter;
import com.belribex.lolicam.LoopViewPager;
import com.belribex.vapor.R;

public class AutoScrollViewPager extends RelativeLayout {

    public LoopViewPager viewPager;

    public View subTitleLayout;
    public TextView subTitle;
    public LinearLayout pointLayout;
    public Context context;


    public AutoScrollViewPager(Context context) {
        this(context, null);
    }

    public AutoScrollViewPager(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AutoScrollViewPager(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        TypedArray attributes = context.obtainStyledAttributes(attributeSet,
                R.styleable.AutoScrollViewPager, defStyleAttr, 0);
        // Index 0 of the styleable array holds the style string. "right" inflates
        // point_right_text, while "center", a missing value or any other text use
        // point_center_text.
        String style = attributes.getString(0);
        switch (style != null ? style : "") {
            case "right":
                subTitleLayout = LayoutInflater.from(context).inflate
                        (R.layout.point_right_text, null);
                break;
            case "center":
                subTitleLayout = LayoutInflater.from(context).inflate
                        (R.layout.point_center_text, null);
                break;
            default:
                subTitleLayout = LayoutInflater.from(context).inflate
                        (R.layout.point_center_text, null);
        }
        // The TypedArray is recycled once the string is read and must not be used after this.
        attributes.recycle();

        this.context = context;
        viewPager = new LoopViewPager(context);
        // Added before the overlay, so the overlay is drawn on top of the pages.
        addView(viewPager);
        if (subTitleLayout != null) {
            subTitle = (TextView) subTitleLayout.findViewById(R.id.subTitle);
            pointLayout = (LinearLayout) subTitleLayout.findViewById(R.id.pointLayout);
            // Inflated with no parent, the overlay has no layout params of its own, so
            // wrap-content params aligned to the parent's bottom are set here.
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams
                    .WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            subTitleLayout.setLayoutParams(params);
            addView(subTitleLayout);
        }
    }

    public TextView getSubTitle() {
        return subTitle;
    }

    public LoopViewPager getmViewPager() {
        return viewPager;
    }

    public LoopViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Does nothing when no pager is held.
     */
    public void setAdapter(GalleryPagerAdapter adapter) {
        if (viewPager != null) {
            viewPager.bindAdapter(viewPager, adapter);
        }
    }

    /**
     * Only swaps the reference the other methods use; the pager added in the constructor stays in
     * the layout.
     */
    public void setmViewPager(LoopViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void createDots(int dotNumber) {
        createDots(dotNumber, 0);
    }

    public void createDots(int dotNumber, int selectedNumber) {
        // Old dots are removed first. For 0 or 1 pages the row stays empty, so a single page shows
        // no dot.
        pointLayout.removeAllViews();
        if (dotNumber <= 1) {
            return;
        }
        for (int i = 0; i < dotNumber; i++) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams
                    .WRAP_CONTENT);
            // Margins are in pixels here, not dp.
            layoutParams.leftMargin = 8;
            imageView.setLayoutParams(layoutParams);
            // createDots(3, 1) gives normal, checked, normal. A selectedNumber outside
            // 0..dotNumber-1 leaves every dot normal.
            if (i == selectedNumber) {
                imageView.setBackgroundResource(R.drawable.point_checked);
            } else {
                imageView.setBackgroundResource(R.drawable.point_normal);
            }
            pointLayout.addView(imageView);
        }
    }

    /**
     * Restyles the dots already present without changing their count; an index outside the row
     * leaves all dots normal. pointLayout must hold only ImageViews, as createDots makes them.
     */
    public void selectDot(int selectedNumber) {
        int childCount = pointLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ImageView imageView = (ImageView) pointLayout.getChildAt(i);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams
                    .WRAP_CONTENT);
            layoutParams.leftMargin = 8;
            imageView.setLayoutParams(layoutParams);
            if (i == selectedNumber) {
                imageView.setBackgroundResource(R.drawable.point_checked);
            } else {
                imageView.setBackgroundResource(R.drawable.point_normal);
            }
        }
    }

    public void resumeAutoPlay() {
        if (viewPager != null) {
            viewPager.resumeAutoPlay();
        }
    }

    /** Stops the page timer, so nothing is posted once the screen is gone. */
    public void stopAutoPlay() {
        if (viewPager != null) {
            viewPager.stopAutoPlay();
        }
    }
}
