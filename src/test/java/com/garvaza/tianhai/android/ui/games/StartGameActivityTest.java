/*
 * Starts games from StartGameActivity in three ways, each ending on the new game's board: by
 * typing a name, by picking a friend, and by a random game within a tier. awaitBoardOpponent
 * checks the opened task stack and asks the server who the opponent is. A second test shows that a
 * config that failed to load is fetched again when a random game is asked for.
 */
package com.garvaza.tianhai.android.ui.games;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.garvaza.tianhai.android.AppTestBase;
import com.garvaza.tianhai.android.R;
import com.garvaza.tianhai.android.model.dto.account.Login;
import com.garvaza.tianhai.android.ui.games.board.GameBoardActivity;
import com.garvaza.tianhai.android.ui.games.selectgame.SelectGameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigInteger;

public class StartGameActivityTest extends AppTestBase {

    /**
     * The opponent of the game whose board the app opened, above the game list.
     */
    private static String awaitBoardOpponent() {
        Intent[] stack = awaitTaskStack();
        assertEquals(SelectGameActivity.class.getName(), stack[0].getComponent().getClassName());
        Intent board = stack[1];
        assertEquals(GameBoardActivity.class.getName(), board.getComponent().getClassName());
        // The board gets the game id as an int extra, so it is widened back to BigInteger for the
        // API lookup.
        BigInteger gameId = BigInteger.valueOf(board.getIntExtra("I_GAME_ID", 0));
        return api().getTurnsInfo(gameId).blockingGet().getOpponentName();
    }

    @Test
    public void startsAGameByNameFriendOrTier() {
        register("bob");
        Login ann = register("ann");
        startGame(ann, "bob");
        StartGameActivity activity = Robolectric.setupActivity(StartGameActivity.class);
        Spinner tiers = activity.findViewById(R.id.level_spinner);
        // The tier spinner fills only once the config arrives; this server's config has four
        // tiers.
        await(() -> tiers.getAdapter() != null);
        assertEquals(4, tiers.getAdapter().getCount());

        activity.findViewById(R.id.new_named_game_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With the name field still empty, the named-game button only asks for an opponent name.
        assertEquals(activity.getString(R.string.enter_opponent_name), shadowOf(dialog).getMessage().toString());

        ((EditText) activity.findViewById(R.id.opponent_username)).setText("bob");
        activity.findViewById(R.id.new_named_game_btn).performClick();
        assertEquals("bob", awaitBoardOpponent());

        activity.findViewById(R.id.friend_list_btn).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // bob, the one player ann has a game with, heads the friend list.
        assertEquals("bob", shadowOf(dialog).getItems()[0].toString());
        shadowOf(dialog).clickOnItem(0);
        assertEquals("bob", awaitBoardOpponent());

        activity.findViewById(R.id.new_random_game_btn).performClick();
        // With only bob and ann registered, the random game pairs ann with bob.
        assertEquals("bob", awaitBoardOpponent());
    }

    @Test
    public void aConfigThatFailedToLoadIsFetchedAgainForARandomGame() {
        register("ann");
        // Stopping the server before the screen opens makes its config load fail and show the
        // general error once. The random-game button then fetches the config again, which fails
        // again and shows the error a second time.
        server.stop();
        StartGameActivity activity = Robolectric.setupActivity(StartGameActivity.class);
        String error = activity.getString(R.string.general_error_msg);
        await(() -> dialogsShown(error) == 1);
        activity.findViewById(R.id.new_random_game_btn).performClick();
        await(() -> dialogsShown(error) == 2);
    }
}
