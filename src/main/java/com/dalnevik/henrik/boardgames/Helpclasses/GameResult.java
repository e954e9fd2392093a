/*
 * Outcome of a game as one of three values: win, lose or draw.
 */
package com.dalnevik.henrik.boardgames.Helpclasses;

/**
 * game outcome
 */

public enum GameResult {
    WIN, LOSE, DRAW;





}
