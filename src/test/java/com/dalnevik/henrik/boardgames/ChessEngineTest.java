// Tests of the chess engine's move search, through its public API only.
package com.dalnevik.henrik.boardgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.dalnevik.henrik.boardgames.Chess.engine.Board;
import com.dalnevik.henrik.boardgames.Chess.engine.CandidateMove;
import com.dalnevik.henrik.boardgames.Chess.engine.MoveSearcher;
import com.dalnevik.henrik.boardgames.Chess.engine.Piece;
import org.junit.Test;

/** Black (colour 0) to move in each position. Pieces are written like "Ke1": upper case white, lower case black. */
public class ChessEngineTest {

    /**
     * Builds a board from space-separated tokens of letter, file and rank. The grid is indexed
     * [column][row], so "Ke1" lands in cells[4][7] as a white piece of type 0, the type being the
     * letter's index in "kqrnbp".
     */
    static Board board(String pieces) {
        Piece[][] cells = new Piece[8][8];
        for (String p : pieces.split(" ")) {
            int type = "kqrnbp".indexOf(Character.toLowerCase(p.charAt(0)));
            // Row 0 is black's back rank (rank 8), row 7 white's (rank 1).
            cells[p.charAt(1) - 'a'][8 - (p.charAt(2) - '0')] = new Piece(Character.isUpperCase(p.charAt(0)) ? 1 : 0, type);
        }
        Board board = new Board();
        board.loadPieces(cells);
        return board;
    }

    /** Black's best move as e.g. "d8d4", or null when black has none. */
    static String best(Board board, int depth) {
        // The searcher is made for colour 0, black, in every test here. The move is turned back
        // into file and rank, row 0 becoming rank 8, so a move from row 0 column 3 to row 6 column
        // 3 reads "d8d2".
        CandidateMove m = new MoveSearcher(0, 2).findBestMove(board, depth);
        if (m == null) return null;
        return "" + (char) ('a' + m.getStartPosition().getColumn()) + (8 - m.getStartPosition().getRow())
                + (char) ('a' + m.getDestPosition().getColumn()) + (8 - m.getDestPosition().getRow());
    }

    @Test
    public void takesAFreeQueen() {
        // Taking the queen on f5 comes first in move order, but the pawn on g4 defends it.
        assertEquals("d5d2", best(board("ke8 qd5 Qf5 Pg4 Qd2 Kh2"), 2));
    }

    @Test
    public void noMoveWhenMatedOrStalemated() {
        // Black's king on h8 is boxed in by its own pawns while the rook on a8 gives check, so
        // this is mate. In the next position the queen on c7 leaves the black king on a8 no safe
        // square without giving check.
        assertNull(best(board("kh8 pg7 ph7 Ra8 Ka1"), 2));
        assertNull(best(board("ka8 Qc7 Ke1"), 2));
    }

    @Test
    public void keepsThePinAndAnswersCheck() {
        // The knight on e7 could take the queen on d5 but is pinned to its king by the rook on e1.
        assertNotEquals("e7", best(board("ke8 ne7 Re1 Qd5 Ka1"), 3).substring(0, 2));
        // In check from the rook on h1, black must move its king rather than take the queen on a4.
        assertEquals("h8", best(board("kh8 ra8 Rh1 Qa4 Kc3"), 3).substring(0, 2));
    }

    @Test
    public void castlesOnlyWithItsRights() {
        // Castling king side mates the white king on a8 along the back rank; the pawns keep the
        // black king from uncovering the h8 rook instead.
        String castleMate = "ke8 rh8 nc6 nc5 Ka8 Pe6 Pf6";
        // Depth 2 is enough here because castling gives mate at once. The copies below flag first
        // the black king and then a black rook as moved, and either flag alone must stop e8g8.
        assertEquals("e8g8", best(board(castleMate), 2));
        Board kingMoved = board(castleMate);
        kingMoved.markKingMoved(0, true);
        assertNotEquals("e8g8", best(kingMoved, 2));
        Board rookMoved = board(castleMate);
        rookMoved.markRookMoved(0, true);
        assertNotEquals("e8g8", best(rookMoved, 2));
    }
}
