/*
 * Checks that ChatActivity lists a game's earlier messages, sends typed text and shows messages
 * that arrive while it is open. It also checks that opening the chat clears the message
 * notification NotificationService posted for that game, and that no new notification appears
 * while the chat is open.
 */
package com.garvaza.tianhai.android.ui.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.widget.EditText;
import android.widget.ListView;

import com.garvaza.tianhai.android.AppTestBase;
import com.garvaza.tianhai.android.R;
import com.garvaza.tianhai.android.model.dto.account.Login;
import com.garvaza.tianhai.android.model.dto.messaging.Payload;
import com.garvaza.tianhai.android.service.network.notification.NotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.math.BigInteger;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ChatActivityTest extends AppTestBase {

    /**
     * Sends a chat message as another player, straight to the stand-in, leaving the app's session.
     */
    private void sendAs(Login login, BigInteger gameId, String msg) throws IOException {
        new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "Web/send_message.php")
                .post(new FormBody.Builder().add("g", gameId.toString()).add("m", msg).add("skey", login.getSkey()).build())
                .build()).execute().close();
    }

    private static String line(ListView list, int position) {
        return String.valueOf(list.getAdapter().getItem(position));
    }

    @Test
    public void messagesAreListedSentAndAddedWhenTheyArrive() throws IOException {
        Login bob = register("bob");
        Login ann = register("ann");
        BigInteger gameId = startGame(ann, "bob");
        sendAs(bob, gameId, "hi ann");
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Payload earlier = new Payload();
        earlier.setType(Payload.Type.MESSAGE);
        earlier.setGameId(gameId);
        earlier.setTitle("bob");
        earlier.setMsg("hi ann");
        // Handing the MESSAGE payload to NotificationService directly posts one notification,
        // which opening the chat is then expected to clear.
        NotificationService.handle(RuntimeEnvironment.getApplication(), earlier, null);
        assertEquals(1, shadowOf(notifications).size());

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.createIntent(RuntimeEnvironment.getApplication(), gameId)).setup().get();
        assertEquals(0, shadowOf(notifications).size());
        ListView list = chat.findViewById(R.id.chat_list);
        await(() -> list.getAdapter().getCount() == 1);
        // Each line is the adapter item's text: the sender's name, a colon, then the message.
        assertEquals("bob: hi ann", line(list, 0));

        // Sending with an empty input adds nothing, which is why the count waited for next is 2
        // and not 3.
        chat.findViewById(R.id.send_btn).performClick();
        ((EditText) chat.findViewById(R.id.chat_input)).setText("hello bob");
        chat.findViewById(R.id.send_btn).performClick();
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("ann: hello bob", line(list, 1));

        // A message bob sends while the chat is open shows up without reopening it and posts no
        // notification.
        sendAs(bob, gameId, "how are you");
        await(() -> list.getAdapter().getCount() == 3);
        assertEquals("bob: how are you", line(list, 2));
        assertEquals(0, shadowOf(notifications).size());
    }
}
