// A move chosen by the engine: the square it starts on and the square it goes to.
package com.dalnevik.henrik.boardgames.Chess.engine;

/**
 * Immutable result of MoveSearcher.findBestMove; its package-private constructor lets only engine
 * code create one, while any caller can read both squares.
 */
public final class CandidateMove {
    private final Square start;
    private final Square dest;

    CandidateMove(Square start, Square dest) {
        this.start = start;
        this.dest = dest;
    }

    public Square getStartPosition() {
        return start;
    }

    public Square getDestPosition() {
        return dest;
    }
}
