package com.alipay.mobile.android.verify.sdk.b;

import com.alipay.face.api.ZIMResponse;
import com.alipay.mobile.android.verify.bridge.BusProvider;

class ZimResponseTask implements Runnable {
    final ZimCallbackImpl callback;
    final ZIMResponse response;

    ZimResponseTask(ZimCallbackImpl zimCallbackImpl, ZIMResponse zIMResponse) {
        this.callback = zimCallbackImpl;
        this.response = zIMResponse;
    }

    @Override // java.lang.Runnable
    public void run() {
        ZIMResponse zIMResponse = this.response;
        if (zIMResponse != null) {
            this.callback.event.data.put("code", Integer.valueOf(zIMResponse.code));
            this.callback.event.data.put("reason", this.response.reason);
        } else {
            this.callback.event.data.put("success", false);
            this.callback.event.data.put("errorMessage", "核身失败");
        }
        BusProvider.getInstance().post(this.callback.event);
    }
}
