/*
 * Holds the id of a game, as a Lombok data class.
 */
package com.garvaza.tianhai.android.model.dto.gameplay;

import java.math.BigInteger;

import lombok.Data;

@Data
public class NewGame {
    BigInteger gameId;
}
