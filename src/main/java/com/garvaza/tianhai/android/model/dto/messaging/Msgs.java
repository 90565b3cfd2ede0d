/*
 * A game's chat messages, each a username and text, which ChatActivity turns into one line each.
 */
package com.garvaza.tianhai.android.model.dto.messaging;

import java.util.List;

import lombok.Data;

@Data
public class Msgs {
    /**
     * A game's messages, oldest first.
     */
    List<Msg> msgs;

    @Data
    public static class Msg {
        String username;
        String msg;
    }
}
