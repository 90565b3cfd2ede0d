package com.garvaza.tianhai.android.model.dto.gameplay;

import lombok.Data;

@Data
public class SubmittedTurn {
    /**
     * 1 when this turn ended the game.
     */
    int isEndGame;
}
