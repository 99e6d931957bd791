package com.alipay.mobile.android.verify.sdk;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the verification SDK's helper: runs a task on the main thread. */
public class f {
    public static void a(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
