/*
 * Drives the start-up path under Robolectric. SplashActivity reads the start record from the
 * served reply and shows a privacy dialog until consent is saved under "protocol". It then opens
 * PermissionUtilsActivity for storage and, once storage is granted, MainActivity with the record
 * as its "DownApk" extra. RECORD feeds the dialog's message and the two link URLs.
 * PermissionUtilsActivity is also tested on its own through its "code" extra: it shows an
 * explanation dialog, makes a permission request and sets a result code for each outcome.
 */
package com.pririvo.xhzx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.pririvo.xhzx.activity.AgreementActivity;
import com.pririvo.xhzx.activity.PermissionUtilsActivity;
import com.pririvo.xhzx.activity.SplashActivity;
import com.pririvo.xhzx.bean.DownApk;
import com.pririvo.xhzx.util.SpUtils;
import com.hjq.permissions.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's start: the application, the splash screen, the privacy dialog and the permission screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest extends AppTest {
    /**
     * A successful start record. Its alertMsg becomes the dialog's first text and reaches
     * MainActivity in the extra; regUrl and priUrl become the targets of the two links.
     */
    static final String RECORD = "{\"code\":1,\"msg\":\"ok\",\"data\":{\"alert\":\"1\",\"regUrl\":\"http://h/reg\","
            + "\"priUrl\":\"http://h/pri\",\"alertMsg\":\"请阅读协议\",\"versionName\":\"1.7\"}}";

    /**
     * Tests that need the start record call serve before this.
     */
    private SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * The dialog can appear after setup returns, so this waits for one before taking the newest.
     */
    private Dialog privacyDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstLaunchShowsThePrivacyDialogWithTheServersTexts() throws Exception {
        serve(RECORD);
        launch();
        // The server's message comes first, then the two link texts, then the refuse and accept
        // buttons.
        assertEquals(Arrays.asList("请阅读协议", "《用户协议》", "《隐私政策》", "不同意", "同意"), texts(privacyDialog()));
    }

    @Test
    public void theApplicationIsMyAppAndSeesTheActivities() {
        // The test application is SophixStubApplication, yet MyApp already has an instance and
        // SpUtils can already write.
        assertTrue(RuntimeEnvironment.getApplication() instanceof SophixStubApplication);
        assertNotNull(MyApp.getInstance());
        assertTrue(SpUtils.INSTANCE.put("k", 1));
        List<Activity> created = new ArrayList<>();
        MyApp.getInstance().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                created.add(activity);
            }
            public void onActivityStarted(Activity activity) {}
            public void onActivityResumed(Activity activity) {}
            public void onActivityPaused(Activity activity) {}
            public void onActivityStopped(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            public void onActivityDestroyed(Activity activity) {}
        });
        // Exactly one activity, the splash just launched, passes through the callback registered
        // on MyApp.
        assertEquals(Arrays.asList(launch()), created);
    }

    @Test
    public void okSavesTheConsentAndAsksForStorage() throws Exception {
        serve(RECORD);
        SplashActivity splash = launch();
        Dialog dialog = privacyDialog();
        // Accepting stores the consent, closes the dialog and starts the permission screen for a
        // result with code 20011. This is the same request code the result test answers.
        dialog.findViewById(R.id.tv_ok).performClick();
        assertTrue(SpUtils.INSTANCE.getBoolean("protocol"));
        assertFalse(dialog.isShowing());
        Intent next = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(PermissionUtilsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(20011, next.getIntExtra("code", 0));
    }

    @Test
    public void savedConsentWithStorageGoesToTheMainScreenWithTheRecord() throws Exception {
        // With consent saved and storage granted, the splash goes straight on: no dialog appears,
        // and MainActivity receives the record.
        SpUtils.INSTANCE.put("protocol", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permission.MANAGE_EXTERNAL_STORAGE);
        serve(RECORD);
        SplashActivity splash = launch();
        waitFor(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("请阅读协议", ((DownApk) next.getSerializableExtra("DownApk")).alertMsg);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aFailedOrEmptyReplyToastsAndFinishes() throws Exception {
        // Three failures: code 1 without data, code 0, and no server at all. stopServer runs first
        // each time so an earlier reply cannot answer. With no server, the toast is the fixed
        // network-failure text instead of msg.
        for (String reply : new String[]{"{\"code\":1,\"msg\":\"维护中\"}", "{\"code\":0,\"msg\":\"维护中\"}", null}) {
            stopServer();
            if (reply != null) {
                serve(reply);
            }
            SplashActivity splash = launch();
            waitFor(splash::isFinishing);
            assertEquals(reply == null ? "请求失败，请检查网络" : "维护中", toast());
        }
    }

    @Test
    public void thePermissionScreensResultDecidesTheNextStep() throws Exception {
        SpUtils.INSTANCE.put("protocol", true);
        serve(RECORD);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // The result for request code 20011 decides the next step. Results 300 and 400 only show
        // toasts, each with its own text, and 200 goes on to MainActivity.
        shadowOf(splash).callOnActivityResult(20011, 300, null);
        assertEquals("拒绝授权存储权限，功能无法使用", toast());
        shadowOf(splash).callOnActivityResult(20011, 400, null);
        assertTrue(toast().startsWith("已永久拒绝授权存储权限"));
        shadowOf(splash).callOnActivityResult(20011, 200, null);
        waitFor(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDialogsLinksOpenTheAgreement() throws Exception {
        serve(RECORD);
        launch();
        Dialog dialog = privacyDialog();
        dialog.findViewById(R.id.tv_reg).performClick();
        // The links start the agreement from the application rather than from the splash, so the
        // started intent is read from the application's shadow.
        Intent reg = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), reg.getComponent().getClassName());
        assertEquals("http://h/reg", reg.getStringExtra("url"));
        assertEquals("用户协议", reg.getStringExtra("title"));
        dialog.findViewById(R.id.tv_pir).performClick();
        Intent pri = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://h/pri", pri.getStringExtra("url"));
        assertEquals("隐私政策", pri.getStringExtra("title"));
    }

    @Test
    public void closeEndsTheAppOnEveryLaunch() throws Exception {
        serve(RECORD);
        SplashActivity first = launch();
        Dialog dialog = privacyDialog();
        // Without saved consent, every launch shows the dialog, and close finishes the splash. On
        // the second launch, close also finishes the MainActivity that is already running.
        dialog.findViewById(R.id.tv_close).performClick();
        assertTrue(first.isFinishing());
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SplashActivity second = launch();
        // Waits for the second launch's own dialog, because the first dialog stays the latest
        // until then.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_close).performClick();
        assertTrue(second.isFinishing());
        assertTrue(main.isFinishing());
    }

    /**
     * Opens the permission screen with the given code as its "code" extra; the screen shows its
     * explanation dialog on start.
     */
    private PermissionUtilsActivity permissionScreen(int code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionUtilsActivity.class).putExtra("code", code);
        return Robolectric.buildActivity(PermissionUtilsActivity.class, intent).setup().get();
    }

    private void answer(int button) {
        click(ShadowAlertDialog.getLatestAlertDialog(), button);
    }

    @Test
    public void permissionScreenExplainsEachCode() {
        // Each code is paired with a title and with the permissions requested after the positive
        // button. Code 1 gets the camera title but asks for camera and storage together.
        int[] codes = {20010, 20011, 20012, 20013, 1};
        String[] titles = {"授权相机权限说明", "授权存储权限说明", "授权定位权限说明", "授权日历权限说明", "授权相机权限说明"};
        String[][] asked = {{Permission.CAMERA}, {Permission.MANAGE_EXTERNAL_STORAGE, Permission.READ_PHONE_STATE},
                {Permission.ACCESS_COARSE_LOCATION, Permission.ACCESS_FINE_LOCATION},
                {Permission.WRITE_CALENDAR, Permission.READ_CALENDAR}, {Permission.CAMERA, Permission.MANAGE_EXTERNAL_STORAGE}};
        for (int i = 0; i < codes.length; i++) {
            PermissionUtilsActivity screen = permissionScreen(codes[i]);
            assertEquals(titles[i], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
            answer(AlertDialog.BUTTON_POSITIVE);
            // The permission request is read from the activity started for a result, whose
            // EXTRA_REQUEST_PERMISSIONS_NAMES holds the requested names. peek leaves that intent
            // in place.
            waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
            assertEquals(Arrays.asList(asked[i]), Arrays.asList(shadowOf(screen).peekNextStartedActivityForResult()
                    .intent.getStringArrayExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        }
    }

    @Test
    public void permissionScreenReportsTheOutcome() {
        PermissionUtilsActivity cancelled = permissionScreen(20010);
        // Cancelling the explanation gives 10000 and finishes without asking for any permission.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(10000, shadowOf(cancelled).getResultCode());
        assertTrue(cancelled.isFinishing());

        PermissionUtilsActivity refused = permissionScreen(20010);
        answer(AlertDialog.BUTTON_POSITIVE);
        // A refusal gives 400 while no rationale is due.
        answerPermissions(refused, false);
        assertEquals(400, shadowOf(refused).getResultCode());

        // Once the camera rationale flag is set, the same refusal gives 300. The flag stays set
        // for the granted case below.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Permission.CAMERA, true);
        PermissionUtilsActivity once = permissionScreen(20010);
        answer(AlertDialog.BUTTON_POSITIVE);
        answerPermissions(once, false);
        assertEquals(300, shadowOf(once).getResultCode());

        PermissionUtilsActivity granted = permissionScreen(20010);
        answer(AlertDialog.BUTTON_POSITIVE);
        answerPermissions(granted, true);
        // Granting gives 200 and finishes the screen.
        assertEquals(200, shadowOf(granted).getResultCode());
        assertTrue(granted.isFinishing());
    }
}
