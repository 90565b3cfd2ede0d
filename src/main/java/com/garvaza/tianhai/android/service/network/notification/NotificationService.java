/*
 * Polls the server for push messages on a timer tied to an activity. Each push is routed to a
 * system notification, a chat callback or the stored game requests. subscribe starts the timer,
 * and each tick runs fetchAndReceivePushes, which acknowledges every push after handle has dealt
 * with it. All subscriptions are kept in the activity's disposables container.
 */
package com.garvaza.tianhai.android.service.network.notification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import com.garvaza.tianhai.android.R;
import com.garvaza.tianhai.android.model.dto.messaging.Payload;
import com.garvaza.tianhai.android.service.AccountManager;
import com.garvaza.tianhai.android.service.ErrorAsEventService;
import com.garvaza.tianhai.android.service.GameRequestManager;
import com.garvaza.tianhai.android.service.network.TianhaiApi;
import com.garvaza.tianhai.android.service.persistence.Storage;
import com.garvaza.tianhai.android.ui.BaseActivity;
import com.garvaza.tianhai.android.util.SnackbarUtil;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.math.BigInteger;
import java.util.concurrent.TimeUnit;

@SuppressLint("CheckResult")
public class NotificationService {
    private static final String TAG = NotificationService.class.getName();
    private static GameRequestManager gameRequestManager = GameRequestManager.get();
    private static AccountManager accountManager = AccountManager.get();

    public static void subscribe(BaseActivity activity, int interval, boolean needSna, @Nullable PushMsgInterceptor pushMsgInterceptor) {
        // startWith(1L) fires one drain at once, then interval fires every interval seconds. The
        // empty error handler keeps any error from reaching RxJava's global handler.
        activity.disposables.add(Observable.interval(interval, TimeUnit.SECONDS)
                .startWith(1L)
                .subscribe(val -> fetchAndReceivePushes(activity, needSna, pushMsgInterceptor), e -> {
                }));
    }

    /**
     * Drains the push queue. Each push is handled and acknowledged, then the next is fetched at
     * once. This repeats until the server answers NO_PUSH, which ends the chain as an error. The
     * snackbar shows once per drain, so the next fetches don't ask for it.
     */
    private static void fetchAndReceivePushes(BaseActivity activity, boolean needSna, @Nullable PushMsgInterceptor pushMsgInterceptor) {
        Log.i(TAG, "fetchAndReceivePushes()");

        TianhaiApi api = TianhaiApi.get();
        Disposable disposable = api.getPush()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(payloadWrapper -> {
                    if (needSna) {
                        SnackbarUtil.showEnter(activity, activity.getString(R.string.receive_notification));
                    }

                    // The payload arrives as a JSON string inside the wrapper, so it is parsed a
                    // second time here.
                    Payload payload = new Gson().fromJson(payloadWrapper.getPayload(), Payload.class);
                    handle(activity, payload, pushMsgInterceptor);
                    // The push is acknowledged even when handle returns early because
                    // notifications are off.
                    return api.pushReceived(payload.getPushKey());
                })
                .subscribe(
                        responseBody -> fetchAndReceivePushes(activity, false, pushMsgInterceptor),
                        e -> {
                            // These exceptions mark a normal end of the drain, not a failure, so
                            // they are not logged.
                            if (!(e instanceof GetNoPushException || e instanceof GameRequestEscapingException)) {
                                Log.e(TAG, "fetchAndReceivePushes()", e);
                            }
                        }
                );
        activity.disposables.add(disposable);
    }

    public interface PushMsgInterceptor {
        void receivePushMsg(String title, String msg);
    }

    /**
     * Dispatches one payload by its type. Nothing happens at all while notifications are turned
     * off in Storage.
     */
    public static void handle(Context context, Payload payload, @Nullable PushMsgInterceptor pushMsgInterceptor) {
        if (!Storage.get().getNotiEnable()) {
            return;
        }

        switch (payload.getType()) {
            case YOUR_TURN -> NotificationUtil.showTurnMsg(context, payload);
            case GAME_LOSE -> NotificationUtil.showMsg(context, payload.getMsg());
            // Shows the request, then saves it under the current user so the broadcast receiver
            // can remove it on accept or reject.
            case GAME_REQUEST -> {
                NotificationUtil.showGameRequest(context, payload);
                BigInteger userId = accountManager.getCurrentUserId();
                gameRequestManager.saveNewRequest(context, userId, payload);
            }
            case MESSAGE -> {
                // When a caller passes an interceptor, the message goes to it and no system
                // notification is posted.
                if (pushMsgInterceptor != null) {
                    pushMsgInterceptor.receivePushMsg(payload.getTitle(), payload.getMsg());
                } else {
                    NotificationUtil.showChatMsg(context, payload);
                }
            }
            // Unrecognized types are reported and logged but not shown.
            case UNKNOWN -> {
                ErrorAsEventService.send("Parse payload type failed: " + payload.toString());
                Log.e(TAG, "Parse payload type failed: " + payload.toString());
            }
        }
    }

    /**
     * Ends a drain quietly, like GetNoPushException, because the error handler above skips logging
     * both.
     */
    private static class GameRequestEscapingException extends IOException {

        private GameRequestEscapingException(String message) {
            super(message);
        }
    }

    /**
     * Thrown by the status interceptor when the server answers NO_PUSH.
     */
    public static class GetNoPushException extends IOException {

        public GetNoPushException(String message) {
            super(message);
        }
    }
}
