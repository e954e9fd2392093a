/*
 * Snapshot of one board: a grid of Character cells, plus an optional move and an optional position
 * pair. It implements Serializable so that it can sit inside a serialized saved-game record.
 */
package com.dalnevik.henrik.boardgames.Helpclasses;

import java.io.Serializable;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BoardState implements Serializable {
    @NotNull
    private final Character[][] board;
    @Nullable
    private final Move move;
    @Nullable
    private final Pair<Integer, Integer> position;

    @Nullable
    public final Pair<Integer, Integer> getPosition() {
        return this.position;
    }

    @NotNull
    public final Character[][] getBoard() {
        return this.board;
    }

    @Nullable
    public final Move getMove() {
        return this.move;
    }

    public BoardState(@NotNull Character[][] gameBoard, @Nullable Move move, @Nullable Pair<Integer, Integer> position) {
        super();
        // The grid array is kept as passed, not copied. Later writes through the caller's
        // reference therefore show up in this state.
        this.board = gameBoard;
        this.move = move;
        this.position = position;
    }

    // Applies default values for the arguments whose bits are set in mask.
    public BoardState(Character[][] gameBoard, Move move, Pair<Integer, Integer> position, int mask, DefaultConstructorMarker marker) {
        // Bit 2 nulls move and bit 4 nulls position. Mask 6 nulls both, and mask 0 keeps both
        // arguments.
        this(gameBoard, (mask & 2) != 0 ? null : move, (mask & 4) != 0 ? null : position);
    }
}
