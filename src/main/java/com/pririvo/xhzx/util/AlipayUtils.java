package com.pririvo.xhzx.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

public class AlipayUtils {
    public static final int SDK_PAY_FLAG = 1;

    /** Opens Alipay on the face-verification page of certifyId. */
    public static void openAlipay(Activity activity, String url, String certifyId) {
        String page = Uri.parse(url).buildUpon().appendQueryParameter("certifyId", certifyId).build().toString();
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("alipays://platformapi/startapp?appId=20000067&url=" + Uri.encode(page)));
        activity.startActivity(intent);
    }

    /** Pays off the main thread; the handler gets what=1 with Alipay's result map. */
    public static void payV2(Activity activity, Handler handler, String orderInfo) {
        new Thread(() -> {
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = new PayTask(activity).payV2(orderInfo, true);
            handler.sendMessage(msg);
        }).start();
    }
}
