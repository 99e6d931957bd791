/*
 * Fills the callback's BridgeEvent data from a verification response, then posts that event on the
 * BusProvider bus. A non-null response contributes its code and reason. A null response instead
 * records success as false and a fixed error message, so the event is posted in both cases.
 */
package com.alipay.mobile.android.verify.sdk.b;

import com.alipay.face.api.ZIMResponse;
import com.alipay.mobile.android.verify.bridge.BusProvider;

class ZimResponseTask implements Runnable {
    final ZimCallbackImpl callback;
    final ZIMResponse response;

    ZimResponseTask(ZimCallbackImpl callback, ZIMResponse response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        if (this.response != null) {
            this.callback.event.data.put("code", this.response.code);
            this.callback.event.data.put("reason", this.response.reason);
        } else {
            this.callback.event.data.put("success", false);
            this.callback.event.data.put("errorMessage", "核身失败");
        }
        BusProvider.getInstance().post(this.callback.event);
    }
}
