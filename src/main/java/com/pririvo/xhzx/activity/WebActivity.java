/*
 * Loads the intent's "url" inside a WebFragment added to R.id.container. JavaScript and the
 * H5JavaScriptObject bridge, which pages reach as "phone", are enabled only when the URL starts
 * with RetrofitUtils.BASE_URL. The private helpers turn a product URL into VIEW intents that open
 * other installed shopping apps.
 */
package com.pririvo.xhzx.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.LogUtils;
import com.pririvo.xhzx.R;
import com.pririvo.xhzx.http.RetrofitUtils;
import com.pririvo.xhzx.js.H5JavaScriptObject;
import com.gyf.immersionbar.ImmersionBar;
import com.mob.adsdk.WebFragment;

public class WebActivity extends BaseActivity {

    private String url;

    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .navigationBarDarkIcon(true)
                .init();
        url = getIntent().getStringExtra("url");
        LogUtils.d("链接", url);
        fragment = WebFragment.newInstance(url);
        // The synchronous commit completes before fragment.e is read on the next line.
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitNowAllowingStateLoss();
        bWebView = fragment.e;
        // Only the app's own pages get the bridge.
        if (null != fragment && null != fragment.e && null != url && url.startsWith(RetrofitUtils.BASE_URL)) {
            fragment.e.getSettings().setJavaScriptEnabled(true);
            fragment.e.addJavascriptInterface(new H5JavaScriptObject(this, handler), "phone");
        }
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {

    }

    @Override
    protected int initLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The URL is sent as VIEW data to an explicit activity in another package; startActivity
     * throws ActivityNotFoundException when that app is not installed.
     */
    private void toTaoBao(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        intent.setClassName("com.taobao.taobao",
                "com.taobao.tao.detail.activity.DetailActivity");
        // NEW_TASK lets the target app open in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void toTianMao(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        String id = getUrlParam(url, "id");
        Uri uri = Uri.parse("tmall://tmallclient/?{\"action\":\"item:id=" + id + "\"}");
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void toJingDong(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        String jdUrl = url.substring(0, url.indexOf(".html"));
        String id = jdUrl.substring(jdUrl.lastIndexOf("/") + 1);
        Uri uri = Uri.parse("openapp.jdmobile://virtual?params=%7B%22sourceValue%22:%220_productDetail_97%22,%22des%22:%22productDetail%22,%22skuId%22:%22" + id + "%22,%22category%22:%22jump%22,%22sourceType%22:%22PCUBE_CHANNEL%22%7D");
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Returns null when the key is absent from the query.
     */
    public static String getUrlParam(String url, String key) {
        Uri uri = Uri.parse(url);
        return uri.getQueryParameter(key);
    }
}
