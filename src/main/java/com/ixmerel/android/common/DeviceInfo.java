/*
 * Holds the activity passed to DeviceInfoInit in a static field.
 */
package com.ixmerel.android.common;

import android.app.Activity;

public class DeviceInfo {
    private static Activity activity;

    public static void DeviceInfoInit(Activity activity) {
        DeviceInfo.activity = activity;
    }
}
