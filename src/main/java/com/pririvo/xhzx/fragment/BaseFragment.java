/*
 * Extends WebFragment so that, once the fragment becomes visible, its web view gets JavaScript and
 * a bridge named phone backed by H5JavaScriptObject. The bridge is given mHandler, which receives
 * pay results under AlipayUtils.SDK_PAY_FLAG and reads their status.
 */
package com.pririvo.xhzx.fragment;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.pririvo.xhzx.js.H5JavaScriptObject;
import com.pririvo.xhzx.util.AlipayUtils;
import com.pririvo.xhzx.util.PayResult;
import com.mob.adsdk.WebFragment;

import java.util.Map;

public class BaseFragment extends WebFragment {

    private WebView bWebView;

    public static WebFragment newInstance(String url, boolean hasTitle) {
        return newInstance(url, false, hasTitle, true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a true hint triggers the install; hiding the fragment leaves the bridge in place.
        if (isVisibleToUser) {
            addJavascriptInterface();
        }
    }

    public void addJavascriptInterface() {
        // The null check makes this run once per fragment instance, so repeated visibility changes
        // do not register the bridge again.
        if (bWebView == null) {
            bWebView = e;
            bWebView.getSettings().setJavaScriptEnabled(true);
            bWebView.addJavascriptInterface(new H5JavaScriptObject(getActivity(), mHandler), "phone");

        }
    }


    /**
     * Built with no Looper argument, so it is bound to the Looper of the thread that creates the
     * fragment.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case AlipayUtils.SDK_PAY_FLAG:
                    // For a pay result, msg.obj must be a Map<String, String>; anything else throws
                    // ClassCastException.
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                    }
                    break;
                default:
                    break;
            }
        }

    };

}
