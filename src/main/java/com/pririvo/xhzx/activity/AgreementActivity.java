/*
 * Shows a web page whose address and heading come from the intent's "url" and "title" extras. The
 * page gets JavaScript and the H5JavaScriptObject bridge under the name "phone". The back view
 * closes the activity. All setup runs in initData; initView is empty.
 */
package com.pririvo.xhzx.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.LogUtils;
import com.pririvo.xhzx.R;
import com.pririvo.xhzx.js.H5JavaScriptObject;

public class AgreementActivity extends BaseActivity {

    private String url, baseUrl;


    @Override
    protected void initView() {

    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        WebView view = findViewById(R.id.container);
        view.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to a
        // browser.
        view.setWebViewClient(new WebViewClient());
        view.addJavascriptInterface(new H5JavaScriptObject(this, handler), "phone");
        url = getIntent().getStringExtra("url");
        LogUtils.d("链接", url);
        view.loadUrl(url);

        findViewById(R.id.tv_back).setOnClickListener(v -> {
            finish();
        });
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title") + "");
    }

    @Override
    protected int initLayoutId() {
        return R.layout.activity_agreement2;
    }
}
