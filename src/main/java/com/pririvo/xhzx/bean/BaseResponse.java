package com.pririvo.xhzx.bean;

/** The server's reply: code 1 is success, msg its message, data its payload. */
public class BaseResponse<T> {
    public int code;
    public String msg;
    public T data;
}
