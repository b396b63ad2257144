/*
 * Static helpers that a Cocos2d-x activity uses to reach the platform: a boolean preference store,
 * dialogs and toasts, URL opening and an in-app purchase flow for a single product through the
 * Play Billing library. Most static helpers reach the platform through the static Activity field
 * me, so a subclass must assign it before calling them. The purchase helpers also need
 * billingClient and ackPurchase assigned, and the client connected. Purchase results arrive in
 * onPurchasesUpdated and pass to handlePurchases. There, unacknowledged purchases are sent for
 * acknowledgement, while acknowledged ones notify native code on the GL thread and store the
 * premium flag.
 */
package com.ixmerel.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class Common extends Cocos2dxActivity implements PurchasesUpdatedListener {
    /**
     * Preference key whose boolean is read back by isGMAInitialized; a key that was never written
     * reads as false.
     */
    public static final String IS_GMA_INITIALIZED = "isGMAInitialized";
    public static final String PREFS_NAME = "installPrefsFile";

    private static final String LOG_TAG = "Common::logs";
    /**
     * Shared context for the static helpers; getSizeName, alert,
     * showPremiumUpgradeGreetingMessage, openUrl and the preference helpers all dereference it, so
     * it must point to a live activity first.
     */
    public static Activity me;

    /**
     * Doubles as the preference key for premium state; initiatePurchase queries a literal with the
     * same text, so the two must stay equal.
     */
    public static final String SKU_PREMIUM = "premium_user";


    public static final String PREF_FILE = "GamePref";

    private static final String TAG = "GSPG:In-app Purchases";

    /**
     * Built and connected by the subclass; onUpgradeButtonClicked checks isReady before starting a
     * purchase with it.
     */
    public static BillingClient billingClient;
    /**
     * Passed to every acknowledgePurchase call in handlePurchases, so it must be assigned before a
     * purchase needing acknowledgement arrives.
     */
    public static AcknowledgePurchaseResponseListener ackPurchase;

    /**
     * Check if device can fit screen or not.
     *
     * @param n - number represeting the size in dp s.t less than 480 etc.
     * @return - true or false
     */

    protected boolean canFit(int n) {
        // Converts n dp to pixels at the current density and compares the result with the current
        // width in pixels; for example, n = 480 at density 2.0 gives 960, so a 1080-pixel-wide
        // screen fits.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, n, getResources().getDisplayMetrics());
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.widthPixels >= size;
    }

    /**
     * Logs a debug message.
     *
     * @param message - message to log.
     */

    public static void complain(String message) {
        Log.d(LOG_TAG, message);
    }

    /**
     * Shows Information Message
     *
     * @param message - message to display.
     */

    public static void alert(String message) {
        // The dialog attaches to me's window, and unlike showPremiumUpgradeGreetingMessage this
        // does not post to the UI thread, so callers must already be on it.
        AlertDialog.Builder bld = new AlertDialog.Builder(me);
        bld.setMessage(message);
        // A null listener means OK simply dismisses the dialog.
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    /**
     * Show Premium Upgrade Success message
     *
     */

    public static void showPremiumUpgradeGreetingMessage() {
        // Posted to the UI thread so game code running on another thread can call this.
        me.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(me, "Congratulations, You are now a premium user.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * @param url - URL
     */
    public static void openUrl(String url) {
        // ACTION_VIEW lets the system choose a handler; if no app can handle the URI,
        // startActivity throws, and the exception is logged without being rethrown.
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            me.startActivity(intent);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error opening URL: " + e.getMessage());
        }
    }

    /**
     * @return - size of the screen
     */

    private static String getSizeName() {
        String sizeDesc;
        // Masking keeps only the size bits of screenLayout; without it, other flags stored in the
        // same int would make every case fail to match.
        final int sl = me.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (sl) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                sizeDesc = "large";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                sizeDesc = "normal";
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                sizeDesc = "small";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                sizeDesc = "xlarge";
                break;
            // Catches SCREENLAYOUT_SIZE_UNDEFINED and any size value not listed above.
            default:
                sizeDesc = "undefined";
        }
        return sizeDesc;
    }

    /**
     * Initiates the purchase process when the upgrade button is clicked.
     */
    public static void initiatePurchase() {
        try {
            // Requests details for one in-app product, whose id literal matches SKU_PREMIUM.
            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(ImmutableList.of(QueryProductDetailsParams.Product.newBuilder().setProductId("premium_user").setProductType(BillingClient.ProductType.INAPP).build())).build();
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult response, List<ProductDetails> products) {
                    // Runs later, in the async callback, so exceptions here are not caught by the
                    // outer try. On OK, the purchase screen opens with me as the host activity.
                    if (response.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Only the first entry is used, because the query names a single product.
                        ImmutableList productDetailsParamsList = ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(products.get(0)).build());
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
                        billingClient.launchBillingFlow(me, billingFlowParams);
                    } else {
                        Log.e(LOG_TAG, "Error fetching product details: " + response.getDebugMessage());
                    }
                }
            });
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error initiating purchase: " + e.getMessage());
        }
    }


    /**
     * Called when the upgrade button is clicked.
     * This can be triggered from anywhere.
     */
    public static void onUpgradeButtonClicked() {
        try {
            // Does nothing when the client is not connected. A null billingClient throws, and the
            // catch logs it.
            if (billingClient.isReady()) {
                initiatePurchase();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error on upgrade button click: " + e.getMessage());
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        try {
            // An OK result with a null list falls through to the error toast rather than counting
            // as success.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                handlePurchases(purchases);
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                Toast.makeText(getApplicationContext(), "Purchase Canceled", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Purchase Error", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error in onPurchasesUpdated: " + e.getMessage());
        }
    }

    public static SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE. This reader and the editor below both open the file named by
        // PREF_FILE through the application context, so they see the same data.
        return me.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    public static SharedPreferences.Editor getPreferenceEditObject() {
        return me.getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Implemented in the native library. Every call shown here is posted to the Cocos2d-x GL
     * thread first.
     */
    public static native void OnInAppPurchaseComplete();

    public static native void OnInAppPurchaseError();

    /**
     * Also posted to the GL thread, both by the subclass's ads init callback and by its splash
     * timeout.
     */
    public static native void DisposeSplashScene();

    public static boolean getKeyFromPref(String key) {
        try {
            SharedPreferences pref = getPreferenceObject();
            // A missing key and any failure both yield false, so callers cannot tell an unset flag
            // from an error.
            return pref.getBoolean(key, false);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error getting purchase value from preferences: " + e.getMessage());
            return false;
        }

    }

    public static void saveKeyToPref(String key, boolean value) {
        try {
            SharedPreferences.Editor editor = getPreferenceEditObject();
            editor.putBoolean(key, value);
            // commit writes synchronously, so the value is on disk before this method returns.
            editor.commit();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error saving purchase value to preferences: " + e.getMessage());
        }
    }

    public void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            try {
                // Only completed purchases are handled; pending or unspecified ones are skipped.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // An unacknowledged purchase is acknowledged first, and ackPurchase unlocks
                    // premium if that succeeds. An acknowledged one, such as one returned by the
                    // startup query, is unlocked directly.
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);
                    } else {
                        Runnable task = new Runnable() {
                            @Override
                            public void run() {
                                OnInAppPurchaseComplete();
                            }
                        };
                        // The native callback must run on the GL thread, not on the billing
                        // callback thread.
                        Cocos2dxHelper.runOnGLThread(task);

                        // Stored so that getKeyFromPref(SKU_PREMIUM) reports premium state without
                        // another billing call.
                        saveKeyToPref(SKU_PREMIUM, true);
                    }
                }
            } catch (Exception e) {
                // The catch sits inside the loop, so one failing entry does not stop the remaining
                // purchases from being handled.
                Log.e(LOG_TAG, "Error handling purchase: " + e.getMessage());
            }
        }
    }


    public static boolean isGMAInitialized() {
        // True only after the ads SDK completion callback has stored the flag in this session,
        // because the activity resets it to false at startup.
        return getKeyFromPref(IS_GMA_INITIALIZED);
    }
}
