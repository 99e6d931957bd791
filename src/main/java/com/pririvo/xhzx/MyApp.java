package com.pririvo.xhzx;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.blankj.utilcode.util.Utils;
import com.tencent.mmkv.MMKV;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The app's real Application (SophixStubApplication names it). It owns the step sensor listener,
 * which adds the steps it sees to today's count under "yyyy/MM/dd_step" in the default MMKV.
 */
public class MyApp extends Application {
    private static MyApp instance;
    private static boolean registerSensor;
    /** The step counter's last total, -1 until its first reading after registering. */
    private static float lastCount = -1;

    private static final SensorEventListener stepListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            int steps;
            if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
                steps = lastCount < 0 ? 0 : (int) (event.values[0] - lastCount);
                lastCount = event.values[0];
            } else {
                steps = (int) event.values[0];
            }
            if (steps > 0) {
                String key = new SimpleDateFormat("yyyy/MM/dd").format(new Date()) + "_step";
                MMKV kv = MMKV.defaultMMKV();
                kv.encode(key, kv.decodeInt(key) + steps);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MMKV.initialize(this);
        Utils.init(this);
    }

    /** Starts counting with the step counter, or the step detector where there is no counter. */
    public static void registerListener() {
        if (registerSensor) {
            return;
        }
        SensorManager sensorManager = (SensorManager) instance.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (sensor == null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        }
        if (sensor != null) {
            lastCount = -1;
            registerSensor = sensorManager.registerListener(stepListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public static void unRegisterListener() {
        if (registerSensor) {
            ((SensorManager) instance.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(stepListener);
            registerSensor = false;
        }
    }

    public static boolean isRegisterSensor() {
        return registerSensor;
    }

    /** Counting for a step task starts afresh: the listener again, with a new counter baseline. */
    public static void initStep() {
        unRegisterListener();
        registerListener();
    }
}
