/*
 * Drives GameBoardActivity as a player would, against the test base's server. open builds the
 * activity for a game and waits for its turns, while tap and enter place phrases through the
 * board's RecyclerView and WordsInputDialog. Alert-dialog messages, button labels and the turns
 * and results stored on the server show the outcome. Accounts switch with use, so one test can act
 * for both players in turn, and one test swaps RxJava's schedulers to control time and catch
 * errors that can't be delivered.
 */
package com.garvaza.tianhai.android.ui.games.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvaza.tianhai.android.AppTestBase;
import com.garvaza.tianhai.android.R;
import com.garvaza.tianhai.android.model.dto.SubmitTurn;
import com.garvaza.tianhai.android.model.dto.account.Login;
import com.garvaza.tianhai.android.model.dto.gameplay.GameTurn;
import com.garvaza.tianhai.android.model.dto.gameplay.GameTurnsInfo;
import com.garvaza.tianhai.android.ui.games.GameResultActivity;
import com.garvaza.tianhai.android.ui.games.selectgame.SelectGameActivity;
import com.garvaza.tianhai.android.ui.general.TutorialActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

@Config(qualifiers = "w400dp-h900dp")
public class GameBoardActivityTest extends AppTestBase {

    private static GameBoardActivity open(BigInteger gameId, boolean review) {
        GameBoardActivity board = Robolectric.buildActivity(GameBoardActivity.class,
                GameBoardActivity.createIntent(RuntimeEnvironment.getApplication(), gameId, review)).setup().get();
        // The board loads its turns asynchronously; open waits for gameTurnsInfo so the test acts
        // on a loaded game.
        await(() -> board.gameTurnsInfo != null);
        return board;
    }

    private static void tap(GameBoardActivity board, int position) {
        RecyclerView tiles = board.findViewById(R.id.game_board);
        // findViewHolderForAdapterPosition returns null until the RecyclerView has laid out that
        // tile, so the click waits for it.
        await(() -> tiles.findViewHolderForAdapterPosition(position) != null);
        tiles.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Taps the tile and types the phrase into the word input dialog, as a player does.
     */
    private static void enter(GameBoardActivity board, int position, String phrase, boolean vertical) {
        tap(board, position);
        WordsInputDialog dialog = board.wordsInputDialog;
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.words_edit_text)).setText(phrase);
        // The direction button is pressed before main_1_btn confirms the entry in the dialog.
        dialog.findViewById(vertical ? R.id.vertical_words_btn : R.id.horizontal_words_btn).performClick();
        dialog.findViewById(R.id.main_1_btn).performClick();
    }

    private static String message() {
        // Rule failures and prompts on the board appear as alert dialogs, so the latest one holds
        // the answer to the last action.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String text(GameBoardActivity board, int id) {
        return ((TextView) board.findViewById(id)).getText().toString();
    }

    private static GameTurn lastTurn(BigInteger gameId) {
        // The last turn in getTurns is the one the test checks as the latest submitted.
        List<GameTurn> turns = api().getTurnsInfo(gameId).blockingGet().getGetTurns();
        return turns.get(turns.size() - 1);
    }

    @Test
    public void aTurnIsCheckedScoredAndSent() {
        Login bob = register("bob");
        Login ann = register("ann");
        BigInteger gameId = startGame(ann, "bob");
        GameBoardActivity board = open(gameId, false);

        enter(board, 14, "天海", false);
        // Entries that break a local rule are refused at once with a message: from 14 the phrase
        // runs off the row, and at 112 it would replace 天.
        assertEquals(board.getString(R.string.phrase_out_of_range), message());
        enter(board, 112, "海水", false);
        assertEquals(board.getString(R.string.phrase_is_overriding), message());
        enter(board, 113, "海豚", true);
        // 海豚 passes the local checks, but submitting it brings the wrong-phrases message, which
        // arrives later and so is awaited.
        board.findViewById(R.id.main_1_btn).performClick();
        await(() -> board.getString(R.string.phrases_are_wrong).equals(message()));

        // main_2_btn clears the pending 海豚 before the correct entry is made.
        board.findViewById(R.id.main_2_btn).performClick();
        enter(board, 113, "海水", true);
        // 86 characters remain, which is 89 less the centre pair and 水, and 海水 down from 113
        // scores 1 + 1.
        assertEquals(board.getString(R.string.game_board_scores, 86, 2), text(board, R.id.game_data_text));
        board.findViewById(R.id.main_1_btn).performClick();
        assertEquals(GameBoardActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals("海水", lastTurn(gameId).getPhrase());

        use(bob);
        GameBoardActivity bobBoard = open(gameId, false);
        // bob's board shows ann's 水 at 128, her score and her phrase in the notice line.
        assertEquals(Character.valueOf('水'), bobBoard.controller.getCurrentTiles().get(128).getWord());
        assertEquals("2", text(bobBoard, R.id.opponent_score));
        assertEquals("ann: 海水", text(bobBoard, R.id.notification_text_view));
    }

    @Test
    public void theTurnThatUsesUpTheCharactersEndsTheGame() {
        Login bob = register("bob");
        Login ann = register("ann");
        BigInteger gameId = startGame(ann, "bob");
        SubmitTurn fill = new SubmitTurn();
        fill.setGameId(gameId);
        // ann fills tiles 0 to 85, 86 of them, directly through the API, so 89 less 2 less 86
        // leaves one character. bob then passes, which makes it ann's turn again.
        fill.setUpdatedPositions(IntStream.range(0, 86).mapToObj(String::valueOf).collect(Collectors.joining(",")));
        fill.setUpdatedCharacters(IntStream.range(0, 86).mapToObj(i -> "山").collect(Collectors.joining(",")));
        fill.setPhrase("山水");
        fill.setCharsLeft(1);
        api().submitTurn(fill).blockingGet();
        use(bob);
        api().passTurn(gameId, "水,*").blockingGet();
        use(ann);

        GameBoardActivity board = open(gameId, false);
        // Her 海水 places the last character, so submitting it ends the game and the result screen
        // opens above the list. The 12 is 1 + 1 plus the 10 for using up the characters.
        enter(board, 113, "海水", true);
        board.findViewById(R.id.main_1_btn).performClick();
        Intent[] stack = awaitTaskStack();
        assertEquals(SelectGameActivity.class.getName(), stack[0].getComponent().getClassName());
        assertEquals(GameResultActivity.class.getName(), stack[1].getComponent().getClassName());
        assertEquals(12, api().getGameResult(gameId).blockingGet().getSelfScore());
    }

    @Test
    public void goldenWordsAreAppliedButNotOnTheCentre() {
        register("bob");
        BigInteger gameId = startGame(register("ann"), "bob");
        GameBoardActivity board = open(gameId, false);
        LinearLayout golden = board.findViewById(R.id.golden_words_button_group);
        // The golden-word row shows the game's golden words in order, 水 then *.
        assertEquals("水", ((Button) golden.getChildAt(0)).getText().toString());
        assertEquals("*", ((Button) golden.getChildAt(1)).getText().toString());

        golden.getChildAt(1).performClick();
        tap(board, 112);
        // A golden word can't go on a centre tile.
        assertEquals(board.getString(R.string.center_tile_cant_apply_golden_word), message());
        golden.getChildAt(1).performClick();

        golden.getChildAt(0).performClick();
        tap(board, 128);
        // Tapping a tile with a golden word selected places it at once, with no input dialog; with
        // 海 at 113 it forms 海水, worth 1 + 5.
        assertFalse(board.wordsInputDialog.isShowing());
        assertEquals(board.getString(R.string.game_board_scores, 86, 6), text(board, R.id.game_data_text));
        board.findViewById(R.id.main_1_btn).performClick();
        awaitStarted();
        GameTurnsInfo info = api().getTurnsInfo(gameId).blockingGet();
        // Only the unused golden word remains after the turn.
        assertEquals("*", info.getRemainedGoldenWord());
        assertEquals("海水", lastTurn(gameId).getPhrase());
        assertEquals(6, lastTurn(gameId).getScore());
    }

    @Test
    public void passCancelAndSurrender() {
        Login bob = register("bob");
        Login ann = register("ann");
        BigInteger gameId = startGame(ann, "bob");
        GameBoardActivity board = open(gameId, false);
        enter(board, 113, "海水", true);
        assertEquals(board.getString(R.string.cancel), text(board, R.id.main_2_btn));
        board.findViewById(R.id.main_2_btn).performClick();
        assertTrue(board.controller.getCurrentTiles().get(128).isBlank());
        // With the entry cancelled and none pending, main_1_btn offers to give up the turn;
        // confirming records a turn with the message PassTurn.
        assertEquals(board.getString(R.string.surrender_a_turn), text(board, R.id.main_1_btn));

        board.findViewById(R.id.main_1_btn).performClick();
        assertEquals(board.getString(R.string.pass_turn_msg1), message());
        confirm();
        awaitStarted();
        assertEquals("PassTurn", lastTurn(gameId).getMessage());

        use(bob);
        GameBoardActivity bobBoard = open(gameId, false);
        assertEquals(bobBoard.getString(R.string.pass_turn_msg, "ann"), text(bobBoard, R.id.notification_text_view));
        // After ann's pass, bob's pass asks with a different message, and confirming it ends the
        // game and closes his board.
        bobBoard.findViewById(R.id.main_1_btn).performClick();
        assertEquals(bobBoard.getString(R.string.pass_turn_msg2), message());
        confirm();
        await(bobBoard::isFinishing);
        // The ender value shifted right by two differs between the game ended by two passes and
        // the game surrendered below.
        assertEquals(2, api().getGameResult(gameId).blockingGet().getEnder() >> 2);

        BigInteger next = startGame(ann, "bob");
        GameBoardActivity nextBoard = open(next, false);
        // On a fresh game with no entry, main_2_btn surrenders the whole game once confirmed.
        nextBoard.findViewById(R.id.main_2_btn).performClick();
        assertEquals(nextBoard.getString(R.string.surrender_turn_msg), message());
        confirm();
        await(nextBoard::isFinishing);
        assertEquals(1, api().getGameResult(next).blockingGet().getEnder() >> 2);
    }

    @Test
    public void waitingForTheOpponentSurvivesAFailedRefetch() {
        register("bob");
        BigInteger gameId = startGame(register("ann"), "bob");
        playTurn(gameId, 2);
        // The test clock replaces the computation scheduler before the board opens, so the board's
        // timed work runs only when the clock is advanced. Errors RxJava can't deliver are
        // collected in the list instead of being thrown.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add);
        GameBoardActivity board = open(gameId, false);

        server.stop();
        // With the server stopped and io work run at once on the calling thread, advancing 8
        // seconds makes the board's timed refetch fail within this test.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        clock.advanceTimeBy(8, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // The failed refetch must neither reach the error handler nor close the board.
        assertEquals(List.of(), crashes);
        assertFalse(board.isFinishing());
    }

    @Test
    public void reviewIsReadOnlyWithRematchAndHomepage() {
        register("bob");
        BigInteger gameId = startGame(register("ann"), "bob");
        api().resignTurn(gameId).blockingGet();
        GameBoardActivity board = open(gameId, true);
        // In review mode a tap opens no input dialog, and the two main buttons become rematch and
        // homepage.
        tap(board, 128);
        assertFalse(board.wordsInputDialog.isShowing());
        assertEquals(board.getString(R.string.rematch), text(board, R.id.main_1_btn));
        assertEquals(board.getString(R.string.homepage), text(board, R.id.main_2_btn));
        board.findViewById(R.id.main_2_btn).performClick();
        assertEquals(SelectGameActivity.class.getName(), awaitStarted().getComponent().getClassName());
        board.findViewById(R.id.main_1_btn).performClick();
        await(board::isFinishing);
        // Rematch closes the review and starts a new game with bob, which comes first among ann's
        // games where it is her turn.
        assertEquals("bob", api().getGameList(false).blockingGet().getYourTurnGames().get(0).getUsername());
    }

    @Test
    public void helpFirstRunDialogAndBonusPage() {
        register("bob");
        BigInteger gameId = startGame(register("ann"), "bob");
        GameBoardActivity board = open(gameId, false);
        // The first-run dialog shows on the first board opened, and the help button shows the
        // tutorial message.
        assertEquals(board.getString(R.string.ftue_msg), message());
        board.findViewById(R.id.help_btn).performClick();
        assertEquals(board.getString(R.string.tutorial_msg), message());
        open(gameId, false);
        // Opening a board again doesn't repeat the first-run dialog, so it has been shown only
        // once.
        assertEquals(1, dialogsShown(board.getString(R.string.ftue_msg)));

        board.findViewById(R.id.bonus_info).performClick();
        Intent tutorial = awaitStarted();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        // The bonus info opens the tutorial at its HELP page, whose first item describes the blue
        // bonus.
        assertEquals("HELP", tutorial.getStringExtra("I_PAGE"));
        TutorialActivity page = Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().get();
        ViewGroup bonuses = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(page.getString(R.string.bonus_blue), ((TextView) bonuses.getChildAt(0)).getText().toString());
    }
}
