/*
 * Shows one game's board in a 15-column grid, lets the player build a turn from phrases and golden
 * words, and sends that turn, a pass or a resignation through TianhaiApi. onCreate reads the game
 * id and review flag from the intent and builds the views; the first onResume fetches
 * GameTurnsInfo, feeds its turns to BoardController and redraws TileAdaptor, the score, player and
 * golden-word views. While it is the opponent's turn, a poll restarts the screen once the server
 * data changes. Tile taps either open WordsInputDialog, whose entries go into the controller, or
 * place the golden word held in selectedGWord, whose characters collect in usedGWords.
 * toggleTurnBtns rewires the two main buttons after each change, and submitTurn turns the
 * controller's pending state into comma-joined SubmitTurn fields.
 */
package com.garvaza.tianhai.android.ui.games.board;

import android.app.AlertDialog;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.paris.Paris;
import com.garvaza.tianhai.android.Constants;
import com.garvaza.tianhai.android.R;
import com.garvaza.tianhai.android.model.dto.SubmitTurn;
import com.garvaza.tianhai.android.model.dto.gameplay.GameTurn;
import com.garvaza.tianhai.android.model.dto.gameplay.GameTurnsInfo;
import com.garvaza.tianhai.android.model.dto.gameplay.SubmittedTurn;
import com.garvaza.tianhai.android.model.gamedo.Entry;
import com.garvaza.tianhai.android.model.gamedo.Tile;
import com.garvaza.tianhai.android.service.AdsService;
import com.garvaza.tianhai.android.service.network.ErrorCode;
import com.garvaza.tianhai.android.service.network.TianhaiApi;
import com.garvaza.tianhai.android.service.network.notification.NotificationUtil;
import com.garvaza.tianhai.android.ui.ImmersiveBaseActivity;
import com.garvaza.tianhai.android.ui.games.GameResultActivity;
import com.garvaza.tianhai.android.ui.games.selectgame.SelectGameActivity;
import com.garvaza.tianhai.android.ui.general.ChatActivity;
import com.garvaza.tianhai.android.ui.general.TutorialActivity;
import com.garvaza.tianhai.android.util.DialogUtils;
import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class GameBoardActivity extends ImmersiveBaseActivity {

  private static final String TAG = GameBoardActivity.class.getCanonicalName();

  /**
   * Builds the launch intent; the id travels as an int extra under "I_GAME_ID", which unwrapIntent
   * reads back with getIntExtra.
   */
  public static Intent createIntent(final Context context,
                                    final BigInteger gameId,
                                    boolean isEndedGameReview) {
    final Intent intent = new Intent(context, GameBoardActivity.class);
    intent.putExtra("I_GAME_ID", gameId.intValue());
    intent.putExtra("I_ENDED_GAME_REVIEW", isEndedGameReview);
    return intent;
  }

  /**
   * The bundle is copied as is, so it must carry the same "I_GAME_ID" and optional
   * "I_ENDED_GAME_REVIEW" keys for unwrapIntent to find the game.
   */
  public static Intent createIntent(final Context context, Bundle bundle) {
    final Intent intent = new Intent(context, GameBoardActivity.class);
    intent.putExtras(bundle);
    return intent;
  }

  TianhaiApi tianhaiAPI = TianhaiApi.get();
  /**
   * Holds the tiles and the pending, unsubmitted input of the current turn; scores, remaining
   * chars and submission fields are all computed from it.
   */
  BoardController controller = new BoardController();

  BigInteger gameId = BigInteger.valueOf(0);
  TileAdaptor squareAdaptor;
  WordsInputDialog wordsInputDialog;
  /**
   * Stays null until the first fetch succeeds; onResume uses that null to choose between a full
   * fetch and only restarting the poll.
   */
  GameTurnsInfo gameTurnsInfo;

  /**
   * When true, taps on tiles and golden-word buttons are ignored and the main buttons offer
   * rematch and homepage.
   */
  boolean isEndedGameReview = false;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_game_board);
    unwrapIntent(getIntent());
    initUI();
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (this.gameTurnsInfo == null) {
      this.fetchData();
    } else {
      subscribeOpponentTurnBoardRefresh();
    }
    NotificationUtil.clearTurnMsg(this, this.gameId);
  }

  @Override
  public void onBackPressed() {
    if (controller.hasUserInputted() || selectedGWord != null)
      resetTurn();
    else
      super.onBackPressed();
  }

  /**
   * With no game id the error dialog is shown and gameId keeps its initial 0.
   */
  private void unwrapIntent(Intent intent) {
    if (intent.hasExtra("I_GAME_ID")) {
      gameId = BigInteger.valueOf(intent.getIntExtra("I_GAME_ID", 0));
    } else {
      showUnknownErrorDialog();
    }
    if (intent.hasExtra("I_ENDED_GAME_REVIEW")) {
      isEndedGameReview = intent.getBooleanExtra("I_ENDED_GAME_REVIEW", false);
    }
  }

  private void fetchData() {
    // Once the data arrives, gameTurnsInfo must be assigned before
    // subscribeOpponentTurnBoardRefresh runs, because that method reads it. The controller must
    // take the turns before the adapter redraws.
    disposables.add(tianhaiAPI.getTurnsInfo(gameId)
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(d -> showLoading())
        .doFinally(this::hideLoading)
        .subscribe(gameTurnsInfo -> {
          this.gameTurnsInfo = gameTurnsInfo;
          controller.applyTurns(gameTurnsInfo.getGetTurns());
          squareAdaptor.setIsYourTurn(gameTurnsInfo.isYourTurn());
          squareAdaptor.notifyDataSetChanged();
          applyNotificationMessage(gameTurnsInfo);
          updateScore();
          updateUsersStatus(gameTurnsInfo);
          updateGoldenWords(gameTurnsInfo);
          subscribeOpponentTurnBoardRefresh();

          // The first-run dialog is shown after the board is drawn, so it appears over real data.
          if (storage.isFirstRun()) {
            DialogUtils.showFTUEDialog(this);
          }
          // The game may already be finished: go straight to the result
          if (controller.calCharsRemain() <= 0 && !this.isEndedGameReview) {
            this.startReviewActivity(gameId);
          }
        }, this::showBackendErrorDialog));
  }

  /**
   * The input dialog is created before the board because tile taps open it; toggleTurnBtns runs
   * here before any data has loaded, and fetchData does not call it again.
   */
  private void initUI() {
    wordsInputDialog = new WordsInputDialog(this);
    wordsInputDialog.create();
    setupStaticRes();
    setupAutoSizingNotificationText();
    setupGameBoard();
    toggleTurnBtns();
  }

  private void setupStaticRes() {
    findViewById(R.id.back_btn).setOnClickListener(v -> finish());
    findViewById(R.id.help_btn).setOnClickListener(v -> {
      FlurryAgent.logEvent("Help");
      DialogUtils.showTutorialDialog(GameBoardActivity.this);
    });
    // Tapping chat resets the icon to its plain form, undoing the highlight updateUsersStatus sets
    // when unread chat exists.
    findViewById(R.id.chat_btn)
        .setOnClickListener(v -> {
          ((ImageButton) findViewById(R.id.chat_btn))
              .setBackground(
                  getDrawable(R.drawable.chat_icon));
          startActivity(ChatActivity.createIntent(GameBoardActivity.this, gameId));
        });
    ((TextView) findViewById(R.id.game_id_text))
        .setText(getString(R.string.game_id, gameId));
    findViewById(R.id.bonus_info)
        .setOnClickListener(v -> startActivity(TutorialActivity.createIntent(this, "HELP")));
  }

  private void setupGameBoard() {
    this.squareAdaptor = new TileAdaptor(controller.getCurrentTiles(),
        false,
        (tile, positionTag, itemView) -> {
          // Order matters: review mode blocks all input, and a selected golden word takes the tap
          // before the phrase dialog can open.
          if (isEndedGameReview)
            return;
          if (selectedGWord != null) {
            applyGoldenWordOnClick(tile, positionTag);
            return;
          }
          ((ImageView) itemView.findViewById(R.id.tile_bg_image)).setImageResource(R.drawable.game_board_square_selected);
          // The tapped square stays marked until the dialog ends; cancel restores its colour from
          // the tile, and a submit redraws the board through onApplyEntry.
          wordsInputDialog.squareOnClickOpen(tile, new WordsInputDialog.OnActionsCallback() {
            @Override
            public void onCancel() {
              ((ImageView) itemView.findViewById(R.id.tile_bg_image)).setImageResource(tile.getSquareBGColor());
            }

            @Override
            public void onSubmit(Entry entry) {
              // Out-of-range and overriding phrases are rejected before anything is applied, so
              // the board and controller stay unchanged.
              if (controller.isPhraseOOR(entry)) {
                showOKDialog(getString(R.string.phrase_out_of_range));
                return;
              }
              if (controller.isPhraseOverriding(entry)) {
                // phrase overriding
                showOKDialog(getString(R.string.phrase_is_overriding));
                return;
              }

              onApplyEntry(entry);
              // After the new entry is applied, every phrase entered this turn is checked again;
              // OK keeps the whole turn as is, while Cancel discards all of it, not just the
              // latest phrase.
              if (controller.getCurrentEnteredPhrases().stream()
                  .map(p -> controller.isPhraseRepeated(p.getPhrase()))
                  .anyMatch(Boolean::booleanValue)) {
                new AlertDialog.Builder(GameBoardActivity.this)
                    .setTitle(entry.phrase)
                    .setMessage(getString(R.string.input_phrase_duplication_msg))
                    .setPositiveButton(R.string.ok, (dialog, which) -> { /* NOP */ })
                    .setNegativeButton(R.string.cancel, (dialog, which) -> {
                      dialog.dismiss();
                      GameBoardActivity.this.resetTurn();
                    })
                    .create()
                    .show();
              }
            }
          });
        });

    RecyclerView recyclerView = findViewById(R.id.game_board);
    // Fifteen columns make a 15 by 15 board, so position 112 is row 7, column 7 (7 × 15 + 7), the
    // centre square checked in applyGoldenWordOnClick.
    recyclerView.setLayoutManager(new GridLayoutManager(this, 15));
    recyclerView.setAdapter(squareAdaptor);

    controller.initTiles();
  }

  /**
   * The golden word chosen and waiting for a tile, and its button; null means tile taps go to the
   * phrase dialog.
   */
  Character selectedGWord = null;
  Button selectedGWordBtn;
  /**
   * Characters selected this turn, kept even after being placed, so their buttons cannot be chosen
   * again and submitTurn can report them; resetTurn clears it.
   */
  Set<Character> usedGWords = new HashSet<>();

  /**
   * Places the selected golden word on the tapped tile, or refuses it with a dialog and keeps the
   * selection for another tap.
   */
  private void applyGoldenWordOnClick(final Tile tile, final int positionTag) {
    if (positionTag == 112) {
      showOKDialog(getString(R.string.center_tile_cant_apply_golden_word));
      return;
    }

    // An occupied tile accepts only the wildcard or the same character; for example, a selected
    // character X is refused on a tile holding Y but accepted on a tile holding X.
    if (!tile.isBlank()
        && !Constants.GOLDEN_WORD_WILDCARD.equals(selectedGWord)
        && !(tile.is(selectedGWord))) {
      showOKDialog(getString(R.string.phrase_is_overriding));
      return;
    }

    // A wildcard has no character of its own, so it cannot fill an empty tile; the tap is ignored
    // and the wildcard stays selected.
    if (tile.isBlank() && Constants.GOLDEN_WORD_WILDCARD.equals(selectedGWord))
      return;

    // A formerly blank tile now counts as input of this turn; on an occupied tile only the applied
    // flag changes, and a wildcard never rewrites the tile's character.
    if (tile.isBlank())
      tile.setEntered(true);

    if (!Constants.GOLDEN_WORD_WILDCARD.equals(selectedGWord))
      tile.setWord(selectedGWord);

    tile.setAppliedGWord(true);
    // Clearing the selection while the character stays in usedGWords means its button is now
    // inert, because a click finds it already used and returns.
    selectedGWord = null;

    squareAdaptor.notifyDataSetChanged();
    toggleTurnBtns();
    updateScore();
  }

  /**
   * Shared by the phrase dialog's submit; the score and buttons are refreshed after the controller
   * changes so they reflect the new entry.
   */
  final void onApplyEntry(final Entry entry) {
    controller.applyEntry(entry);
    updateScore();
    squareAdaptor.notifyDataSetChanged();
    toggleTurnBtns();
  }

  final void resetTurn() {
    controller.resetTurns();
    squareAdaptor.notifyDataSetChanged();
    // Rebuilding the golden-word buttons restores their gold backgrounds and clears selectedGWord,
    // which must happen together with emptying usedGWords so buttons become selectable again.
    updateGoldenWords(gameTurnsInfo);
    usedGWords.clear();
    updateScore();
    toggleTurnBtns();
  }

  private void subscribeOpponentTurnBoardRefresh() {
    // On the player's own turn the board changes only through local input, so no polling is
    // started.
    if (gameTurnsInfo.isYourTurn())
      return;

    // Every 8 seconds the turns are refetched. Any difference from the cached GameTurnsInfo (by
    // equals) reloads the screen. Errors from the timer and from a refetch are ignored; the next
    // tick fetches again.
    disposables.add(Observable.interval(8, TimeUnit.SECONDS)
        .subscribe(l ->
            disposables.add(tianhaiAPI.getTurnsInfo(gameId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(nextTurn -> {
                  if (!gameTurnsInfo.equals(nextTurn))
                    restartWithoutAnimation();
                }, error -> {})), error -> {}));
  }

  private void submitTurn() {
    // An empty turn and disconnected words are stopped locally before any request is built.
    if (!controller.hasUserInputted()) {
      showOKDialog(getString(R.string.please_input_words));
      return;
    }
    if (!controller.isInputtedCorrectly()) {
      showOKDialog(getString(R.string.word_connecting_error));
      return;
    }

    // The wildcard is sorted first, the rest by character code; for example, a used set of B, the
    // wildcard and A becomes the wildcard, then A, then B.
    List<String> usedGWordList = usedGWords.stream()
        .sorted((c1, c2) -> {
          if (Constants.GOLDEN_WORD_WILDCARD.equals(c1)) return -1;
          if (Constants.GOLDEN_WORD_WILDCARD.equals(c2)) return 1;
          return c1.compareTo(c2);
        })
        .map(Object::toString)
        .collect(Collectors.toList());

    SubmitTurn submitTurn = new SubmitTurn();
    submitTurn.setGameId(gameId);
    // Positions and characters are joined as comma-separated text, e.g. positions 112 and 113
    // become "112,113", presumably in matching order so the nth character belongs to the nth
    // position.
    submitTurn.setUpdatedPositions(controller.getUpdatedCharPositions().stream()
        .map(Object::toString)
        .collect(Collectors.joining(",")));
    submitTurn.setUpdatedCharacters(controller.getUpdatedChars().stream()
        .map(Object::toString)
        .collect(Collectors.joining(",")));
    submitTurn.setPhrase(controller.getEntryPhrasesCSV());
    submitTurn.setUsedGoldenWord(
        usedGWordList.stream()
            .collect(Collectors.joining(",")));
    // Remaining golden words are the server's list minus those used now, compared as strings, so
    // each entry must be the single character that usedGWordList holds.
    submitTurn.setRemindedGoldenWord(
        gameTurnsInfo.getRemainedGoldenWordStream()
            .filter(x -> !usedGWordList.contains(x))
            .collect(Collectors.joining(",")));
    submitTurn.setCharsLeft(controller.calCharsRemain());
    submitTurn.setScore(controller.calScore());
    submitTurn.setToolsStatus(gameTurnsInfo.getToolsStatus());

    sendSubmitTurn(submitTurn);
  }

  private void sendSubmitTurn(SubmitTurn turn) {
    Log.d(TAG, turn.toString());
    disposables.add(tianhaiAPI.submitTurn(turn)
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(d -> showLoading())
        .doFinally(this::hideLoading)
        .subscribe(gameResultResponse -> {
          // Only the first SubmittedTurn of the response is read; an end-game flag of 1 opens the
          // result screen, any other value reloads the board for the next turn.
          SubmittedTurn submittedTurn = gameResultResponse.getSubmitTurn().get(0);
          if (submittedTurn.getIsEndGame() == 1)
            this.startReviewActivity(gameId);
          else {
            AdsService.get().countAdsShown(false);
            restartWithoutAnimation();
          }
        }, error -> {
          // The server's invalid-phrase code arrives as the error message and gets its own dialog;
          // every other error goes to the generic backend dialog.
          if (ErrorCode.INVALID_PHRASES.equals(error.getMessage())) {
            showOKDialog(getString(R.string.phrases_are_wrong));
            return;
          }
          showBackendErrorDialog(error);
        }
    ));

  }

  /**
   * Picks one of three button pairs: rematch and homepage in review mode, submit and cancel while
   * input is pending, otherwise pass and resign.
   */
  private void toggleTurnBtns() {
    // For game review
    if (isEndedGameReview) {
      Button main1 = findViewById(R.id.main_1_btn);
      main1.setText(R.string.rematch);
      // The rematch starts a new game with the opponent by name and closes this screen once the
      // server accepts.
      main1.setOnClickListener(view ->
          disposables.add(tianhaiAPI.initGameWithPlayer(gameTurnsInfo.getOpponentName())
              .observeOn(AndroidSchedulers.mainThread())
              .doOnSubscribe(d -> showLoading())
              .doFinally(this::hideLoading)
              .subscribe(response -> finish()
                  , this::showBackendErrorDialog)));
      Button main2 = findViewById(R.id.main_2_btn);
      main2.setText(R.string.homepage);
      main2.setOnClickListener(view ->
          startActivity(new Intent(this, SelectGameActivity.class)
              .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)));
      // for new turn
    } else if (controller.hasUserInputted()) {
      final Button main1 = findViewById(R.id.main_1_btn);
      main1.setText(R.string.submit);
      main1.setBackground(getDrawable(R.drawable.game_btn_blue_big));
      main1.setOnClickListener(v -> this.submitTurn());
      final Button main2 = findViewById(R.id.main_2_btn);
      main2.setText(R.string.cancel);
      main2.setBackground(getDrawable(R.drawable.game_btn_blue_big));
      main2.setOnClickListener(v -> this.resetTurn());
    } else {
      final Button main1 = findViewById(R.id.main_1_btn);
      main1.setText(R.string.surrender_a_turn);
      main1.setBackground(getDrawable(R.drawable.game_btn_gold_big));
      main1.setOnClickListener(v -> {
        // These handlers read gameTurnsInfo at click time and do nothing while it is the
        // opponent's turn.
        if (!gameTurnsInfo.isYourTurn())
          return;
        // A first pass sends the remaining golden words and reloads the board.
        if (gameTurnsInfo.getPassTurnCnt() == 0)
          new AlertDialog.Builder(GameBoardActivity.this)
              .setMessage(getString(R.string.pass_turn_msg1))
              .setCancelable(true)
              .setPositiveButton(R.string.ok,
                  (dialog, id) ->
                      disposables.add(tianhaiAPI.passTurn(gameId, gameTurnsInfo.getRemainedGoldenWord())
                          .observeOn(AndroidSchedulers.mainThread())
                          .doOnSubscribe(disposable -> showLoading())
                          .doFinally(this::hideLoading)
                          .subscribe(response -> {
                            Log.i(TAG, response.toString());
                            restartWithoutAnimation();
                          }, this::showBackendErrorDialog)))
              .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.dismiss())
              .create()
              .show();
        // already passed before: confirming ends the game
        else
          new AlertDialog.Builder(GameBoardActivity.this)
              .setMessage(getString(R.string.pass_turn_msg2))
              .setCancelable(true)
              .setPositiveButton(R.string.ok, (dialog, id) -> surrenderGame())
              .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.dismiss())
              .create()
              .show();
      });
      final Button main2 = findViewById(R.id.main_2_btn);
      main2.setText(R.string.end_a_game);
      main2.setBackground(getDrawable(R.drawable.game_btn_gold_big));
      main2.setOnClickListener(v -> {
        if (!gameTurnsInfo.isYourTurn())
          return;
        showOKDialog(getString(R.string.surrender_turn_msg), (dialog, id) -> surrenderGame());
      });
    }
  }

  /**
   * Resigning closes the screen on success and keeps it open with an error dialog on failure.
   */
  private void surrenderGame() {
    disposables.add(tianhaiAPI.resignTurn(gameId)
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(disposable -> showLoading())
        .doFinally(this::hideLoading)
        .subscribe(response -> finish()
            , this::showBackendErrorDialog));
  }

  /**
   * Both figures come from the controller, so they include the pending, unsubmitted input, not
   * only the server totals shown by updateUsersStatus.
   */
  private void updateScore() {
    int charsLeft = controller.calCharsRemain();
    int yourScore = controller.calScore();
    ((TextView) findViewById(R.id.game_data_text))
        .setText(getString(R.string.game_board_scores, charsLeft, yourScore));
  }

  private void applyNotificationMessage(GameTurnsInfo gameTurnsInfo) {
    List<GameTurn> turns = gameTurnsInfo.getGetTurns();
    TextView notiView = findViewById(R.id.notification_text_view);
    // Only the last turn's message is shown; with no turns the previous text stays, and the two
    // marker values are replaced by localized text while any other message is shown unchanged.
    if (turns.size() > 0) {
      GameTurn lastTurn = turns.get(turns.size() - 1);
      String turnsMsg = lastTurn.getMessage();
      if("FirstTurn".equals(turnsMsg.trim())) {
        turnsMsg = getString(R.string.first_turn_msg);
      }
      if ("PassTurn".equals(turnsMsg.trim())) {
        turnsMsg = getString(R.string.pass_turn_msg, gameTurnsInfo.getOpponentName());
      }
      notiView.setText(turnsMsg);
    }
  }

  private void updateUsersStatus(final GameTurnsInfo gameTurnsInfo) {
    // your name
    TextView yourName = findViewById(R.id.your_username);
    yourName.setText(gameTurnsInfo.getSelfName());
    // your opponent name
    TextView opponent = findViewById(R.id.opponent_username);
    opponent.setText(gameTurnsInfo.getOpponentName());
    // your score
    TextView yourScore = findViewById(R.id.your_score);
    // Each total is the sum of scores of the turns whose player code matches that side, so a
    // player with no turns shows 0.
    yourScore.setText(String.valueOf(gameTurnsInfo.getGetTurns().stream()
        .filter(t -> gameTurnsInfo.getYouPlayerCode() == t.getPlayer())
        .mapToInt(GameTurn::getScore).sum()));
    // opponent score
    TextView opponentScore = findViewById(R.id.opponent_score);
    opponentScore.setText(String.valueOf(gameTurnsInfo.getGetTurns().stream()
        .filter(t -> gameTurnsInfo.getOpponentPlayCode() == t.getPlayer())
        .mapToInt(GameTurn::getScore).sum()));
    // your avatar
    ImageView yourAvatar = findViewById(R.id.your_image);
    Glide.with(this)
        .load(TianhaiApi.buildAvatarUrl(gameTurnsInfo.getSelfId()))
        .placeholder(R.drawable.default_avatar)
        .error(R.drawable.default_avatar)
        .into(yourAvatar);
    // opponent avatar
    ImageView opponentAvatar = findViewById(R.id.opponent_image);
    Glide.with(this)
        .load(TianhaiApi.buildAvatarUrl(gameTurnsInfo.getOpponentId()))
        .placeholder(R.drawable.default_avatar)
        .error(R.drawable.default_avatar)
        .into(opponentAvatar);

    // The player whose turn it is gets the yellow highlight on name and score, the other the
    // default dark-theme text colour.
    if (gameTurnsInfo.isYourTurn()) {
      opponent.setTextColor(getColor(android.R.color.primary_text_dark));
      opponentScore.setTextColor(getColor(android.R.color.primary_text_dark));
      yourName.setTextColor(getColor(R.color.textHighlightYellow));
      yourScore.setTextColor(getColor(R.color.textHighlightYellow));
    } else {
      opponent.setTextColor(getColor(R.color.textHighlightYellow));
      opponentScore.setTextColor(getColor(R.color.textHighlightYellow));
      yourName.setTextColor(getColor(android.R.color.primary_text_dark));
      yourScore.setTextColor(getColor(android.R.color.primary_text_dark));
    }

    // The highlight is only set here, never cleared; the chat button's click clears it.
    if (gameTurnsInfo.getChatCnt() != 0) {
      ((ImageButton) findViewById(R.id.chat_btn))
          .setBackground(
              getDrawable(R.drawable.chat_icon_highlighted));
    }
  }

  /**
   * Rebuilds one button per remaining golden word from the server data, dropping any selection, so
   * buttons reflect this turn only.
   */
  private void updateGoldenWords(GameTurnsInfo gameTurnsInfo) {
    selectedGWord = null;
    LinearLayout linearLayout = findViewById(R.id.golden_words_button_group);
    // clean golden word buttons
    linearLayout.removeAllViews();
    // add golden word buttons
    gameTurnsInfo.getRemainedGoldenWordStream()
        .forEach(s -> linearLayout.addView(buildGoldenWordBtn(s)));
  }

  private Button buildGoldenWordBtn(String s) {
    Button button = new Button(this);
    Paris.style(button)
        .apply(Constants.GOLDEN_WORD_WILDCARD.equals(s.charAt(0))
            ? R.style.GoldenWordWildCardBiggerFontBtn
            : R.style.GoldenWordBtn);
    button.setText(s);
    button.setBackground(getDrawable(R.drawable.game_board_square_gold));
    // A click toggles the selection: with none active it selects this button unless its character
    // is already used, and with one active it deselects the active button, whichever button was
    // tapped.
    button.setOnClickListener(v -> {
      if (isEndedGameReview)
        return;
      // without turn info the selection is still allowed
      if (gameTurnsInfo != null && !gameTurnsInfo.isYourTurn())
        return;
      // not selected one
      if (selectedGWord == null) {
        if (usedGWords.contains(s.charAt(0))) {
          return;
        }
        // mark this button
        button.setBackground(getDrawable(R.drawable.game_board_square_blue));
        // cache golden word character and its button
        selectedGWord = s.charAt(0);
        selectedGWordBtn = button;
        // mark as selected golden word
        usedGWords.add(selectedGWord);
      } else {
        // un-mark the selected button
        selectedGWordBtn.setBackground(getDrawable(R.drawable.game_board_square_gold));
        // remove golden word
        usedGWords.remove(selectedGWord);
        // unselect
        selectedGWord = null;
      }
      // update score
      updateScore();
    });
    return button;
  }

  /**
   * The result screen is started above the game selection screen, so leaving the result returns to
   * selection instead of this closed board.
   */
  private void startReviewActivity(BigInteger gameId) {
    finish();
    TaskStackBuilder.create(this)
        .addNextIntent(new Intent(this, SelectGameActivity.class))
        .addNextIntentWithParentStack(GameResultActivity.createIntent(this, gameId))
        .startActivities();
  }

  /**
   * Uniform auto-sizing scales the notification text so long server messages fit the view.
   */
  private void setupAutoSizingNotificationText() {
    TextViewCompat.setAutoSizeTextTypeWithDefaults(
        (TextView) findViewById(R.id.notification_text_view),
        TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
  }

}
