/*
 * Wraps the list of Friend entries in one Lombok data object.
 */
package com.garvaza.tianhai.android.model.dto.account;

import java.util.List;

import lombok.Data;

@Data
public class PlayedFriends {
    List<Friend> friends;
}
