/*
 * Appends one-line records to a log file whose directory, name and prefix are static fields set by
 * configure. Both log overloads wrap their input in a one-item list and pass it to writeLines,
 * which writes the prefix, then each item after ", ", then a newline. All entry points are
 * synchronized on the class, so records from different threads never interleave. When appending
 * would take the file past 50 KiB, the file is rewritten holding only the new record.
 */
package com.belribex.lolicam;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 简单的动态日志记录
 * <p/>
 * 日志写info循环覆盖，写到日志文件logDir中，每条日志一行，
 * 后续日志文件将替换现有的
 * <p/>
 */

public final class FileLogger {

    /**
     * 输出日志目录
     */
    public static String logDir = "";

    /**
     * 日志文件名称
     */
    public static String logFileName = "";

    public static String logPrefix = "";

    public synchronized static void log(String message) {
        List<String> items = new ArrayList<>();
        items.add(message);
        writeLines(items);
    }

    public synchronized static void configure(String logDir, String logFileName, String logPrefix) {
        FileLogger.logDir = logDir;
        FileLogger.logFileName = logFileName;
        FileLogger.logPrefix = logPrefix;
    }

    /**
     * 保存异常信息(包括堆栈信息)
     */
    public synchronized static void log(Throwable ex) {
        List<String> messages = new ArrayList<>();
        // A null throwable still writes a record, holding just the prefix and a trailing ", ".
        String stackInfo = "";
        if (ex != null) {
            StringWriter writer = new StringWriter();
            ex.printStackTrace(new PrintWriter(writer));
            stackInfo = writer.toString();
        }
        messages.add(stackInfo);
        writeLines(messages);
    }

    /**
     * 写日志信息到文件中
     * <p/>
     * lines 日志内容
     */
    public synchronized static void writeLines(List<String> lines) {

        // Until configure sets both values, the call returns here and no directory or file is
        // touched.
        if (ShapeFactory.isEmpty(logFileName) || ShapeFactory.isEmpty(logPrefix)) {
            return;
        }

        StringBuffer sb = new StringBuffer();
        sb.append(logPrefix);

        for (String line : lines) {
            sb.append(", " + line);
        }

        sb.append("\n");

        // Any failure, from mkdirs to write, ends in the catch below, so logging never throws to
        // its caller.
        try {
            // check path
            File logPath = new File(logDir);
            if (!logPath.exists()) {
                logPath.mkdirs();
            }

            File logFile = new File(logDir, logFileName);
            if (!logFile.exists()) {
                logFile.createNewFile();
            }

            FileWriter writer;
            // The check counts the new record's characters, e.g. a 51,000-byte file plus a
            // 300-char record gives 51,300 > 51,200, so the file is truncated instead of appended
            // to.
            if (logFile.length() + sb.length() <= 50 * 1024) { // 如果超过该大小，清空文件，然后再将现有的日志记录到文件
                writer = new FileWriter(logFile, true);
            } else {
                writer = new FileWriter(logFile);
            }
            // The finally closes the writer even when write or flush throws.
            try {
                writer.write(sb.toString());
                writer.flush();
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            // 日志输出失败不影响程序操作，直接 try catch 掉
        }
    }

}
