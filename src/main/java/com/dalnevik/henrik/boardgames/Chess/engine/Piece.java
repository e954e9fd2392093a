// A chess piece for the engine: a colour and a type.
package com.dalnevik.henrik.boardgames.Chess.engine;

/** Colour 1 is white, 0 black. Type 0 king, 1 queen, 2 rook, 3 knight, 4 bishop, 5 pawn. */
public final class Piece {
    /**
     * Package-private and read directly by MoveSearcher; type indexes its VALUE table, so it must
     * be 0 to 5.
     */
    final int colour;
    final int type;

    public Piece(int colour, int type) {
        this.colour = colour;
        this.type = type;
    }
}
