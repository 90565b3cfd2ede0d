/*
 * The game id travels in the intent as an int. Messages are loaded on every start, after each sent
 * message and on each push received while the screen is started. Every load clears the list before
 * refilling it, so the list is never appended to.
 */
package com.garvaza.tianhai.android.ui.general;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.garvaza.tianhai.android.R;
import com.garvaza.tianhai.android.service.network.TianhaiApi;
import com.garvaza.tianhai.android.service.network.notification.NotificationService;
import com.garvaza.tianhai.android.service.network.notification.NotificationUtil;
import com.garvaza.tianhai.android.ui.BaseActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.math.BigInteger;
import java.util.ArrayList;

/**
 * A game's chat, oldest first. Messages that arrive while it is open are added to the list instead
 * of being posted as notifications.
 */
public class ChatActivity extends BaseActivity {
    /**
     * Polls twice as often as SelectGameActivity's 10 seconds.
     */
    private static final int PUSH_INTERVAL_SECONDS = 5;

    /**
     * The id is stored through intValue, and onCreate reads it back with 0 when the extra is
     * absent.
     */
    public static Intent createIntent(Context ctx, BigInteger gameId) {
        return new Intent(ctx, ChatActivity.class)
                .putExtra("I_GAME_ID", gameId.intValue());
    }

    TianhaiApi tianhaiAPI = TianhaiApi.get();
    BigInteger gameId;
    ArrayAdapter<String> msgAdapter;
    EditText msgInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        gameId = BigInteger.valueOf(getIntent().getIntExtra("I_GAME_ID", 0));

        msgAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) findViewById(R.id.chat_list)).setAdapter(msgAdapter);
        msgInput = findViewById(R.id.chat_input);
        findViewById(R.id.send_btn).setOnClickListener(v -> sendMsg());

        // Done once at creation, for this game's id.
        NotificationUtil.clearChatMsg(this, gameId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        fetchMsgs();
        // An arriving chat message is shown by reading the game's messages again, instead of as a
        // notification.
        NotificationService.subscribe(this, PUSH_INTERVAL_SECONDS, false, (title, msg) -> fetchMsgs());
    }

    /**
     * No loading indicator here, unlike sendMsg, so polled refreshes do not block the screen.
     */
    private void fetchMsgs() {
        disposables.add(tianhaiAPI.getMsgs(gameId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(msgs -> {
                    // Clearing first means each fetch replaces the whole list rather than adding
                    // duplicates.
                    msgAdapter.clear();
                    // Each message is formatted with the chat_line string resource from its
                    // username and text.
                    msgs.getMsgs().forEach(m -> msgAdapter.add(getString(R.string.chat_line, m.getUsername(), m.getMsg())));
                }, this::showBackendErrorDialog));
    }

    private void sendMsg() {
        // Trimmed text that is empty is dropped silently, with no dialog.
        String msg = msgInput.getText().toString().trim();
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        disposables.add(tianhaiAPI.sendMsg(gameId, msg)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoading())
                .doFinally(this::hideLoading)
                .subscribe(status -> {
                    // The input is cleared only after the send succeeds, then the list is reloaded
                    // so it includes the new message.
                    msgInput.setText("");
                    fetchMsgs();
                }, this::showBackendErrorDialog));
    }
}
