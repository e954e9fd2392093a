/*
 * Serializable record of one finished game: the opponent, a date string, the reason the game
 * ended, and its result. All four values are set once in the constructor, and there are no
 * setters.
 */
package com.dalnevik.henrik.boardgames.Helpclasses;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public final class PastGame implements Serializable {
    @NotNull
    private String opponent;
    @NotNull
    private String date;
    @NotNull
    private GameResult gameResult;
    @NotNull

    public final String getDate() {
        return this.date;
    }

    @NotNull
    public final String getGameOverReason() { return this.gameOverReason; }

    @NotNull
    public final GameResult getGameResult() {
        return this.gameResult;
    }



    @NotNull
    public final String getOpponent() {
        return this.opponent;
    }



    private String gameOverReason;

    /**
     * The arguments run opponent, date, reason, result. The three strings share a type, so
     * swapping them still compiles.
     */
    public PastGame(@NotNull  String opponent, @NotNull String date, @NotNull String gameOverReason, @NotNull GameResult gameResult) {
        super();


        this.opponent = opponent;
        this.date = date;
        this.gameOverReason = gameOverReason;
        this.gameResult = gameResult;
    }

}
