/*
 * Scores a turn from the phrases it formed: each phrase's letter values are summed, multiplied by
 * the bonuses of newly filled cells, optionally halved, and the results are added up. calScore
 * stores both tile lists in fields before the helpers read them, so the helpers are only valid
 * after that call.
 */
package com.garvaza.tianhai.android.ui.games.board;

import android.util.Pair;

import com.garvaza.tianhai.android.model.gamedo.Bonus;
import com.garvaza.tianhai.android.model.gamedo.Phrase;
import com.garvaza.tianhai.android.model.gamedo.Tile;

import java.util.List;

class ScoreCalculator {
    private List<Tile> curTiles;
    private List<Tile> initTiles;

    int calScore(List<Pair<Phrase, Boolean>> connectedPhrases,
                 int charsRemain,
                 List<Tile> curTiles,
                 List<Tile> initTiles) {
        this.curTiles = curTiles;
        this.initTiles = initTiles;
        // Adds 10 when no characters remain.
        return calConnectedPhraseScore(connectedPhrases) + (charsRemain == 0 ? 10 : 0);
    }

    private int calConnectedPhraseScore(List<Pair<Phrase, Boolean>> connectedPhrases) {
        if (connectedPhrases.isEmpty()) {
            return 0;
        }
        return connectedPhrases.stream()
                .filter(p -> p.first.getPositions() != null)
                .mapToInt(p -> {
                    // For example, three letters with one newly placed on BLUE and one newly
                    // placed on PINK score (2 + 1 + 1) * 2 = 8, halved to 4 when the flag is true;
                    // halving uses integer division.
                    int score = calPhraseCharsScore(p.first.getPositions()) * calPhraseMultiplier(p.first.getPositions());
                    return p.second? score / 2 : score;
                })
                .sum();
    }

    private int calPhraseCharsScore(List<Integer> positions) {
        return positions.stream()
                .mapToInt(p -> {
                    // Bonus colours count only on cells that are blank in initTiles; a gWord
                    // letter is worth five times its value.
                    int score = Character.isWhitespace(initTiles.get(p).getWord()) ?
                            (curTiles.get(p).getBonus() == Bonus.BLUE ? 2 :
                                    (curTiles.get(p).getBonus() == Bonus.GREEN ? 3 : 1))
                            : 1;
                    if (curTiles.get(p).isAppliedGWord()) {
                        score *= 5;
                    }
                    return score;
                }).sum();
    }

    private int calPhraseMultiplier(List<Integer> positions) {
        // Product over newly filled cells, and 1 when there are none; two PINK cells give 4.
        return positions.stream()
                .filter(p -> Character.isWhitespace(initTiles.get(p).getWord()))
                .mapToInt(p -> (curTiles.get(p).getBonus() == Bonus.PINK ? 2 :
                        (curTiles.get(p).getBonus() == Bonus.ORANGE ? 3 : 1)))
                .reduce(1, (x,y)-> x*y);
    }
}
