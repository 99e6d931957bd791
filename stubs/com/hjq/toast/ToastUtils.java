package com.hjq.toast;

import android.widget.Toast;

import com.blankj.utilcode.util.Utils;

/** Stand-in for the toast library: the text as a short system toast. */
public final class ToastUtils {
    public static void show(CharSequence text) {
        Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT).show();
    }
}
