package com.mob.adsdk;

import android.content.Context;
import android.webkit.WebView;

/** Stand-in for the ad SDK's web view: a plain WebView. */
public class BWebView extends WebView {
    public BWebView(Context context) {
        super(context);
    }
}
