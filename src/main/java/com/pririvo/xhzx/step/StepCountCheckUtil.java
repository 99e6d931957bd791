package com.pririvo.xhzx.step;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

public class StepCountCheckUtil {

    /** True when the phone has a step counter or a step detector. */
    public static boolean isSupportStepCountSensor(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null
                || sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR) != null;
    }
}
