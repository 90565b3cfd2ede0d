/*
 * Opens SelectGameActivity for games and requests set up through the test base, and checks which
 * list each game lands in. It also checks which screen each row or button starts and with which
 * game id, and how accepting or rejecting a request changes both the stored requests and the
 * request list. Helpers poll with await, because lists and stored requests change only after the
 * screen's calls finish.
 */
package com.garvaza.tianhai.android.ui.games.selectgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garvaza.tianhai.android.AppTestBase;
import com.garvaza.tianhai.android.R;
import com.garvaza.tianhai.android.model.dto.account.Login;
import com.garvaza.tianhai.android.model.dto.messaging.GameRequest;
import com.garvaza.tianhai.android.service.GameRequestManager;
import com.garvaza.tianhai.android.service.InAppReviewService;
import com.garvaza.tianhai.android.service.persistence.Storage;
import com.garvaza.tianhai.android.ui.games.AdsActivity;
import com.garvaza.tianhai.android.ui.games.GameResultActivity;
import com.garvaza.tianhai.android.ui.games.StartGameActivity;
import com.garvaza.tianhai.android.ui.games.board.GameBoardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.math.BigInteger;
import java.util.List;
import java.util.stream.Collectors;

public class SelectGameActivityTest extends AppTestBase {

    private static int count(SelectGameActivity activity, int listId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(listId)).getAdapter();
        // Returning -1 tells a list with no adapter yet apart from an empty one, so a wait for 0
        // cannot pass before the list is set up.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    private static View row(SelectGameActivity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // A view holder exists only once the RecyclerView has laid out that position, so the
        // helper waits for it instead of dereferencing null.
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<BigInteger> storedRequests(Login user) {
        // Gives the ids of the game requests GameRequestManager holds for this user, in the order
        // it returns them.
        return GameRequestManager.get().getGameRequests(user.getUid()).stream()
                .map(GameRequest::getGameId).collect(Collectors.toList());
    }

    /**
     * The game list as ann sees it once the screen's push polling has stored bob's requests and
     * acknowledged them, so that a restart does not fetch one again.
     */
    private static SelectGameActivity openAfterPolling(Login ann, int requests) {
        use(ann);
        ActivityController<SelectGameActivity> controller = Robolectric.buildActivity(SelectGameActivity.class).setup();
        await(() -> storedRequests(ann).size() == requests && queuedPush() == null);
        // The lifecycle cycle comes after the requests are stored, and the request list is awaited
        // only afterwards, so the count reflects what polling stored.
        controller.pause().stop().start().resume();
        SelectGameActivity activity = controller.get();
        await(() -> count(activity, R.id.game_request_list) == requests);
        return activity;
    }

    @Test
    public void listsEachKindOfGameAndOpensThem() {
        Login bob = register("bob");
        Login ann = register("ann");
        BigInteger yourTurn = startGame(ann, "bob");
        BigInteger ended = startGame(ann, "bob");
        // Resigning ends this game, so ann has one game in each of the three lists.
        api().resignTurn(ended).blockingGet();
        // Bob starts this game and so moves first, which puts it in ann's opponent-turn list. It
        // also reaches her as the single stored game request.
        BigInteger theirTurn = startGame(bob, "ann");

        SelectGameActivity activity = openAfterPolling(ann, 1);
        await(() -> count(activity, R.id.ended_game_list) == 1);
        assertEquals(1, count(activity, R.id.your_turn_list));
        assertEquals(1, count(activity, R.id.opponent_turn_list));
        assertEquals(List.of(theirTurn), storedRequests(ann));

        row(activity, R.id.your_turn_list, 0).performClick();
        Intent ads = awaitStarted();
        assertEquals(AdsActivity.class.getName(), ads.getComponent().getClassName());
        // The your-turn row opens the ad screen first and carries the game id as an int extra.
        assertEquals(yourTurn.intValue(), ads.getIntExtra("I_GAME_ID", 0));

        row(activity, R.id.ended_game_list, 0).performClick();
        Intent result = awaitStarted();
        assertEquals(GameResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(ended.intValue(), result.getIntExtra("I_GAME_ID", 0));
        assertTrue(result.getBooleanExtra("I_ENDED_GAME_READ", false));

        activity.findViewById(R.id.new_game_btn).performClick();
        assertEquals(StartGameActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void aRequestIsAcceptedOrRejected() {
        Login bob = register("bob");
        Login ann = register("ann");
        BigInteger first = startGame(bob, "ann");
        BigInteger second = startGame(bob, "ann");
        SelectGameActivity activity = openAfterPolling(ann, 2);

        // Requests keep the order the games were started in, so position 0 is the first game and
        // accepting it leaves only the second.
        row(activity, R.id.game_request_list, 0).findViewById(R.id.accept_btn).performClick();
        Intent board = awaitStarted();
        assertEquals(GameBoardActivity.class.getName(), board.getComponent().getClassName());
        assertEquals(first.intValue(), board.getIntExtra("I_GAME_ID", 0));
        // Accepting both opens the board for that game and drops the request from storage.
        assertEquals(List.of(second), storedRequests(ann));

        row(activity, R.id.game_request_list, 0).findViewById(R.id.reject_btn).performClick();
        assertTrue(storedRequests(ann).isEmpty());
        // Rejecting the remaining request empties storage and, once the adapter updates, the list.
        assertEquals(0, count(activity, R.id.game_request_list));
    }

    @Test
    public void reviewIsAskedOnceAfterTenGamesAndAWin() {
        register("ann");
        InAppReviewService review = InAppReviewService.get();
        for (int i = 0; i < 9; i++) review.registerGame();
        // Nine games and a win are one game short of ten, so the launch that follows must not mark
        // the review as shown.
        review.registerWin();
        Robolectric.buildActivity(SelectGameActivity.class).setup();
        assertFalse(Storage.get().hasShownInAppReview());

        review.registerGame();
        assertTrue(review.shouldShow());
        // The launch made while shouldShow is true marks the review as shown, and afterwards
        // shouldShow is false, so the review is asked for only once.
        Robolectric.buildActivity(SelectGameActivity.class).setup();
        assertTrue(Storage.get().hasShownInAppReview());
        assertFalse(review.shouldShow());
    }
}
