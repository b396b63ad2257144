/*
 * Bridges native game code to one AdMob interstitial ad. Native code calls the static native*
 * entry points, which move to the UI thread and drive the single instance that getInstance
 * creates. init stores the ad id and starts an asynchronous load, the load callback keeps the
 * loaded ad in mInterstitialAd, and loadAd shows it. Ad events are reported back to native code on
 * the Cocos2d-x GL thread through the native callback methods, tagged with the stored ad id.
 * getInstance must run before any native* call, because those calls return silently while the
 * instance or activity is null.
 */
package com.ixmerel.banneradhelper;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class AdMobFullScreenAdHelper {


    private static final String LOG_TAG = "AdMobAdHelper";
    /**
     * Single shared instance; the static native* entry points reach it only through this field.
     */
    private static AdMobFullScreenAdHelper adHelper;
    /**
     * Static and set only by the constructor, so it keeps the activity passed to the first
     * getInstance call.
     */
    private static Cocos2dxActivity mActivity;

    protected  static final  String interstitialTestAdUnitID = "ca-app-pub-3940256099942544/1033173712";

    /**
     * Holds the loaded ad between onAdLoaded and the show. It is null before a load completes,
     * after a failed load, after disposeAd and once the ad has been shown.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Opaque tag given by native code in init and passed back unchanged with every callback. The
     * runnables read it when they run, so a later init changes the tag of callbacks still queued.
     */
    private  String adId;


    /**
     * Creates the instance lazily; later calls return it and ignore their activity argument.
     * synchronized keeps two threads from building two instances.
     */
    public static synchronized  AdMobFullScreenAdHelper getInstance(Cocos2dxActivity activity){
        if(adHelper == null){
            adHelper = new AdMobFullScreenAdHelper(activity);
        }

        return adHelper;
    }

    private AdMobFullScreenAdHelper(Cocos2dxActivity activity){
        mActivity = activity;
        try {
            // Gives native code a WeakReference to this helper. This happens once per instance,
            // since the constructor runs only once.
            initJNI(new WeakReference<>(this));
        }catch (Exception e){
            Log.e(LOG_TAG, "Error initializing JNI", e);
        }

    }



    /**
     * Drops any ad kept from an earlier load, stores the tag, then posts the load to the UI
     * thread. The ad is not ready on return; readiness is signalled later by AdLoadedCallback or
     * AdErrorCallback.
     */
    public void init(final String adUnitId, final String jsAdId){

        try {
            if(mInterstitialAd != null)
                mInterstitialAd = null;
            adId = jsAdId;

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requestNewInterstitial(adUnitId);
                }
            });
        }catch (Exception e){
            Log.e(LOG_TAG, "Error initializing ad", e);
        }

    }

    /**
     * Despite its name, this shows the ad already loaded by init. With no loaded ad it does
     * nothing and reports nothing back to native code.
     */
    public void loadAd(){
        try {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(mActivity);
            }
        }catch (Exception e){
            Log.e(LOG_TAG, "Error loading ad", e);
        }
    }

    /**
     * Only forgets the reference. No callback is detached, so a load still in flight can set
     * mInterstitialAd again.
     */
    public void disposeAd(){
        try {
            if (mInterstitialAd != null) {
                mInterstitialAd = null;
            }
        }catch (Exception e){
            Log.e(LOG_TAG, "Error disposing ad", e);
        }
    }

    public void hideAd(){}




    //CallBacks------------------------------------------------------------------------------------------------------------------------------------------------

    private void requestNewInterstitial(final String adUnitId) {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();

            // InterstitialAd.load is asynchronous. The callbacks below arrive later and assign
            // mInterstitialAd then.
            InterstitialAd.load(mActivity, adUnitId, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            try {
                                // Stored first so that loadAd can show it; the full-screen
                                // callback is attached to this same object just below.
                                mInterstitialAd = interstitialAd;

                                // Native code is notified on the GL thread, where the game logic
                                // runs, rather than on this callback's thread.
                                Cocos2dxHelper.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AdLoadedCallback(adId);
                                    }
                                });


                                Log.i(LOG_TAG, "onAdLoaded");

                                // Registered on each newly loaded ad. Dismissal becomes
                                // AdCompleteCallback, a failed show becomes AdErrorCallback, and a
                                // successful show only clears the reference.
                                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        try {
                                            Cocos2dxHelper.runOnGLThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    AdCompleteCallback(adId);
                                                }
                                            });
                                            // Called when fullscreen content is dismissed.
                                            Log.d(LOG_TAG, "The ad was dismissed.");
                                        }catch (Exception e){
                                            Log.e(LOG_TAG, "Error on ad dismissed", e);
                                        }
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        try {
                                            // Called when fullscreen content failed to show.
                                            Log.d(LOG_TAG, "The ad failed to show.");
                                            Cocos2dxHelper.runOnGLThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    AdErrorCallback(adId);
                                                }
                                            });
                                        }catch (Exception e){
                                            Log.e(LOG_TAG, "Error on ad failed to show", e);
                                        }
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        try {
                                            // Called when fullscreen content is shown.
                                            // Make sure to set your reference to null so you don't
                                            // show it a second time.
                                            mInterstitialAd = null;
                                            Log.d(LOG_TAG, "The ad was shown.");
                                        }catch (Exception e){
                                            Log.e(LOG_TAG, "Error on ad showed full screen content", e);
                                        }
                                    }
                                });

                            }catch (Exception e){
                                Log.e(LOG_TAG, "Error on ad loaded", e);
                            }
                        }


                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Handle the error
                            try {
                                Log.i(LOG_TAG, loadAdError.getMessage());
                                // Clears the field so loadAd stays a no-op until a later init
                                // loads successfully.
                                mInterstitialAd = null;

                                Cocos2dxHelper.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AdErrorCallback(adId);
                                    }
                                });
                            }catch (Exception e){
                                Log.e(LOG_TAG, "Error on ad failed to load", e);
                            }
                        }
                    });
        }catch (Exception e){
            Log.e(LOG_TAG, "Error requesting new interstitial ad", e);
        }
    }


    //CallBacks------------------------------------------------------------------------------------------------------------------------------------------------



    private native void initJNI(final Object weakThiz);
    /**
     * Implemented in native code. The callbacks are invoked from runnables posted with
     * runOnGLThread, never directly from SDK callbacks.
     */
    private native void AdLoadedCallback(String adId);
    private native void AdCompleteCallback(String adId);
    private native void AdErrorCallback(String adId);
    private native void AdCancelledCallback(String adId);


    //JNI callbacks----------------------------------------------------------------------------------------------------------------
    public static void nativeInit(final String adUnitId, final String adId){
        // Like the other native* entry points, this returns silently if getInstance has not run
        // yet. The call is posted to the UI thread, and init posts again, which runOnUiThread
        // executes at once when already on the UI thread.
        if(adHelper != null && mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adHelper.init(adUnitId, adId);
                }
            });

        }
    }

    /**
     * Posted to the UI thread so it is ordered with init and loadAd, which also run there and
     * touch mInterstitialAd.
     */
    public static void nativeDispose(){
        if(adHelper != null && mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adHelper.disposeAd();
                }
            });

        }
    }

    public static void nativeHide(){
        if(adHelper != null && mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adHelper.hideAd();
                }
            });

        }
    }

    /**
     * Shows the interstitial only if one is loaded. Call it after AdLoadedCallback has arrived;
     * otherwise nothing happens.
     */
    public static void nativeLoadAd(){
        if(adHelper == null || mActivity == null)
            return;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adHelper.loadAd();
            }
        });
    }
    //JNI callbacks----------------------------------------------------------------------------------------------------------------
}
