/*
 * Takes the referrer extra from the install broadcast and writes it, under the same key and
 * preferences file, to where Utilities.getInstallData reads it back.
 */
package com.ixmerel.android.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixmerel.common.Common;

/**
 * Keeps the referrer that the store broadcasts at install time, for Utilities.getInstallData.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra(Utilities.REFERRER);
        // A broadcast without the extra leaves any referrer stored earlier untouched.
        if (referrer != null) {
            context.getSharedPreferences(Common.PREFS_NAME, Context.MODE_PRIVATE)
                    .edit().putString(Utilities.REFERRER, referrer).apply();
        }
    }
}
