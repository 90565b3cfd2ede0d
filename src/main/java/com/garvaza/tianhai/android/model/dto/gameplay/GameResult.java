package com.garvaza.tianhai.android.model.dto.gameplay;

import java.math.BigInteger;

import lombok.Data;

@Data
public class GameResult {
    String selfName;
    String opponentName;
    int selfScore;
    int otherScore;
    BigInteger selfId;
    BigInteger opponentId;
    /**
     * The player code of this user.
     */
    int player;
    /**
     * The player code of the winner, 0 for a tie.
     */
    int winner;
    /**
     * ender >> 2 is the player code of who resigned, 0 when nobody did.
     */
    Integer ender;
    int maxSingleScore;
    int totalScore;

    public boolean userWon() {
        return winner != 0 && winner == player;
    }

    public boolean opponentWon() {
        return winner != 0 && winner != player;
    }
}
