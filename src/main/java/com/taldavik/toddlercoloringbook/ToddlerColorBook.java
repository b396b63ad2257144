/*
 * Main game activity that connects the shared Common helpers to this app. When it is the task
 * root, it publishes itself as Common.me, gathers ad consent and starts the ads SDK. It also
 * builds and connects the billing client and restores earlier purchases. The native splash scene
 * is disposed either by the ads init callback or by an 8-second timer; the callback cancels the
 * timer if it runs first. Purchases flow from billing callbacks into handlePurchases and the
 * acknowledgement listener set here. Together these store premium state, notify native code on the
 * GL thread and, after acknowledgement, recreate the activity. Static helpers build a store link,
 * open the rating page and size an adaptive banner.
 */
package com.taldavik.toddlercoloringbook;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.ixmerel.android.common.DeviceInfo;
import com.ixmerel.android.common.Utilities;
import com.ixmerel.common.Common;
import com.ixmerel.quizcommon.CommonQuizApp;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.lib.Cocos2dxHelper;

public class ToddlerColorBook extends CommonQuizApp {
    public static final String TAG = "ToddlerColorBook";
    public static final String appId = "com.taldavik.toddlercoloringbook";
    final static int RC_REQUEST = 100003;

    // SKU for the premium upgrade (non-consumable)
    static final String SKU_PREMIUM = "premium_user";

    /**
     * Ensures the ads SDK starts only once, even though both the consent form callback and
     * onCreate can call initializeMobileAdsSdk.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    public String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiYqO1aLyPmR5Iq4iPtc7w9py1QGvmiVB5lgxxIotAdH9wl48//Yc+11a/5r1ZjeTMMJr9BToHpiP6eB96Cu5U6ij/l9Jr/gdXzQFqKAN/eL7G3uTlYfhCAYpf0rBog1dWN4cHlpKBcuegl2yJ5n8QT6zty63jQNNfF42IoqX7xh8mF1MqbIFeGlRZg8YpCqo14WgpKhmUQS1psbfFQ2YKvYPv46Hd0b+atJ4igLz4G2Ivckhv4W6Gw9zueodxitbQtiTND4U5IIb9azDbeXvTlk78LvP99d70Ubm5/GAYL9ZJkL4F+KzMyDxhGxzxMPfT/ycEXuNKlThqm2Gpa7TkwIDAQAB";

    // Flag indicating if this is a premium upgrade APK
    boolean mIsPremium = false;

    /**
     * Created while the activity is constructed on the main thread, so the splash timeout runs on
     * the main looper.
     */
    private Handler splashHandler = new Handler();
    /**
     * Fallback that removes the splash when the ads SDK has not reported completion within the
     * delay posted in onCreate.
     */
    private Runnable splashTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // The splash scene should no longer be displayed if the splash timeout has expired.
            Log.w(TAG, "AdMob SDK initialization timeout. Disposing splash scene.");
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Common.DisposeSplashScene();
                }
            });
        }
    };
    /**
     * Kept as a field because the consent form callback reads canRequestAds after onCreate has
     * returned.
     */
    private ConsentInformation consentInformation;

    static {
        try {
            // Loads the native game library that implements the native methods on Common; it must
            // load before any of them are called.
            System.loadLibrary("cocos2dcpp");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // An instance that is not the task root returns here, leaving Common.me, billing and
            // ads as the first instance set them up.
            if (!isTaskRoot()) {
                return;
            }
            // Cutout mode exists only from API 28. Short edges lets the game draw into cutout
            // areas along the screen's short edges.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
            // Must come first, because the preference write on the next line and all later Common
            // helpers use it.
            Common.me = this;
            // Reset on each launch so isGMAInitialized turns true only after this session's ads
            // init completes.
            Common.saveKeyToPref(Common.IS_GMA_INITIALIZED, false);


            ConsentRequestParameters params = new ConsentRequestParameters
                    .Builder()
                    .build();
            consentInformation = UserMessagingPlatform.getConsentInformation(ToddlerColorBook.this);
            // Asynchronous. The success callback may show a form and then start ads, while the
            // error callback only logs, leaving the splash timeout to dismiss the splash.
            consentInformation.requestConsentInfoUpdate(
                    ToddlerColorBook.this,
                    params,
                    () -> {
                        // The consent information state was updated.
                        // You are now ready to check if a form is available.
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                ToddlerColorBook.this,
                                loadAndShowError -> {
                                    // On a form error only the log runs; consent stored in an
                                    // earlier session is still honoured by the direct check after
                                    // this request.
                                    if (loadAndShowError != null) {
                                        // Consent gathering failed.
                                        Log.w(
                                                TAG,
                                                String.format(
                                                        "%s: %s",
                                                        loadAndShowError.getErrorCode(),
                                                        loadAndShowError.getMessage()));
                                    } else if (consentInformation.canRequestAds()) {
                                        initializeMobileAdsSdk();
                                    }
                                });
                    },
                    requestConsentError -> {
                        // Consent gathering failed.
                        Log.w(
                                TAG,
                                String.format(
                                        "%s: %s",
                                        requestConsentError.getErrorCode(),
                                        requestConsentError.getMessage()));
                    });
            // Uses consent already stored so ads can start without waiting for the update. The
            // atomic flag in initializeMobileAdsSdk stops the consent callback from starting them
            // a second time.
            if (consentInformation.canRequestAds()) {
                initializeMobileAdsSdk();
            }

            Utilities.initAppActivity(this);
            DeviceInfo.DeviceInfoInit(this);

            // Initialize Acknowledge Purchase Response Listener
            Common.ackPurchase = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    // On success it mirrors handlePurchases' path for acknowledged purchases: it
                    // notifies native code on the GL thread and stores the premium flag. It then
                    // shows a toast and rebuilds the activity.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Common.OnInAppPurchaseComplete();
                            }
                        });
                        Common.saveKeyToPref(Common.SKU_PREMIUM, true);
                        Toast.makeText(getApplicationContext(), "Item Purchased", Toast.LENGTH_SHORT).show();
                        // recreate restarts the activity, so onCreate runs again with the premium
                        // flag already stored.
                        recreate();
                    } else {
                        // A failed acknowledgement reports an error to native code and stores
                        // nothing. The purchase stays unacknowledged, so the startup query hands
                        // it to handlePurchases again.
                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Common.OnInAppPurchaseError();
                            }
                        });
                    }
                }
            };
            // This activity serves as the PurchasesUpdatedListener, so results from
            // launchBillingFlow come back through its onPurchasesUpdated. The builder also enables
            // pending purchases.
            Common.billingClient = BillingClient.newBuilder(ToddlerColorBook.this).setListener(ToddlerColorBook.this).enablePendingPurchases().build();

            Common.billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Once connected, existing in-app purchases are queried so that one bought
                    // earlier unlocks premium at startup.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                // A null or empty list means nothing to restore; otherwise
                                // handlePurchases either acknowledges or directly unlocks each
                                // completed purchase.
                                if (list != null && list.size() > 0) {
                                    handlePurchases(list);
                                }
                            }
                        };
                        Common.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), purchasesResponseListener);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                }
            });
            // Arms the splash fallback; unless the ads init callback removes it within 8000 ms,
            // the splash is disposed anyway.
            splashHandler.postDelayed(splashTimeoutRunnable, 8000); // 8 Seconds
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initializeMobileAdsSdk() {
        try {
            // getAndSet checks and sets in one atomic step, so only the first caller gets past
            // this line.
            if (isMobileAdsInitializeCalled.getAndSet(true)) {
                return;
            }
            // Initialize the Google Mobile Ads SDK on a background thread.
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Passes Common.me as the context, so Common.me must already point
                                // to this activity when the thread runs.
                                MobileAds.initialize(Common.me, new OnInitializationCompleteListener() {
                                    @Override
                                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                                        // Remove the splash timeout runnable from the Handler queue.
                                        splashHandler.removeCallbacks(splashTimeoutRunnable);
                                        // The ad helpers are set up only after the SDK reports
                                        // completion, and the flag is stored after them, so
                                        // isGMAInitialized reads true only once they exist.
                                        setupAdMobFullScreenAdHelper();
                                        setupAdmobBannerAdHelper();
                                        Common.saveKeyToPref(Common.IS_GMA_INITIALIZED, true);

                                        // The splash scene should no longer be displayed if AdMob initialization
                                        // completes before the splash timeout has expired.
                                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Common.DisposeSplashScene();
                                            }
                                        });
                                    }
                                });
                            } catch (Exception initException) {
                                Log.e(TAG, "Error initializing AdMob SDK", initException);
                                // Cancels the fallback first so the splash is not disposed a
                                // second time when the timeout fires.
                                splashHandler.removeCallbacks(splashTimeoutRunnable);

                                // The splash scene should no longer be displayed if AdMob initialization fails.
                                Cocos2dxHelper.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Common.DisposeSplashScene();
                                    }
                                });

                            }

                        }
                    })
                    .start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Reports online while a network is connected or still connecting; no active network means
        // offline.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    @Override
    protected void onPause() {
        // Only wraps the superclass call, so an exception from engine lifecycle code is printed
        // instead of propagating; onResume, onStart and onStop follow the same pattern.
        try {
            super.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStart() {
        try {
            super.onStart();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        try {
            super.onStop();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            // Drops a pending splash timeout so it cannot post work to the GL thread after the
            // activity is gone.
            splashHandler.removeCallbacks(splashTimeoutRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static String getCampaignUri() {
        String code = "https://play.google.com/store/apps/details?id=" + appId + "&";
        try {
            // If getInstallData throws, code keeps the bare link from its initialiser, so the
            // method never returns null.
            code = Utilities.getInstallData(getContext());
            // Non-empty install data is appended after the trailing '&'; for example, data x=1
            // gives a link ending in '&x=1'. Null or empty data leaves the link ending in '&'.
            if (code != null && !code.isEmpty()) {
                code = "https://play.google.com/store/apps/details?id=" + appId + "&" + code;
            } else {
                code = "https://play.google.com/store/apps/details?id=" + appId + "&";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    public static void rateMe() {
        // Posted to the UI thread so native game code can call this from its own thread.
        Common.me.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // The market scheme targets an installed store app; if none can handle it,
                    // startActivity throws and the exception is only printed.
                    Common.me.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public static int getBannerHeightInPixels() {
        // Stays 0 if anything below throws, so callers get 0 rather than an exception.
        int bannerHeight = 0;
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            Common.me.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Calculate the width of the adView
            // In this case, we want to set the ad width to be 100% of the screen width.
            // You can choose to override this so that the ad width will be less than the
            // screen width.
            int adWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
            // The adaptive size API takes a width in dp: pixels divided by density, so 1080 px at
            // density 3.0 gives 360. The result follows the current orientation, so the height can
            // change after rotation.
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(Common.me, adWidth);
            // Converted back to pixels with the current display density.
            bannerHeight = adSize.getHeightInPixels(Common.me);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bannerHeight;
    }
}
