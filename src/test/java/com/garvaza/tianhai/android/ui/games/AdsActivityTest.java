/*
 * Runs AdsActivity on the main looper step by step, between starting a game and opening its board,
 * once with an interstitial that loads and shows and once with a load that fails. In both cases
 * the loading dialog must end up hidden and the game's board must open. When the ad shows, the
 * server must also receive one report for the player.
 */
package com.garvaza.tianhai.android.ui.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.garvaza.tianhai.android.AppTestBase;
import com.garvaza.tianhai.android.ui.games.board.GameBoardActivity;
import com.ironsource.mediationsdk.IronSource;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigInteger;

public class AdsActivityTest extends AppTestBase {

    @Test
    public void showsTheInterstitialReportsItAndOpensTheBoard() {
        register("bob");
        BigInteger gameId = startGame(register("ann"), "bob");
        AdsActivity ads = Robolectric.buildActivity(AdsActivity.class,
                AdsActivity.createIntent(RuntimeEnvironment.getApplication(), gameId, false)).create().get();
        // Right after create, the latest dialog is the screen's loading dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        // The load makes the ad ready and hides the loading; the screen stays open until the ad shows.
        while (!IronSource.isInterstitialReady()) shadowOf(Looper.getMainLooper()).runOneTask();
        assertFalse(loading.isShowing());
        // Running tasks one at a time catches the screen finishing at any step before the ad is
        // shown.
        while (IronSource.isInterstitialReady()) {
            assertFalse(ads.isFinishing());
            shadowOf(Looper.getMainLooper()).runOneTask();
        }

        Intent board = awaitStarted();
        assertEquals(GameBoardActivity.class.getName(), board.getComponent().getClassName());
        assertEquals(gameId.intValue(), board.getIntExtra("I_GAME_ID", 0));
        // The server must record exactly one report for ann with the flag true.
        await(() -> server.adsReported("ann", true) == 1);
    }

    @Test
    public void aFailedLoadHidesTheLoadingAndOpensTheBoard() {
        register("bob");
        BigInteger gameId = startGame(register("ann"), "bob");
        // Making the next load fail checks that the screen still hides its loading and goes on to
        // the board.
        IronSource.failNextLoad();
        Robolectric.buildActivity(AdsActivity.class,
                AdsActivity.createIntent(RuntimeEnvironment.getApplication(), gameId, false)).setup();
        assertEquals(GameBoardActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
