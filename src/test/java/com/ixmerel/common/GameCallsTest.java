/*
 * Calls the game's static entry points on Common and ToddlerColorBook after a launch and checks
 * what Robolectric records of them: started intents on the game's shadow, log lines, the latest
 * alert dialog and the width check. Every test begins with RunningGame's launch, so these calls
 * run with the game's activity started.
 */
package com.ixmerel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.taldavik.toddlercoloringbook.RunningGame;
import com.taldavik.toddlercoloringbook.ToddlerColorBook;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class GameCallsTest extends RunningGame {
    /**
     * The campaign URI before any referrer arrives: the store page ending in "&", to which the
     * stored referrer is appended unchanged.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.taldavik.toddlercoloringbook&";

    @Test
    public void rateMeOpensTheStorePage() {
        ToddlerColorBook game = launch();
        ToddlerColorBook.rateMe();
        // The intent appears on the launched game's shadow, so the static rateMe call starts it
        // from that activity.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.taldavik.toddlercoloringbook", intent.getDataString());
    }

    @Test
    public void openUrlViewsTheUrlAndLogsANullOne() {
        ToddlerColorBook game = launch();
        Common.openUrl("https://example.org/crayons");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/crayons", intent.getDataString());

        // A null URL starts nothing and is logged under "Common::logs" instead; get(0) reads that
        // tag's first line, so no earlier log may use the tag in this test.
        Common.openUrl(null);
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("Common::logs").get(0).msg.startsWith("Error opening URL"));
    }

    @Test
    public void campaignUriCarriesTheReferrerThatTheStoreBroadcast() {
        launch();
        assertEquals(STORE_PAGE, ToddlerColorBook.getCampaignUri());
        // Sending the store's install-referrer broadcast stores the referrer extra, which
        // getCampaignUri then appends to STORE_PAGE.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=nursery&utm_medium=poster"));
        // The broadcast is delivered only when the main looper runs, so the URI must be read after
        // this.
        idle();
        assertEquals(STORE_PAGE + "utm_source=nursery&utm_medium=poster", ToddlerColorBook.getCampaignUri());
    }

    @Test
    public void alertShowsTheMessageWithAnOkButton() {
        launch();
        Common.alert("Well done!");
        // No idle runs between alert and this read, so alert shows its dialog right away.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Well done!", shadowOf(dialog).getMessage());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
    }

    @Test
    public void canFitComparesTheScreenWidthInDp() {
        // w480dp at xhdpi, density 2, is 960 px wide; canFit(480) holds and canFit(481) fails, so
        // the bound is inclusive and counted in dp, not pixels.
        RuntimeEnvironment.setQualifiers("w480dp-h800dp-xhdpi");
        ToddlerColorBook game = launch();
        assertTrue(game.canFit(480));
        assertFalse(game.canFit(481));
    }
}
