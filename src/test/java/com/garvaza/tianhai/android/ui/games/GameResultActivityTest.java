/*
 * Opens GameResultActivity for ended games and reads its views: names, scores, the result picture,
 * the surrender marks and the review button. One resigned game is viewed by the loser and then by
 * the winner, and one game ended by two passes is viewed as a tie. The Storage counters for games
 * and wins are checked after all three screens.
 */
package com.garvaza.tianhai.android.ui.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvaza.tianhai.android.AppTestBase;
import com.garvaza.tianhai.android.R;
import com.garvaza.tianhai.android.model.dto.account.Login;
import com.garvaza.tianhai.android.service.persistence.Storage;
import com.garvaza.tianhai.android.ui.games.board.GameBoardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;

public class GameResultActivityTest extends AppTestBase {

    private static GameResultActivity open(BigInteger gameId) {
        GameResultActivity result = Robolectric.buildActivity(GameResultActivity.class,
                GameResultActivity.createIntent(RuntimeEnvironment.getApplication(), gameId, true)).setup().get();
        // The result screen fills its views after a fetch, so open waits until the player's name
        // has text.
        await(() -> ((TextView) result.findViewById(R.id.your_username)).length() > 0);
        return result;
    }

    private static String text(GameResultActivity result, int id) {
        return ((TextView) result.findViewById(id)).getText().toString();
    }

    private static int picture(GameResultActivity result) {
        // The result picture is compared by the resource id its drawable was created from.
        return shadowOf(((ImageView) result.findViewById(R.id.result_hero_pic)).getDrawable()).getCreatedFromResId();
    }

    private static boolean shown(GameResultActivity result, int id) {
        return result.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void showsWinLossTieAndWhoSurrendered() {
        Login bob = register("bob");
        Login ann = register("ann");
        BigInteger resigned = startGame(ann, "bob");
        playTurn(resigned, 12);
        use(bob);
        // ann scored 12 in one turn and then bob resigned, so bob lost and ann won.
        api().resignTurn(resigned).blockingGet();

        GameResultActivity lost = open(resigned);
        assertEquals("bob", text(lost, R.id.your_username));
        assertEquals("ann", text(lost, R.id.opponent_username));
        assertEquals("12", text(lost, R.id.opponent_score));
        assertEquals(R.drawable.game_result_lost, picture(lost));
        assertTrue(shown(lost, R.id.your_surrendered) && !shown(lost, R.id.opponent_surrendered));
        // The review button opens the board flagged as a review of an ended game.
        lost.findViewById(R.id.review).performClick();
        Intent review = awaitStarted();
        assertEquals(GameBoardActivity.class.getName(), review.getComponent().getClassName());
        assertTrue(review.getBooleanExtra("I_ENDED_GAME_REVIEW", false));

        use(ann);
        GameResultActivity won = open(resigned);
        assertEquals(R.drawable.game_result_win, picture(won));
        assertTrue(shown(won, R.id.opponent_surrendered) && !shown(won, R.id.your_surrendered));
        // Both ann's best turn and her total are that single 12-point turn.
        assertEquals(won.getString(R.string.turn_highest_score, 12), text(won, R.id.turn_highest_score));
        assertEquals(won.getString(R.string.accumulative_score, 12), text(won, R.id.your_account_score));

        BigInteger passed = startGame(ann, "bob");
        api().passTurn(passed, "").blockingGet();
        use(bob);
        // Two passes in a row, one by each player, end the game as a tie with no surrender.
        api().passTurn(passed, "").blockingGet();
        GameResultActivity tie = open(passed);
        assertEquals(R.drawable.game_result_tie, picture(tie));
        assertTrue(!shown(tie, R.id.your_surrendered) && !shown(tie, R.id.opponent_surrendered));

        // Storage counted each of the three result screens opened across both accounts, including
        // the same ended game twice, and the one win among them.
        assertEquals(3, Storage.get().getRegisteredGame());
        assertEquals(1, Storage.get().getRegisteredWin());
    }
}
