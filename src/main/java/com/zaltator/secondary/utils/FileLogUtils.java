/*
 * Writes timestamped log lines to files through a LogFileManager, doing all formatting and writing
 * on one background thread so lines keep their call order. Each message is queued there, and the
 * batch is written as one string once ten lines are waiting or flush() is called. Nothing is
 * logged until setLogDir has been given an existing directory.
 */
package com.zaltator.secondary.utils;

import android.util.Log;

import com.zaltator.secondary.utils.helper.LogFileManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileLogUtils {
    private static LogFileManager logWriter;
    private final static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * A single worker thread keeps log lines in the order they were submitted.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    private static boolean enabled = true;
    private static LogLevel level = LogLevel.DEBUG;

    /**
     * The capacity of 10 matches the threshold in enqueue, so add never finds the queue full; e.g.
     * the tenth line triggers a write of all ten.
     */
    private static Queue<String> pending = new ArrayBlockingQueue<>(10);

    private static void writePending() {
        StringBuilder builder = new StringBuilder();
        for (String item : pending)
            builder.append(item);
        logWriter.writeLog(builder.toString());
        pending.clear();
    }

    public static enum LogLevel {
        VERBOSE(2), DEBUG(3), INFO(4), WARN(5), ERROR(6), ASSERT(7);
        private int mValue = 0;

        LogLevel(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public static String getLogDir() {
        String dir = PathUtils.getLogDir();
        return ZipUtil.zipFileWithoutPassword(dir);
    }

    public static void verbose(String tag, String msg) {
    }

    public static void debug(String tag, String msg) {
        // Messages get the ETSLOG: prefix and are passed at INFO level.
        if (enabled)
            log(tag, "ETSLOG:" + msg, LogLevel.INFO);
    }

    public static void logWithStack(String tag, String msg, Throwable e) {
        if (enabled)
            log(tag, msg + "\n" + Log.getStackTraceString(e), LogLevel.INFO);
    }

    private static String format(String tag, String msg) {
        // The timestamp is taken when the worker formats the line, which can be later than the
        // original call.
        return String.format("%s %s: %s\n", timeFormat.format(new Date()), tag, msg);
    }

    public static void setLogDir(String dir) {
        File res = new File(dir);
        // A missing path or a plain file is ignored, and any previous writer stays in use.
        if (!res.exists() || !res.isDirectory()) {
            return;
        }
        logWriter = new LogFileManager(dir);
    }

    public static void setLevel(LogLevel level) {
        FileLogUtils.level = level;
    }

    private static void enqueue(final String tag, final String msg) {
        String out = format(tag, msg);
        pending.add(out);
        if (pending.size() >= 10) {
            writePending();
        }
    }

    /**
     * Writes the queue even when it is empty; log and flush reach it only on the worker thread.
     */
    static void flushPending() {
        writePending();
    }

    public static void flush() {
        if (logWriter != null) { // make sure initialized
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    flushPending();
                }
            });
        }
    }

    private static void log(final String tag, final String msg, final LogLevel level) {
        // Messages logged before setLogDir are dropped, not buffered.
        if (logWriter == null)
            return;

        // the log should be kept in order
        executor.execute(new Runnable() {
            @Override
            public void run() {
                enqueue(tag, msg);
            }
        });
    }
}
