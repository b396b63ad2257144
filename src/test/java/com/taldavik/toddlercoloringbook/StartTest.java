/*
 * Checks the start-up path. With a network, launch initializes Mobile Ads, adds the banner
 * overlay, and the native side gets initJNI twice and then DisposeSplashScene. Without a network
 * the start logs the missing network, and only a timeout of 8000 ms after creation disposes the
 * splash scene.
 */
package com.taldavik.toddlercoloringbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixmerel.common.Common;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends RunningGame {
    @Test
    public void startInitializesAdsAndDisposesTheSplashScene() {
        ToddlerColorBook game = launch();
        runUntil(() -> nativeLog().contains("DisposeSplashScene"));

        assertTrue(Common.isGMAInitialized());
        ViewGroup content = game.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(1) instanceof RelativeLayout);
        assertEquals(List.of("initJNI", "initJNI", "DisposeSplashScene"), nativeLog());
    }

    @Test
    public void withoutNetworkTheSplashTimeoutDisposesTheSplashScene() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        long created = SystemClock.uptimeMillis();
        Robolectric.buildActivity(ToddlerColorBook.class).setup();
        idle();

        // The first line under the game's tag reports the missing network.
        assertEquals("2: No active network", ShadowLog.getLogsForTag(ToddlerColorBook.TAG).get(0).msg);
        // Runs the looper to 7999 ms after creation, so nothing has reached the native side yet;
        // the one more millisecond at 8000 ms fires the splash timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 7999 - SystemClock.uptimeMillis()));
        assertFalse(Common.isGMAInitialized());
        assertEquals(List.of(), nativeLog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of("DisposeSplashScene"), nativeLog());
    }
}
