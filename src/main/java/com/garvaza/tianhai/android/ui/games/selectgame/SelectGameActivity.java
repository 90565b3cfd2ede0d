/*
 * On every start it reloads the three game lists from TianhaiApi and the stored game requests from
 * GameRequestManager, then subscribes to push polling. Tapping a live game opens AdsActivity, and
 * tapping an ended game opens GameResultActivity. Accepting a request removes it locally, asks the
 * server to start the game and opens the board. Each network call's subscription is added to
 * disposables.
 */
package com.garvaza.tianhai.android.ui.games.selectgame;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvaza.tianhai.android.R;
import com.garvaza.tianhai.android.service.AccountManager;
import com.garvaza.tianhai.android.service.AdsService;
import com.garvaza.tianhai.android.service.GameRequestManager;
import com.garvaza.tianhai.android.service.InAppReviewService;
import com.garvaza.tianhai.android.service.network.TianhaiApi;
import com.garvaza.tianhai.android.service.network.notification.NotificationService;
import com.garvaza.tianhai.android.ui.BaseActivity;
import com.garvaza.tianhai.android.ui.games.AdsActivity;
import com.garvaza.tianhai.android.ui.games.GameResultActivity;
import com.garvaza.tianhai.android.ui.games.StartGameActivity;
import com.garvaza.tianhai.android.ui.games.board.GameBoardActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.math.BigInteger;

/**
 * The home screen: pending game requests, games waiting for the player, games waiting for the
 * opponent and ended games. Pushes are polled while it is shown.
 */
public class SelectGameActivity extends BaseActivity {
    /**
     * Seconds between push polls while this screen is started; ChatActivity uses 5.
     */
    private static final int PUSH_INTERVAL_SECONDS = 10;

    TianhaiApi tianhaiAPI = TianhaiApi.get();
    GameRequestManager gameRequestManager = GameRequestManager.get();
    AccountManager accountManager = AccountManager.get();

    RecyclerView requestList;
    RecyclerView yourTurnList;
    RecyclerView opponentTurnList;
    RecyclerView endedGameList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_game);

        // Each list gets a vertical LinearLayoutManager here; adapters are attached later, once
        // data arrives.
        requestList = setupList(R.id.game_request_list);
        yourTurnList = setupList(R.id.your_turn_list);
        opponentTurnList = setupList(R.id.opponent_turn_list);
        endedGameList = setupList(R.id.ended_game_list);
        findViewById(R.id.new_game_btn).setOnClickListener(
                v -> startActivity(new Intent(this, StartGameActivity.class)));

        // Ads are loaded once per creation, not on every start.
        AdsService.get().loadAds(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Done on every start rather than only in onCreate, so coming back from a board or result
        // screen shows current lists and requests.
        fetchGames();
        showGameRequests();
        // Passes true and no handler, whereas ChatActivity passes false and a handler that
        // refetches its messages.
        NotificationService.subscribe(this, PUSH_INTERVAL_SECONDS, true, null);
        InAppReviewService reviewService = InAppReviewService.get();
        // The review prompt is shown only when the service says so.
        if (reviewService.shouldShow()) {
            reviewService.show(this);
        }
    }

    private RecyclerView setupList(int id) {
        RecyclerView list = findViewById(id);
        list.setLayoutManager(new LinearLayoutManager(this));
        return list;
    }

    /**
     * The loading indicator shows while the call runs, and doFinally hides it after both success
     * and error; adapters are set on the main thread.
     */
    private void fetchGames() {
        disposables.add(tianhaiAPI.getGameList(false)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoading())
                .doFinally(this::hideLoading)
                .subscribe(gameList -> {
                    // The third argument is false for the your-turn list and true for the
                    // opponent's-turn list; both open a game through openGame.
                    yourTurnList.setAdapter(new LiveGameAdaptor(gameList.getYourTurnGames(), this::openGame, false));
                    opponentTurnList.setAdapter(new LiveGameAdaptor(gameList.getOpponentTurnGames(), this::openGame, true));
                    // An ended game opens its result screen with true as the flag, directly and
                    // not through AdsActivity.
                    endedGameList.setAdapter(new EndedGameAdaptor(gameList.getEndedGames(),
                            gameId -> startActivity(GameResultActivity.createIntent(this, gameId, true))));
                }, this::showBackendErrorDialog));
    }

    private void openGame(BigInteger gameId) {
        // A live game is reached through AdsActivity with false, not by starting the board
        // directly.
        startActivity(AdsActivity.createIntent(this, gameId, false));
    }

    private void showGameRequests() {
        // A new adapter is built from the stored requests of the current user each time, so
        // calling this again redraws the list.
        requestList.setAdapter(new GameRequestAdaptor(
                gameRequestManager.getGameRequests(accountManager.getCurrentUserId()),
                new GameRequestAdaptor.OnButtonsClick() {
                    @Override
                    public void accepted(BigInteger gameId) {
                        // The request is removed and the list redrawn before the server is asked,
                        // so the row disappears at once.
                        gameRequestManager.removeGameRequest(accountManager.getCurrentUserId(), gameId);
                        showGameRequests();
                        // On success the board opens directly with the returned game's id and
                        // false, bypassing AdsActivity.
                        disposables.add(tianhaiAPI.acceptStartingGame(gameId)
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnSubscribe(disposable -> showLoading())
                                .doFinally(SelectGameActivity.this::hideLoading)
                                .subscribe(game -> startActivity(GameBoardActivity.createIntent(
                                        SelectGameActivity.this, game.getGameId(), false)),
                                        SelectGameActivity.this::showBackendErrorDialog));
                    }

                    @Override
                    public void rejected(BigInteger gameId) {
                        // Rejecting only removes the stored request and redraws; no server call is
                        // made here.
                        gameRequestManager.removeGameRequest(accountManager.getCurrentUserId(), gameId);
                        showGameRequests();
                    }
                }));
    }
}
