/*
 * The result of a login or registration, which AccountManager.login takes as the current session.
 */
package com.garvaza.tianhai.android.model.dto.account;

import java.math.BigInteger;

import lombok.Data;

@Data
public class Login {
    String skey;
    BigInteger uid;
}
