/*
 * Serializable record of one saved game: the opponent, a date string, a finished flag, the result,
 * a game id and the sequence of BoardState snapshots. The values are fixed at construction. The
 * whole object is passed between screens as a Serializable intent extra.
 */
package com.dalnevik.henrik.boardgames.Helpclasses;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class SavedGame implements Serializable {
    @NotNull
    private ActivePlayerNew opponent;
    @NotNull
    private String date;
    private boolean finished;
    @NotNull
    private GameResult gameResult;
    @NotNull
    private String gameId;
    @NotNull
    private List<BoardState> turnList;

    @NotNull
    public final ActivePlayerNew getOpponent() {
        return this.opponent;
    }
    @NotNull
    public final List<BoardState> getTurnList() {
        return this.turnList;
    }
    @NotNull
    public final String getDate() {
        return this.date;
    }
    public final boolean getFinished() {
        return this.finished;
    }
    @NotNull
    public final GameResult getGameResult() {
        return this.gameResult;
    }
    @NotNull
    public final String getGameId() {
        return this.gameId;
    }

    /**
     * The turn list is stored by reference, so changes made through the caller's list show up
     * here. Serializing this object succeeds only if the opponent, the list instance and every
     * BoardState in it can be serialized too.
     */
    public SavedGame(@NotNull ActivePlayerNew opponent,@NotNull ActivePlayerNew me, @NotNull String date, boolean finished, @NotNull GameResult gameResult, @NotNull String gameId, @NotNull List<BoardState> turnList) {
        super();

        this.opponent = opponent;
        this.date = date;
        this.finished = finished;
        this.gameResult = gameResult;
        this.gameId = gameId;
        this.turnList = turnList;
    }

}
