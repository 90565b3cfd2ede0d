/*
 * One game's state as the player sees it, including its turns, whose turn it is and the golden
 * words left.
 */
package com.garvaza.tianhai.android.model.dto.gameplay;

import android.text.TextUtils;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import lombok.Data;

@Data
public class GameTurnsInfo {
    List<GameTurn> getTurns;
    boolean yourTurn;
    /**
     * Comma-separated golden words still to be used.
     */
    String remainedGoldenWord;
    String toolsStatus;
    int passTurnCnt;
    String selfName;
    String opponentName;
    int youPlayerCode;
    int opponentPlayCode;
    BigInteger selfId;
    BigInteger opponentId;
    int chatCnt;

    /**
     * Splits on commas and drops empty pieces, so null gives an empty stream and "A,,B," gives A
     * then B; each call builds a new stream.
     */
    public Stream<String> getRemainedGoldenWordStream() {
        return Arrays.stream(remainedGoldenWord == null ? new String[0] : remainedGoldenWord.split(","))
                .filter(s -> !TextUtils.isEmpty(s));
    }
}
