package com.pririvo.xhzx.bean;

import java.io.Serializable;

/** The version record: the privacy dialog's texts and links, and the newest version's download. */
public class DownApk implements Serializable {
    public String alert;
    public String regUrl;
    public String priUrl;
    public String alertMsg;
    public String versionName;
    public String apkUrl;
    public String content;
}
