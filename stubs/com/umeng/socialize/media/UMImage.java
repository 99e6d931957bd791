package com.umeng.socialize.media;

import android.content.Context;

/** Stand-in for the share SDK's image: its url. */
public class UMImage {
    public final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
