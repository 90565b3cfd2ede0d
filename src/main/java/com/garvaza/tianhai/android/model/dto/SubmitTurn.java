/*
 * One turn to submit for a game. Lombok's @Data generates its getters, setters, equals, hashCode
 * and toString.
 */
package com.garvaza.tianhai.android.model.dto;

import java.math.BigInteger;

import lombok.Data;

@Data
public class SubmitTurn {
    BigInteger gameId;
    String updatedPositions;
    String updatedCharacters;
    String phrase;
    String usedGoldenWord;
    String remindedGoldenWord;
    int charsLeft;
    int score;
    String toolsStatus;
}
