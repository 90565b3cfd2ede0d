/*
 * A friend reduced to a username, as listed in PlayedFriends.
 */
package com.garvaza.tianhai.android.model.dto.account;

import lombok.Data;

@Data
public class Friend {
    String username;
}
