/*
 * Reports the game id of a tapped row in a game list.
 */
package com.garvaza.tianhai.android.ui.games.selectgame;

import java.math.BigInteger;

public interface OnGameClick {
    void clicked(BigInteger gameId);
}
