/*
 * Runnable that tracks a usage session in the static SessionLogger state. It starts and persists a
 * new session when none exists or when the gap since the last event exceeds the configured
 * interval, and otherwise counts the event. Each run stamps the session with startTime and flushes
 * it.
 */
package com.belribex.lolicam;

import android.content.Context;

public final class EventReportTask implements Runnable{
    public final Context context;
    public final long startTime;
    public final String tag;

    public EventReportTask(long startTime, Context context, String tag){

        this.startTime = startTime;
        this.context = context;
        this.tag = tag;
    }

    @Override
    public void run() {
        if(SessionLogger.session == null){
            SessionLogger.session = new SessionInfo(startTime, null);

            SessionPersistence.persist(tag, (SourceAppInfo) null, SessionLogger.store);
        }else if(SessionLogger.session.lastTime != null){
            // Milliseconds between this event and the previous one recorded on the session.
            long timeSinceLastTime = startTime - SessionLogger.session.lastTime;
            ReportConfig reportConfig = ConfigProvider.getReportConfig(AppInfo.getContext());

            long interval;
            if(reportConfig == null){
                // Falls back to a 60 second interval when no report config is available.
                interval = 60;
            }else {
                interval = reportConfig.intervalSeconds;
            }

            // 超过时间间隔重新发送session
            if(timeSinceLastTime > interval * 1000){
                SessionPersistence.persist(tag, SessionLogger.session, SessionLogger.store);
                SessionPersistence.persist(tag, (SourceAppInfo) null, SessionLogger.store);

                SessionLogger.session = new SessionInfo(startTime, null);
            }else if(timeSinceLastTime > 1000){
                SessionLogger.session.count++;
            }
        }

        // Runs on every path, so the next gap is measured from this event.
        SessionLogger.session.lastTime = startTime;
        SessionLogger.session.flush();
    }
}
