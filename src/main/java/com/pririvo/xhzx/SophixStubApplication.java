/*
 * Application entry that installs MultiDex and then configures and starts the Sophix hot-patch
 * manager before the real application runs. The app version comes from the package info, debug
 * logging follows BuildConfig.DEBUG, and a load listener logs patch results. RealApplicationStub
 * tells Sophix which class is the real application.
 */
package com.pririvo.xhzx;

import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.taobao.sophix.SophixApplication;
import com.taobao.sophix.SophixEntry;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;

public class SophixStubApplication extends SophixApplication {
    private final String TAG = "SophixStubApplication";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        //方法数越界修复
        MultiDex.install(this);
        // MultiDex is installed first, so classes in secondary dex files can be loaded once patch
        // setup begins.
        initSophix();
    }

    private void initSophix() {
        String appVersion = "0.0.0";
        try {
            // If the lookup throws, the exception is swallowed and the version stays "0.0.0".
            appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        final SophixManager instance = SophixManager.getInstance();
        if (BuildConfig.DEBUG) {
            instance.setEnableFullLog();
        }
        instance.setContext(this).setAppVersion(appVersion).setSecretMetaData(null, null, null).setEnableDebug(BuildConfig.DEBUG).setPatchLoadStatusStub(new PatchLoadStatusListener() {
            @Override
            public void onLoad(final int mode, final int code, final String info, final int handlePatchVersion) {
                // 1: patch loaded, 12: patch preloaded, takes effect after restart
                if (code == 1) {
                    Log.i(TAG, "sophix load patch success!");
                } else if (code == 12) {
                    // 如果需要在后台重启，建议此处用SharePreference保存状态。
                    Log.i(TAG, "sophix preload patch success. restart app to make effect.");
                }
            }
        }).initialize();
    }

    /**
     * The annotation names MyApp as the application class that Sophix starts after its own setup.
     */
    @SophixEntry(MyApp.class)
    static class RealApplicationStub {

    }
}
