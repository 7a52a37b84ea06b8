/*
 * Runs a banner pager that moves to the next page on a timer and shows the current page in
 * indicator dots. scheduleNext cancels any pending java.util.Timer and schedules one SwitchTask.
 * On the timer thread that task only posts switchRunnable to the handler, so autoScroll changes
 * the page and updates the indicators on the handler's looper thread. A touch stops play on
 * ACTION_DOWN and restarts it on ACTION_UP, but only if the gesture ended on the page where it
 * began. Each delay comes from intervals, picked by page modulo the banner count.
 */
package com.belribex.lolicam.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.belribex.lolicam.IndicatorController;
import com.belribex.lolicam.ProBannerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AutoScaleViewPager extends ViewPager {

    public int currentPage;
    public int touchDownPage;
    public ProBannerAdapter baseAdapter;
    public IndicatorCallback callback;
    public Timer timer;
    public boolean playing;
    public Runnable switchRunnable = new Runnable() {
        @Override
        public void run() {
            autoScroll(AutoScaleViewPager.this);
        }
    };

    /**
     * Run through switchRunnable: the next page follows getCurrentItem and wraps from the last
     * item to 0, e.g. with 4 items 3 becomes 0 and 1 becomes 2. The lit dot is the page modulo
     * getBannerCount, so page 7 with 3 banners lights dot 1; with a single banner no indicator is
     * touched.
     */
    public static void autoScroll(AutoScaleViewPager viewPager) {
        viewPager.currentPage = viewPager.getCurrentItem();
        if (viewPager.currentPage == viewPager.getAdapter().getCount() - 1) {
            viewPager.currentPage = 0;
        } else {
            viewPager.currentPage++;
        }
        viewPager.setCurrentItem(viewPager.currentPage);
        if (((ProBannerAdapter) viewPager.getAdapter()).getBannerCount() > 1) {
            viewPager.updateIndicator(viewPager.currentPage % ((ProBannerAdapter) viewPager.getAdapter()).getBannerCount());
        }
    }

    public TextView getSubTitle() {
        if (getParent() instanceof AutoScrollViewPager) {
            return ((AutoScrollViewPager) getParent()).getSubTitle();
        }
        return null;
    }

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that builds this
     * view, and posted switches run there.
     */
    public static final class SwitchHandler extends Handler {
        public SwitchHandler() {
        }
    }

    public AutoScaleViewPager(Context context) {
        this(context, null);
    }

    public class SwitchTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer's own thread, so it only posts the switch instead of touching
            // views.
            handler.post(switchRunnable);
        }
    }

    public SwitchHandler handler = new SwitchHandler();
    // auto-play delays in milliseconds, used in turn
    public List<Integer> intervals = new ArrayList<>();
    public int intervalIndex;

    public AutoScaleViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Five delays. scheduleNext picks one by page modulo banner count, so that index has to
        // stay within 0..4.
        this.intervals.add(Integer.valueOf(3000));
        this.intervals.add(Integer.valueOf(3000));
        this.intervals.add(Integer.valueOf(2140));
        this.intervals.add(Integer.valueOf(3000));
        this.intervals.add(Integer.valueOf(3000));
        this.intervalIndex = 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // ACTION_DOWN remembers the page and stops auto-play for the gesture.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.touchDownPage = getCurrentItem();
            stopAutoPlay();
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // Pairs with the stop in onInterceptTouchEvent, so auto-play resumes when the gesture
            // ends.
            resumeAutoPlay();
        }
        return super.onTouchEvent(motionEvent);
    }

    /**
     * A null adapter is ignored. The adapter gets a back-reference in its pager field and is
     * registered as a page-change listener. With more than one banner type and nothing playing,
     * play starts from page 0, so the first delay is intervals[0], and dots are built for
     * getBannerCount with the first one selected.
     */
    public void setBaseAdapter(ProBannerAdapter adapter) {
        if (adapter != null) {
            this.baseAdapter = adapter;
            setAdapter(adapter);
            adapter.pager = this;
            adapter.pager.addOnPageChangeListener(adapter);
            if (adapter.bannerTypes != null && adapter.bannerTypes.size() > 1) {
                if (!adapter.pager.isPlaying()) {
                    adapter.pager.scheduleNext(0);
                    adapter.pager.setCurrentItemWithDots(adapter.getBannerCount());
                }
            }
        }
    }

    public void setCallback(IndicatorCallback callback) {
        this.callback = callback;
    }

    /**
     * Type 2..5 gives start item 1..4, while 1 and any other value give 0, e.g. type 3 gives 2.
     * Without an adapter nothing happens.
     */
    public void setType(int type) {
        switch (type) {
            case 1:
            default:
                if (this.baseAdapter != null) {
                    this.baseAdapter.setStartItem(0);
                    return;
                }
                return;
            case 2:
                if (this.baseAdapter != null) {
                    this.baseAdapter.setStartItem(1);
                    return;
                }
                return;
            case 3:
                if (this.baseAdapter != null) {
                    this.baseAdapter.setStartItem(2);
                    return;
                }
                return;
            case 4:
                if (this.baseAdapter != null) {
                    this.baseAdapter.setStartItem(3);
                    return;
                }
                return;
            case 5:
                if (this.baseAdapter != null) {
                    this.baseAdapter.setStartItem(4);
                    return;
                }
                return;
        }
    }

    public void refreshPoints(int dotNumber, int selectedNumber) {
        // Any other parent gets no dots.
        if (getParent() instanceof AutoScrollViewPager) {
            ((AutoScrollViewPager) getParent()).createDots(dotNumber, selectedNumber);
        }
    }

    /**
     * Does nothing while detached. Otherwise every indicator dot is deselected, then the child at
     * position is selected, so exactly one stays selected.
     */
    public void updateIndicator(int position) {
        if (getParent() == null) {
            return;
        }
        // The callback must be an IndicatorController set through setCallback, and position must
        // be below the indicator layout's child count.
        IndicatorController controller = (IndicatorController) this.callback;
        for (int j = 0; j < controller.host.indicatorLayout.getChildCount(); j++) {
            ((TextView) controller.host.indicatorLayout.getChildAt(j)).setSelected(false);
        }
        ((TextView) controller.host.indicatorLayout.getChildAt(position)).setSelected(true);
        if (getParent() instanceof AutoScrollViewPager) {
            ((AutoScrollViewPager) getParent()).selectDot(position);
        }
    }

    /**
     * Keeps a single one-shot task pending: any earlier timer is cancelled first. For example, page
     * 7 with 3 banners gives index 1 and a delay of intervals[1].
     */
    public void scheduleNext(int page) {
        if (((ProBannerAdapter) getAdapter()).getBannerCount() > 1) {
            // Cancelling first keeps only one task pending. A cancelled Timer cannot schedule
            // again, and stopAutoPlay has cleared the field, so a new Timer is made below.
            stopAutoPlay();
            this.intervalIndex = page % ((ProBannerAdapter) getAdapter()).getBannerCount();
            this.playing = true;
            if (this.timer == null) {
                this.timer = new Timer();
            }
            // With the delays set in the constructor, index 2 waits 2140 ms and every other index
            // waits 3000 ms; the task fires only once.
            long delay = (long) this.intervals.get(this.intervalIndex).intValue();
            this.timer.schedule(new SwitchTask(), delay);
            if (this.intervalIndex < this.intervals.size() - 1) {
                this.intervalIndex++;
            } else {
                this.intervalIndex = 0;
            }
        }
    }

    public void setCurrentItemWithDots(int dotNumber) {
        refreshPoints(dotNumber, 0);
    }

    public boolean isPlaying() {
        return this.playing;
    }

    public void resumeAutoPlay() {
        // After a swipe the finger lifts on a different page, and no timer is scheduled here.
        if (getCurrentItem() == this.touchDownPage) {
            scheduleNext(this.touchDownPage);
        }
    }

    public void stopAutoPlay() {
        this.playing = false;
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    public interface IndicatorCallback {
    }
}
