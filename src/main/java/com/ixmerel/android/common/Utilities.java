package com.ixmerel.android.common;

import android.app.Activity;
import android.content.Context;

import com.ixmerel.common.Common;

public class Utilities {
    static final String REFERRER = "referrer";
    private static Activity appActivity;

    public static void initAppActivity(Activity activity) {
        appActivity = activity;
    }

    /**
     * @return - the install referrer kept at install time, or "" when there is none.
     */
    public static String getInstallData(Context context) {
        // Uses the same preferences file and key that InstallReferrerReceiver writes, so the two
        // must stay in step.
        return context.getSharedPreferences(Common.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(REFERRER, "");
    }
}
