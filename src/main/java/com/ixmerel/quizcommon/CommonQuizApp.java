package com.ixmerel.quizcommon;

import com.ixmerel.banneradhelper.AdMobFullScreenAdHelper;
import com.ixmerel.banneradhelper.AdmobBannerAdHelper;
import com.ixmerel.common.Common;

/**
 * Base of the game's activity: sets up the ad helpers and forwards the activity's lifecycle to
 * the banner.
 */
public class CommonQuizApp extends Common {
    private AdmobBannerAdHelper bannerAdHelper;

    protected void setupAdMobFullScreenAdHelper() {
        AdMobFullScreenAdHelper.getInstance(this);
    }

    /**
     * The banner helper adds its overlay to the activity, so it is created on the UI thread.
     */
    protected void setupAdmobBannerAdHelper() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Assigned only when the posted runnable runs, which can be after this method has
                // returned.
                bannerAdHelper = AdmobBannerAdHelper.getInstance(CommonQuizApp.this);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lifecycle calls that come before the banner is created find null and skip it.
        if (bannerAdHelper != null)
            bannerAdHelper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bannerAdHelper != null)
            bannerAdHelper.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bannerAdHelper != null)
            bannerAdHelper.onDestroy();
    }
}
