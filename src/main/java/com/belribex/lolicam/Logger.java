/*
 * Writes to android.util.Log at the given priority under a tag built from the instance tag, ":"
 * and the category, or the bare category when tag is null. The throwable overload appends the full
 * stack trace after a newline. Neither log method checks isLoggable, so filtering is left to
 * callers.
 */
package com.belribex.lolicam;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Logger implements LogSink {
    public static final Logger instance = new Logger();
    public String tag = "unknown";

    /**
     * 5 is Log.WARN, so by default isLoggable is true for WARN (5), ERROR (6) and ASSERT (7).
     */
    public int minLevel = 5;

    public boolean isLoggable(int level) {
        return minLevel <= level;
    }

    public final void log(int level, String category, String message) {
        Log.println(level, buildTag(category), message);
    }

    @Override
    public final void log(int level, String category, String msg, Throwable throwable) {
        String tag = buildTag(category);
        String stackTrace;
        if (throwable == null) {
            stackTrace = "";
        } else {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);
            stackTrace = sw.toString();
        }
        Log.println(level, tag, new StringBuilder().append(msg).append('\n').append(stackTrace).toString());
    }

    public final String buildTag(String category) {
        String tag;
        if (this.tag != null) {
            tag = StringUtils.appendThree(new StringBuilder(), this.tag, ":", category);
        } else {
            tag = category;
        }
        return tag;
    }
}
