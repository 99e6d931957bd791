/*
 * Tests step counting under Robolectric. Each test adds fake step sensors, pushes sensor events to
 * the registered listeners and checks the results in four places: MMKV keys named after today's
 * date, javascript: URLs the task page loads, rows in the step database and the service
 * notification. Page tests open the task WebActivity, take its "phone" JavaScript interface and
 * call its js methods. They then advance the main looper so posted and delayed replies run.
 */
package com.pririvo.xhzx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.webkit.WebView;

import com.hjq.permissions.Permission;
import com.pririvo.xhzx.activity.WebActivity;
import com.pririvo.xhzx.js.H5JavaScriptObject;
import com.pririvo.xhzx.step.StepService;
import com.pririvo.xhzx.step.TimeUtil;
import com.pririvo.xhzx.step.bean.StepEntity;
import com.pririvo.xhzx.step.dao.StepDataDao;
import com.pririvo.xhzx.util.SpUtils;
import com.pririvo.xhzx.util.StepTimingUtil;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** Step counting: the app's listener, the page's step tasks and the step service. */
@RunWith(RobolectricTestRunner.class)
public class StepTest extends AppTest {
    private Application app;
    private SensorManager sensors;
    /**
     * Day prefix of the per-day MMKV keys, such as today + "_step" and today + "_open_step".
     */
    private final String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());

    @Before
    public void phone() {
        app = RuntimeEnvironment.getApplication();
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The listener calls on MyApp are static, so a registration left by an earlier test is
        // removed before each test starts.
        MyApp.unRegisterListener();
    }

    /**
     * Registers a shadow sensor of the given type with the sensor manager so the app can find one;
     * without this call the device reports no such sensor.
     */
    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensors).addSensor(sensor);
        return sensor;
    }

    /**
     * Delivers one event carrying a single value to every registered listener. For a step counter
     * the value is the running total; for a detector each event is one step.
     */
    private void step(Sensor sensor, float value) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{value}).build());
    }

    /**
     * decodeInt returns 0 when the key is missing, so a day with no saved steps reads as 0.
     */
    private int todaysSteps() {
        return MMKV.defaultMMKV().decodeInt(today + "_step");
    }

    @Test
    public void appListenerCountsTodaysSteps() {
        Sensor counter = addSensor(Sensor.TYPE_STEP_COUNTER);
        MyApp.registerListener();
        assertTrue(MyApp.isRegisterSensor());
        step(counter, 1000);
        step(counter, 1005);
        step(counter, 1012);
        // The first counter reading is taken as the baseline, so 1000, 1005, 1012 gives 1012 -
        // 1000 = 12.
        assertEquals(12, todaysSteps());
        MyApp.unRegisterListener();
        assertFalse(MyApp.isRegisterSensor());
        // No listener is registered now, so this event changes nothing and the count stays 12.
        step(counter, 1100);
        assertEquals(12, todaysSteps());
    }

    @Test
    public void appListenerCountsDetectedSteps() {
        Sensor detector = addSensor(Sensor.TYPE_STEP_DETECTOR);
        MyApp.initStep();
        step(detector, 1);
        step(detector, 1);
        // Each detector event adds one step, so two events give 2.
        assertEquals(2, todaysSteps());
        MyApp.unRegisterListener();
    }

    private WebView page;
    private H5JavaScriptObject phone;

    /**
     * Opens the task URL and takes the object registered as "phone", which the page's scripts
     * call.
     */
    private void openPage() {
        WebActivity activity = ScreensTest.webActivity(com.pririvo.xhzx.common.Constant.URL_TASK).get();
        page = ScreensTest.page(activity);
        phone = (H5JavaScriptObject) shadowOf(page).getJavascriptInterface("phone");
    }

    /**
     * Native code answers the page by loading javascript: URLs, so this is its latest reply.
     */
    private String lastUrl() {
        return shadowOf(page).getLastLoadedUrl();
    }

    /**
     * Advances the main looper's clock, running tasks that are due by then; later(0) runs only the
     * tasks already posted.
     */
    private void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void signingInCountsAndSendsTodaysSteps() {
        addSensor(Sensor.TYPE_STEP_COUNTER);
        // The preset 321 is the value expected in the reply after the listener is registered and
        // 200 ms have passed.
        MMKV.defaultMMKV().encode(today + "_step", 321);
        openPage();
        phone.jsOpenStep();
        assertTrue(MMKV.defaultMMKV().decodeBool(today + "_open_step"));
        // Sensor permission is not granted yet, so the call shows the authorization dialog.
        assertEquals("获取运动步数需要进行运动数据授权", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        shadowOf(app).grantPermissions(Permission.Group.SENSORS);
        phone.jsGetStepNumber();
        assertTrue(MyApp.isRegisterSensor());
        later(200);
        assertEquals("javascript:getRunNum('321')", lastUrl());
        phone.jsCloseStep();
        assertFalse(MyApp.isRegisterSensor());
    }

    @Test
    public void stepsBeforeSigningInAskToSignIn() {
        // No "phone" value is stored here, so the first jsGetStepNumber only prompts; the second
        // call differs only by the stored value, and that call registers the listener.
        addSensor(Sensor.TYPE_STEP_COUNTER);
        openPage();
        shadowOf(app).grantPermissions(Permission.Group.SENSORS);
        phone.jsGetStepNumber();
        assertFalse(MyApp.isRegisterSensor());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("去签到", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        click(prompt, AlertDialog.BUTTON_POSITIVE);
        // The prompt's positive button makes the page load javascript:toUrl().
        assertEquals("javascript:toUrl()", lastUrl());
        SpUtils.INSTANCE.put("phone", "13800000000");
        phone.jsGetStepNumber();
        assertTrue(MyApp.isRegisterSensor());
    }

    @Test
    public void stepTaskReportsUntilItEnds() {
        Sensor counter = addSensor(Sensor.TYPE_STEP_COUNTER);
        // Worked trace: 1000 steps are stored, and task mode 1 copies that value into StepTaskNum.
        // The counter then goes 5000 to 6500, which is 1500 new steps, and after the 3 min 1 s
        // wait the reply is 1000 + 1500 = 2500. The task then clears StepTaskNum to 0 and
        // unregisters the listener.
        MMKV.defaultMMKV().encode(today + "_step", 1000);
        openPage();
        phone.jsIsOpenStepTask();
        later(0);
        assertEquals("javascript:isMove('0')", lastUrl());
        phone.jsOpenStepTask(1, 3);
        later(0);
        assertEquals(1000, MMKV.defaultMMKV().decodeInt("StepTaskNum"));
        phone.jsIsOpenStepTask();
        later(0);
        assertEquals("javascript:isMove('1')", lastUrl());
        step(counter, 5000);
        step(counter, 6500);
        // Three minutes and one second, long enough for the task started with (1, 3) to end.
        later(3 * 60 * 1000 + 1000);
        assertEquals("javascript:getRunNum('2500')", lastUrl());
        assertEquals(0, MMKV.defaultMMKV().decodeInt("StepTaskNum"));
        assertFalse(MyApp.isRegisterSensor());
    }

    @Test
    public void stepTaskClaimAndStop() {
        addSensor(Sensor.TYPE_STEP_COUNTER);
        openPage();
        phone.jsOpenStepTask(1, 30);
        // The count is set after mode 1 starts, so mode 2 reports the current stored 40.
        MMKV.defaultMMKV().encode(today + "_step", 40);
        phone.jsOpenStepTask(2, 0);
        later(0);
        assertEquals("javascript:getRunNum('40')", lastUrl());
        assertTrue(MyApp.isRegisterSensor());
        // Mode 3 stops the task: the listener is removed and isMove goes back to '0'.
        phone.jsOpenStepTask(3, 0);
        later(0);
        assertFalse(MyApp.isRegisterSensor());
        phone.jsIsOpenStepTask();
        later(0);
        assertEquals("javascript:isMove('0')", lastUrl());
    }

    @Test
    public void distanceIsSevenTenthsOfAMetreAStep() {
        WebActivity activity = ScreensTest.webActivity("http://h/task").get();
        // 0.7 m per step, shown in km with trailing zeros dropped: 1500 gives 1.05 and 1000 gives
        // 0.7; zero and negative counts give "0".
        assertEquals("1.05", activity.countTotalKM(1500));
        assertEquals("0.7", activity.countTotalKM(1000));
        assertEquals("0", activity.countTotalKM(0));
        assertEquals("0", activity.countTotalKM(-3));
    }

    /**
     * Builds one database row; step counts are stored as strings.
     */
    private static StepEntity row(String date, String steps) {
        StepEntity entity = new StepEntity();
        entity.curDate = date;
        entity.steps = steps;
        return entity;
    }

    @Test
    public void stepServiceStartsWithASensorAndPrunesOldRows() {
        WebActivity activity = ScreensTest.webActivity("http://h/task").get();
        shadowOf(app).grantPermissions(Permission.Group.SENSORS);
        StepTimingUtil util = new StepTimingUtil(activity, activity.handler);
        // No sensor is registered yet, so opening shows the unsupported toast and today's data
        // reads "0".
        util.openStep();
        assertEquals("手机不支持", toast());
        assertEquals("0", util.getTodayData());

        addSensor(Sensor.TYPE_STEP_COUNTER);
        StepDataDao dao = new StepDataDao(app);
        // Adds eight rows for 2000-01-01 through 2000-01-08 plus today's row; after opening, only
        // today's row remains.
        for (int day = 1; day <= 8; day++) {
            dao.addNewData(row("2000-01-0" + day, "5"));
        }
        dao.addNewData(row(TimeUtil.getCurrentDate(), "25"));
        util.openStep();
        assertEquals(1, dao.getAllDatas().size());
        assertEquals("25", util.getTodayData());
        assertTrue(util.isBind());
        // Opening with a sensor both binds StepService and starts it; stop() unbinds, leaving one
        // unbound connection.
        assertEquals(StepService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        util.stop();
        assertFalse(util.isBind());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    /**
     * Title of notification id 110, where the service shows today's step count.
     */
    private String notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(110).extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void stepServiceSavesCappedStepsAtMostEveryFifteenSeconds() throws Exception {
        Sensor counter = addSensor(Sensor.TYPE_STEP_COUNTER);
        ServiceController<StepService> service = Robolectric.buildService(StepService.class).create().startCommand(0, 1);
        waitFor(() -> shadowOf(sensors).getListeners().size() == 1);
        StepDataDao dao = new StepDataDao(app);
        MMKV kv = MMKV.mmkvWithID("StepProcessKV", MMKV.MULTI_PROCESS_MODE);
        step(counter, 1000);
        step(counter, 1010);
        waitFor(() -> true);
        // The counter moved 10 steps and the notification shows them, but the database still holds
        // "0": the save is held back by the lastTime value in the StepProcessKV store.
        assertEquals("0", dao.getCurDataByDate(TimeUtil.getCurrentDate()).steps);
        assertEquals("今日步数10步", notification());
        // Resetting lastTime to 0 lets the next event save at once.
        kv.encode("lastTime", 0L);
        step(counter, 1010);
        waitFor(() -> "10".equals(dao.getCurDataByDate(TimeUtil.getCurrentDate()).steps));
        kv.encode("lastTime", 0L);
        step(counter, 1060);
        // At counter 1060 the saved value is 43, not the raw difference of 60.
        waitFor(() -> "43".equals(dao.getCurDataByDate(TimeUtil.getCurrentDate()).steps));
        // Deleting today's row makes the next save create a new row, which starts at "0".
        dao.deleteCurData(TimeUtil.getCurrentDate());
        kv.encode("lastTime", 0L);
        step(counter, 1070);
        waitFor(() -> dao.getCurDataByDate(TimeUtil.getCurrentDate()) != null);
        assertEquals("0", dao.getCurDataByDate(TimeUtil.getCurrentDate()).steps);
        service.destroy();
        // Destroying the service removes its sensor listener.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void stepServiceCountsDetectedSteps() {
        Sensor detector = addSensor(Sensor.TYPE_STEP_DETECTOR);
        Robolectric.buildService(StepService.class).create().startCommand(0, 1);
        waitFor(() -> shadowOf(sensors).getListeners().size() == 1);
        step(detector, 1);
        step(detector, 1);
        // Three detector events are expected to show 2 steps, not 3.
        step(detector, 2);
        assertEquals("今日步数2步", notification());
    }
}
