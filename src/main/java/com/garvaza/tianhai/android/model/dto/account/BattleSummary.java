/*
 * Counts of wins, losses and ties, as a Lombok data class.
 */
package com.garvaza.tianhai.android.model.dto.account;

import lombok.Data;

@Data
public class BattleSummary {
    int win;
    int lose;
    int tie;
}
