/*
 * Checks BoardController and the two phrase connectors directly, without the server. board builds
 * a controller from the centre turn plus any earlier turns, turn builds a GameTurn from a phrase
 * and its positions, and with adds an entry of the current turn. The tests then ask the rule
 * methods about range, overriding, repeats, connection, golden words, characters left and score.
 * The score test writes each expected value as a sum, one term per tile.
 */
package com.garvaza.tianhai.android.ui.games.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garvaza.tianhai.android.model.dto.gameplay.GameTurn;
import com.garvaza.tianhai.android.model.gamedo.Entry;
import com.garvaza.tianhai.android.model.gamedo.Phrase;
import com.garvaza.tianhai.android.model.gamedo.Tile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * The rules the board rests on, on a board whose centre phrase 天海 stands at 112 and 113.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardRulesTest {

    /**
     * Positions and characters are comma-joined strings. The phrase's characters repeat in order
     * when there are more positions than characters, so 山 can fill any number of tiles.
     */
    private static GameTurn turn(String phrase, int... positions) {
        GameTurn turn = new GameTurn();
        turn.setUpdatedPosition(Arrays.stream(positions).mapToObj(String::valueOf).collect(Collectors.joining(",")));
        turn.setUpdatedCharacter(IntStream.range(0, positions.length)
                .mapToObj(i -> String.valueOf(phrase.charAt(i % phrase.length()))).collect(Collectors.joining(",")));
        turn.setPhrase(phrase);
        return turn;
    }

    private static BoardController board(GameTurn... earlier) {
        BoardController board = new BoardController();
        board.initTiles();
        // Every board starts from the centre turn, then applies the given earlier turns in order.
        List<GameTurn> turns = new ArrayList<>(List.of(turn("天海", 112, 113)));
        turns.addAll(Arrays.asList(earlier));
        board.applyTurns(turns);
        return board;
    }

    private static BoardController with(BoardController board, String phrase, int start, boolean vertical) {
        // applyEntry adds an entry of the current turn, unlike the turns applied in board.
        board.applyEntry(new Entry(phrase, start, vertical));
        return board;
    }

    @Test
    public void boardControllerRules() {
        BoardController board = board(turn("山水", 160, 161));
        // The assertions fit rows of 15 tiles and 225 tiles in all. Starting at 13, a
        // two-character phrase ends at 14, the row's last tile, while starting at 14 it would run
        // off the row. Going down from 195 it ends at 210; going down from 210 it would reach 225,
        // past the board.
        assertFalse(board.isPhraseOOR(new Entry("天海", 13, false)));
        assertTrue(board.isPhraseOOR(new Entry("天海", 14, false)));
        assertFalse(board.isPhraseOOR(new Entry("天海", 195, true)));
        assertTrue(board.isPhraseOOR(new Entry("天海", 210, true)));

        // 海 at 112 would replace 天, while 天海水 matches both centre tiles and only adds 114.
        assertTrue(board.isPhraseOverriding(new Entry("海", 112, false)));
        assertFalse(board.isPhraseOverriding(new Entry("天海水", 112, false)));
        with(board, "海水", 113, true);
        // The tile at 128 belongs to this turn's own entry, so another entry may replace it
        // without counting as overriding.
        assertFalse(board.isPhraseOverriding(new Entry("海山", 113, true)));

        // Only earlier turns count as repeats: 山水 was played before, 海水 is just this turn's entry,
        // and an empty phrase is never a repeat.
        assertTrue(board.isPhraseRepeated("山水"));
        assertFalse(board.isPhraseRepeated("海水"));
        assertFalse(board.isPhraseRepeated(""));
        // The 89 characters lose the two of the centre, the two of 山水 and the new 水 at 128; 海 at
        // 113 was already on the board.
        assertEquals(89 - 5, board.calCharsRemain());
        assertEquals("海水", board.getEntryPhrasesCSV());
    }

    @Test
    public void phraseConnectorRules() {
        BoardController board = with(board(), "海水", 113, true);
        PhraseConnectorV2 connector = new PhraseConnectorV2(board.getCurrentTiles());
        assertTrue(connector.isEnteredPhrasesInOneLine());
        // Connection to earlier phrases is judged against a board that holds only those earlier
        // turns.
        assertTrue(connector.areNewPhrasesConnectedToEarlierPhrases(board().getCurrentTiles()));
        assertTrue(connector.areNewPhrasesConnectedToEachOther());
        assertTrue(board.isInputtedCorrectly());

        with(board, "口水", 210, false);
        // The connector built before 口水 was added sees it too, and the two entries are neither in
        // one line nor connected to each other.
        assertFalse(connector.isEnteredPhrasesInOneLine());
        assertFalse(connector.areNewPhrasesConnectedToEachOther());

        BoardController apart = with(board(), "口水", 210, false);
        assertFalse(new PhraseConnectorV2(apart.getCurrentTiles()).areNewPhrasesConnectedToEarlierPhrases(board().getCurrentTiles()));
        // A board with no entries has no line of entered phrases.
        assertFalse(new PhraseConnectorV2(board().getCurrentTiles()).isEnteredPhrasesInOneLine());

        BoardController golden = with(board(), "海水", 113, true);
        // A golden word on a tile of the entry keeps the input correct, but one on an unrelated
        // tile fails the golden-word check.
        golden.getCurrentTiles().get(128).setAppliedGWord(true);
        assertTrue(golden.isInputtedCorrectly());
        Tile elsewhere = golden.getCurrentTiles().get(200);
        elsewhere.setWord('雨');
        elsewhere.setAppliedGWord(true);
        assertFalse(new PhraseConnectorV2(golden.getCurrentTiles()).isGWordAppliedCorrectly());
    }

    @Test
    public void deprecatedPhraseConnectorKeepsToTheEntry() {
        PhraseConnector down = new PhraseConnector(with(board(), "口水", 111, true).getCurrentTiles());
        // Each entry comes back as its phrase with its tile positions: down in steps of 15, across
        // in steps of 1.
        assertEquals(new Phrase("口水", List.of(111, 126)), down.getInputtedPhrase());
        PhraseConnector across = new PhraseConnector(with(board(), "水口", 97, false).getCurrentTiles());
        assertEquals(new Phrase("水口", List.of(97, 98)), across.getInputtedPhrase());

        Entry below = new Entry("水", 128, true);
        assertEquals(List.of(new Phrase("海水", List.of(113, 128))),
                new PhraseConnector(with(board(), "水", 128, true).getCurrentTiles()).getAllConnectedPhrases(below));
        Entry after = new Entry("水", 114, false);
        assertEquals(List.of(new Phrase("天海水", List.of(112, 113, 114))),
                new PhraseConnector(with(board(), "水", 114, false).getCurrentTiles()).getAllConnectedPhrases(after));
    }

    @Test
    public void scoreRules() {
        // The first case shows the tile at 114 worth 2. The run 海天一色天 from 113 joins 天 at 112,
        // making six tiles, and its sum is doubled.
        assertEquals(1 + 1 + 2, with(board(), "天海水", 112, false).calScore());
        assertEquals(1 + 3, with(board(turn("山", 129)), "山水", 129, true).calScore());
        assertEquals((1 + 1 + 2 + 1 + 1 + 1) * 2, with(board(), "海天一色天", 113, false).calScore());
        assertEquals((1 + 1) * 3, with(board(turn("山", 165)), "山水", 165, true).calScore());

        BoardController golden = with(board(), "海水", 113, true);
        golden.getCurrentTiles().get(128).setAppliedGWord(true);
        // A golden word on 128 turns that tile's 1 into 5, so 海水 down from 113 scores 1 + 5.
        assertEquals(1 + 5, golden.calScore());

        // Replaying 山水, which was already played, halves the score with integer division: 4 / 2 =
        // 2.
        assertEquals((1 + 3) / 2, with(board(turn("山水", 129, 99)), "山水", 129, true).calScore());

        int[] filled = IntStream.range(0, 86).toArray();
        // Tiles 0 to 85, 86 in all, plus the centre pair and the new 水 use up all 89 characters,
        // and that turn's sum gains 10.
        assertEquals(1 + 1 + 10, with(board(turn("山", filled)), "海水", 113, true).calScore());
    }
}
