/*
 * Runs an auto-playing banner ViewPager over a GalleryPagerAdapter. A handler runnable moves
 * forward one page every INTERVAL and reposts itself while playing is true. Touch events switch
 * playing off on ACTION_DOWN and back on at ACTION_UP. Indicator dots and the subtitle belong to a
 * parent AutoScrollViewPager, and this pager reaches them through getParent.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.belribex.lolicam.widget.AutoScrollViewPager;

/**
 * The home banner pager: advances one page every few seconds over a looping GalleryPagerAdapter
 * and shows the real index on its parent's dots. A touch pauses auto-play, which resumes when the
 * gesture ends on the page where it started.
 */
public class LoopViewPager extends ViewPager {
    /**
     * The time between page changes, in milliseconds.
     */
    public static final long INTERVAL = 3000;

    public GalleryPagerAdapter adapter;
    public Handler handler = new Handler();
    public boolean playing;
    public int touchDownPage;
    /**
     * Each run schedules the next one, so one post keeps the cycle going until playing turns false
     * or the runnable is removed. The modulo wraps around: with 5 pages, page 4 goes to (4+1) % 5
     * = 0.
     */
    public Runnable switchRunnable = new Runnable() {
        @Override
        public void run() {
            if (playing && adapter != null && adapter.getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
                handler.postDelayed(this, INTERVAL);
            }
        }
    };

    public LoopViewPager(Context context) {
        this(context, null);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the adapter, links it back to the pager and starts auto-play for more than one item. */
    public void bindAdapter(LoopViewPager pager, GalleryPagerAdapter adapter) {
        if (adapter == null) {
            return;
        }
        pager.adapter = adapter;
        adapter.itemProvider = pager;
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(adapter);
        pager.startAutoPlay();
    }

    public TextView getSubTitle() {
        // Returns null when the pager has no AutoScrollViewPager parent.
        if (getParent() instanceof AutoScrollViewPager) {
            return ((AutoScrollViewPager) getParent()).getSubTitle();
        }
        return null;
    }

    /**
     * Does nothing without an AutoScrollViewPager parent.
     */
    public void setCurrentIndicator(int index) {
        if (getParent() instanceof AutoScrollViewPager) {
            ((AutoScrollViewPager) getParent()).selectDot(index);
        }
    }

    public void startAutoPlay() {
        // The playing flag keeps a second chain of posts from starting, which would double the
        // speed. A single page never plays.
        if (!playing && adapter != null && adapter.getCount() > 1) {
            playing = true;
            handler.postDelayed(switchRunnable, INTERVAL);
        }
    }

    public void stopAutoPlay() {
        playing = false;
        // Removing the pending post matters: the runnable checks playing, but a removed post can't
        // fire at all.
        handler.removeCallbacks(switchRunnable);
    }

    public void resumeAutoPlay() {
        // Auto-play comes back only when the user ended on the page where the touch began; a swipe
        // to another page leaves it stopped.
        if (getCurrentItem() == touchDownPage) {
            startAutoPlay();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // onInterceptTouchEvent sees ACTION_DOWN even when a child view takes the gesture, so
        // auto-play is paused on any touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownPage = getCurrentItem();
            stopAutoPlay();
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Resuming is tied only to ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            resumeAutoPlay();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping here clears the pending post, so the handler no longer holds the runnable and
        // the pager after the view leaves the window.
        stopAutoPlay();
        super.onDetachedFromWindow();
    }
}
