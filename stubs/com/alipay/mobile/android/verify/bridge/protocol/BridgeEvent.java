package com.alipay.mobile.android.verify.bridge.protocol;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the verification bridge's event: what it carries back in its data map. */
public class BridgeEvent {
    public final Map<String, Object> data = new HashMap<>();
}
