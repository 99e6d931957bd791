package com.azhon.appupdate.utils;

import android.util.Log;

/** Stand-in for the update library's logger: a debug line to the log. */
public final class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
