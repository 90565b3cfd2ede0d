/*
 * Wraps a list of SubmittedTurn entries, each with an end-of-game flag.
 */
package com.garvaza.tianhai.android.model.dto.gameplay;

import java.util.List;

import lombok.Data;

@Data
public class SubmitTurnResponse {
    List<SubmittedTurn> submitTurn;
}
