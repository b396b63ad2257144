/*
 * Runs the premium upgrade through Common against the BillingClient store, which keeps purchases
 * for the whole sandbox and is emptied by RunningGame before each test. Results are read from
 * toasts, Common's SKU_PREMIUM preference and the OnInAppPurchase lines in nativeLog. payNextFlow
 * pays only the next billing flow; any other flow ends cancelled.
 */
package com.taldavik.toddlercoloringbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.ixmerel.common.Common;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class BillingTest extends RunningGame {
    /**
     * The native log keeps growing across launches in one test, so callers compare counts before
     * and after rather than absolute values.
     */
    private static int completions() {
        return Collections.frequency(nativeLog(), "OnInAppPurchaseComplete");
    }

    @Test
    public void unpaidPurchaseIsCanceledAndAClickBeforeBillingConnectsDoesNothing() {
        // The click comes after create but before start and before the looper runs the billing
        // connection's answer, so it shows no toast even once idle runs.
        ActivityController<ToddlerColorBook> starting = Robolectric.buildActivity(ToddlerColorBook.class).create();
        Common.onUpgradeButtonClicked();
        starting.start().resume();
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        // Without payNextFlow the store answers USER_CANCELED, shown as "Purchase Canceled", and
        // premium stays unset.
        Common.onUpgradeButtonClicked();
        idle();
        assertEquals("Purchase Canceled", ShadowToast.getTextOfLatestToast());
        assertFalse(Common.getKeyFromPref(Common.SKU_PREMIUM));
    }

    @Test
    public void paidPurchaseIsAcknowledgedSavedAndRecreatesTheActivity() {
        ToddlerColorBook game = launch();
        BillingClient.payNextFlow();
        Common.onUpgradeButtonClicked();
        idle();
        assertTrue(completions() > 0);
        assertTrue(Common.getKeyFromPref(Common.SKU_PREMIUM));
        assertEquals("Item Purchased", ShadowToast.getTextOfLatestToast());
        // Common.me no longer points at the launched game, so a paid purchase recreates the
        // activity.
        assertNotSame(game, Common.me);

        // The product is now owned; the ITEM_ALREADY_OWNED answer is shown as "Purchase Error".
        Common.onUpgradeButtonClicked();
        idle();
        assertEquals("Purchase Error", ShadowToast.getTextOfLatestToast());
        // A token the store does not hold gets ITEM_NOT_OWNED, which ackPurchase passes on to the
        // native side as OnInAppPurchaseError.
        Common.billingClient.acknowledgePurchase(
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken("not-held").build(), Common.ackPurchase);
        idle();
        assertTrue(nativeLog().contains("OnInAppPurchaseError"));
    }

    @Test
    public void launchRestoresAnAcknowledgedPurchase() {
        launch();
        BillingClient.payNextFlow();
        Common.onUpgradeButtonClicked();
        idle();
        // Clearing the flag and launching again shows that launch queries the store's purchases:
        // exactly one more completion, the flag set again, and no new toast.
        Common.saveKeyToPref(Common.SKU_PREMIUM, false);
        int before = completions();
        int toasts = ShadowToast.shownToastCount();

        launch();
        assertEquals(before + 1, completions());
        assertTrue(Common.getKeyFromPref(Common.SKU_PREMIUM));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void preferencesOutliveTheActivityAndTheGreetingShows() {
        launch();
        assertTrue(Common.isGMAInitialized());
        Common.saveKeyToPref("level2", true);
        // The preference survives recreate, while a key never saved reads false.
        controller.recreate();
        assertTrue(Common.getKeyFromPref("level2"));
        assertFalse(Common.getKeyFromPref("level3"));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network a fresh launch leaves Mobile Ads uninitialized, so
        // isGMAInitialized reads false again.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(ToddlerColorBook.class).setup();
        idle();
        assertFalse(Common.isGMAInitialized());

        Common.showPremiumUpgradeGreetingMessage();
        assertEquals("Congratulations, You are now a premium user.", ShadowToast.getTextOfLatestToast());
    }
}
