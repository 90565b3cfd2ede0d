/*
 * Follows pushes from the test server into the app: data wraps a push's JSON as an FCM
 * RemoteMessage, TianhaiFirebaseMessagingService turns it into notifications read back through the
 * shadow NotificationManager, and queuedPush shows the push the server still holds for the current
 * user. Pushes come from real game actions between two registered players, set up by
 * queuePushesForAnn. Acknowledging a push removes it from the server's queue, so the tests wait
 * for the queue to move before feeding the next push.
 */
package com.garvaza.tianhai.android.service.network.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.widget.TextView;

import com.garvaza.tianhai.android.AppTestBase;
import com.garvaza.tianhai.android.R;
import com.garvaza.tianhai.android.model.dto.account.Login;
import com.garvaza.tianhai.android.model.dto.messaging.GameRequest;
import com.garvaza.tianhai.android.service.GameRequestManager;
import com.garvaza.tianhai.android.service.network.TianhaiFirebaseMessagingService;
import com.garvaza.tianhai.android.service.persistence.Storage;
import com.garvaza.tianhai.android.ui.games.board.GameBoardActivity;
import com.garvaza.tianhai.android.ui.games.selectgame.SelectGameActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.util.List;
import java.util.stream.Collectors;

public class NotificationsTest extends AppTestBase {

    /**
     * The shadow of this manager lists every notification the app posts during a test.
     */
    private final NotificationManager notifications =
            RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);

    private static RemoteMessage data(String json) {
        // The push's JSON travels as a single data entry named data.
        return new RemoteMessage.Builder("1@fcm.googleapis.com").addData("data", json).build();
    }

    private static List<BigInteger> storedRequests(Login user) {
        // Game ids of the requests GameRequestManager keeps for that user, in its order.
        return GameRequestManager.get().getGameRequests(user.getUid()).stream()
                .map(GameRequest::getGameId).collect(Collectors.toList());
    }

    /**
     * Bob asks ann to play, plays a turn, sends two messages; ann resigns: ann's pushes are a game
     * request, her turn, two messages and her loss.
     */
    private static BigInteger queuePushesForAnn(Login bob, Login ann) {
        BigInteger gameId = startGame(bob, "ann");
        playTurn(gameId, 0);
        api().sendMsg(gameId, "hi").blockingGet();
        api().sendMsg(gameId, "your move").blockingGet();
        use(ann);
        api().resignTurn(gameId).blockingGet();
        return gameId;
    }

    @Test
    public void theTokenIsStoredAndSentAtLogin() {
        register("ann");
        // setupService creates the service as the system would, and onNewToken is then called on
        // it directly.
        Robolectric.setupService(TianhaiFirebaseMessagingService.class).onNewToken("token-1");
        assertEquals("token-1", Storage.get().getFirebaseToken());
        api().login("ann", "pw").blockingGet();
        // The login after the token arrived carries it to the server, which records it for ann.
        assertEquals("token-1", server.deviceTokenOf("ann"));
    }

    @Test
    public void pushesAreShownByTypeAndAcknowledged() {
        Login bob = register("bob");
        Login ann = register("ann");
        BigInteger gameId = queuePushesForAnn(bob, ann);
        TianhaiFirebaseMessagingService service = Robolectric.setupService(TianhaiFirebaseMessagingService.class);
        // Five pushes are queued for ann. Each is fed in, and the loop waits until the service has
        // acknowledged it, which takes it off the queue and brings up the next.
        for (int i = 0; i < 5; i++) {
            String push = queuedPush();
            service.onMessageReceived(data(push));
            await(() -> !push.equals(queuedPush()));
        }
        assertNull(queuedPush());

        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        // Five pushes give four notifications because the two chat messages share one, whose big
        // title carries the count 2.
        assertEquals(4, shown.size());
        // The game request notification, found by its id, has two actions, and the request is also
        // stored for ann.
        Notification request = shadowOf(notifications).getNotification(9988);
        assertEquals(2, request.actions.length);
        assertEquals(List.of(gameId), storedRequests(ann));
        assertTrue(shown.stream().anyMatch(n -> RuntimeEnvironment.getApplication().getString(R.string.chat_msg_count, 2)
                .equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE_BIG)))));

        // A LEVEL_UP push adds no notification here, and a YOUR_TURN push adds none once
        // notifications are turned off in Storage, so the count stays at 4.
        service.onMessageReceived(data("{\"type\":\"LEVEL_UP\",\"gameId\":1,\"msg\":\"?\"}"));
        Storage.get().saveNotiEnable(false);
        service.onMessageReceived(data("{\"type\":\"YOUR_TURN\",\"gameId\":1,\"title\":\"Your turn\"}"));
        assertEquals(4, shadowOf(notifications).size());
    }

    @Test
    public void aScreenPollsShowsAndAcknowledgesEveryQueuedPush() {
        Login bob = register("bob");
        Login ann = register("ann");
        queuePushesForAnn(bob, ann);
        // No push is fed to the service in this test: opening the game list by itself fetches the
        // queued pushes, posts the four notifications and acknowledges every push.
        SelectGameActivity screen = Robolectric.setupActivity(SelectGameActivity.class);
        await(() -> shadowOf(notifications).size() == 4 && queuedPush() == null);
        TextView snackbar = screen.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(screen.getString(R.string.receive_notification), snackbar.getText().toString());
    }

    @Test
    public void aRequestIsAcceptedOrRejectedFromItsNotification() throws PendingIntent.CanceledException {
        Login bob = register("bob");
        Login ann = register("ann");
        BigInteger gameId = startGame(bob, "ann");
        use(ann);
        String request = queuedPush();
        TianhaiFirebaseMessagingService service = Robolectric.setupService(TianhaiFirebaseMessagingService.class);
        // Only the request push is needed, and bob's startGame queued it for ann.
        service.onMessageReceived(data(request));
        assertEquals(List.of(gameId), storedRequests(ann));

        // The action at index 1 clears the notification but leaves the stored request in place.
        shadowOf(notifications).getNotification(9988).actions[1].actionIntent.send();
        await(() -> shadowOf(notifications).size() == 0);
        assertEquals(List.of(gameId), storedRequests(ann));

        // Feeding the same push again brings the notification back so the other action can be
        // tried.
        service.onMessageReceived(data(request));
        shadowOf(notifications).getNotification(9988).actions[0].actionIntent.send();
        // Action 0 opens the game's board above the game list, and afterwards both the stored
        // request and the notification are gone.
        Intent[] stack = awaitTaskStack();
        assertEquals(SelectGameActivity.class.getName(), stack[0].getComponent().getClassName());
        Intent board = stack[1];
        assertEquals(GameBoardActivity.class.getName(), board.getComponent().getClassName());
        assertEquals(gameId.intValue(), board.getIntExtra("I_GAME_ID", 0));
        assertTrue(storedRequests(ann).isEmpty());
        assertEquals(0, shadowOf(notifications).size());
    }
}
