/*
 * Lists the bonus kinds a board tile can carry; Tile maps each to a square colour.
 */
package com.garvaza.tianhai.android.model.gamedo;

public enum Bonus {
    DEFAULT, BLUE, GREEN, PINK, ORANGE, YELLOW
}
