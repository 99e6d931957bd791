/*
 * Permission names as the Android manifest strings.
 */
package com.hjq.permissions;

import android.Manifest;

/** Stand-in for XXPermissions' permission names. */
public final class Permission {
    public static final String MANAGE_EXTERNAL_STORAGE = Manifest.permission.MANAGE_EXTERNAL_STORAGE;
    public static final String READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    public static final String CAMERA = Manifest.permission.CAMERA;
    public static final String ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    public static final String ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    public static final String READ_CALENDAR = Manifest.permission.READ_CALENDAR;
    public static final String WRITE_CALENDAR = Manifest.permission.WRITE_CALENDAR;

    public static final class Group {
        public static final String[] SENSORS = {Manifest.permission.BODY_SENSORS, Manifest.permission.ACTIVITY_RECOGNITION};
    }
}
