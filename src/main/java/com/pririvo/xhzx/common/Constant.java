/*
 * Fixed addresses of the app's H5 pages, each a hash route under BASE_URL's h5/ path; they are
 * computed once when the class loads, so later changes to BASE_URL don't reach them.
 */
package com.pririvo.xhzx.common;

import com.pririvo.xhzx.http.RetrofitUtils;

/** The app's H5 pages, on the app's server. */
public class Constant {
    public static final String URL_HOME = RetrofitUtils.BASE_URL + "h5/#/home";
    public static final String URL_CATEGORY = RetrofitUtils.BASE_URL + "h5/#/category";
    public static final String URL_TASK = RetrofitUtils.BASE_URL + "h5/#/task";
    public static final String URL_INVITE = RetrofitUtils.BASE_URL + "h5/#/invite";
    public static final String URL_ME = RetrofitUtils.BASE_URL + "h5/#/me";
    public static final String URL_PAY_SUCCESS = RetrofitUtils.BASE_URL + "h5/#/paySuccess";
}
