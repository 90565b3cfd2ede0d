/*
 * Holds only a game id, in a Lombok data class.
 */
package com.garvaza.tianhai.android.model.dto.gameplay;

import java.math.BigInteger;

import lombok.Data;

@Data
public class CenterString {
    BigInteger gameId;
}
