// A square of the board as row and column, row 0 being black's back rank.
package com.dalnevik.henrik.boardgames.Chess.engine;

/**
 * Immutable; the package-private constructor keeps creation inside the engine, and findBestMove
 * fills each value from three bits, 0 to 7.
 */
public final class Square {
    private final int row;
    private final int column;

    Square(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }
}
