package com.alipay.face.api;

/** Stand-in for the face-verification SDK's reply: its code and reason. */
public class ZIMResponse {
    public int code;
    public String reason;
}
