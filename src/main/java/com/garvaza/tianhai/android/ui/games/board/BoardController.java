/*
 * Holds a board of tiles, the saved turns replayed onto it and the letters typed this turn, and
 * checks and scores that new input. Saved turns stay in mTurns, so the board can be rebuilt and a
 * copy without current input can be made. The mTiles list object is never reassigned, so
 * phraseConnector, built over it once, sees the live board. Entries mark changed tiles as entered,
 * and those tiles drive the checks, the phrase CSV and the score.
 */
package com.garvaza.tianhai.android.ui.games.board;

import android.text.TextUtils;
import android.util.Pair;

import com.garvaza.tianhai.android.model.dto.gameplay.GameTurn;
import com.garvaza.tianhai.android.model.gamedo.Entry;
import com.garvaza.tianhai.android.model.gamedo.Phrase;
import com.garvaza.tianhai.android.model.gamedo.Tile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

class BoardController {
    private List<Tile> mTiles = new ArrayList<>();
    private List<GameTurn> mTurns = new ArrayList<>();

    private PhraseConnectorV2 phraseConnector = new PhraseConnectorV2(mTiles);

    private static final int MAX_CHAR_SIZE = 89;

    void initTiles(){
        mTiles.clear();
        mTiles.addAll(GameTilesGenerator.generateProdTiles());
    }

    /**
     * Replays the turns onto the current tiles without clearing them first, so initTiles should
     * run before this.
     */
    void applyTurns(List<GameTurn> turns){
        mTurns.clear();
        mTurns.addAll(turns);
        turns.forEach(turn -> applyTurn(mTiles, turn));
    }

    /**
     * Drops all current-turn input by rebuilding the board and replaying the saved turns.
     */
    void resetTurns(){
        mTiles.clear();
        initTiles();
        mTurns.forEach(turn -> applyTurn(mTiles, turn));
    }

    List<Tile> getCurrentTiles() {
        return mTiles;
    }

    boolean hasUserInputted(){
        return mTiles.stream().anyMatch(Tile::isEntered);
    }

    /**
     * All four checks must pass; evaluation stops at the first failure.
     */
    boolean isInputtedCorrectly() {
        return phraseConnector.areNewPhrasesConnectedToEarlierPhrases(getLastTurnTiles()) &&
                phraseConnector.areNewPhrasesConnectedToEachOther() &&
                phraseConnector.isEnteredPhrasesInOneLine() &&
                phraseConnector.isGWordAppliedCorrectly();
    }

    /**
     * Builds a separate board holding only saved turns, used as the baseline before this turn's
     * input.
     */
    private List<Tile> getLastTurnTiles(){
        List<Tile> mTilesClone = GameTilesGenerator.generateProdTiles();
        mTurns.forEach(turn -> applyTurn(mTilesClone, turn));
        return mTilesClone;
    }

    List<Integer> getUpdatedCharPositions(){
        return mTiles.stream().filter(Tile::isEntered).map(Tile::getIndex).collect(Collectors.toList());
    }

    List<Character> getUpdatedChars(){
        return mTiles.stream().filter(Tile::isEntered).map(Tile::getWord).collect(Collectors.toList());
    }

    /**
     * Position i pairs with character i, so "3,4" with "A,B" sets tile 3 to 'A' and tile 4 to 'B';
     * empty position strings are skipped, but characters are not filtered.
     */
    private void applyTurn(List<Tile> targetTiles, GameTurn turn) {
        int[] updatedPosition = Arrays.stream(turn.getUpdatedPosition().split(","))
                .filter(s -> !TextUtils.isEmpty(s))
                .mapToInt(s -> Integer.parseInt(s)).toArray();

        String[] updatedCharacters = turn.getUpdatedCharacter().split(",");
        for (int i = 0; i < updatedPosition.length; i++){
            targetTiles.get(updatedPosition[i]).setWord(updatedCharacters[i].charAt(0));
        }
    }

    /**
     * Assumes a 15-wide grid: horizontal start 28 gives column 13, and length 3 makes 16, out of
     * range; vertical start 200 gives row 13, and length 2 makes 15, which fits.
     */
    boolean isPhraseOOR(Entry entry) {
        if (entry.isVertical){
            return entry.startingPosition / 15 + entry.length() > 15;
        } else {
            return entry.startingPosition % 15 + entry.length() > 15;
        }
    }

    boolean isPhraseRepeated(String phrase){
        if (TextUtils.isEmpty(phrase)) return false;

        return mTurns.stream()
                .map(GameTurn::getPhraseList)
                .flatMap(Collection::stream)
                .anyMatch(phrase::equals);
    }

    boolean isPhraseOverriding(Entry entry) {
        AtomicBoolean isOverriding = new AtomicBoolean(false);

        entry.on(mTiles).loop((pos, newChar, oldChar) -> {
            // a filled cell from an earlier turn cannot be overwritten
            if (!Character.isWhitespace(oldChar.charValue()) && !oldChar.equals(newChar)) {
                // Tiles entered this turn may be retyped, so only letters from earlier turns
                // count.
                if (!mTiles.get(pos).isEntered()) {
                    isOverriding.set(true);
                }
            }
        });

        // If a new word is entered onto an existing golden word, then it is also inputted wrongly.
        entry.on(mTiles).loop((pos, newChar, oldChar) -> {
            if (mTiles.get(pos).isAppliedGWord() && !newChar.equals(oldChar)) {
                isOverriding.set(true);
            }
        });

        return isOverriding.get();
    }

    void applyEntry(Entry entry) {

        entry.on(mTiles).loop((pos, newChar, oldChar) -> {
            // Only changed cells are marked entered, so letters typed over an identical existing
            // letter leave that tile's entered state as it was.
            if (!oldChar.equals(newChar)) {
                mTiles.get(pos).setWord(newChar);
                mTiles.get(pos).setEntered(true);
            }
        });

    }

    int calCharsRemain(){
        // Counts every non-blank tile; with 95 used the result is floored to 0 rather than -6.
        int charUsed = mTiles.stream().mapToInt(tile -> tile.isBlank()? 0 : 1).sum();
        return Math.max(MAX_CHAR_SIZE - charUsed, 0);
    }

    String getEntryPhrasesCSV(){
        // Duplicate phrase text appears once; no phrases gives an empty string.
        return TextUtils.join(
                ",",
                getCurrentEnteredPhrases()
                        .stream()
                        .map(Phrase::getPhrase)
                        .distinct()
                        .collect(Collectors.toList())
        );
    }

    List<Phrase> getCurrentEnteredPhrases(){
        return phraseConnector.getNewPhrases();
    }

    int calScore() {
        if (mTiles.stream().noneMatch(Tile::isEntered)) return 0;

        // Each new phrase is paired with whether any saved turn already used it.
        List<Pair<Phrase,Boolean>> allNewEnteredPhrasesWithDuplications = getCurrentEnteredPhrases()
                .stream()
                .map(phrase -> new Pair<>(phrase, isPhraseRepeated(phrase.getPhrase())))
                .collect(Collectors.toList());

        ScoreCalculator calculator = new ScoreCalculator();

        return calculator.calScore(allNewEnteredPhrasesWithDuplications, calCharsRemain(), mTiles, getLastTurnTiles());
    }
}
