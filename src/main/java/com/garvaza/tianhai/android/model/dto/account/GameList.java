package com.garvaza.tianhai.android.model.dto.account;

import java.util.List;

import lombok.Data;

/**
 * The player's games: waiting for the player, waiting for the opponent, and ended (unread first).
 */
@Data
public class GameList {
    List<LiveGame> yourTurnGames;
    List<LiveGame> opponentTurnGames;
    List<EndedGame> endedGames;
}
