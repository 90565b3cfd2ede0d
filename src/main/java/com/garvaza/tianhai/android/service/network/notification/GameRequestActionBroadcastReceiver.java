/*
 * Handles the accept and reject buttons of a game-request notification. It clears that
 * notification and drops the stored request for the current user. For an accept, it also asks the
 * server to start the game. On success it opens the game board above the game list; on failure it
 * logs the error and shows a toast.
 */
package com.garvaza.tianhai.android.service.network.notification;

import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.garvaza.tianhai.android.R;
import com.garvaza.tianhai.android.service.AccountManager;
import com.garvaza.tianhai.android.service.GameRequestManager;
import com.garvaza.tianhai.android.service.network.TianhaiApi;
import com.garvaza.tianhai.android.ui.games.board.GameBoardActivity;
import com.garvaza.tianhai.android.ui.games.selectgame.SelectGameActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.math.BigInteger;

public class GameRequestActionBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = GameRequestActionBroadcastReceiver.class.getName();
    private GameRequestManager gameRequestManager;
    private AccountManager accountManager;

    public GameRequestActionBroadcastReceiver() {
        gameRequestManager = GameRequestManager.get();
        accountManager = AccountManager.get();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationUtil.clearNoti(context, intent.getIntExtra("INTENT_NOTI_ID", 0));
        // Reject intents from NotificationUtil carry no game id, so a reject only clears the
        // notification and ends here.
        if (!intent.hasExtra("I_GAME_ID")) {
            return;
        }

        // The id arrives as the decimal string made by payload.getGameId().toString().
        BigInteger gameId = new BigInteger(intent.getStringExtra("I_GAME_ID"));
        // The request is removed before the server call, so it is gone even if accepting fails.
        gameRequestManager.removeGameRequest(accountManager.getCurrentUserId(), gameId);
        if (!NotificationUtil.REJECT.equals(intent.getStringExtra("INTENT_ACTION"))) {
            TianhaiApi.get().acceptStartingGame(gameId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            response -> {
                                Intent selectGameIntent = new Intent(context, SelectGameActivity.class);
                                // Uses the game id from the server's reply. Results arrive on the
                                // main thread, so activities and the toast can start from there.
                                Intent boardIntent = GameBoardActivity.createIntent(context, response.getGameId(), false);
                                TaskStackBuilder.create(context)
                                        .addNextIntent(selectGameIntent)
                                        .addNextIntentWithParentStack(boardIntent).startActivities();
                            }, e -> {
                                Log.e(TAG, "acceptStartingGame()", e);
                                Toast.makeText(context, R.string.general_error_msg, Toast.LENGTH_LONG).show();
                            });
        }
    }
}
