// The engine's chess position: pieces, castling rights, move generation, make and undo.
package com.dalnevik.henrik.boardgames.Chess.engine;

/**
 * Cells are indexed [x][y]: x is the column 0..7, y the row 0..7, row 0 being black's back rank
 * and row 7 white's. A square is the int x * 8 + y; a move is the int from | to << 6. Pawns
 * promote to a queen. En passant is not generated: the board does not know the last move.
 */
public final class Board {
    public static final int KING = 0, QUEEN = 1, ROOK = 2, KNIGHT = 3, BISHOP = 4, PAWN = 5;
    /** King steps; even indices are orthogonal, odd ones diagonal. */
    private static final int[][] DIRS = {{1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}};
    private static final int[][] JUMPS = {{1, 2}, {2, 1}, {2, -1}, {1, -2}, {-1, -2}, {-2, -1}, {-2, 1}, {-1, 2}};
    private static final int MAX_PLY = 128; // deepest line of moves made at once (search depth plus captures)

    final Piece[][] cells = new Piece[8][8];
    /**
     * The square of each side's king by colour (0 black, 1 white), or -1 when none was loaded,
     * which makes inCheck false for that side.
     */
    private final int[] kings = {-1, -1};
    /** For colour c: bit 3c king moved, bit 3c+1 rook on column 0 moved, bit 3c+2 rook on column 7 moved. */
    private int moved;
    /**
     * Undo records per ply: the piece moved, the piece on the target (null if none) and moved as
     * it was before.
     */
    private final Piece[] movers = new Piece[MAX_PLY];
    private final Piece[] taken = new Piece[MAX_PLY];
    private final int[] movedBefore = new int[MAX_PLY];
    /**
     * Counts moves made and not yet undone; make and undo pair last-in first-out, and at most
     * MAX_PLY may be outstanding.
     */
    private int ply;

    /** Copies the pieces, indexed [x][y]; null is an empty square. */
    public void loadPieces(Piece[][] pieces) {
        // Only the pieces and king squares are set; castling rights come from markKingMoved and
        // markRookMoved.
        kings[0] = kings[1] = -1;
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                Piece p = pieces[x][y];
                cells[x][y] = p;
                if (p != null && p.type == KING) kings[p.colour] = x * 8 + y;
            }
        }
    }

    /** Colour 1 white, 0 black: a moved king may no longer castle. */
    public void markKingMoved(int colour, boolean kingMoved) {
        mark(1 << 3 * colour, kingMoved);
    }

    /** Colour 1 white, 0 black: marks both rooks of that side. */
    public void markRookMoved(int colour, boolean rookMoved) {
        // 6 << 3*colour sets both rook bits, for example 48 (bits 4 and 5) for white.
        mark(6 << 3 * colour, rookMoved);
    }

    private void mark(int bits, boolean on) {
        moved = on ? moved | bits : moved & ~bits;
    }

    boolean inCheck(int colour) {
        int k = kings[colour];
        // k >> 3 is the king's column and k & 7 its row.
        return k >= 0 && attacked(k >> 3, k & 7, 1 - colour);
    }

    /** Whether a piece of colour by attacks (x, y). */
    private boolean attacked(int x, int y, int by) {
        for (int[] j : JUMPS) {
            if (is(x + j[0], y + j[1], by, KNIGHT)) return true;
        }
        for (int i = 0; i < 8; i++) {
            int dx = DIRS[i][0], dy = DIRS[i][1], sx = x + dx, sy = y + dy;
            if (is(sx, sy, by, KING)) return true;
            // Walks over empty squares to the first piece or the edge in this direction.
            while (inside(sx, sy) && cells[sx][sy] == null) {
                sx += dx;
                sy += dy;
            }
            // The first piece met threatens only if it slides this way: rooks on even indices,
            // bishops on odd ones, queens on all.
            if (is(sx, sy, by, QUEEN) || is(sx, sy, by, i % 2 == 0 ? ROOK : BISHOP)) return true;
        }
        int pawnRow = by == 1 ? y + 1 : y - 1; // white pawns move toward row 0
        // A white pawn attacking (4, 5) stands on row 6, at column 3 or 5.
        return is(x - 1, pawnRow, by, PAWN) || is(x + 1, pawnRow, by, PAWN);
    }

    private boolean is(int x, int y, int colour, int type) {
        if (!inside(x, y)) return false;
        Piece p = cells[x][y];
        return p != null && p.colour == colour && p.type == type;
    }

    private static boolean inside(int x, int y) {
        return x >= 0 && x < 8 && y >= 0 && y < 8;
    }

    /** Writes the pseudo-legal moves of colour (only captures if capturesOnly) to out; returns their count. */
    int generate(int colour, int[] out, boolean capturesOnly) {
        int n = 0;
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                Piece p = cells[x][y];
                if (p == null || p.colour != colour) continue;
                // first and stride pick the directions: rooks use 0, 2, 4, 6, bishops 1, 3, 5, 7,
                // and queens and kings all eight; knights use every jump once.
                switch (p.type) {
                    case PAWN: n = pawn(colour, x, y, out, n, capturesOnly); break;
                    case KNIGHT: n = steps(colour, x, y, JUMPS, 0, 1, false, out, n, capturesOnly); break;
                    case BISHOP: n = steps(colour, x, y, DIRS, 1, 2, true, out, n, capturesOnly); break;
                    case ROOK: n = steps(colour, x, y, DIRS, 0, 2, true, out, n, capturesOnly); break;
                    case QUEEN: n = steps(colour, x, y, DIRS, 0, 1, true, out, n, capturesOnly); break;
                    default:
                        n = steps(colour, x, y, DIRS, 0, 1, false, out, n, capturesOnly);
                        if (!capturesOnly) n = castles(colour, out, n);
                }
            }
        }
        return n;
    }

    private int steps(int colour, int x, int y, int[][] dirs, int first, int stride, boolean slide,
                      int[] out, int n, boolean capturesOnly) {
        for (int i = first; i < dirs.length; i += stride) {
            int tx = x + dirs[i][0], ty = y + dirs[i][1];
            while (inside(tx, ty)) {
                Piece q = cells[tx][ty];
                if (q != null) {
                    // A piece of the other colour can be taken; either way the ray stops there.
                    if (q.colour != colour) out[n++] = x * 8 + y | (tx * 8 + ty) << 6;
                    break;
                }
                if (!capturesOnly) out[n++] = x * 8 + y | (tx * 8 + ty) << 6;
                if (!slide) break;
                tx += dirs[i][0];
                ty += dirs[i][1];
            }
        }
        return n;
    }

    private int pawn(int colour, int x, int y, int[] out, int n, boolean capturesOnly) {
        int dir = colour == 1 ? -1 : 1, ty = y + dir, from = x * 8 + y;
        if (!inside(x, ty)) return n;
        if (!capturesOnly && cells[x][ty] == null) {
            out[n++] = from | (x * 8 + ty) << 6;
            // From the start row (6 for white, 1 for black) the double step also needs the second
            // square empty, and that square is always on the board from there.
            if (y == (colour == 1 ? 6 : 1) && cells[x][ty + dir] == null) out[n++] = from | (x * 8 + ty + dir) << 6;
        }
        // Tries the columns x - 1 and x + 1 on the row ahead.
        for (int tx = x - 1; tx <= x + 1; tx += 2) {
            if (inside(tx, ty) && cells[tx][ty] != null && cells[tx][ty].colour != colour) {
                out[n++] = from | (tx * 8 + ty) << 6;
            }
        }
        return n;
    }

    /** King from column 4 to 6 or 2 of its back rank, past empty squares that are not attacked. */
    private int castles(int colour, int[] out, int n) {
        int y = colour == 1 ? 7 : 0, from = 4 * 8 + y, enemy = 1 - colour;
        // No castling unless the king stands unmoved on column 4 of its back rank and is not in
        // check.
        if (kings[colour] != from || (moved & 1 << 3 * colour) != 0 || attacked(4, y, enemy)) return n;
        if ((moved & 4 << 3 * colour) == 0 && is(7, y, colour, ROOK) && cells[5][y] == null && cells[6][y] == null
                && !attacked(5, y, enemy) && !attacked(6, y, enemy)) {
            out[n++] = from | (6 * 8 + y) << 6;
        }
        if ((moved & 2 << 3 * colour) == 0 && is(0, y, colour, ROOK) && cells[1][y] == null && cells[2][y] == null
                && cells[3][y] == null && !attacked(3, y, enemy) && !attacked(2, y, enemy)) {
            out[n++] = from | (2 * 8 + y) << 6;
        }
        return n;
    }

    /** Plays a pseudo-legal move. If it leaves the mover's king attacked it is undone and false returned. */
    boolean make(int move) {
        // Example: white e2-e4 is from 4*8+6 = 38 to 36, so the move is 38 | 36 << 6 = 2342, which
        // decodes to fx 4, fy 6, tx 4, ty 4.
        int fx = move >> 3 & 7, fy = move & 7, tx = move >> 9 & 7, ty = move >> 6 & 7;
        Piece p = cells[fx][fy];
        movers[ply] = p;
        taken[ply] = cells[tx][ty];
        movedBefore[ply++] = moved;
        cells[fx][fy] = null;
        // A pawn reaching row 0 or 7 becomes a new queen; undo restores the pawn object itself
        // from movers.
        cells[tx][ty] = p.type == PAWN && (ty == 0 || ty == 7) ? new Piece(p.colour, QUEEN) : p;
        if (p.type == KING) {
            kings[p.colour] = tx * 8 + ty;
            moved |= 1 << 3 * p.colour;
            // A two-column king move is castling, so the rook moves to the square the king
            // crossed.
            if (tx - fx == 2) shift(7, 5, ty);
            if (fx - tx == 2) shift(0, 3, ty);
        }
        // A move from or onto a corner marks that rook as moved, which also covers a rook being
        // taken.
        moved |= corner(fx, fy) | corner(tx, ty);
        // Legality is only tested here; after false the move is already undone, and the caller
        // must not undo it again.
        if (!inCheck(p.colour)) return true;
        undo(move);
        return false;
    }

    /** Takes back the last move made. */
    void undo(int move) {
        int fx = move >> 3 & 7, fy = move & 7, tx = move >> 9 & 7, ty = move >> 6 & 7;
        Piece p = movers[--ply];
        cells[fx][fy] = p;
        cells[tx][ty] = taken[ply];
        moved = movedBefore[ply];
        if (p.type == KING) {
            kings[p.colour] = fx * 8 + fy;
            if (tx - fx == 2) shift(5, 7, ty);
            if (fx - tx == 2) shift(3, 0, ty);
        }
    }

    private void shift(int fromX, int toX, int y) {
        cells[toX][y] = cells[fromX][y];
        cells[fromX][y] = null;
    }

    /** The rook-moved bit of a corner square (a rook leaving it or taken on it), else 0. */
    private static int corner(int x, int y) {
        if ((x != 0 && x != 7) || (y != 0 && y != 7)) return 0;
        // corner(7, 7) gives 4 << 3 = 32, which is bit 5, white's column 7 rook.
        return (x == 0 ? 2 : 4) << (y == 7 ? 3 : 0);
    }
}
