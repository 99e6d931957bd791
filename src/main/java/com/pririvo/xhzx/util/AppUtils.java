/*
 * Reads this app's version name and compares it with the server's version record to offer an
 * update, whose confirm button hands the apk to DownloadManagerUtil.
 */
package com.pririvo.xhzx.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.lxj.xpopup.XPopup;
import com.pririvo.xhzx.BuildConfig;
import com.pririvo.xhzx.bean.DownApk;

public class AppUtils {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return BuildConfig.VERSION_NAME;
        }
    }

    /** Offers the server's version when it is newer than this one, and downloads it on OK. */
    public static void startUpdate(DownApk downApk, Activity activity) {
        if (downApk == null || compareVersion(downApk.versionName, BuildConfig.VERSION_NAME) <= 0) {
            return;
        }
        new XPopup.Builder(activity).asConfirm("发现新版本 " + downApk.versionName, downApk.content, "取消", "更新",
                () -> new DownloadManagerUtil(activity).download(downApk.apkUrl, "正在下载", downApk.versionName),
                null, false).show();
    }

    /** Compares dotted version names number by number: negative, 0 or positive. */
    static int compareVersion(String a, String b) {
        // Splits on literal dots; a null server version counts as having no parts, all zeros, so
        // it never ranks newer.
        String[] x = a == null ? new String[0] : a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Missing parts count as 0, so 1.7.0 equals 1.7; parts compare as numbers, so 1.10
            // beats 1.7 (10 - 7 = 3).
            int diff = (i < x.length ? parse(x[i]) : 0) - (i < y.length ? parse(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            // Blank parts or non-numeric ones such as "7b" count as 0; surrounding spaces are
            // trimmed first.
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
