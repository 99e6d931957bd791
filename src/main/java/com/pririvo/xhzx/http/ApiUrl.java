package com.pririvo.xhzx.http;

import com.pririvo.xhzx.bean.BaseResponse;
import com.pririvo.xhzx.bean.DownApk;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface ApiUrl {

    @GET(Constans.GET_APP_VERSION)
    Observable<BaseResponse<DownApk>> getAppCheck();

    /**
     * Same path as getAppCheck; params go into the URL query through QueryMap.
     */
    @POST(Constans.GET_APP_VERSION)
    Observable<BaseResponse<DownApk>> commitStepNum(@QueryMap Map<String, String> params);

}
