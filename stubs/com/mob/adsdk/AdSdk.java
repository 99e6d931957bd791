/*
 * Here init ignores its context and config and reports success at once, and loadSplashAd never
 * uses the container or timeout.
 */
package com.mob.adsdk;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

/** Stand-in for the ad SDK: there are no ads, so a splash ad always reports an error. */
public class AdSdk {
    public static final int ERROR_NO_AD = -1;
    private static final AdSdk INSTANCE = new AdSdk();

    public interface InitListener {
        void onSuccess();
    }

    public interface SplashAdListener {
        void onAdLoad(String adPlaceId);

        void onAdShow(String adPlaceId);

        void onAdClick(String adPlaceId);

        void onAdDismiss(String adPlaceId);

        void onError(String adPlaceId, int code, String message);
    }

    public static AdSdk getInstance() {
        return INSTANCE;
    }

    public void init(Context context, AdConfig config, InitListener listener) {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public void loadSplashAd(Activity activity, String adPlaceId, ViewGroup container, int timeout, SplashAdListener listener) {
        listener.onError(adPlaceId, ERROR_NO_AD, "no ad");
    }
}
