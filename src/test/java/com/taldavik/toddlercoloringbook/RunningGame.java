package com.taldavik.toddlercoloringbook;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.ixmerel.banneradhelper.AdMobFullScreenAdHelper;
import com.ixmerel.banneradhelper.AdmobBannerAdHelper;
import com.ixmerel.common.Common;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The game as Robolectric launches it. All tests share one sandbox (the native stand-in binds to
 * one class loader), so the process-wide singletons and the store are emptied before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RunningGame {
    protected ActivityController<ToddlerColorBook> controller;

    @Before
    public void newProcess() throws Exception {
        // Empties the ad helpers' singletons and the store's purchases. Otherwise one test's
        // activity or purchase would carry into the next.
        for (Class<?> helper : List.of(AdMobFullScreenAdHelper.class, AdmobBannerAdHelper.class)) {
            staticField(helper, "adHelper").set(null, null);
            staticField(helper, "mActivity").set(null, null);
        }
        ((Map<?, ?>) staticField(BillingClient.class, "owned").get(null)).clear();
    }

    private static Field staticField(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Launches the game and waits until its start has initialized Mobile Ads. */
    protected ToddlerColorBook launch() {
        controller = Robolectric.buildActivity(ToddlerColorBook.class).setup();
        // setup returns before the background start has finished, so this waits for Mobile Ads.
        runUntil(Common::isGMAInitialized);
        return controller.get();
    }

    /** Lets the main looper run, as background work posts to it, until the condition holds. */
    protected static void runUntil(BooleanSupplier condition) {
        // At most 250 rounds with a 20 ms sleep each, about 5 s, before the final assert fails.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The sleep gives background threads time to post work before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What reached the game's native side. */
    protected static List<String> nativeLog() {
        // Calls to the native side are logged under the cocos2dcpp tag.
        return ShadowLog.getLogsForTag("cocos2dcpp").stream().map(log -> log.msg).collect(Collectors.toList());
    }
}
