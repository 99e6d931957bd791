package com.umeng.socialize.weixin.view;

import android.app.Activity;

/** Stand-in for the share SDK's WeChat callback screen: the activity WeChat answers to. */
public class WXCallbackActivity extends Activity {
}
