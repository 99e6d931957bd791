/*
 * Drives the H5JavaScriptObject exposed as window.phone on a WebActivity page and checks each
 * call's visible effect: started intents, toasts, dialogs, loaded javascript: URLs,
 * DownloadManager requests, saved files and calendar inserts. Installed apps are simulated by
 * registering package info, and permissions by answering the request through AppTest. Started
 * activities are looked up on both the application and the activity, since some calls start from
 * the app context.
 */
package com.pririvo.xhzx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.pririvo.xhzx.activity.WebActivity;
import com.pririvo.xhzx.bean.DownApk;
import com.pririvo.xhzx.js.H5JavaScriptObject;
import com.pririvo.xhzx.util.AppUtils;
import com.pririvo.xhzx.util.SpUtils;
import com.pririvo.xhzx.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The page's bridge, window.phone, called as a WebActivity page calls it. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest extends AppTest {
    private Application app;
    private WebActivity activity;
    private WebView page;
    private H5JavaScriptObject phone;

    @Before
    public void openPage() {
        app = RuntimeEnvironment.getApplication();
        // ScreensTest's helpers build the activity on the home page and fetch its WebView; the
        // bridge is the object the page itself sees.
        activity = ScreensTest.webActivity(com.pririvo.xhzx.common.Constant.URL_HOME).get();
        page = ScreensTest.page(activity);
        phone = (H5JavaScriptObject) shadowOf(page).getJavascriptInterface("phone");
    }

    /**
     * Registers a bare PackageInfo so installed-package checks see the app as present.
     */
    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private Intent started() {
        // Intents started through the application context are recorded on the app, those started
        // through the activity on the activity, so the app's queue is checked first.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent != null ? intent : shadowOf(activity).getNextStartedActivity();
    }

    private AlertDialog dialog() {
        // Robolectric resets the latest dialog between tests, so null means none was shown in this
        // test.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void opensClosesAndSaves() {
        // An empty address only toasts and starts nothing.
        phone.js_webview_activity("");
        assertEquals("地址不能为空", toast());
        phone.js_webview_activity("http://h/next");
        Intent next = started();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://h/next", next.getStringExtra("url"));
        phone.jsSavePhone("13900000000");
        phone.jsSaveToken("t0k");
        assertEquals("13900000000", SpUtils.INSTANCE.getString("phone"));
        assertEquals("t0k", SpUtils.INSTANCE.getString("hm_token"));
        phone.jsFinishActivity("1");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appVersionReachesThePage() {
        phone.jsAppVersion();
        // The version reaches the page as a javascript: URL loaded in a posted main-thread step,
        // hence the idle; 1.7 is this build's version name.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:getVersion('1.7')", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void appInfoOffersANewerVersionAndDownloadsIt() throws Exception {
        // Code 1 marks success; 1.10 outranks the build's 1.7 numerically (10 > 7), though as text
        // it would sort lower.
        serve("{\"code\":1,\"data\":{\"versionName\":\"1.10\",\"apkUrl\":\"http://h/app.apk\",\"content\":\"新功能\"}}");
        phone.jsAppInfo();
        // The record is fetched off the main thread, so the dialog appears only after the main
        // looper delivers the answer.
        waitFor(() -> dialog() != null);
        assertEquals("新功能", shadowOf(dialog()).getMessage());
        // Confirming queues exactly one download of the record's apkUrl.
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        DownloadManager downloads = (DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("http://h/app.apk", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void updateIsOfferedOnlyForANewerVersion() {
        // 1.7 and 1.7.0 are equal (missing parts are 0), 1.6.9 is older at its second part, and
        // null counts as no parts, so none shows a dialog.
        for (String version : new String[]{"1.7", "1.6.9", "1.7.0", null}) {
            DownApk same = new DownApk();
            same.versionName = version;
            AppUtils.startUpdate(same, activity);
            assertNull(dialog());
        }
        DownApk newer = new DownApk();
        // 1.7.1 wins at the third part, 1 against 0.
        newer.versionName = "1.7.1";
        AppUtils.startUpdate(newer, activity);
        assertTrue(dialog().isShowing());
    }

    @Test
    public void payAnswersTheHandlerWithAlipaysResult() {
        List<Message> got = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles the message after handleMessage, so a copy is kept.
                got.add(Message.obtain(msg));
            }
        };
        new H5JavaScriptObject(activity, handler).jsPay("app_id=1&biz_content=%7B%7D&sign=x");
        // Payment runs on its own thread, so the test waits for the handler; what 1 is
        // AlipayUtils.SDK_PAY_FLAG.
        waitFor(() -> !got.isEmpty());
        assertEquals(1, got.get(0).what);
        assertTrue(((Map<?, ?>) got.get(0).obj).containsKey("resultStatus"));
    }

    @Test
    public void alipayVerificationOpensAlipay() {
        phone.jsAlipay("https://h/verify", "c1");
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().startsWith("alipays://platformapi/startapp?appId=20000067&url=https"));
        assertTrue(intent.getData().getQueryParameter("url").contains("certifyId=c1"));
    }

    @Test
    public void weChatCallsNeedWeChat() throws Exception {
        // With no WeChat package installed, login and pay stop at the same toast; an empty applet
        // argument gets a toast of its own.
        phone.jsWXLogin();
        assertEquals("您的设备未安装微信客户端", toast());
        phone.jsWXPay("p", "pre", "n", "1", "s");
        assertEquals("您的设备未安装微信客户端", toast());
        phone.jsOpenApplet("");
        assertEquals("小程序参数不能为空", toast());
    }

    @Test
    public void weChatCallsReachAnInstalledWeChat() {
        // Once the package exists, login is sent as an intent into it carrying the requested
        // scope.
        install("com.tencent.mm");
        phone.jsWXLogin();
        Intent login = started();
        assertEquals("com.tencent.mm", login.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", login.getStringExtra("_wxapi_sendauth_req_scope"));
    }

    @Test
    public void weChatAnswersCloseTheirScreen() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp login = new SendAuth.Resp();
        login.code = "c";
        // An answer to a login request finishes the entry screen.
        entry.onResp(login);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void shareBoardOffersWeChatAndToastsTheOutcome() {
        // Each share shows a two-item board; choosing an item without the app, cancelling, and
        // sharing with the app installed each end in a different toast.
        phone.jsShare("http://h/s", "标题", "http://h/i.png", "描述");
        AlertDialog board = dialog();
        assertEquals("微信", board.getListView().getAdapter().getItem(0));
        assertEquals("朋友圈", board.getListView().getAdapter().getItem(1));
        shadowOf(board).clickOnItem(0);
        assertEquals("分享失败", toast());
        phone.jsShare("http://h/s", "标题", "http://h/i.png", "描述");
        dialog().cancel();
        assertEquals("分享取消", toast());
        install("com.tencent.mm");
        phone.jsShare("http://h/s", "标题", "http://h/i.png", "描述");
        shadowOf(dialog()).clickOnItem(1);
        assertEquals("分享成功", toast());
        // With the app installed, the share also starts an activity in its package.
        assertEquals("com.tencent.mm", started().getComponent().getPackageName());
    }

    @Test
    public void downloadGoesToTheDownloadManager() {
        // The download's title is the same one the update dialog's download uses.
        phone.js_download("http://h/f.zip");
        DownloadManager downloads = (DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals("正在下载", shadowOf(request).getTitle());
        assertEquals("http://h/f.zip", shadowOf(request).getUri().toString());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void imagesAreSavedToTheGalleryWithStorage() {
        // Native graphics make Bitmap.compress produce a real PNG, whose 4x4 pixels are sent as a
        // base64 data URL the way a page would send them.
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        String image = "data:image/png;base64," + android.util.Base64.encodeToString(png.toByteArray(), 0);
        phone.saveImageGallery(image);
        // Storage use is first explained in a dialog; its positive button leads to the runtime
        // permission request answered below.
        assertEquals("文件存储权限说明", shadowOf(dialog()).getTitle());
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        answerPermissions(activity, true);
        assertEquals("保存成功", toast());
        java.io.File pictures = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        assertEquals(1, pictures.list().length);
        // A payload not made from a bitmap ends in a different toast.
        phone.saveImageGallery("data:image/png;base64,AAAA");
        assertEquals("保存失败", toast());
    }

    /**
     * Takes the next started intent, insists it is a view intent, and returns its URI.
     */
    private String opened() {
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void goodsOpenInTheirAppWhenItIsInstalled() throws Exception {
        String jd = "{\"type\":\"jd\",\"id\":\"100\",\"url\":\"https://item.jd.com/100.html\"}";
        String tb = "{\"type\":\"tb\",\"url\":\"https://item.taobao.com/item.htm?id=7\"}";
        String pdd = "{\"type\":\"pdd\",\"url\":\"https://mobile.yangkeduo.com/goods.html?goods_id=9&pid=p1\"}";
        // Without the shopping apps, the jd item opens its plain https URL.
        phone.js_toAPP(jd);
        assertEquals("https://item.jd.com/100.html", opened());
        install("com.jingdong.app.mall");
        install("com.taobao.taobao");
        install("com.xunmeng.pinduoduo");
        // With them installed each type gets its app scheme: jd wraps its data in a params query,
        // tb swaps only https for its own scheme keeping host, path and id=7, and pdd moves its
        // query onto a fixed landing path.
        phone.js_toAPP(jd);
        assertTrue(opened().startsWith("openapp.jdmobile://virtual?params=") );
        phone.js_toAPP(tb);
        assertEquals("taobao://item.taobao.com/item.htm?id=7", opened());
        phone.js_toAPP(pdd);
        assertEquals("pinduoduo://com.xunmeng.pinduoduo/duo_coupon_landing.html?goods_id=9&pid=p1", opened());
    }

    @Test
    public void navigationUsesTheChosenMapOrOffersIt() {
        String place = "{\"lat\":\"39.9\",\"lng\":\"116.4\",\"address\":\"天安门\"}";
        install("com.autonavi.minimap");
        // With one map app installed the board still lists three choices.
        phone.jsGaoDeMap(place);
        assertEquals("腾讯地图", dialog().getListView().getAdapter().getItem(2));
        shadowOf(dialog()).clickOnItem(0);
        Intent amap = started();
        assertEquals("com.autonavi.minimap", amap.getPackage());
        // Choosing the installed one targets its package, with the address as sourceApplication,
        // lat as given and lng renamed lon.
        assertEquals("androidamap://navi?sourceApplication=天安门&lat=39.9&lon=116.4&dev=0", amap.getDataString());
        phone.jsGaoDeMap(place);
        shadowOf(dialog()).clickOnItem(1);
        // Choosing a map that isn't installed asks first; confirming opens its download page in a
        // view intent.
        assertEquals("百度地图未下载，是否去下载百度地图？", shadowOf(dialog()).getMessage());
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("https://mobile.baidu.com/item?pid=1895482625", opened());
    }

    @Test
    public void locationReachesThePage() {
        android.location.LocationManager locations = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        // With GPS off the call toasts and opens the location source settings instead of asking
        // for permission.
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        phone.jsLonLat();
        assertEquals("需要打开GPS才能获取定位信息", toast());
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());

        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        phone.jsLonLat();
        // Turning GPS on brings the permission explanation; once granted, a new fix reaches the
        // page as getTude with longitude before latitude.
        assertEquals("授权权限说明", shadowOf(dialog()).getTitle());
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        answerPermissions(activity, true);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLongitude(116.4);
        here.setLatitude(39.9);
        shadowOf(locations).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:getTude('116.4,39.9')", shadowOf(page).getLastLoadedUrl());

        here.setLongitude(116.5);
        // With permission already granted no dialog intervenes, and the last known fix, longitude
        // 116.5, answers the call.
        shadowOf(locations).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
        phone.jsLonLat();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:getTude('116.5,39.9')", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void alarmAndReminderGoToTheirApps() {
        Intent alarm = new Intent(android.provider.AlarmClock.ACTION_SET_ALARM);
        phone.jsAlarm(1, "喝水", 8, 30);
        // No app resolves ACTION_SET_ALARM yet, so nothing starts.
        assertNull(started());
        android.content.pm.ResolveInfo clock = new android.content.pm.ResolveInfo();
        clock.activityInfo = new android.content.pm.ActivityInfo();
        clock.activityInfo.packageName = "clock";
        clock.activityInfo.name = "clock.Alarm";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(alarm, clock);
        // Once an app handles the intent, hour 8, minute 30 and the message are passed through as
        // extras.
        phone.jsAlarm(1, "喝水", 8, 30);
        Intent set = started();
        assertEquals(8, set.getIntExtra(android.provider.AlarmClock.EXTRA_HOUR, 0));
        assertEquals(30, set.getIntExtra(android.provider.AlarmClock.EXTRA_MINUTES, 0));
        assertEquals("喝水", set.getStringExtra(android.provider.AlarmClock.EXTRA_MESSAGE));

        // The event lasts 600,000 ms, ten minutes; without calendar permissions nothing is
        // inserted and the call only toasts.
        phone.jsRemindAdd("打卡", "每日打卡", "家", 1_700_000_000_000L, 1_700_000_600_000L);
        assertEquals("添加失败，请手动开启日历权限，和日历通知权限", toast());
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR);
        // The faked Calendars cursor has a first row and returns 3 for any column, so the calendar
        // id read from it is 3; close does nothing.
        shadowOf(app.getContentResolver()).setCursor(android.provider.CalendarContract.Calendars.CONTENT_URI,
                new org.robolectric.fakes.BaseCursor() {
                    public boolean moveToFirst() {
                        return true;
                    }

                    public long getLong(int column) {
                        return 3;
                    }

                    public void close() {
                    }
                });
        phone.jsRemindAdd("打卡", "每日打卡", "家", 1_700_000_000_000L, 1_700_000_600_000L);
        assertEquals("添加成功，请进入日历查看", toast());
        android.content.ContentValues event = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(3L, event.get(android.provider.CalendarContract.Events.CALENDAR_ID));
        assertEquals("打卡", event.get(android.provider.CalendarContract.Events.TITLE));
        assertEquals("FREQ=DAILY;INTERVAL=1", event.get(android.provider.CalendarContract.Events.RRULE));
    }

    @Test
    public void batteryAndAutoStartSettingsOpen() {
        // Until the app ignores battery optimizations the call starts the system request;
        // afterwards it only toasts.
        phone.jsIgnoreBatteryOptimization();
        assertEquals(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, started().getAction());
        shadowOf((android.os.PowerManager) app.getSystemService(android.content.Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        phone.jsIgnoreBatteryOptimization();
        assertEquals("已优化", toast());
        phone.jsSelfStarting();
        // Before any maker is set, the app details page opens.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started().getAction());
        org.robolectric.shadows.ShadowBuild.setManufacturer("HUAWEI");
        // An uppercase maker name still matches its case, but its screen isn't installed, so the
        // details page for this package opens.
        phone.jsSelfStarting();
        Intent details = started();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.pririvo.xhzx", details.getDataString());
        android.content.ComponentName screen = new android.content.ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        // Once that activity is registered it resolves and is started directly.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(screen);
        phone.jsSelfStarting();
        assertEquals(screen, started().getComponent());
    }
}
