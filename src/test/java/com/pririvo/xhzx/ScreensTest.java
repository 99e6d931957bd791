/*
 * Drives the screens reached after start-up under Robolectric: AgreementActivity, MainActivity
 * with its bottom navigation, and WebActivity hosting a WebFragment. Pages are checked through the
 * WebView shadow's last loaded URL. That URL also records the javascript: calls the activities'
 * handlers make when the tests hand them messages directly. NetworkTest reuses the static helpers
 * webActivity, page and lastUrl, building its host activity through webActivity.
 */
package com.pririvo.xhzx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mob.adsdk.WebFragment;
import com.pririvo.xhzx.activity.AgreementActivity;
import com.pririvo.xhzx.activity.WebActivity;
import com.pririvo.xhzx.bean.DownApk;
import com.pririvo.xhzx.common.Constant;
import com.pririvo.xhzx.fragment.BaseFragment;
import com.pririvo.xhzx.fragment.HomeFragment;
import com.pririvo.xhzx.js.H5JavaScriptObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The screens after the start: the agreement, the five tabs and the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTest {

    /**
     * Builds a WebActivity with the given "url" extra and runs it up to resumed. The controller is
     * returned so callers can pause or destroy the activity later.
     */
    static ActivityController<WebActivity> webActivity(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(WebActivity.class, intent).setup();
    }

    /**
     * Takes the fragment in R.id.container, which must be a WebFragment or the cast throws, and
     * returns its WebView.
     */
    static WebView page(WebActivity activity) {
        return ((WebFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).e;
    }

    /**
     * Robolectric's WebView shadow keeps the last argument passed to loadUrl, so javascript: calls
     * show up here too.
     */
    static String lastUrl(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void agreementShowsItsPageAndTitleAndBackCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgreementActivity.class)
                .putExtra("url", "http://h/reg").putExtra("title", "用户协议");
        AgreementActivity activity = Robolectric.buildActivity(AgreementActivity.class, intent).setup().get();
        WebView view = activity.findViewById(R.id.container);
        assertEquals("http://h/reg", lastUrl(view));
        assertTrue(shadowOf(view).getJavascriptInterface("phone") instanceof H5JavaScriptObject);
        assertEquals("用户协议", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // A what=1 message carrying a map result goes through the agreement screen's handler.
        // Nothing is asserted about it except that the back click afterwards still finishes the
        // activity.
        activity.handler.handleMessage(Message.obtain(null, 1, java.util.Collections.singletonMap("resultStatus", "9000")));
        activity.findViewById(R.id.tv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mainScreenShowsTheChosenTabsPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only the home tab's fragment exists at start. The test waits for it because it may be
        // added after setup returns.
        waitFor(() -> activity.getSupportFragmentManager().getFragments().size() == 1);
        Fragment home = activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(home instanceof HomeFragment);
        assertEquals(Constant.URL_HOME, lastUrl(((WebFragment) home).e));
        BottomNavigationView navigation = activity.findViewById(R.id.nav_view);
        String[] urls = {Constant.URL_HOME, Constant.URL_CATEGORY, Constant.URL_TASK, Constant.URL_INVITE, Constant.URL_ME};
        int[] items = {R.id.item_bottom_1, R.id.item_bottom_2, R.id.item_bottom_3, R.id.item_bottom_4, R.id.item_bottom_5};
        // Runs from the last tab down to the first, so each tab's fragment gets created and the
        // loop ends back on home. For example, i = 4 selects item_bottom_5 and expects URL_ME.
        for (int i = 4; i >= 0; i--) {
            navigation.setSelectedItemId(items[i]);
            waitFor(() -> true);
            List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
            WebFragment shown = null;
            for (Fragment fragment : fragments) {
                if (!fragment.isHidden()) {
                    // Only one fragment may be visible; a second visible fragment fails here.
                    assertTrue(shown == null);
                    shown = (WebFragment) fragment;
                }
            }
            assertEquals(urls[i], lastUrl(shown.e));
        }
        // Recreating must not leave extra fragments behind: exactly one fragment remains after the
        // restore.
        MainActivity recreated = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        waitFor(() -> true);
        assertEquals(1, recreated.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first back press only shows the toast; the immediate second press finishes the
        // activity.
        activity.onBackPressed();
        assertEquals("再按一次退出程序", toast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds a message with the what code and one-int Bundle that the web screen's handler reads.
     */
    private static Message message(int what, String key, int value) {
        Message msg = Message.obtain();
        msg.what = what;
        Bundle data = new Bundle();
        data.putInt(key, value);
        msg.setData(data);
        return msg;
    }

    @Test
    public void webScreenHostsThePageWithTheBridgeAndAnswersIt() {
        // A page at any other URL gets no "phone" bridge, while URL_HOME gets one.
        assertNull(shadowOf(page(webActivity("http://h/page").get())).getJavascriptInterface("phone"));
        WebActivity activity = webActivity(Constant.URL_HOME).get();
        WebView view = page(activity);
        assertEquals(Constant.URL_HOME, lastUrl(view));
        H5JavaScriptObject bridge = (H5JavaScriptObject) shadowOf(view).getJavascriptInterface("phone");
        // The bridge shares the activity's handler, so the test can feed the handler directly in
        // place of the page.
        assertSame(activity.handler, bridge.getMHandler());

        // Each what code leads to a javascript: call on the page; for example, 105 with type 1
        // calls isMove('1').
        activity.handler.handleMessage(message(105, "type", 1));
        assertEquals("javascript:isMove('1')", lastUrl(view));
        activity.handler.handleMessage(message(107, "type", 0));
        assertEquals("javascript:getVersion('1.7')", lastUrl(view));
        // Message.getData creates the Bundle on first use, so the doubles can be put straight in.
        // The values 116.4 and 39.9 come out joined by a comma.
        Message where = Message.obtain();
        where.what = 108;
        where.getData().putDouble("longitude", 116.4);
        where.getData().putDouble("latitude", 39.9);
        activity.handler.handleMessage(where);
        assertEquals("javascript:getTude('116.4,39.9')", lastUrl(view));
        activity.handler.handleMessage(message(109, "type", 0));
        assertEquals("javascript:toUrl()", lastUrl(view));

        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "9000");
        // A what=1 message whose map holds resultStatus 9000 makes the page load URL_PAY_SUCCESS.
        activity.handler.handleMessage(Message.obtain(null, 1, result));
        assertEquals(Constant.URL_PAY_SUCCESS, lastUrl(view));
    }

    @Test
    public void webScreenInTheBackgroundLeavesThePageAlone() {
        ActivityController<WebActivity> controller = webActivity("http://h/page");
        // Once the activity is paused, the same 109 message that loads toUrl() above leaves the
        // page alone.
        controller.pause();
        controller.get().handler.handleMessage(message(109, "type", 0));
        assertEquals("http://h/page", lastUrl(page(controller.get())));
    }

    @Test
    public void tabPageGetsTheBridgeOnceWhenShown() {
        // A blank DownApk goes in as the "DownApk" extra, the same extra the splash screen passes
        // on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("DownApk", new DownApk());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        BaseFragment home = (BaseFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // The home page's bridge uses the fragment's own handler, not the activity's.
        Object bridge = shadowOf(home.e).getJavascriptInterface("phone");
        assertSame(home.mHandler, ((H5JavaScriptObject) bridge).getMHandler());
        BottomNavigationView navigation = activity.findViewById(R.id.nav_view);
        navigation.setSelectedItemId(R.id.item_bottom_5);
        // Selecting the fifth tab adds a second fragment, at index 1.
        waitFor(() -> activity.getSupportFragmentManager().getFragments().size() == 2);
        BaseFragment me = (BaseFragment) activity.getSupportFragmentManager().getFragments().get(1);
        assertSame(me.mHandler, ((H5JavaScriptObject) shadowOf(me.e).getJavascriptInterface("phone")).getMHandler());
        navigation.setSelectedItemId(R.id.item_bottom_1);
        waitFor(() -> !home.isHidden());
        // Returning to home keeps the very same bridge object, so the bridge is not added again
        // when the page is shown.
        assertSame(bridge, shadowOf(home.e).getJavascriptInterface("phone"));
    }
}
