/*
 * Writes debug and warning messages to android.util.Log, all under one fixed tag.
 */
package com.ts.lib.common;

import android.util.Log;

/**
 * 公共库的日志工具，统一使用一个 TAG 输出到 {@link Log}。
 */
public final class Logger {
    private static final String TAG = "TS/common";

    private Logger() {
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
