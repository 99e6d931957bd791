/*
 * Only the url argument is read back; fullScreen, hasTitle and canBack are stored in the arguments
 * but never used in this stub.
 */
package com.mob.adsdk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the ad SDK's web page fragment: it hosts its page view {@code e}, made when the
 * fragment is created, and loads its url there.
 */
public class WebFragment extends Fragment {
    public BWebView e;

    public static WebFragment newInstance(String url) {
        return newInstance(url, false, false, true);
    }

    public static WebFragment newInstance(String url, boolean fullScreen, boolean hasTitle, boolean canBack) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("fullScreen", fullScreen);
        args.putBoolean("hasTitle", hasTitle);
        args.putBoolean("canBack", canBack);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        e = new BWebView(requireContext());
        e.setWebViewClient(new WebViewClient());
        e.getSettings().setJavaScriptEnabled(true);
        e.loadUrl(requireArguments().getString("url"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return e;
    }
}
