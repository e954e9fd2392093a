/*
 * One entry in a list of games: a name and a status string, an optional challenge, a finished flag
 * and an optional online game. Only the challenge and the finished flag have setters; name, status
 * and game keep their constructed values. The shorter constructors fill in null, false and null
 * for the three optional parts.
 */
package com.dalnevik.henrik.boardgames.Helpclasses;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GameEntry {
    @NotNull
    private String name;
    @NotNull
    private String status;
    @Nullable
    private GameChallenge challenge;

    public final boolean getFinished() {
        return this.finished;
    }

    private boolean finished;
    @Nullable
    private OnlineChessGame game;

    @Nullable
    public final GameChallenge getChallenge() {
        return this.challenge;
    }

    @NotNull
    public final String getName() {
        return this.name;
    }
    @Nullable
    public final OnlineChessGame getGame() {
        return this.game;
    }

    @NotNull
    public final String getStatus() {
        return this.status;
    }

    public final void setChallenge(@Nullable GameChallenge challenge) {
        this.challenge = challenge;
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    public GameEntry(@NotNull String name, @NotNull String status, @Nullable GameChallenge challenge, boolean finished, @Nullable OnlineChessGame game) {
        super();

        this.name = name;
        this.status = status;
        this.challenge = challenge;
        this.finished = finished;
        this.game = game;
    }

    // A row with only a name and a status: no challenge, not finished, no game.
    public GameEntry(@NotNull String name, @NotNull String status) {
        this(name, status, null, false, null);
    }

    // Applies default values for the arguments whose bits are set in mask.
    public GameEntry(String name, String status, GameChallenge challenge, boolean finished, OnlineChessGame game, int mask, DefaultConstructorMarker marker) {
        // Bit 4 drops the challenge, bit 8 forces finished to false and bit 16 drops the game.
        // Mask 28 therefore gives the same result as the two-argument constructor.
        this(name, status, (mask & 4) != 0 ? null : challenge, (mask & 8) != 0 ? false : finished, (mask & 16) != 0 ? null : game);
    }
}
