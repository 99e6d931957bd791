/*
 * Each call gets ApiUrl from RetrofitUtils for the activity, applies RxHelper's observableIO2Main
 * transformer bound to that activity, and subscribes the caller's observer, which receives the
 * BaseResponse.
 */
package com.pririvo.xhzx.http;

import com.pririvo.xhzx.bean.BaseResponse;
import com.pririvo.xhzx.bean.DownApk;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.Observer;

import java.util.Map;

public class HttpRequestUtils {

    public static void getAppCheck(RxAppCompatActivity activity, Observer<BaseResponse<DownApk>> subscriber) {
        RetrofitUtils.getApiUrl(activity)
                .getAppCheck()
                .compose(RxHelper.<BaseResponse<DownApk>> observableIO2Main(activity))
                .subscribe(subscriber);
    }

    /**
     * Posts params as URL query values to the same version path that getAppCheck requests.
     */
    public static void commitStepNum(RxAppCompatActivity activity, Map<String, String> params, Observer<BaseResponse<DownApk>> subscriber) {
        RetrofitUtils.getApiUrl(activity)
                .commitStepNum(params)
                .compose(RxHelper.<BaseResponse<DownApk>> observableIO2Main(activity))
                .subscribe(subscriber);
    }

}
