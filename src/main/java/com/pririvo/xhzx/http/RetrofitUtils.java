/*
 * Builds the API service: each getApiUrl call makes a new OkHttp client with the token interceptor
 * and Constans.DEFAULT_TIME-second timeouts, then a Retrofit for BASE_URL using Gson bodies and
 * RxJava 2 call adapters.
 */
package com.pririvo.xhzx.http;

import com.pririvo.xhzx.BuildConfig;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtils {

    public static final boolean IS_DEBUG = BuildConfig.DEBUG;
    /**
     * The app's server, a setting: the system property xhzx.server, by default the stand-in
     * backend on this machine (stubs/server).
     */
    public static String BASE_URL = System.getProperty("xhzx.server", "http://127.0.0.1:8089/");

    public static ApiUrl getApiUrl(RxAppCompatActivity activity) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new TokenInterceptor())
                .connectTimeout(Constans.DEFAULT_TIME, TimeUnit.SECONDS)
                .readTimeout(Constans.DEFAULT_TIME, TimeUnit.SECONDS)
                .build();
        // Retrofit requires the base URL to end in a slash, as the default does; BASE_URL is read
        // at each call, so changing it affects only services built afterwards.
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiUrl.class);
    }
}
