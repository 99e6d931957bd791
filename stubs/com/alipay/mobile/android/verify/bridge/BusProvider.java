package com.alipay.mobile.android.verify.bridge;

import com.squareup.otto.Bus;

/** Stand-in for the verification bridge's bus: one otto Bus for the app. */
public final class BusProvider {
    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }
}
