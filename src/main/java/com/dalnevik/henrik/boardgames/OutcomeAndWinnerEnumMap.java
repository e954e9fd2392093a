/*
 * Holds three lookup tables from enum ordinals to switch case numbers. Two identical ones are for
 * GameResult and map WIN to 1 and LOSE to 2; the third is for Winner. Slots not set keep Java's
 * default of 0.
 */
package com.dalnevik.henrik.boardgames;

import com.dalnevik.henrik.boardgames.Helpclasses.GameResult;
import com.dalnevik.henrik.boardgames.Helpclasses.Winner;

// Ordinal switch tables for the match result and winner enums
public final class OutcomeAndWinnerEnumMap {
   public static final int[] $SwitchMap$com$dalnevik$henrik$boardgames$Helpclasses$MatchResult = new int[GameResult.values().length];
   public static final int[] $SwitchMap$com$dalnevik$henrik$boardgames$Helpclasses$MatchResult$;
   public static final int[] $SwitchMap$com$dalnevik$henrik$boardgames$Helpclasses$Winner;

   static {
      $SwitchMap$com$dalnevik$henrik$boardgames$Helpclasses$MatchResult[GameResult.WIN.ordinal()] = 1;
      $SwitchMap$com$dalnevik$henrik$boardgames$Helpclasses$MatchResult[GameResult.LOSE.ordinal()] = 2;
      // This table is created in the static block, after the first one, which was built in its
      // field initializer.
      $SwitchMap$com$dalnevik$henrik$boardgames$Helpclasses$MatchResult$ = new int[GameResult.values().length];
      $SwitchMap$com$dalnevik$henrik$boardgames$Helpclasses$MatchResult$[GameResult.WIN.ordinal()] = 1;
      $SwitchMap$com$dalnevik$henrik$boardgames$Helpclasses$MatchResult$[GameResult.LOSE.ordinal()] = 2;
      $SwitchMap$com$dalnevik$henrik$boardgames$Helpclasses$Winner = new int[Winner.values().length];
      // Unlike BoardEnumMaps, PLAYER2 is mapped here too: DRAW 1, PLAYER1 2, PLAYER2 3.
      $SwitchMap$com$dalnevik$henrik$boardgames$Helpclasses$Winner[Winner.DRAW.ordinal()] = 1;
      $SwitchMap$com$dalnevik$henrik$boardgames$Helpclasses$Winner[Winner.PLAYER1.ordinal()] = 2;
      $SwitchMap$com$dalnevik$henrik$boardgames$Helpclasses$Winner[Winner.PLAYER2.ordinal()] = 3;
   }
}
