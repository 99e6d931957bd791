/*
 * Opens the screen where the user can let the app start on its own: a known settings activity
 * chosen by Build.MANUFACTURER, or, when none is known for that maker or it doesn't resolve on
 * this phone, the app's system details page.
 */
package com.pririvo.xhzx.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.blankj.utilcode.util.Utils;

import java.util.Locale;

public class SelfStartingUtil {

    /** Opens the phone maker's auto-start settings, or the app's details where there are none. */
    public static void openSetting() {
        Context context = Utils.getApp();
        // The intent is started from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Locale.ROOT lowercasing lets an uppercase maker name match its lowercase case label
        // whatever the device language.
        ComponentName component = autoStartSettings(Build.MANUFACTURER.toLowerCase(Locale.ROOT));
        intent.setComponent(component);
        // resolveActivity checks that the maker's screen exists on this build before starting it;
        // otherwise the details page is used, so startActivity is not handed an unknown component.
        if (component == null || context.getPackageManager().resolveActivity(intent, 0) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static ComponentName autoStartSettings(String manufacturer) {
        // Two maker names share one component; unknown makers get null.
        switch (manufacturer) {
            case "huawei":
            case "honor":
                return new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
            case "xiaomi":
                return new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            case "oppo":
                return new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
            case "vivo":
                return new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
            case "meizu":
                return new ComponentName("com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity");
            default:
                return null;
        }
    }
}
