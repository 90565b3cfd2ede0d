/*
 * Models one board square: its index, the letter on it (a space when empty), its bonus colour, and
 * flags for selection, a placed letter and a gold word. It picks the drawable that paints its
 * background from the bonus and the gold flag.
 */
package com.garvaza.tianhai.android.model.gamedo;

import com.garvaza.tianhai.android.R;

import lombok.Data;

@Data
public class Tile {
    Integer index;
    Character word = ' ';
    Bonus bonus = Bonus.DEFAULT;

    boolean selected = false;
    boolean appliedGWord = false;

    boolean entered = false;

    public Tile(Integer index){
        this.index = index;
    }

    /**
     * An empty tile holds the space character, so any whitespace letter counts as blank.
     */
    public boolean isBlank(){
        return Character.isWhitespace(word);
    }

    public boolean is(Character c){
        // Compares by value; a null c gives false, while a null word would throw.
        return word.equals(c);
    }

    public int getSquareBGColor(){
        int bgResourceId;
        switch (getBonus()) {
            case BLUE:
                bgResourceId = R.drawable.game_board_square_blue;
                break;
            case GREEN:
                bgResourceId = R.drawable.game_board_square_green;
                break;
            case PINK:
                bgResourceId = R.drawable.game_board_square_pink;
                break;
            case ORANGE:
                bgResourceId = R.drawable.game_board_square_orange;
                break;
            case YELLOW:
                bgResourceId = R.drawable.game_board_square_yellow;
                break;
            // DEFAULT falls back to white.
            default:
                bgResourceId = R.drawable.game_board_square_white;
                break;
        }
        // Checked after the switch so the gold background overrides whatever bonus colour was
        // chosen.
        if (isAppliedGWord()) {
            bgResourceId = R.drawable.game_board_square_gold;
        }
        return bgResourceId;
    }
}
