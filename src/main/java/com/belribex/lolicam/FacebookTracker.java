/*
 * initialize starts automatic event logging only when autoLogAppEvents is on and the shared
 * context is an Application. logTimeSpent sends a time-spent event whose value is the duration and
 * whose parameter is the screen name. Both read the AppInfo context and app id behind
 * Preconditions.checkInitialized, so AppInfo must be set up first.
 */
package com.belribex.lolicam;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * FacebookTracker
 */
public class FacebookTracker {
    public static void initialize() {
        Context context = AppInfo.getContext();
        Preconditions.checkInitialized();
        String appId = AppInfo.appId;
        Preconditions.checkInitialized();
        boolean autoLogEnabled = AppInfo.autoLogAppEvents;
        Preconditions.checkNotNull(context, "context");
        if (autoLogEnabled && context instanceof Application) {
            EventLogger.initialize((Application) context, appId);
        }
    }

    public static void logTimeSpent(String screen, long duration) {
        Context context = AppInfo.getContext();
        Preconditions.checkInitialized();
        String appId = AppInfo.appId;
        Preconditions.checkNotNull(context, "context");
        AppSettings settings = ConfigProvider.getConfig(appId, false);
        // The event is dropped when settings are missing, time-spent logging is off, or duration
        // is zero or negative.
        if (settings != null && settings.timeSpentLoggingEnabled && duration > 0L) {
            EventLogger logger = EventLogger.getInstance(context);
            Bundle params = new Bundle(1);
            params.putCharSequence("fb_aa_time_spent_view_name", screen);
            logger.logEvent("fb_aa_time_spent_on_view", Double.valueOf((double) duration), params, false, SessionLogger.getInstance());
        }
    }
}
