// Stand-in for the Google Mobile Ads SDK, a plain ad service with no network: ad unit ids of the
// shape ca-app-pub-<digits>/<digits> are served, any other is refused.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    /**
     * Unlike the SDK, sets nothing up; it only calls the listener later.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        report(() -> listener.onInitializationComplete(new InitializationStatus() {}));
    }

    /** Reports later on the main thread, as the SDK does. */
    public static void report(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }

    /** @return the error a load with this ad unit id fails with, or null when it is served */
    public static LoadAdError refusal(String adUnitId) {
        if (adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+"))
            return null;
        return new LoadAdError("Invalid ad unit id: '" + adUnitId + "'");
    }
}
