package com.garvaza.tianhai.android.model.dto.gameplay;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

@Data
public class GameTurn {
    /**
     * Comma-separated board positions and the characters placed on them, in the same order.
     */
    String updatedPosition;
    String updatedCharacter;
    /**
     * Comma-separated phrases the turn made.
     */
    String phrase;
    String message;
    int player;
    int score;

    public List<String> getPhraseList() {
        return Arrays.stream(phrase == null ? new String[0] : phrase.split(","))
                .filter(s -> !TextUtils.isEmpty(s))
                .collect(Collectors.toList());
    }
}
