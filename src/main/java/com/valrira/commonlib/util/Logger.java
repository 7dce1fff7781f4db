/*
 * Thin wrappers over android.util.Log under one shared tag. DebugConfig.debugMode is read on every
 * call, so switching it takes effect on the next log line.
 */
package com.valrira.commonlib.util;

import android.util.Log;

import com.valrira.commonlib.DebugConfig;

/**
 * Every method logs only while DebugConfig.debugMode is set; otherwise calls do nothing.
 */
public final class Logger {

    private static String tag = "commonlib";

    public static void debug(String msg) {
        if (DebugConfig.debugMode) {
            Log.d(tag, msg);
        }
    }

    public static void info(String msg) {
        if (DebugConfig.debugMode) {
            Log.i(tag, msg);
        }
    }

    public static void error(String msg) {
        if (DebugConfig.debugMode) {
            Log.e(tag, msg);
        }
    }

    public static void logException(Throwable throwable) {
        // Calls toString before the debug check, so throwable must be non-null even while logging
        // is off.
        logException(throwable.toString(), throwable);
    }

    public static void logException(String msg, Throwable throwable) {
        if (DebugConfig.debugMode) {
            Log.e(tag, msg, throwable);
        }
    }
}
