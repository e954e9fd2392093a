package com.dalnevik.henrik.boardgames.Helpclasses;

/**
 * winner of a game
 *
 * PLAYER1
 * PLAYER2
 * DRAW
 */
public enum Winner {
    /**
     * Ordinals follow this order; reordering changes ordinal() values.
     */
    PLAYER1, PLAYER2, DRAW;
}
