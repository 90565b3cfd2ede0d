package com.garvaza.tianhai.android.ui.games;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.garvaza.tianhai.android.AppTestBase;
import com.garvaza.tianhai.android.ui.games.board.GameBoardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;

public class AdsActivityTest extends AppTestBase {

    @Test
    public void showsTheInterstitialReportsItAndOpensTheBoard() {
        register("bob");
        BigInteger gameId = startGame(register("ann"), "bob");
        Robolectric.buildActivity(AdsActivity.class,
                AdsActivity.createIntent(RuntimeEnvironment.getApplication(), gameId, false)).setup();
        Intent board = awaitStarted();
        assertEquals(GameBoardActivity.class.getName(), board.getComponent().getClassName());
        assertEquals(gameId.intValue(), board.getIntExtra("I_GAME_ID", 0));
        await(() -> server.adsReported("ann", true) == 1);
    }
}
