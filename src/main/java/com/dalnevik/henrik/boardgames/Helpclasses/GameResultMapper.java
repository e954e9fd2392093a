package com.dalnevik.henrik.boardgames.Helpclasses;

/**
 * Switch table from GameResult ordinals to case numbers.
 */

public final class GameResultMapper {
    /**
     * The array is sized from values(), so it has one slot per constant. WIN maps to 1 and LOSE to
     * 2, while DRAW is never written and keeps the int default of 0.
     */
    public static final int[] $SwitchMap$com$dalnevik$henrik$boardgames$Helpclasses$GameResult = new int[GameResult.values().length];

    static {
        $SwitchMap$com$dalnevik$henrik$boardgames$Helpclasses$GameResult[GameResult.WIN.ordinal()] = 1;
        $SwitchMap$com$dalnevik$henrik$boardgames$Helpclasses$GameResult[GameResult.LOSE.ordinal()] = 2;
    }


}
