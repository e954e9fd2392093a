/*
 * Holds lookup tables that turn the ordinal of a Winner or GameResult constant into a small case
 * number, for switches that branch on those enums. Each table is as long as its enum, and any slot
 * not set below stays 0.
 */
package com.dalnevik.henrik.boardgames;

import com.dalnevik.henrik.boardgames.Helpclasses.GameResult;
import com.dalnevik.henrik.boardgames.Helpclasses.Winner;

// Ordinal switch tables for the Helpclasses enums
public final class BoardEnumMaps {
   public static final int[] $SwitchMap$com$dalnevik$henrik$boardgames$Helpclasses$Winner = new int[Winner.values().length];
   public static final int[] $SwitchMap$com$dalnevik$henrik$boardgames$Helpclasses$MatchResult;
   public static final int[] $SwitchMap$com$dalnevik$henrik$boardgames$Helpclasses$MatchResult$;

   static {
      // Only DRAW (1) and PLAYER1 (2) are mapped; any other Winner, PLAYER2 included, reads 0.
      $SwitchMap$com$dalnevik$henrik$boardgames$Helpclasses$Winner[Winner.DRAW.ordinal()] = 1;
      $SwitchMap$com$dalnevik$henrik$boardgames$Helpclasses$Winner[Winner.PLAYER1.ordinal()] = 2;
      $SwitchMap$com$dalnevik$henrik$boardgames$Helpclasses$MatchResult = new int[GameResult.values().length];
      $SwitchMap$com$dalnevik$henrik$boardgames$Helpclasses$MatchResult[GameResult.WIN.ordinal()] = 1;
      $SwitchMap$com$dalnevik$henrik$boardgames$Helpclasses$MatchResult[GameResult.LOSE.ordinal()] = 2;
      // Same content as the table above, filled separately; both are indexed by GameResult
      // ordinals.
      $SwitchMap$com$dalnevik$henrik$boardgames$Helpclasses$MatchResult$ = new int[GameResult.values().length];
      $SwitchMap$com$dalnevik$henrik$boardgames$Helpclasses$MatchResult$[GameResult.WIN.ordinal()] = 1;
      $SwitchMap$com$dalnevik$henrik$boardgames$Helpclasses$MatchResult$[GameResult.LOSE.ordinal()] = 2;
   }
}
