/*
 * Wraps a drawable, records the time of each drawn frame and schedules one pending check on the
 * executor at a time. When no frame has been drawn for longer than idleThreshold, the check clears
 * the listener's frame cache; otherwise it reschedules itself, so checks keep running while
 * drawing continues. The scheduled flag is read and written under the instance lock by both the
 * drawing path and the executor task.
 */
package com.belribex.lolicam;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ThrottledAnimatedDrawable<T extends SizedDrawable> extends DrawableBase<T> {

  public interface Listener {
  }

  public Listener listener;

  public final Clock2 clock;
  public final ScheduledExecutorService scheduler;

  public long lastDrawTime;
  public boolean scheduled = false;

  public long idleThreshold = 2000;
  public long delayMillis = 1000;

  public ThrottledAnimatedDrawable(
      T drawable,
      Listener listener,
      Clock2 clock,
      ScheduledExecutorService scheduler) {
    super(drawable);
    this.listener = listener;
    this.clock = clock;
    this.scheduler = scheduler;
  }

  @Override
  public boolean drawFrame(Drawable drawable, Canvas canvas, int index) {
    lastDrawTime = clock.now();
    boolean ret = super.drawFrame(drawable, canvas, index);
    // Scheduling after each frame keeps an idle check pending for as long as frames are being
    // drawn.
    scheduleInvalidate();
    return ret;
  }

  public final synchronized void scheduleInvalidate() {
    if (!scheduled) {
      scheduled = true;
      scheduler.schedule(invalidateTask, delayMillis, TimeUnit.MILLISECONDS);
    }
  }

  public final Runnable invalidateTask = new Runnable() {
    @Override
    public void run() {
      synchronized (ThrottledAnimatedDrawable.this) {
        scheduled = false;
        // With the defaults, a last frame at t=0 gives checks at 1000 and 2000 that both
        // reschedule, since 2000 is not greater than 2000. The check at 3000 finds the drawable
        // idle.
        boolean idle = (clock.now() - lastDrawTime) > idleThreshold;
        if (idle) {
          // A non-null listener must be a FrameCache2, or this cast throws ClassCastException.
          if(listener != null) {
            ((FrameCache2) listener).frames.clear();
          }

        } else {
          scheduleInvalidate();
        }
      }
    }
  };


}
