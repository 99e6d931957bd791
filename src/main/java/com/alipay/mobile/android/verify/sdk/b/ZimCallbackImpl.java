package com.alipay.mobile.android.verify.sdk.b;

import com.alipay.face.api.ZIMCallback;
import com.alipay.face.api.ZIMResponse;
import com.alipay.mobile.android.verify.bridge.protocol.BridgeEvent;

class ZimCallbackImpl implements ZIMCallback {
    final BridgeEvent event;
    final d owner;

    ZimCallbackImpl(d dVar, BridgeEvent bridgeEvent) {
        this.owner = dVar;
        this.event = bridgeEvent;
    }

    @Override // com.alipay.face.api.ZIMCallback
    public boolean response(ZIMResponse zIMResponse) {
        com.alipay.mobile.android.verify.sdk.f.a(new ZimResponseTask(this, zIMResponse));
        com.alipay.mobile.android.verify.sdk.a.a.b("zolozCallback");
        return true;
    }
}
