/*
 * Drives the full-screen and banner ad helpers through the static native entry points as the
 * game's native side calls them, then checks the activity's content view and the callback lines
 * collected by nativeLog. At rest the content view has two children, the second being the banner's
 * RelativeLayout overlay; a shown interstitial adds a third. Results arrive only once the main
 * looper runs, so each call is followed by idle before anything is checked.
 */
package com.taldavik.toddlercoloringbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.ixmerel.banneradhelper.AdMobFullScreenAdHelper;
import com.ixmerel.banneradhelper.AdmobBannerAdHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AdsTest extends RunningGame {
    /**
     * A well-formed ad unit; the "" and "not-an-ad-unit" ids used below lead to error callbacks
     * instead.
     */
    private static final String AD_UNIT = "ca-app-pub-1234567890/987654";

    private ViewGroup content(ToddlerColorBook game) {
        return game.findViewById(android.R.id.content);
    }

    /**
     * The overlay is the content view's second child, as StartTest also checks after launch.
     */
    private RelativeLayout bannerOverlay(ToddlerColorBook game) {
        return (RelativeLayout) content(game).getChildAt(1);
    }

    @Test
    public void interstitialLoadsShowsAndCompletesOnTheUsersClick() {
        ToddlerColorBook game = launch();
        // nativeInit also loads the first interstitial: its loaded callback shows up once the
        // looper has run, with no nativeLoadAd call.
        AdMobFullScreenAdHelper.nativeInit(AD_UNIT, "level-end");
        idle();
        assertTrue(nativeLog().contains("AdLoadedCallback level-end"));

        // nativeLoadAd shows the loaded ad, which becomes the content view's third child.
        AdMobFullScreenAdHelper.nativeLoadAd();
        idle();
        assertEquals(3, content(game).getChildCount());
        // Completion is reported only after the looper runs, at the same time the ad view leaves
        // the content view, so it goes from 3 children back to 2.
        content(game).getChildAt(2).performClick();
        assertFalse("reported from the click, not on the GL thread", nativeLog().contains("AdCompleteCallback level-end"));
        idle();
        assertEquals(2, content(game).getChildCount());
        assertTrue(nativeLog().contains("AdCompleteCallback level-end"));
    }

    @Test
    public void interstitialThatIsRefusedOrDisposedShowsNothing() {
        ToddlerColorBook game = launch();
        // With an empty ad unit the load fails, so the nativeLoadAd after it has nothing to show
        // and the count stays at two.
        AdMobFullScreenAdHelper.nativeInit("", "refused");
        idle();
        assertTrue(nativeLog().contains("AdErrorCallback refused"));
        AdMobFullScreenAdHelper.nativeLoadAd();
        idle();
        assertEquals(2, content(game).getChildCount());

        AdMobFullScreenAdHelper.nativeInit(AD_UNIT, "disposed");
        idle();
        // Disposing drops the loaded interstitial, so the following nativeLoadAd shows nothing
        // either.
        AdMobFullScreenAdHelper.nativeDispose();
        AdMobFullScreenAdHelper.nativeLoadAd();
        idle();
        assertEquals(2, content(game).getChildCount());
    }

    @Test
    public void bannerSitsAtTheBottomCentreAndLoads() {
        ToddlerColorBook game = launch();
        // The third argument is a string flag: "true" marks requests as child-directed, as the
        // next test checks, and null is accepted below.
        AdmobBannerAdHelper.nativeInit(AD_UNIT, "menu", "false");
        idle();
        View banner = bannerOverlay(game).getChildAt(0);
        // getRules is indexed by rule; RelativeLayout.TRUE (-1) marks a rule set without an anchor
        // view, here bottom and horizontal centre.
        int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
        assertTrue(banner instanceof AdView);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
        AdmobBannerAdHelper.nativeLoadAd();
        idle();
        assertTrue(nativeLog().contains("AdLoadedCallback menu"));

        // With an invalid unit the error callback comes from the load, after the looper runs.
        AdmobBannerAdHelper.nativeInit("not-an-ad-unit", "refused", null);
        AdmobBannerAdHelper.nativeLoadAd();
        idle();
        assertTrue(nativeLog().contains("AdErrorCallback refused"));
    }

    @Test
    public void bannerHidesShowsAgainAndIsDisposedOrDestroyedSilently() {
        ToddlerColorBook game = launch();
        AdmobBannerAdHelper.nativeInit(AD_UNIT, "first", "true");
        // Hide is called before the looper runs the init's work, yet the overlay still ends up
        // INVISIBLE.
        AdmobBannerAdHelper.nativeHide();
        idle();
        assertEquals(View.INVISIBLE, bannerOverlay(game).getVisibility());
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE,
                MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment());
        // A new nativeInit makes a hidden overlay visible again.
        AdmobBannerAdHelper.nativeInit(AD_UNIT, "second", "true");
        idle();
        assertEquals(View.VISIBLE, bannerOverlay(game).getVisibility());

        AdmobBannerAdHelper.nativeLoadAd();
        // Dispose right after a load, before the looper runs, leaves the overlay with one child
        // and keeps that load from reporting, as does a load after dispose.
        AdmobBannerAdHelper.nativeDispose();
        idle();
        assertEquals(1, bannerOverlay(game).getChildCount());
        AdmobBannerAdHelper.nativeLoadAd();
        idle();
        assertFalse(nativeLog().contains("AdLoadedCallback second"));

        AdmobBannerAdHelper.nativeInit(AD_UNIT, "third", "true");
        // After the activity is paused, resumed, stopped and destroyed, a load on the third banner
        // reports nothing.
        controller.pause().resume().stop().destroy();
        AdmobBannerAdHelper.nativeLoadAd();
        idle();
        assertFalse(nativeLog().contains("AdLoadedCallback third"));
    }

    @Test
    public void bannerHeightIsTheAnchoredAdaptiveHeightForTheFullWidth() {
        // 480 dp high: 15% is 72 dp, at hdpi's density of 1.5 that is 108 px.
        RuntimeEnvironment.setQualifiers("w600dp-h480dp-hdpi");
        // launch must come after setQualifiers so the activity is created with the 600 by 480 dp
        // screen.
        launch();
        assertEquals(108, ToddlerColorBook.getBannerHeightInPixels());
    }
}
