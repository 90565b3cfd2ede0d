/*
 * Judges a player's newly placed letters on a 15 by 15 flat tile list by finding every run of two
 * or more letters that passes through an entered tile. getNewPhrases rebuilds the board grid from
 * the tiles, then walks each entered cell along its row and its column. The rule checks and
 * getMainPhrase each call getNewPhrases again, so each one reflects the tiles at the time of the
 * call. The board field is overwritten on every such call and is read only by the two walkers.
 */
package com.garvaza.tianhai.android.ui.games.board;

import androidx.core.util.Pair;

import com.garvaza.tianhai.android.model.gamedo.Phrase;
import com.garvaza.tianhai.android.model.gamedo.Tile;

import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class PhraseConnectorV2 {
    private List<Tile> tiles;
    private Character[][] board;

    PhraseConnectorV2(List<Tile> tiles) {
        this.tiles = tiles;
    }

    /*
     * 1. player must use gWord in one of the created word
     */
    boolean isGWordAppliedCorrectly() {

        List<Phrase> newPhrases = getNewPhrases();

        List<String> gWords = tiles.stream()
                .filter(Tile::isAppliedGWord)
                .map(t -> t.getWord().toString())
                .collect(Collectors.toList());

        return newPhrases.stream()
                .anyMatch(p -> {
                    boolean contains = true;
                    for(String gWord : gWords) {
                        if (!p.getPhrase().contains(gWord)) {
                            contains = false;
                            break;
                        }
                    }
                    return contains;
                });
    }

    /*
    2. all newly created phrases must be connected to earlier phrases
     */
    boolean areNewPhrasesConnectedToEarlierPhrases(List<Tile> initialTiles) {
        // True when some cell of some new phrase is non-blank in initialTiles; with no new
        // phrases, the result is false.
        return getNewPhrases().stream()
                .map(Phrase::getPositions)
                .flatMap(List::stream)
                .anyMatch(p -> !initialTiles.get(p).isBlank());
    }

    /*
    all newly created words must be connected together
    This is determind by finding the entered phrase with most entered letter as the main phrase
    Then find all phrases that intesects each other. All such phrases will be added to the
    connected list.
     */
    boolean areNewPhrasesConnectedToEachOther() {
        // getMainPhrase recomputes the same list, and remove drops the first phrase that
        // Phrase.equals judges equal to it.
        List<Phrase> newPhrases = getNewPhrases();
        Phrase mainPhrase = getMainPhrase();
        newPhrases.remove(mainPhrase);

        List<Boolean> connectedPhrases = new ArrayList<>();
        // Each other phrase counts once if it shares any cell with the main phrase; phrases are
        // compared only with the main one, not with each other. With no new phrases, both sizes
        // are 0 and the method returns true.
        for (Phrase phrase : newPhrases) {
            for (Integer pos : mainPhrase.getPositions()) {
                if (phrase.getPositions().contains(pos)) {
                    connectedPhrases.add(true);
                    break;
                }
            }
        }
        return connectedPhrases.size() == newPhrases.size();
    }

    /**
     * Picks the new phrase covering the most entered tiles; the >= comparison gives ties to the
     * later phrase in list order, so counts of 2, 3, 3 select the third. Returns null when there
     * are no new phrases.
     */
    Phrase getMainPhrase() {
        List<Phrase> newPhrases = getNewPhrases();
        if (newPhrases.isEmpty()) {
            return null;
        }
        Phrase maxPhrase = newPhrases.get(0);
        int maxNumberOfNewLetters = 0;
        for (Phrase phrase : newPhrases) {
            int cur = (int) phrase.getPositions().stream()
                    .map(p -> tiles.get(p).isEntered())
                    .filter(t -> t)
                    .count();
            if (cur >= maxNumberOfNewLetters) {
                maxPhrase = phrase;
                maxNumberOfNewLetters = cur;
            }
        }
        return maxPhrase;
    }

    List<Phrase> getNewPhrases() {
        board = build2DBoard();
        // For each entered tile in list order, adds its row run and then its column run. Runs of
        // one letter come back null and are dropped, and distinct collapses copies reached from
        // several entered tiles as far as Phrase.equals treats them as equal.
        return tiles.stream()
                .filter(Tile::isEntered)
                .map(t -> {
                    List<Phrase> twoPhrases = new ArrayList<>();
                    twoPhrases.add(walkHorizontally(t.getIndex()));
                    twoPhrases.add(walkVertically(t.getIndex()));
                    return twoPhrases;
                })
                .flatMap(List::stream)
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * Collects the unbroken column of letters through tileIndex, scanning up and then down to the
     * first blank or the edge. Upper letters are prepended, so text and positions read top to
     * bottom. Returns null for a lone letter, so reduce always has at least two characters.
     */
    private Phrase walkVertically(int tileIndex) {
        Pair<Integer, Integer> tmpIndex = to2DIndex(tileIndex);
        Deque<Character> word = new LinkedList<>();
        Deque<Integer> positions = new LinkedList<>();
        word.add(tiles.get(tileIndex).getWord());
        positions.add(tiles.get(tileIndex).getIndex());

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
        if (word.size() > 1) {
            return new Phrase(word.stream().map(Object::toString).reduce((x,y)->x+y).get(), new ArrayList<>(positions));
        }
        return null;
    }

    /**
     * Same as walkVertically but along the row, reading left to right.
     */
    private Phrase walkHorizontally(int tileIndex) {
        Pair<Integer, Integer> tmpIndex = to2DIndex(tileIndex);
        Deque<Character> word = new LinkedList<>();
        Deque<Integer> positions = new LinkedList<>();
        word.add(tiles.get(tileIndex).getWord());
        positions.add(tiles.get(tileIndex).getIndex());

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
            return new Phrase(word.stream().map(Object::toString).reduce((x,y)->x+y).get(), new ArrayList<>(positions));
        }
        return null;
    }



    /*
    1. If inputted letters in one line
     */
    boolean isEnteredPhrasesInOneLine() {

        List<Pair<Integer, Integer>> indices =
                tiles.stream()
                        .filter(Tile::isEntered)
                        .map(t -> to2DIndex(t.getIndex()))
                        .collect(Collectors.toList());
        // No entered letters counts as not being in one line.
        if (indices.size() == 0) {
            return false;
        }

        Integer row = indices.get(0).first;
        Integer col = indices.get(0).second;
        // Each entered tile must share the row or the column of the first one.
        for (Pair<Integer, Integer> pair : indices) {
            if (!row.equals(pair.first)
                    && !col.equals(pair.second)) {
                return false;
            }
        }
        return true;
    }


    private Character[][] build2DBoard() {
        Character[][] board = new Character[15][15];
        for (int i = 0; i < 15; i++) {
            for (int j = 0; j < 15; j++) {
                board[i][j] = tiles.get(i * 15 + j).getWord();
            }
        }
        return board;
    }

    private Pair<Integer, Integer> to2DIndex(int index) {
        Integer first = index / 15;
        Integer second = index % 15;
        return new Pair<>(first, second);
    }

    private int to1DIndex(int y, int x) {
        return y * 15 + x;
    }
}
