/*
 * Maps GameResult ordinals to case numbers, WIN to 1 and LOSE to 2, with every other constant left
 * at 0, so a switch on GameResult can branch on a plain int.
 */
package com.dalnevik.henrik.boardgames;

import com.dalnevik.henrik.boardgames.Helpclasses.GameResult;

// Ordinal switch table for the match result enum
public final class OutcomeEnumMap {
   public static final int[] $SwitchMap$com$dalnevik$henrik$boardgames$Helpclasses$MatchResult = new int[GameResult.values().length];

   static {
      $SwitchMap$com$dalnevik$henrik$boardgames$Helpclasses$MatchResult[GameResult.WIN.ordinal()] = 1;
      $SwitchMap$com$dalnevik$henrik$boardgames$Helpclasses$MatchResult[GameResult.LOSE.ordinal()] = 2;
   }
}
