/*
 * Describes one game challenge: the challenging player's profile, a time limit and a game id, all
 * kept non-null. The no-argument constructor gives a fresh default ActivePlayerNew and empty
 * strings. The three-argument constructor replaces those with its checked arguments.
 */
package com.dalnevik.henrik.boardgames.Helpclasses;

import androidx.annotation.Keep;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

@Keep
public final class GameChallenge implements Serializable {
    @NotNull
    private ActivePlayerNew player;
    /**
     * Held as free text; nothing here parses or validates it.
     */
    @NotNull
    private String timeLimit;
    @NotNull
    private String gameId;

    public GameChallenge() {
        // Each challenge gets its own player object, so changing one challenge's default player
        // does not affect another.
        this.player = new ActivePlayerNew();
        this.timeLimit = "";
        this.gameId = "";
    }

    @NotNull
    public final ActivePlayerNew getPlayer() {
        return this.player;
    }

    public final void setPlayer(@NotNull ActivePlayerNew player) {
        Intrinsics.checkParameterIsNotNull(player, "<set-?>");
        this.player = player;
    }

    @NotNull
    public final String getTimeLimit() {
        return this.timeLimit;
    }

    public final void setTimeLimit(@NotNull String timeLimit) {
        Intrinsics.checkParameterIsNotNull(timeLimit, "<set-?>");
        this.timeLimit = timeLimit;
    }

    @NotNull
    public final String getGameId() {
        return this.gameId;
    }

    public final void setGameId(@NotNull String gameId) {
        Intrinsics.checkParameterIsNotNull(gameId, "<set-?>");
        this.gameId = gameId;
    }

    public GameChallenge(@NotNull ActivePlayerNew player, @NotNull String timeLimit, @NotNull String gameId) {
        super();
        Intrinsics.checkParameterIsNotNull(player, "player");
        Intrinsics.checkParameterIsNotNull(timeLimit, "timeLimit");
        Intrinsics.checkParameterIsNotNull(gameId, "gameId");
        // The fresh default player made here is replaced three lines down, so the stored player is
        // the caller's own instance, shared with whatever else holds it.
        this.player = new ActivePlayerNew();
        this.timeLimit = "";
        this.gameId = "";
        this.player = player;
        this.gameId = gameId;
        this.timeLimit = timeLimit;
    }
}
