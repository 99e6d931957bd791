package com.umeng.socialize.bean;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/** Stand-in for the share SDK's platforms: the WeChat ones, with their board name and scene. */
public enum SHARE_MEDIA {
    WEIXIN("微信", SendMessageToWX.Req.WXSceneSession),
    WEIXIN_CIRCLE("朋友圈", SendMessageToWX.Req.WXSceneTimeline);

    public final String title;
    public final int scene;

    SHARE_MEDIA(String title, int scene) {
        this.title = title;
        this.scene = scene;
    }
}
