package com.umeng.socialize;

/** Stand-in for the share SDK's settings: the WeChat app id that sharing uses. */
public class PlatformConfig {
    static String weixinAppId;

    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
    }
}
