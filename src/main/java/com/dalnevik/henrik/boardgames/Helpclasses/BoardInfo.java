/*
 * Carries one board snapshot: a nullable board string, a last-move string that starts as "0000"
 * and is never null, and a nullable time. Board and time stay null until they are set.
 */
package com.dalnevik.henrik.boardgames.Helpclasses;

import androidx.annotation.Keep;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Keep
public final class BoardInfo implements Serializable {

    @Nullable
    private String board;
    @NotNull
    private String lastMove;
    @Nullable
    private String time;

    public BoardInfo() {
        this.lastMove = "0000";
    }

    @Nullable
    public final String getBoard() {
        return this.board;
    }

    public final void setBoard(@Nullable String board) {
        this.board = board;
    }

    @NotNull
    public final String getLastMove() {
        return this.lastMove;
    }

    public final void setLastMove(@NotNull String lastMove) {
        // Null is refused here, so getLastMove never returns null.
        Intrinsics.checkParameterIsNotNull(lastMove, "<set-?>");
        this.lastMove = lastMove;
    }

    @Nullable
    public final String getTime() {
        return this.time;
    }

    public final void setTime(@Nullable String time) {
        this.time = time;
    }

    public BoardInfo(@Nullable String board, @NotNull String lastMove, @Nullable String time) {
        super();
        Intrinsics.checkParameterIsNotNull(lastMove, "lastMove");
        this.lastMove = "0000";
        this.board = board;
        this.lastMove = lastMove;
        this.time = time;
    }

    // Uses null for board and time when their bits are set in mask.
    public BoardInfo(String board, String lastMove, String time, int mask, DefaultConstructorMarker marker) {
        // Bit 2, which would belong to lastMove, is never read, so lastMove always passes through,
        // and a null one fails the check in the three-argument constructor.
        this((mask & 1) != 0 ? null : board, lastMove, (mask & 4) != 0 ? null : time);
    }
}
