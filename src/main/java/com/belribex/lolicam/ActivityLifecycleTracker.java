/*
 * Turns per-activity lifecycle callbacks into app-level events and exposes them as empty hooks for
 * subclasses: entering the app, resuming it, moving it to the background, pressing home and
 * exiting. A live-activity counter marks entry when it rises from 0 and exit when it falls back to
 * 0, and a configuration-change flag skips both while an activity is recreated. The paused and
 * resumed activity names let onActivityStopped tell a real trip to the background from moving
 * between the app's own activities. Once the app is backgrounded, the next resume fires
 * onAppResume. A receiver for system-dialog-close broadcasts is registered on entry and
 * unregistered on exit to report home-key presses.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicInteger;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = ActivityLifecycleTracker.class.getSimpleName();

    /**
     * Name of the most recently paused activity, cleared when any activity resumes; if it is still
     * set when an activity stops, no other activity took the foreground in between.
     */
    public String pausedActivityName;
    public String resumedActivityName;
    public BroadcastReceiver homeKeyReceiver;
    /**
     * Set when the app goes to the background, cleared by the next resume or on exit; while set,
     * the next resume fires onAppResume.
     */
    public boolean inBackground;
    /**
     * True from entry until the first resume, which passes it as isFirstResume and then clears it.
     */
    public boolean firstLaunch;
    /**
     * Count of activities created but not yet destroyed; getAndIncrement and decrementAndGet each
     * read and change it in one atomic step.
     */
    public AtomicInteger activityCount = new AtomicInteger(0);
    /**
     * Set while an activity is being recreated for a configuration change.
     */
    private boolean changingConfigurations;

    @Override
    public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
        String message = TAG + " onActivityCreated : " + activity.getClass().getName();

        if (activityCount.getAndIncrement() == 0 && !changingConfigurations) {
            homeKeyReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                        String reason = intent.getStringExtra("reason");
                        // Reported only while no activity is paused, that is, while an app
                        // activity was still in front when the home key closed the system dialogs.
                        if (reason != null && reason.equals("homekey") && pausedActivityName == null) {
                            String message = TAG + " onHomePressed.";
                            onHomePressed();
                        }
                    }
                }
            };

            IntentFilter homeFilter = new IntentFilter();
            homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            // Registered on the application context rather than on the activity, and unregistered
            // from that same context on exit.
            activity.getApplicationContext().registerReceiver(homeKeyReceiver, homeFilter);
            firstLaunch = true;

            message = TAG + " onEnterApp.";
            onEnterApp(activity);
        }
        // Cleared after every creation, so the flag covers only one destroy-then-create pair.
        changingConfigurations = false;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        String message = TAG + " onActivityDestroyed : " + activity.getClass().getName();

        // The last activity destroyed unregisters the receiver and resets all state, so a later
        // onActivityCreated starts over. unregisterReceiver throws if the receiver is not
        // registered, so its exceptions are swallowed. A configuration change is not an exit.
        if (activity.isChangingConfigurations()) {
            changingConfigurations = true;
        }
        if (activityCount.decrementAndGet() == 0 && !changingConfigurations) {
            try {
                activity.getApplicationContext().unregisterReceiver(homeKeyReceiver);
            } catch (Exception ignore) {
            }
            firstLaunch = false;
            inBackground = false;
            pausedActivityName = null;
            resumedActivityName = null;

            message = TAG + " onExitApp.";
            onExitApp(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        String activityName = activity.getClass().getName();
        String message = TAG + " onActivityPaused : " + activityName;
        // Example: A pauses (paused=A), then B resumes (paused=null), then A stops with paused
        // null, so moving inside the app never reaches onAppPause.
        pausedActivityName = activityName;
        resumedActivityName = null;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        String activityName = activity.getClass().getName();
        String message = TAG + " onActivityResumed : " + activityName;
        pausedActivityName = null;
        resumedActivityName = activityName;

        // Runs once after each background period and once after entry; firstLaunch is passed to
        // the hook before it is cleared.
        if (inBackground || firstLaunch) {
            inBackground = false;
            message = TAG + " onAppResume : " + firstLaunch + ", " + resumedActivityName;
            onAppResume(activity, firstLaunch);
            firstLaunch = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        String message = TAG + " onActivitySaveInstanceState : " + activity.getClass().getName();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        String message = TAG + " onActivityStarted : " + activity.getClass().getName();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        String activityName = activity.getClass().getName();
        String message = TAG + " onActivityStopped : " + activityName;
        // Stops caused by a configuration change are skipped because the activity is recreated at
        // once; isFinishing tells the hook whether the stopped activity is being finished.
        if (pausedActivityName != null && !activity.isChangingConfigurations()) {
            inBackground = true;
            boolean isFinishingAll = activity.isFinishing();
            message = TAG + " onAppPause : " + isFinishingAll + ", " + pausedActivityName;
            onAppPause(activity, isFinishingAll);
        }
    }


    /**
     * Empty by default; subclasses override the ones they need, and each is called only from the
     * callbacks above.
     */
    public void onHomePressed() {
    }

    public void onEnterApp(Activity first) {
    }

    public void onAppPause(Activity last, boolean isFinishingAll) {
    }

    public void onExitApp(Activity last) {
    }

    public void onAppResume(Activity last, boolean isFirstResume) {
    }


}
