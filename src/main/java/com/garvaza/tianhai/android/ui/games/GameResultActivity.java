/*
 * Shows the end of one game. It reads the game id, and an optional mark-as-read flag, from its
 * intent, fetches the result from TianhaiApi, and fills in names, avatars, scores, the win, loss
 * or tie picture and any surrender marker. When asked, it also tells the server in a separate call
 * that the ended game was read. The result also feeds the InAppReviewService counters. The buttons
 * lead to a replay of the board, a rematch request, or closing the screen. Requests are kept in
 * disposables, so leaving the screen cancels them.
 */
package com.garvaza.tianhai.android.ui.games;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvaza.tianhai.android.R;
import com.garvaza.tianhai.android.model.dto.gameplay.GameResult;
import com.garvaza.tianhai.android.service.InAppReviewService;
import com.garvaza.tianhai.android.service.network.TianhaiApi;
import com.garvaza.tianhai.android.ui.ImmersiveBaseActivity;
import com.garvaza.tianhai.android.ui.games.board.GameBoardActivity;
import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.math.BigInteger;

public class GameResultActivity extends ImmersiveBaseActivity {
    private static final String TAG = GameResultActivity.class.getCanonicalName();
    private static final String INTENT_ENDED_GAME_READ = "I_ENDED_GAME_READ";

    TianhaiApi tianhaiAPI = TianhaiApi.get();

    /**
     * Stays 0 when the intent has no I_GAME_ID extra.
     */
    BigInteger gameId = BigInteger.valueOf(0L);
    boolean shouldEndedGameRead = false;

    /**
     * An intent built here leaves shouldEndedGameRead false.
     */
    public static Intent createIntent(Context ctx, BigInteger gameId) {
        return new Intent(ctx, GameResultActivity.class)
                .putExtra("I_GAME_ID", gameId.intValue());
    }

    public static Intent createIntent(Context ctx, BigInteger gameId, boolean endedGameRead) {
        return new Intent(ctx, GameResultActivity.class)
                .putExtra("I_GAME_ID", gameId.intValue())
                .putExtra(GameResultActivity.INTENT_ENDED_GAME_READ, endedGameRead);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_result);

        // The intent must be read first, because fetchData uses gameId and shouldEndedGameRead.
        unwrapIntent(getIntent());
        fetchData();
    }

    private void unwrapIntent(Intent intent) {
        if (intent.hasExtra("I_GAME_ID")) {
            gameId = BigInteger.valueOf(intent.getIntExtra("I_GAME_ID", 0));
        } else {
            // Without an id only the error dialog is shown; gameId keeps its initial 0 for the
            // fetch that follows.
            showUnknownErrorDialog();
        }

        if (intent.hasExtra(GameResultActivity.INTENT_ENDED_GAME_READ)) {
            shouldEndedGameRead = intent.getBooleanExtra(GameResultActivity.INTENT_ENDED_GAME_READ, false);
        }
    }

    private void fetchData() {
        // Results move to the main thread because the handlers below touch views; the loader shows
        // on subscribe and hides on success, error or disposal.
        disposables.add(tianhaiAPI.getGameResult(gameId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoading())
                .doFinally(this::hideLoading)
                .subscribe(result -> {
                    updateUsersStatus(result);
                    updateWinLose(result);
                    updateScores(result);
                    setupBtns(result);
                    // Runs after the views are filled, so the review counters are bumped only once
                    // a result has arrived.
                    registerGameResult(result);
                }, this::showBackendErrorDialog));
        if (shouldEndedGameRead) {
            // This call does not depend on the result fetch and has no main-thread step; on
            // success it only logs.
            disposables.add(tianhaiAPI.setEndedGameRead(gameId)
                            .subscribe(status -> Log.i(TAG, "setEndedGameRead() OK"), this::showBackendErrorDialog));
        }
    }

    private void updateUsersStatus(GameResult result) {
        TextView yourName = findViewById(R.id.your_username);
        yourName.setText(result.getSelfName());

        TextView opponentName = findViewById(R.id.opponent_username);
        opponentName.setText(result.getOpponentName());

        TextView yourScore = findViewById(R.id.your_score);
        yourScore.setText(String.valueOf(result.getSelfScore()));

        TextView opponentScore = findViewById(R.id.opponent_score);
        opponentScore.setText(String.valueOf(result.getOtherScore()));

        ImageView yourImage = findViewById(R.id.your_image);
        Glide.with(this)
                .load(TianhaiApi.buildAvatarUrl(result.getSelfId()))
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar).into(yourImage);

        ImageView opponentImage = findViewById(R.id.opponent_image);
        Glide.with(this)
                .load(TianhaiApi.buildAvatarUrl(result.getOpponentId()))
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar).into(opponentImage);

    }

    private void updateWinLose(GameResult result) {
        ImageView heroPic = findViewById(R.id.result_hero_pic);

        if (result.userWon()) {
            heroPic.setImageResource(R.drawable.game_result_win);
        } else if (result.opponentWon()) {
            heroPic.setImageResource(R.drawable.game_result_lost);
        } else {
            heroPic.setImageResource(R.drawable.game_result_tie);
        }

        // Drops the two low bits of the ender value: 9 gives 2, and 3 gives 0. A zero shows no
        // surrender marker; otherwise the marker goes on your side when endBy equals getPlayer,
        // and on the opponent's side when it does not.
        int endBy = result.getEnder().intValue() >> 2;

        if (endBy > 0) {
            if (result.getPlayer() == endBy)
                findViewById(R.id.your_surrendered).setVisibility(View.VISIBLE);
            else
                findViewById(R.id.opponent_surrendered).setVisibility(View.VISIBLE);
        }
    }

    private void setupBtns(GameResult result) {
        findViewById(R.id.review).setOnClickListener(
                (view) -> {
                    // Opens the same game's board with the review flag set to true.
                    startActivity(GameBoardActivity.createIntent(this, gameId, true));
                }
        );

        findViewById(R.id.rematch).setOnClickListener(
                (view) -> {
                    FlurryAgent.logEvent("RematchWinLoss");
                    // A rematch starts a game with the opponent by name and, on success, only
                    // closes this screen without opening the board.
                    disposables.add(tianhaiAPI.initGameWithPlayer(result.getOpponentName())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(disposable -> showLoading())
                            .doFinally(this::hideLoading)
                            .subscribe(
                                    game -> finish(),
                                    this::showBackendErrorDialog
                            ));
                }
        );

        findViewById(R.id.homepage).setOnClickListener(
                (view) -> {
                    this.finish();
                }
        );
    }

    private void updateScores(GameResult result) {
        TextView turnHighestScore = findViewById(R.id.turn_highest_score);
        turnHighestScore.setText(
                getString(R.string.turn_highest_score, result.getMaxSingleScore())
        );

        TextView gameTotalScore = findViewById(R.id.your_total_score);
        gameTotalScore.setText(
                getString(R.string.game_result_total_score, result.getSelfScore())
        );

        TextView accountScore = findViewById(R.id.your_account_score);
        accountScore.setText(
                getString(R.string.accumulative_score, result.getTotalScore())
        );
    }

    private void registerGameResult(GameResult result) {
        InAppReviewService service = InAppReviewService.get();
        // Register to ask for in-app review
        service.registerGame();
        if (result.userWon()) {
            // A tie or a loss counts only as a game, never as a win.
            service.registerWin();
        }
    }
}
