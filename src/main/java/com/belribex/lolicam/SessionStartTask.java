/*
 * Starts a new app session when none is active, first closing any session left in default shared
 * preferences by an earlier run. It reads the stored start time, end time, id and interruption
 * count, plus the calling package and app link flag when present, and rebuilds a SessionInfo from
 * them. It logs that session's end, then creates SessionLogger.currentSession and logs its start.
 * Because of the check on currentSession, later runs do nothing while a session exists.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

public final class SessionStartTask implements Runnable {
    public final SourceAppInfo sourceInfo;
    public final long sessionStartTime;
    public final Context appContext;
    public final String applicationId;

    public SessionStartTask(Context appContext, String applicationId, long sessionStartTime, SourceAppInfo sourceInfo) {
        this.appContext = appContext;
        this.applicationId = applicationId;
        this.sessionStartTime = sessionStartTime;
        this.sourceInfo = sourceInfo;
    }

    @Override
    public void run() {
        if (SessionLogger.currentSession == null) {
            long storedStartTime = 0;
            long storedEndTime = 0;
            String storedSessionId = null;
            SessionInfo sessionInfo = null;
            // Restore the previously stored session, if any
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppInfo.getContext());
            storedStartTime = preferences.getLong("com.facebook.appevents.SessionInfo.sessionStartTime", 0);
            storedEndTime = preferences.getLong("com.facebook.appevents.SessionInfo.sessionEndTime", 0);
            storedSessionId = preferences.getString("com.facebook.appevents.SessionInfo.sessionId", null);

            // A stored session counts only when start time, end time and id are all present; a
            // zero time or a missing id means there is nothing to close.
            if (storedStartTime != 0 && storedEndTime != 0 && storedSessionId != null) {
                sessionInfo = new SessionInfo(storedStartTime, storedEndTime);
                sessionInfo.interruptionCount = preferences.getInt("com.facebook.appevents.SessionInfo.interruptionCount", 0);
                SourceAppInfo sourceAppInfo = null;
                SharedPreferences sourcePreferences = PreferenceManager.getDefaultSharedPreferences(AppInfo.getContext());
                // Source info is restored only if the calling package key exists; otherwise the
                // restored session keeps a null source.
                if (sourcePreferences.contains("com.facebook.appevents.SourceApplicationInfo.callingApplicationPackage")) {
                    String callingPackage = sourcePreferences.getString(
                            "com.facebook.appevents.SourceApplicationInfo.callingApplicationPackage", null);
                    boolean openedByAppLink = sourcePreferences.getBoolean(
                            "com.facebook.appevents.SourceApplicationInfo.openedByApplink", false);
                    sourceAppInfo = new SourceAppInfo(callingPackage, openedByAppLink);
                }
                sessionInfo.sourceInfo = sourceAppInfo;
                sessionInfo.lastResumeTime = System.currentTimeMillis();
                // UUID.fromString throws IllegalArgumentException if the stored id is not in UUID
                // form, and the task then stops before any new session is started.
                sessionInfo.sessionId = UUID.fromString(storedSessionId);
            }

            // The restored session's end is logged before the new session is created below, which
            // keeps the log calls in end-then-start order.
            if (sessionInfo != null) {
                SessionEvents.logSessionEnd(this.applicationId, sessionInfo, SessionLogger.storeKey);
            }
            SessionLogger.currentSession = new SessionInfo(this.sessionStartTime, null);
            SessionLogger.currentSession.sourceInfo = this.sourceInfo;
            SessionEvents.logSessionStart(this.applicationId, this.sourceInfo, SessionLogger.storeKey);
        }

    }
}
