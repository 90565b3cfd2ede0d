/*
 * A user's account settings, with acceptPush kept as a string.
 */
package com.garvaza.tianhai.android.model.dto.account;

import lombok.Data;

@Data
public class UserSetting {
    String username;
    String email;
    String acceptPush;
}
