/*
 * A push's content; getType never returns null, so code that switches on it needs no null case.
 */
package com.garvaza.tianhai.android.model.dto.messaging;

import java.math.BigInteger;

import lombok.Data;

@Data
public class Payload {
    public enum Type {
        YOUR_TURN, GAME_LOSE, GAME_REQUEST, MESSAGE, UNKNOWN
    }

    Type type;
    BigInteger gameId;
    String title;
    String msg;
    String pushKey;

    /**
     * A type Gson could not read is UNKNOWN.
     */
    public Type getType() {
        return type == null ? Type.UNKNOWN : type;
    }
}
