/*
 * Holds an ordered list of moves, either one step or a capture chain, which CheckersState builds,
 * applies in list order and returns as a chosen move.
 */
package com.dalnevik.henrik.boardgames.Checkers;

import com.dalnevik.henrik.boardgames.Helpclasses.Move;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import java.io.Serializable;
import java.util.ArrayList;

public final class MoveSequence implements Serializable {

    @NotNull
    private final ArrayList<Move> moves;

    /**
     * Keeps the given list itself, not a copy, so later changes to it show through getMoves.
     */
    public MoveSequence(@NotNull ArrayList<Move> moveList) {
        Intrinsics.checkNotNullParameter(moveList, "moveList");
        moves = moveList;
    }

    @NotNull
    public final ArrayList<Move> getMoves() {
        return this.moves;
    }

}
