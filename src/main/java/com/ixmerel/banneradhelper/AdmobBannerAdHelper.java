/*
 * Shows one anchored adaptive AdMob banner at the bottom centre of a Cocos2d-x activity and
 * reports its load results to native code. The constructor lays a full-screen RelativeLayout over
 * the activity content. init builds a fresh AdView, sets the child-directed tag on the global
 * Mobile Ads request configuration and adds the view to that layout; loadAd then requests an ad
 * into it. The class is its own AdListener, so load success and failure arrive in onAdLoaded and
 * onAdFailedToLoad, which forward the stored ad id to native code on the GL thread. Every view
 * change is posted to the UI thread.
 */
package com.ixmerel.banneradhelper;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class AdmobBannerAdHelper extends AdListener {
    /**
     * Single shared instance used by the static native* entry points, which return silently while
     * it is null.
     */
    private static AdmobBannerAdHelper adHelper;
    /**
     * Static and set only by the constructor, so it keeps the activity from the first getInstance
     * call.
     */
    private static Cocos2dxActivity mActivity;
    /**
     * Full-screen container added once in the constructor. hideAd toggles its visibility, which
     * hides the banner without destroying it.
     */
    private RelativeLayout mLayout;
    /**
     * Current banner; replaced by each init and set to null by disposeAd.
     */
    private AdView mAdView;
    /**
     * Tag from native code, passed back unchanged with each callback and read when the GL-thread
     * runnable runs.
     */
    private  String adId;
    /**
     * Parsed in init and applied to every later ad request through the Mobile Ads request
     * configuration.
     */
    private Boolean isChildDirected = null;


    private static final String LOG_TAG = "AdmobAdHelper:";



    /**
     * Creates the instance lazily; later calls ignore their activity argument and return the
     * existing helper.
     */
    public static synchronized AdmobBannerAdHelper getInstance(Cocos2dxActivity activity){
        if(adHelper == null){
            adHelper = new AdmobBannerAdHelper(activity);
        }

        return adHelper;
    }





    private AdmobBannerAdHelper(Cocos2dxActivity activity){
        mActivity = activity;
        // The constructor builds views and adds them to the activity, so getInstance has to be
        // called on the UI thread. The overlay must exist before init adds banners to it.
        mLayout = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mActivity.addContentView(mLayout, layoutParams);

        try {
            initJNI(new WeakReference<>(this));
        }catch (Exception e){
            Log.e(LOG_TAG, "Error initializing JNI", e);
        }

    }

    /**
     * Creates a new AdView for the unit, sized to the screen width, with this helper as its
     * listener so its load events reach onAdLoaded and onAdFailedToLoad.
     */
    private void initAdView(String adUnitId){
        try{
            mAdView = new AdView(mActivity);
            mAdView.setAdUnitId(adUnitId);
            AdSize adSize = getAdSize();
            // Set the adaptive ad size on the ad view.
            mAdView.setAdSize(adSize);
            mAdView.setAdListener(this);
        }catch (Exception e){
            Log.e(LOG_TAG, "Error initializing AdView", e);
        }
    }

    /**
     * Runs entirely on the UI thread. It restores visibility after a hideAd, records the tag and
     * consent flag, then adds a new banner to the overlay; loadAd must follow before any ad
     * appears.
     */
    public void init(final String adUnitId, final String jsAdId, final String isChildDirectedAd){



        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mAdView != null)
                        mAdView = null;

                    if (mLayout.getVisibility() == View.INVISIBLE)
                        mLayout.setVisibility(View.VISIBLE);

                    adId = jsAdId;
                    // parseBoolean yields true only for "true" in any letter case; null or any
                    // other text gives false, and the tag is then set to not child-directed.
                    isChildDirected = Boolean.parseBoolean(isChildDirectedAd);
                    // The request configuration is process-wide, so this tag applies to every
                    // later ad request, not only this banner's.
                    MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder()
                            .setTagForChildDirectedTreatment(isChildDirected
                                    ? RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                                    : RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE)
                            .build());
                    initAdView(adUnitId);

                    // Wrap-content, bottom-aligned and horizontally centred inside the full-screen
                    // overlay, so the banner sits at the bottom of the screen.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);

                    mAdView.setLayoutParams(params);

                    mLayout.addView(mAdView);

                }catch (Exception e){
                    Log.e(LOG_TAG, "Error initializing ad", e);
                }
            }
        });
    }

    /**
     * Converts the display width from pixels to density-independent units; for example, 1080 px at
     * density 2.75 gives 392 dp after the cast truncates. It then asks the SDK for an anchored
     * adaptive banner of that width in the current orientation.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        DisplayMetrics outMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mActivity, adWidth);
    }

    /**
     * Posts a fresh request for the current banner. Without a prior init, mAdView is null and
     * nothing is requested or reported.
     */
    public void loadAd(){

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    AdRequest adRequest = new AdRequest.Builder().build();


                    if (mAdView != null) {
                        mAdView.loadAd(adRequest);
                    }
                }catch (Exception e){
                    Log.e(LOG_TAG, "Error loading ad", e);
                }
            }
        });
    }

    /**
     * Hides the whole overlay and leaves the banner in place; the next init makes it visible
     * again.
     */
    public void hideAd(){

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mLayout.getVisibility() == View.VISIBLE) {
                        mLayout.setVisibility(View.INVISIBLE);
                    }

                }catch (Exception e){
                    Log.e(LOG_TAG, "Error hiding ad", e);
                }
            }
        });
    }

    /**
     * The banner is detached, its listener cleared and it is destroyed, so later events no longer
     * reach native code.
     */
    public void disposeAd(){

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // hideAd posts its own runnable, which runOnUiThread runs at once here, so the
                    // overlay is hidden before the banner is removed. It stays hidden until the
                    // next init.
                    hideAd();
                    if (mAdView != null) {
                        mLayout.removeView(mAdView);
                        mAdView.setAdListener(null);
                        mAdView.destroy();
                        mAdView = null;
                    }

                }catch (Exception e){
                    Log.e(LOG_TAG, "Error disposing ad", e);
                }
            }
        });
    }

    /**
     * onPause, onResume and onDestroy forward activity lifecycle events to the current banner and
     * do nothing if none exists.
     */
    public void onPause(){

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mAdView != null) {

                        mAdView.pause();
                    }
                }catch (Exception e){
                    Log.e(LOG_TAG, "Error pausing ad", e);
                }
            }
        });
    }

    public void onResume(){

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mAdView != null) {
                        mAdView.resume();
                    }
                }catch (Exception e){
                    Log.e(LOG_TAG, "Error resuming ad", e);
                }
            }
        });
    }


    /**
     * Destroys the banner but keeps both the reference and the view in the layout, unlike
     * disposeAd.
     */
    public void onDestroy(){

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mAdView != null) {
                        mAdView.destroy();
                    }
                }catch (Exception e){
                    Log.e(LOG_TAG, "Error destroying ad", e);
                }
            }
        });
    }




    //CallBacks------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onAdLoaded() {
        // Called by the SDK for the banner registered in initAdView. The tag is read when the
        // GL-thread runnable runs, so it reflects the latest init.
        try {
            Log.d(LOG_TAG, "admob ad successfully loaded");


            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    AdLoadedCallback(adId);
                }
            });

        }catch (Exception e){
            Log.e(LOG_TAG, "Error on ad loaded", e);
        }
    }


    @Override
    public void onAdFailedToLoad(LoadAdError e) {
        try {
            // The concatenation uses the error object's string form, not only its code.
            Log.d(LOG_TAG, "admob ad loading failed with errorCode--> " + e);



            // Failure is reported through AdErrorCallback with the same tag, on the GL thread like
            // success.
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    AdErrorCallback(adId);
                }
            });
        }catch (Exception ex){
            Log.e(LOG_TAG, "Error on ad failed to load", ex);
        }
    }
    //CallBacks------------------------------------------------------------------------------------------------------------------------------------------------


    private native void initJNI(final Object weakThiz);
    /**
     * Implemented in native code and invoked only from runnables posted to the GL thread.
     */
    private native void AdLoadedCallback(String adId);
    private native void AdCompleteCallback(String adId);
    private native void AdErrorCallback(String adId);
    private native void AdCancelledCallback(String adId);

    //JNI callbacks----------------------------------------------------------------------------------------------------------------
    public static void nativeInit(final String adUnitId, final String adId, final String isChildDirected){
        // Posts init to the UI thread; init posts once more, which runOnUiThread executes directly
        // when already there.
        if(adHelper == null || mActivity == null)
            return;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adHelper.init(adUnitId, adId, isChildDirected);
            }
        });

    }

    /**
     * Disposes on the UI thread; a later nativeInit followed by nativeLoadAd creates and loads a
     * new banner.
     */
    public static void nativeDispose(){
        if(adHelper == null || mActivity == null)
            return;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adHelper.disposeAd();
            }
        });

    }

    public static void nativeHide(){
        if(adHelper == null || mActivity == null)
            return;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adHelper.hideAd();
            }
        });

    }

    /**
     * Requests an ad only after nativeInit has built a banner; earlier calls do nothing.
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
