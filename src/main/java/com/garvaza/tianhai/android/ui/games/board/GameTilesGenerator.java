/*
 * Builds the starting board as a list of 225 tiles and stamps bonus colours on fixed cells.
 * generateProdTiles creates the blank tiles, then hands the same list to one setter per colour,
 * and each setter mutates tiles in place by index. The five index sets are disjoint, so the call
 * order does not change the result. Each set maps onto itself under i to 224 minus i, so the
 * layout looks the same after a half turn of the 15 by 15 grid.
 */
package com.garvaza.tianhai.android.ui.games.board;

import com.garvaza.tianhai.android.model.gamedo.Bonus;
import com.garvaza.tianhai.android.model.gamedo.Tile;

import java.util.ArrayList;
import java.util.List;

public class GameTilesGenerator {

    /**
     * Creates tiles 0 through 224 in order, so a tile's list position equals the index passed to
     * it, and the setters below rely on that when they fetch by index. Index i is row i / 15 and
     * column i % 15.
     */
    private static List<Tile> getEmptySquares() {
        List<Tile> squares = new ArrayList<>();
        for (int i = 0; i < 225; i++) {
            squares.add(new Tile(i));
        }
        return squares;
    }

    /**
     * Returns a fresh list of new tiles on every call, so nothing is shared between calls.
     */
    public static List<Tile> generateProdTiles(){
        List<Tile> squares = getEmptySquares();
        setProdYellowSquares(squares);
        setProdGreenSquares(squares);
        setProdOrangeSquare(squares);
        setProdPinkSquare(squares);
        setProdBlueSquare(squares);
        return squares;
    }

    private static void setProdYellowSquares(List<Tile> squares) {
        // 112 is 7 * 15 + 7, which is row 7 and column 7 of the grid.
        squares.get(112).setBonus(Bonus.YELLOW); //center square
    }

    private static void setProdBlueSquare(List<Tile> squares) {
        // Blue cells; for example, 6 is row 0, column 6, and its partner 218 is row 14, column 8.
        squares.get(6).setBonus(Bonus.BLUE);
        squares.get(8).setBonus(Bonus.BLUE);
        squares.get(20).setBonus(Bonus.BLUE);
        squares.get(24).setBonus(Bonus.BLUE);
        squares.get(51).setBonus(Bonus.BLUE);
        squares.get(53).setBonus(Bonus.BLUE);
        squares.get(76).setBonus(Bonus.BLUE);
        squares.get(82).setBonus(Bonus.BLUE);
        squares.get(88).setBonus(Bonus.BLUE);
        squares.get(90).setBonus(Bonus.BLUE);
        squares.get(93).setBonus(Bonus.BLUE);
        squares.get(101).setBonus(Bonus.BLUE);
        squares.get(104).setBonus(Bonus.BLUE);
        squares.get(110).setBonus(Bonus.BLUE);
        squares.get(114).setBonus(Bonus.BLUE);
        squares.get(120).setBonus(Bonus.BLUE);
        squares.get(123).setBonus(Bonus.BLUE);
        squares.get(131).setBonus(Bonus.BLUE);
        squares.get(134).setBonus(Bonus.BLUE);
        squares.get(136).setBonus(Bonus.BLUE);
        squares.get(142).setBonus(Bonus.BLUE);
        squares.get(148).setBonus(Bonus.BLUE);
        squares.get(171).setBonus(Bonus.BLUE);
        squares.get(173).setBonus(Bonus.BLUE);
        squares.get(200).setBonus(Bonus.BLUE);
        squares.get(204).setBonus(Bonus.BLUE);
        squares.get(216).setBonus(Bonus.BLUE);
        squares.get(218).setBonus(Bonus.BLUE);
    }

    private static void setProdPinkSquare(List<Tile> squares) {
        // Pink cells; for example, 16 is row 1, column 1, and 208 is row 13, column 13.
        squares.get(16).setBonus(Bonus.PINK);
        squares.get(28).setBonus(Bonus.PINK);
        squares.get(37).setBonus(Bonus.PINK);
        squares.get(64).setBonus(Bonus.PINK);
        squares.get(70).setBonus(Bonus.PINK);
        squares.get(107).setBonus(Bonus.PINK);
        squares.get(117).setBonus(Bonus.PINK);
        squares.get(154).setBonus(Bonus.PINK);
        squares.get(160).setBonus(Bonus.PINK);
        squares.get(187).setBonus(Bonus.PINK);
        squares.get(196).setBonus(Bonus.PINK);
        squares.get(208).setBonus(Bonus.PINK);
    }

    private static void setProdGreenSquares(List<Tile> squares) {
        squares.get(33).setBonus(Bonus.GREEN);
        squares.get(41).setBonus(Bonus.GREEN);
        squares.get(47).setBonus(Bonus.GREEN);
        squares.get(57).setBonus(Bonus.GREEN);
        squares.get(80).setBonus(Bonus.GREEN);
        squares.get(84).setBonus(Bonus.GREEN);
        squares.get(140).setBonus(Bonus.GREEN);
        squares.get(144).setBonus(Bonus.GREEN);
        squares.get(167).setBonus(Bonus.GREEN);
        squares.get(177).setBonus(Bonus.GREEN);
        squares.get(183).setBonus(Bonus.GREEN);
        squares.get(191).setBonus(Bonus.GREEN);
    }

    private static void setProdOrangeSquare(List<Tile> squares) {
        // Orange cells; 2 and 12 sit in row 0 at columns 2 and 12.
        squares.get(2).setBonus(Bonus.ORANGE);
        squares.get(12).setBonus(Bonus.ORANGE);
        squares.get(30).setBonus(Bonus.ORANGE);
        squares.get(44).setBonus(Bonus.ORANGE);
        squares.get(180).setBonus(Bonus.ORANGE);
        squares.get(194).setBonus(Bonus.ORANGE);
        squares.get(212).setBonus(Bonus.ORANGE);
        squares.get(222).setBonus(Bonus.ORANGE);
    }

}
