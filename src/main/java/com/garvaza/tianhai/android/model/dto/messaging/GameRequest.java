/*
 * A game id paired with a message; Lombok adds an all-arguments constructor as well.
 */
package com.garvaza.tianhai.android.model.dto.messaging;

import java.math.BigInteger;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class GameRequest {
    BigInteger gameId;
    String msg;
}
