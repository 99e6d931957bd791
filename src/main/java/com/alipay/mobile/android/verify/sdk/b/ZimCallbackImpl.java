/*
 * Receives the face-verification response from the ZIM SDK and hands it, with the stored
 * BridgeEvent, to a new ZimResponseTask passed to f.a. It always returns true after that call.
 */
package com.alipay.mobile.android.verify.sdk.b;

import com.alipay.face.api.ZIMCallback;
import com.alipay.face.api.ZIMResponse;
import com.alipay.mobile.android.verify.bridge.protocol.BridgeEvent;

class ZimCallbackImpl implements ZIMCallback {
    final BridgeEvent event;
    final d owner;

    ZimCallbackImpl(d owner, BridgeEvent event) {
        this.owner = owner;
        this.event = event;
    }

    @Override
    public boolean response(ZIMResponse response) {
        com.alipay.mobile.android.verify.sdk.f.a(new ZimResponseTask(this, response));
        com.alipay.mobile.android.verify.sdk.a.a.b("zolozCallback");
        return true;
    }
}
