package com.alipay.mobile.android.verify.sdk.a;

import android.util.Log;

/** Stand-in for the verification SDK's logger: one line to the log. */
public class a {
    public static void b(String message) {
        Log.i("verify", message);
    }
}
