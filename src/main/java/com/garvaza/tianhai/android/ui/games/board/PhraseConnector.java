/*
 * Reads the letters a player has just placed on a 15 by 15 board held as a flat tile list. It
 * checks that they form one straight, unbroken run and collects the runs they make together with
 * letters already present. isInputValid and getInputtedPhrase both start at the first entered tile
 * in list order and walk right, then down, until they reach a whitespace cell.
 * getAllConnectedPhrases first snapshots the tiles into the board grid, and the two private
 * walkers then read that grid, so they must not run before the snapshot. Cells convert between
 * flat index and row and column with to2DIndex and to1DIndex.
 */
package com.garvaza.tianhai.android.ui.games.board;

import android.text.TextUtils;

import androidx.core.util.Pair;

import com.garvaza.tianhai.android.model.gamedo.Entry;
import com.garvaza.tianhai.android.model.gamedo.Phrase;
import com.garvaza.tianhai.android.model.gamedo.Tile;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@Deprecated
class PhraseConnector {

    /**
     * Shared list of all board cells, indexed by cell number; it is read on every call, so later
     * changes to its tiles are seen.
     */
    private List<Tile> tiles;
    /**
     * Row-major letter grid, null until getAllConnectedPhrases builds it, and replaced on each
     * such call.
     */
    private Character[][] board;

    PhraseConnector(List<Tile> tiles) {
        this.tiles = tiles;
    }

    /*
    1. all entered words should be lined either horizontally or vertically
    2. all entered words will be joined together without a gap
     */
    boolean isInputValid() {
        // Gathers entered tiles in list order plus a set of their indices. The walks empty the set
        // as they reach each entered cell, and whatever is left marks letters the walks never
        // touched.
        List<Tile> enteredTiles = new ArrayList<>();
        Set<Integer> allIndex = new HashSet<>();
        for (Tile tile : tiles) {
            if (tile.isEntered()) {
                enteredTiles.add(tile);
                allIndex.add(tile.getIndex());
            }
        }
        // No letter, or a single letter, always counts as a straight line.
        if (enteredTiles.size() <= 1) {
            return true;
        }

        Tile firstTile = enteredTiles.get(0);
        Pair<Integer, Integer> firstTileIndex = to2DIndex(firstTile.getIndex());

        // The first tile is the walk's origin, so it counts as reached.
        allIndex.remove(firstTile.getIndex());

        // first is the row and second the column. The row walk starts one column right of the
        // first tile and the column walk one row below it.
        int nextRow = firstTileIndex.first + 1;
        int nextColumn = firstTileIndex.second + 1;

        int horizontalIndex = nextColumn;
        // Walks right across the row, through both entered and existing letters, and stops at the
        // first blank cell or the board edge, so existing letters bridge gaps between entered
        // ones.
        while (horizontalIndex < 15) {
            int curIndex = to1DIndex(firstTileIndex.first, horizontalIndex);
            Tile curTile = tiles.get(curIndex);
            if (Character.isWhitespace(curTile.getWord())) {
                break;
            }
            if (curTile.isEntered()) {
                allIndex.remove(curIndex);
            }
            horizontalIndex++;
        }

        // Fails only when the row walk reached some but not all of the other entered letters. For
        // example, entered tiles at 49, 50 and 64 leave {64}, which has size 1 against 2, so the
        // method returns false. If all were reached, the set is empty and the column walk cannot
        // change that; if none were reached, the column walk decides.
        if (allIndex.size() != enteredTiles.size() - 1 && !allIndex.isEmpty()) {
            return false;
        }

        int verticalIndex = nextRow;
        // Walks down the first tile's column the same way; the method returns true only if this
        // walk reaches every remaining entered letter.
        while (verticalIndex < 15) {
            int curIndex = to1DIndex(verticalIndex, firstTileIndex.second);
            Tile curTile = tiles.get(curIndex);
            if (Character.isWhitespace(curTile.getWord())) {
                break;
            }
            if (curTile.isEntered()) {
                allIndex.remove(curIndex);
            }
            verticalIndex++;
        }

        return allIndex.isEmpty();
    }

    /**
     * Returns null when nothing is entered, and a one-letter phrase for a single entered tile.
     * Otherwise the text and positions are read right from, or else down from, the top-left entered
     * tile, including letters already on the board.
     */
    Phrase getInputtedPhrase() {
        // Same collection as in isInputValid; here the index set only tells whether the row walk
        // reached another entered letter.
        List<Tile> enteredTiles = new ArrayList<>();
        Set<Integer> allIndex = new HashSet<>();
        for (Tile tile : tiles) {
            if (tile.isEntered()) {
                enteredTiles.add(tile);
                allIndex.add(tile.getIndex());
            }
        }
        if (enteredTiles.size() == 0) {
            return null;
        }
        if (enteredTiles.size() == 1) {
            // The list holds that tile's one index.
            return new Phrase(enteredTiles.get(0).getWord().toString(), new LinkedList<>(allIndex));
        }

        Tile firstTile = enteredTiles.get(0);
        Pair<Integer, Integer> firstTileIndex = to2DIndex(firstTile.getIndex());

        StringBuilder sb = new StringBuilder();
        List<Integer> sequences = new LinkedList<>();

        // The phrase starts with the first entered tile, and letters are appended in walk order,
        // so text and positions stay aligned one to one.
        sb.append(firstTile.getWord());
        sequences.add(firstTile.getIndex());
        allIndex.remove(firstTile.getIndex());

        int nextRow = firstTileIndex.first + 1;
        int nextColumn = firstTileIndex.second + 1;

        int horizontalIndex = nextColumn;
        // Unlike isInputValid, every letter passed on the walk, whether entered or existing, goes
        // into the phrase.
        while (horizontalIndex < 15) {
            int curIndex = to1DIndex(firstTileIndex.first, horizontalIndex);
            Tile curTile = tiles.get(curIndex);
            if (Character.isWhitespace(curTile.getWord())) {
                break;
            }
            if (curTile.isEntered()) {
                allIndex.remove(curIndex);
            }
            sb.append(curTile.getWord());
            sequences.add(curIndex);
            horizontalIndex++;
        }

        if (allIndex.size() != enteredTiles.size() - 1) {
            // all entered letters lie in the row, or the input is invalid
            return new Phrase(sb.toString(), sequences);
        }

        // None lay in the row, so the phrase runs down from the first tile alone.
        sb.setLength(1);
        // Keeps only the first tile's index, matching the builder cut back to its first character.
        sequences.subList(1, sequences.size()).clear();

        int verticalIndex = nextRow;
        while (verticalIndex < 15) {
            int curIndex = to1DIndex(verticalIndex, firstTileIndex.second);
            Tile curTile = tiles.get(curIndex);
            if (Character.isWhitespace(curTile.getWord())) {
                break;
            }
            if (curTile.isEntered()) {
                allIndex.remove(curIndex);
            }
            sb.append(curTile.getWord());
            sequences.add(curIndex);
            verticalIndex++;
        }

        // If the column walk also reaches nothing, the result is just the first letter and its
        // index.
        return new Phrase(sb.toString(), sequences);
    }


    /*
    1. given a word, find all the words vertically and horizontally connected to it, and then concat everything.
    need to cut at the begin and end of the board
     */
    List<Phrase> getAllConnectedPhrases(Entry entry){
        // The snapshot is taken on every call, so it reflects the tiles as they are now; both
        // walkers read it.
        board = build2DBoard();
        // Phrases along rows come first in the result, then phrases along columns.
        return Stream.concat(getHorizontalConnectedPhrases(entry).stream(), getVerticalConnectedPhrases(entry).stream())
                .collect(Collectors.toList());
    }

    /**
     * Finds the phrases running down the board that the entry forms with existing letters. A
     * vertical entry gives at most one phrase: the entry extended up and down through adjacent
     * letters. For a horizontal entry, each of its letters may start a cross phrase in its own
     * column.
     */
    private List<Phrase> getVerticalConnectedPhrases(Entry entry) {
        List<Phrase> resultList = new ArrayList<>();
        Pair<Integer, Integer> entryIndex = to2DIndex(entry.getStartingPosition());

        // handle case of placing word vertically
        if (entry.isVertical()) {
            Deque<Character> word = entry.phrase
                    .chars()
                    .mapToObj(i -> (char) i)
                    .collect(Collectors.toCollection(ArrayDeque::new));

            // The entry's own cells, then the cells added above and below.
            Deque<Integer> positions = new LinkedList<>(entry.getPositions());

            // build phrase vertically
            for (int i = entryIndex.first - 1; i >= 0; i--) {
                Character curLetter = board[i][entryIndex.second];
                if (Character.isWhitespace(curLetter)) {
                    break;
                }
                word.addFirst(curLetter);
                positions.addFirst(to1DIndex(i, entryIndex.second));
            }
            // The downward scan starts just past the entry's last cell; for example, an entry
            // starting at row 2 with length 3 covers rows 2 to 4, so the scan begins at row 5.
            for (int i = entryIndex.first + entry.length(); i < 15; i++) {
                Character curLetter = board[i][entryIndex.second];
                if (Character.isWhitespace(curLetter)) {
                    break;
                }
                word.addLast(curLetter);

                positions.addLast(to1DIndex(i, entryIndex.second));
            }
            // Added only if the entry grew, meaning it touched a letter above or below it; an
            // entry standing alone yields nothing.
            if (word.size() > entry.length()) {
                resultList.add(new Phrase(TextUtils.join("", new ArrayList<>(word)), new ArrayList<>(positions)));
            }
            return resultList;
        }

        // handle case of placing word horizontally
        entry.on(tiles).loop((index, letter, boardLetter) -> {
            Pair<Integer, Integer> tmpIndex = to2DIndex(index);
            Deque<Character> word = new ArrayDeque<>();
            Deque<Integer> positions = new LinkedList<>();
            word.add(letter);

            positions.add(index);

            // build phrase vertically
            for (int i = tmpIndex.first - 1; i >= 0; i--) {
                Character curLetter = board[i][tmpIndex.second];
                if (Character.isWhitespace(curLetter)) {
                    break;
                }
                word.addFirst(curLetter);
                positions.addFirst(to1DIndex(i, tmpIndex.second));
            }
            for (int i = tmpIndex.first + 1; i < 15; i++) {
                Character curLetter = board[i][tmpIndex.second];
                if (Character.isWhitespace(curLetter)) {
                    break;
                }
                word.addLast(curLetter);

                positions.addLast(to1DIndex(i, tmpIndex.second));
            }
            // A lone letter with no vertical neighbours is not a phrase.
            if (word.size() > 1) {
                resultList.add(new Phrase(TextUtils.join("", new ArrayList<>(word)), new ArrayList<>(positions)));
            }
        });

        return resultList;
    }

    /**
     * Mirrors getVerticalConnectedPhrases with rows and columns swapped: a horizontal entry is
     * extended left and right, and each letter of a vertical entry may start a cross phrase in its
     * own row.
     */
    private List<Phrase> getHorizontalConnectedPhrases(Entry entry) {
        List<Phrase> resultList = new ArrayList<>();
        Pair<Integer, Integer> entryIndex = to2DIndex(entry.getStartingPosition());

        // handle case of placing word horizontally
        if (!entry.isVertical()) {
            Deque<Character> word = entry.phrase
                    .chars()
                    .mapToObj(i -> (char) i)
                    .collect(Collectors.toCollection(ArrayDeque::new));
            Deque<Integer> positions = new LinkedList<>(entry.getPositions());

            // build phrase horizontally
            for (int i = entryIndex.second - 1; i >= 0; i--) {
                Character curLetter = board[entryIndex.first][i];
                if (Character.isWhitespace(curLetter)) {
                    break;
                }
                word.addFirst(curLetter);
                positions.addFirst(to1DIndex(entryIndex.first, i));
            }
            for (int i = entryIndex.second + entry.length(); i < 15; i++) {
                Character curLetter = board[entryIndex.first][i];
                if (Character.isWhitespace(curLetter)) {
                    break;
                }
                word.addLast(curLetter);
                positions.addLast(to1DIndex(entryIndex.first, i));
            }
            if (word.size() > entry.length()) {
                resultList.add(new Phrase(TextUtils.join("", new ArrayList<>(word)), new ArrayList<>(positions)));
            }
            return resultList;
        }

        // handle case of placing word vertically
        entry.on(tiles).loop((index, letter, boardLetter) -> {
            Pair<Integer, Integer> tmpIndex = to2DIndex(index);
            Deque<Character> word = new LinkedList<>();
            Deque<Integer> positions = new LinkedList<>();
            word.add(letter);
            positions.add(index);

            // build phrase horizontally
            for (int i = tmpIndex.second - 1; i >= 0; i--) {
                Character curLetter = board[tmpIndex.first][i];
                if (Character.isWhitespace(curLetter)) {
                    break;
                }
                word.addFirst(curLetter);
                positions.addFirst(to1DIndex(tmpIndex.first, i));
            }
            for (int i = tmpIndex.second + 1; i < 15; i++) {
                Character curLetter = board[tmpIndex.first][i];
                if (Character.isWhitespace(curLetter)) {
                    break;
                }
                word.addLast(curLetter);
                positions.addLast(to1DIndex(tmpIndex.first, i));
            }
            if (word.size() > 1) {
                resultList.add(new Phrase(TextUtils.join("", new ArrayList<>(word)), new ArrayList<>(positions)));
            }
        });

        return resultList;
    }

    /**
     * Copies each tile's letter into board[row][column] and needs at least 225 tiles; for example,
     * cell [1][2] reads tile 17.
     */
    private Character[][] build2DBoard() {
        Character[][] board = new Character[15][15];
        for (int i = 0; i < 15; i++) {
            for (int j = 0; j < 15; j++) {
                board[i][j] = tiles.get(i * 15 + j).getWord();
            }
        }
        return board;
    }

    /**
     * For example, 112 gives row 7, column 7, and 29 gives row 1, column 14.
     */
    private Pair<Integer, Integer> to2DIndex(int index) {
        Integer first = index / 15;
        Integer second = index % 15;
        return new Pair<>(first, second);
    }

    /**
     * Inverse of to2DIndex, with y as the row and x as the column; for example, (2, 3) gives 33.
     */
    private int to1DIndex(int y, int x) {
        return y * 15 + x;
    }


}
