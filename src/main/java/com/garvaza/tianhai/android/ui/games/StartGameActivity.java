/*
 * Lets the player start a game in three ways: by typing an opponent's name, by picking from
 * friends played before, or against a random player at a chosen level. The level choices come from
 * the server config and fill a spinner whose selection also updates a label. Each start path
 * creates the game, asks the server to start it, and then opens the board above SelectGameActivity
 * in a fresh back stack. Errors go to the shared backend error dialog.
 */
package com.garvaza.tianhai.android.ui.games;

import android.app.AlertDialog;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garvaza.tianhai.android.R;
import com.garvaza.tianhai.android.model.dto.account.Friend;
import com.garvaza.tianhai.android.model.dto.account.PlayedFriends;
import com.garvaza.tianhai.android.model.dto.account.Tier;
import com.garvaza.tianhai.android.service.network.TianhaiApi;
import com.garvaza.tianhai.android.ui.ImmersiveBaseActivity;
import com.garvaza.tianhai.android.ui.games.board.GameBoardActivity;
import com.garvaza.tianhai.android.ui.games.selectgame.SelectGameActivity;
import com.garvaza.tianhai.android.util.SpinnerAdapterImpl;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.math.BigInteger;
import java.util.List;

public class StartGameActivity extends ImmersiveBaseActivity {
    TianhaiApi tianhaiAPI = TianhaiApi.get();
    EditText opponentName;
    TextView levelText;
    Spinner levelSpinner;
    SpinnerAdapterImpl<Tier> spinnerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_new_game);

        // Views are looked up before the config request, so the config callback sets its adapter
        // on a spinner that already exists.
        setupBtns();
        fetchConfig();
    }

    private void fetchConfig() {
        disposables.add(tianhaiAPI.getConfig()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoading())
                .doFinally(this::hideLoading)
                .subscribe(config -> {
                    // With five or more tiers only indexes 0 to 3 are kept, so six tiers give
                    // four; a list of four or fewer tiers is used as it is.
                    List<Tier> tiers = config.getTiers().size() >= 5 ? config.getTiers().subList(0, 4)
                            : config.getTiers(); // Offer at most the first four tiers
                    spinnerAdapter = new SpinnerAdapterImpl<>(this,
                            android.R.layout.simple_spinner_item,
                            tiers,
                            (@NonNull View v, @NonNull Tier tier) -> {
                                // Each spinner row shows the tier title in the text view of the
                                // platform's simple_spinner_item layout.
                                TextView tv = v.findViewById(android.R.id.text1);
                                tv.setPadding(8, 8, 8, 8);
                                tv.setText(tier.getTitle());
                            });
                    levelSpinner.setAdapter(spinnerAdapter);
                }, this::showBackendErrorDialog));
    }

    private void setupBtns() {
        opponentName = findViewById(R.id.opponent_username);
        levelText = findViewById(R.id.level_text);
        levelSpinner = findViewById(R.id.level_spinner);
        levelSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // spinnerAdapter is assigned just before the adapter is attached, so it is
                        // set whenever a selection can be reported.
                        Tier tier = spinnerAdapter.getItem(position);
                        levelText.setText(getString(R.string.level_text, tier.getTitle()));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // Do nothing
                    }
                });
        findViewById(R.id.new_named_game_btn).setOnClickListener(view -> {
            // An empty name shows a prompt and starts nothing.
            if (TextUtils.isEmpty(opponentName.getText().toString())) {
                showOKDialog(getString(R.string.enter_opponent_name));
                return;
            }
            initGameWith(opponentName.getText().toString());
        });

        findViewById(R.id.friend_list_btn).setOnClickListener(view ->
                disposables.add(tianhaiAPI.getPlayedFriends()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(disposable -> showLoading())
                        .doFinally(this::hideLoading)
                        .subscribe((PlayedFriends friends) -> {
                            // Friend usernames become the dialog's items, and tapping one passes
                            // that name to initGameWith.
                            String[] names = friends.getFriends().stream().map(Friend::getUsername)
                                    .toArray(String[]::new);

                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(getString(R.string.select_opponent))
                                    .setItems(names, (dialog, which) -> initGameWith(names[which]))
                                    .create()
                                    .show();
                        }, this::showBackendErrorDialog)));

        findViewById(R.id.new_random_game_btn).setOnClickListener(view -> {
            // Without tiers (the config failed to load) it is fetched again first.
            if (spinnerAdapter == null) {
                fetchConfig();
                return;
            }
            // The selected item id is used as a position in the adapter, and that tier's level is
            // sent; toIntExact throws if the id does not fit in an int. flatMap chains the start
            // request onto the created game, so the board opens only when both calls succeed.
            disposables.add(tianhaiAPI.initGameWithRandomPlayer(
                        spinnerAdapter.getItem(Math.toIntExact(levelSpinner.getSelectedItemId())).getLevel())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(disposable -> showLoading())
                        .doFinally(this::hideLoading)
                        .flatMap(game -> tianhaiAPI.requestStartingGame(game.getGameId()))
                        .subscribe(game -> goToBoard(game.getGameId()), this::showBackendErrorDialog));
        });
    }

    /**
     * Shared by the typed-name path and the friend-list path.
     */
    private void initGameWith(String playerName) {
            disposables.add(tianhaiAPI.initGameWithPlayer(playerName)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> showLoading())
                    .doFinally(this::hideLoading)
                    .flatMap(game -> tianhaiAPI.requestStartingGame(game.getGameId()))
                    .subscribe(game -> goToBoard(game.getGameId()), this::showBackendErrorDialog));
    }

    private void goToBoard(BigInteger gameId) {
        // SelectGameActivity sits below the board, together with the board's declared parent
        // stack, so pressing back on the board lands on game selection.
        TaskStackBuilder.create(this)
                .addNextIntent(new Intent(this, SelectGameActivity.class))
                .addNextIntentWithParentStack(GameBoardActivity.createIntent(this, gameId, false))
                .startActivities();
    }
}
