/*
 * OkHttp interceptor that passes the request on and returns the response, printing a console line
 * when the server answers 403.
 */
package com.pririvo.xhzx.http;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TokenInterceptor implements Interceptor {

    private String TAG = "okhttp";

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request originalRequest = chain.request();

        if (!TextUtils.isEmpty("")) {
            //开启验证运行下面的

            Request authorised = originalRequest.newBuilder()
                    .addHeader("Authorization", "bearer " + "")
                    .build();
            return chain.proceed(authorised);

        } else {
            // The 403 check only logs; the response goes back to the caller unchanged whatever its
            // code.
            Response response = chain.proceed(chain.request());
            if (403 == response.code()) {
                System.out.println("HttpManager服务器拒绝访问403");
            }
            return response;
        }
    }
}
