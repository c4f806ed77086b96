/*
 * Lazily created singleton that forwards each log entry to Android's log through one method.
 */
package com.mitevel.intensify.utils;

import android.content.Context;
import android.util.Log;

/**
 * Writes the app's log entries to Android's log.
 */
public class LogUtil {

    private static LogUtil instance;

    public static synchronized LogUtil getInstance(Context context) {
        if (instance == null) {
            instance = new LogUtil();
        }
        return instance;
    }

    public void add(int priority, String tag, String message, Throwable throwable) {
        // With a throwable, its stack trace follows the message on a new line; otherwise the
        // message is written unchanged.
        Log.println(priority, tag, throwable == null ? message : message + '\n' + Log.getStackTraceString(throwable));
    }
}
