package com.alipay.mobile.android.verify.sdk.b;

/** Stand-in for the verification SDK's bridge that owns a face-verification callback. */
class d {
}
