/*
 * Builds and posts the app's system notifications on a single channel and cancels them by game.
 * Static maps remember, for each game id, the notification id of its chat stack and of its latest
 * turn notice, so later calls can update or cancel them. A shared counter hands out ids for the
 * other notifications. Game requests use one fixed id and carry accept and reject buttons that
 * broadcast to GameRequestActionBroadcastReceiver. Each show method creates the channel first,
 * because posting to a missing channel on Android 8 and later shows nothing.
 */
package com.garvaza.tianhai.android.service.network.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.util.Pair;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.garvaza.tianhai.android.R;
import com.garvaza.tianhai.android.model.dto.messaging.Payload;
import com.garvaza.tianhai.android.ui.games.board.GameBoardActivity;
import com.garvaza.tianhai.android.ui.general.ChatActivity;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class NotificationUtil {
    /**
     * Action tags read by GameRequestActionBroadcastReceiver. Only REJECT is compared there, so
     * any other value means accept.
     */
    static final String REJECT = "REJECT";
    static final String ACCEPT = "ACCEPT";

    private static final String CHANNEL_ID = "CHANNEL_ID_MSG";
    private static final String MSG_GROUP = "GROUP_KEY";
    private static final String GAME_REQUEST_GROUP = "GAME_REQUEST_GROUP";
    /**
     * The id is fixed, so a new game request replaces the one already shown, and the receiver can
     * clear it by this id.
     */
    private static final int GAME_REQUEST_NOTI_ID = 9988;

    /**
     * Per game: the id of its chat notification and every message line shown so far, kept until
     * clearChatMsg runs.
     */
    private static Map<BigInteger, Pair<Integer, List<String>>> chatNotiIds = new HashMap<>();
    /**
     * Per game: the id of the most recent turn notification only.
     */
    private static Map<BigInteger, Integer> turnNotiIds = new HashMap<>();
    /**
     * Bumped twice per game request so the accept and reject PendingIntents never share a request
     * code. Intents that differ only in extras would otherwise map to the same PendingIntent, and
     * FLAG_UPDATE_CURRENT would overwrite one with the other.
     */
    private static int UNIQUE_REQUEST_CODE = 8;
    /**
     * Next free notification id, shared by plain, chat and turn notifications. It starts at 1 and
     * is post-incremented, so the ids go 1, 2, 3.
     */
    private static int UNIQUE_NOTI_ID = 1;

    static void showMsg(Context context, String msg) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        createChannel(context.getResources(), notificationManager);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_your_turn_white_18dp)
                        .setShowWhen(true)
                        .setAutoCancel(true)
                        .setContentText(msg)
                        .setGroup(MSG_GROUP)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        // A fresh id each time, so plain messages stack up instead of replacing each other.
        notificationManager.notify(UNIQUE_NOTI_ID++, builder.build());
    }

    static void showChatMsg(Context context, Payload payload) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        createChannel(context.getResources(), notificationManager);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        int msgNotiId;
        // Example: the first message for game 42 takes a new id, say 5, and a one-line inbox. A
        // second message reuses 5, appends to the list, titles the inbox with the count 2 and
        // redraws both lines, replacing the earlier notification.
        if (chatNotiIds.containsKey(payload.getGameId())) {
            Pair<Integer, List<String>> oldIdAndMsgs = chatNotiIds.get(payload.getGameId());
            // A key mapped to null ends the call with nothing shown.
            if (oldIdAndMsgs == null) {
                return;
            }
            msgNotiId = oldIdAndMsgs.first;
            oldIdAndMsgs.second.add(payload.getMsg());
            inboxStyle.setBigContentTitle(context.getString(R.string.chat_msg_count, oldIdAndMsgs.second.size()));

            oldIdAndMsgs.second.forEach(msg -> inboxStyle.addLine(msg));
        } else {
            msgNotiId = UNIQUE_NOTI_ID++;
            List<String> msgs = new LinkedList<>();
            msgs.add(payload.getMsg());
            Pair<Integer, List<String>> pair = new Pair<>(msgNotiId, msgs);

            chatNotiIds.put(payload.getGameId(), pair);
            inboxStyle.setBigContentTitle(payload.getTitle());
            inboxStyle.addLine(payload.getMsg());
        }

        android.app.Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_message_white_18dp)
                .setShowWhen(true)
                .setAutoCancel(true)
                .setContentTitle(payload.getTitle())
                .setContentText(payload.getMsg())
                .setGroup(MSG_GROUP)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(buildChatPendingIntent(context, payload.getGameId()))
                .setStyle(inboxStyle)
                .build();

        // Collapsed, the notification shows the newest message; expanded, the inbox lists all of
        // them.
        notificationManager.notify(msgNotiId, notification);
    }

    static void showTurnMsg(Context context, Payload payload) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        createChannel(context.getResources(), notificationManager);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_your_turn_white_18dp)
                        .setShowWhen(true)
                        .setAutoCancel(true)
                        .setContentTitle(payload.getTitle())
                        .setContentText(context.getString(R.string.game_id, payload.getGameId()))
                        .setGroup(MSG_GROUP)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(buildTurnPendingIntent(context, payload.getGameId()));

        // Each turn gets a new id and overwrites the map entry. For two turns in game 7 with ids 3
        // and 4, the map keeps 4, and clearTurnMsg cancels only that one.
        int gameTurnNotiId = UNIQUE_NOTI_ID++;
        turnNotiIds.put(payload.getGameId(), gameTurnNotiId);
        notificationManager.notify(gameTurnNotiId, builder.build());
    }

    static void showGameRequest(Context context, Payload payload) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        createChannel(context.getResources(), notificationManager);

        // Only the accept intent carries the game id. The reject intent has none, so the receiver
        // just clears the notification.
        Intent acceptIntent = new Intent(context, GameRequestActionBroadcastReceiver.class);
        acceptIntent.putExtra("I_GAME_ID", payload.getGameId().toString());
        acceptIntent.putExtra("INTENT_NOTI_ID", GAME_REQUEST_NOTI_ID);
        acceptIntent.putExtra("INTENT_ACTION", ACCEPT);

        Intent rejectIntent = new Intent(context, GameRequestActionBroadcastReceiver.class);
        rejectIntent.putExtra("INTENT_NOTI_ID", GAME_REQUEST_NOTI_ID);
        rejectIntent.putExtra("INTENT_ACTION", REJECT);

        PendingIntent acceptPendingIntent = PendingIntent.getBroadcast(context, UNIQUE_REQUEST_CODE++, acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent rejectPendingIntent = PendingIntent.getBroadcast(context, UNIQUE_REQUEST_CODE++, rejectIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // No auto-cancel here: the notification stays until the receiver clears it by
        // GAME_REQUEST_NOTI_ID.
        android.app.Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_grid_on_white_18dp)
                .setShowWhen(true)
                .setContentTitle(payload.getTitle())
                .setContentText(context.getString(R.string.opponent) + payload.getMsg())
                .setGroup(GAME_REQUEST_GROUP)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .addAction(R.drawable.ic_check_white_18dp, context.getString(R.string.accept), acceptPendingIntent)
                .addAction(R.drawable.ic_close_drawable, context.getString(R.string.reject), rejectPendingIntent)
                .build();

        notificationManager.notify(GAME_REQUEST_NOTI_ID, notification);
    }

    static void clearNoti(Context context, int notiId) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.cancel(notiId);
    }

    public static void clearChatMsg(Context context, BigInteger gameId) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

        if (chatNotiIds.containsKey(gameId)) {
            // Dropping the entry means the next chat push for that game starts a fresh message
            // list with a new id.
            notificationManager.cancel(chatNotiIds.get(gameId).first);
            chatNotiIds.remove(gameId);
        }
    }

    public static void clearTurnMsg(Context context, BigInteger gameId) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

        if (turnNotiIds.containsKey(gameId)) {
            notificationManager.cancel(turnNotiIds.get(gameId));
            turnNotiIds.remove(gameId);
        }
    }

    /**
     * Back stack: the board's parents, then the board, then the chat on top, so Back from the chat
     * lands on that game's board.
     */
    private static PendingIntent buildChatPendingIntent(Context context, BigInteger gameId) {
        Intent intent = GameBoardActivity.createIntent(context, gameId, false);
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        taskStackBuilder.addNextIntentWithParentStack(intent);

        Intent chatIntent = ChatActivity.createIntent(context, gameId);
        taskStackBuilder.addNextIntent(chatIntent);
        return taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    static private PendingIntent buildTurnPendingIntent(Context context, BigInteger gameId) {
        Intent intent = GameBoardActivity.createIntent(context, gameId, false);
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        taskStackBuilder.addNextIntentWithParentStack(intent);
        return taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void createChannel(Resources resources, NotificationManager notificationManager) {
        // Channels exist only from Android 8 (API 26); earlier versions post notifications without
        // one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationChannel notificationChannel = notificationManager.getNotificationChannel(CHANNEL_ID);
        // An existing channel is left as it is, so its name and description are not reset.
        if (notificationChannel != null) {
            return;
        }

        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, resources.getString(R.string.channel_name), importance);
        channel.setDescription(resources.getString(R.string.channel_desc));

        notificationManager.createNotificationChannel(channel);
    }

}
