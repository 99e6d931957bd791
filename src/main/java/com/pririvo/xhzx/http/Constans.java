/*
 * Holds a numeric default and the relative path that both ApiUrl requests use.
 */
package com.pririvo.xhzx.http;

public class Constans {

    public final static int DEFAULT_TIME = 10;
    public final static String GET_APP_VERSION = "api/index/getVersion";//检测新版本



}
