/*
 * Checks that ZimCallbackImpl turns a face-verification response, or a null one, into a
 * BridgeEvent on the BusProvider bus, delivered only through the main looper.
 */
package com.alipay.mobile.android.verify.sdk.b;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alipay.face.api.ZIMResponse;
import com.alipay.mobile.android.verify.bridge.BusProvider;
import com.alipay.mobile.android.verify.bridge.protocol.BridgeEvent;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Face verification's answer reaches the bus. */
@RunWith(RobolectricTestRunner.class)
public class ZimCallbackTest {
    private final List<BridgeEvent> received = new ArrayList<>();

    @Subscribe
    public void onEvent(BridgeEvent event) {
        received.add(event);
    }

    @Test
    public void answersArePostedToTheBusOnTheMainThread() throws Exception {
        // Registering makes onEvent receive posted BridgeEvents; the finally block unregisters so
        // the shared bus keeps no stale subscriber.
        BusProvider.getInstance().register(this);
        try {
            ZIMResponse ok = new ZIMResponse();
            ok.code = 1000;
            ok.reason = "通过";
            Thread worker = new Thread(() -> new ZimCallbackImpl(new d(), new BridgeEvent()).response(ok));
            worker.start();
            // Joining first queues the worker's event ahead of the null response's, fixing the
            // order checked below.
            worker.join();
            new ZimCallbackImpl(new d(), new BridgeEvent()).response(null);
            // Nothing arrives before the main looper runs, so both answers, even the one given on
            // the main thread, are posted rather than delivered directly.
            assertEquals(0, received.size());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, received.size());
            assertEquals(1000, received.get(0).data.get("code"));
            assertEquals("通过", received.get(0).data.get("reason"));
            assertEquals(false, received.get(1).data.get("success"));
            assertEquals("核身失败", received.get(1).data.get("errorMessage"));
        } finally {
            BusProvider.getInstance().unregister(this);
        }
    }
}
