/*
 * One running game in the game lists that SelectGameActivity hands to LiveGameAdaptor.
 */
package com.garvaza.tianhai.android.model.dto.account;

import java.math.BigInteger;

import lombok.Data;

@Data
public class LiveGame {
    BigInteger gameId;
    BigInteger uid;
    String username;
    String prettyTime;
    String phrases;
    int chatCnt;
}
