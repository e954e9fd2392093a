/*
 * Checks the rules held by ChessBoard without any Android screen. start builds the initial
 * position, play applies one move through makeMove, and valid counts only the moves whose isValid
 * is true, the filter every test here uses on the move lists. After each position the tests read
 * the check flags, the check square, the winner and the end reason, which are read straight after
 * a move with no further call.
 */
package com.dalnevik.henrik.boardgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalnevik.henrik.boardgames.Chess.ChessBoard;
import com.dalnevik.henrik.boardgames.Helpclasses.Move;
import com.dalnevik.henrik.boardgames.Helpclasses.OnlineGame;
import com.dalnevik.henrik.boardgames.Helpclasses.Winner;
import kotlin.Pair;
import org.junit.Test;

/** The chess rules in ChessBoard: legal moves, check, mate, stalemate. Row 0 is black's back rank. */
public class ChessRulesTest {

    static ChessBoard start() {
        ChessBoard board = new ChessBoard();
        board.resetBoard();
        return board;
    }

    static void play(ChessBoard board, int fromRow, int fromCol, int toRow, int toCol) {
        board.makeMove(new Move(fromRow, fromCol, toRow, toCol), false, null);
    }

    static long valid(java.util.List<Move> moves) {
        return moves.stream().filter(Move::isValid).count();
    }

    @Test
    public void eachSideHasTwentyMovesFromTheStart() {
        ChessBoard board = start();
        // Sixteen pawn moves, one or two squares for each pawn, and four knight moves give 20
        // moves for each side.
        assertEquals(20, valid(board.getWhiteMoves()));
        assertEquals(20, valid(board.getBlackMoves()));
        assertFalse(board.getWhiteInCheck());
        assertNull(board.getWinner());
    }

    @Test
    public void aCheckIsMarkedAndOnlyMovesThatAnswerItAreValid() {
        ChessBoard board = start();
        play(board, 6, 4, 4, 4); // e4
        play(board, 1, 5, 2, 5); // f6
        play(board, 7, 3, 3, 7); // Qh5+
        assertTrue(board.getBlackInCheck());
        // The check square is black's king on e8, at row 0, column 4.
        assertEquals(new Pair<>(0, 4), board.getCheckSquare());
        assertNull(board.getWinner());
        // g6 blocks; the pawn on a7 cannot answer the check
        assertTrue(board.getBlackMoves().stream().anyMatch(m -> m.isValid() && m.getFromY() == 1 && m.getFromX() == 6 && m.getToY() == 2));
        assertFalse(board.getBlackMoves().stream().anyMatch(m -> m.isValid() && m.getFromY() == 1 && m.getFromX() == 0));
        // isLegalMove agrees with the lists: a7-a6 leaves the king in check and is refused.
        assertFalse(board.isLegalMove(new Move(1, 0, 2, 0), true));
    }

    @Test
    public void foolsMateEndsTheGameForBlack() {
        ChessBoard board = start();
        play(board, 6, 5, 5, 5); // f3
        play(board, 1, 4, 3, 4); // e5
        play(board, 6, 6, 4, 6); // g4
        play(board, 0, 3, 4, 7); // Qh4#
        assertTrue(board.getWhiteInCheck());
        // White has no valid move while in check, so black, PLAYER2, wins by checkmate.
        assertEquals(0, valid(board.getWhiteMoves()));
        assertEquals(Winner.PLAYER2, board.getWinner());
        assertEquals("Checkmate!", board.getGameEndReason());
    }

    @Test
    public void noMoveWithoutCheckIsStalemate() {
        // No resetBoard is called here; the test relies on only the three placed pieces standing
        // on the board, and refreshMoves builds their move lists before the first move.
        ChessBoard board = new ChessBoard();
        board.setSquare(0, 7, 'h'); // black king h8
        board.setSquare(2, 6, 'y'); // white king g6
        board.setSquare(3, 5, 't'); // white queen f5
        board.refreshMoves();
        // After Qf7 the queen and the king on g6 cover g8, g7 and h7, so the black king has no
        // square.
        play(board, 3, 5, 1, 5); // Qf7: black has no move and is not in check
        assertFalse(board.getBlackInCheck());
        assertEquals(Winner.DRAW, board.getWinner());
        assertEquals("Stalemate!", board.getGameEndReason());
    }

    @Test
    public void drawsByRepetitionFiftyMovesAndInsufficientMaterial() {
        ChessBoard board = start();
        int[][] knights = {{7, 6, 5, 5}, {0, 6, 2, 5}, {5, 5, 7, 6}, {2, 5, 0, 6}}; // Nf3 Nf6 Ng1 Ng8
        // The winner is checked before each ply, so the draw must appear only after the twelfth
        // ply, at the end of three full Nf3 Nf6 Ng1 Ng8 cycles.
        for (int ply = 0; ply < 12; ply++) {
            assertNull(board.getWinner());
            int[] m = knights[ply % 4];
            play(board, m[0], m[1], m[2], m[3]);
        }
        assertEquals(Winner.DRAW, board.getWinner());
        assertEquals("Draw by repetition", board.getGameEndReason());

        // a stored game with 98 half-moves counted, then Nf3 and Nf6: the hundredth is a draw
        board = new ChessBoard();
        // Only Nf6 is played below; Nf3 is the stored game's last move "7655", from row 7 column 6
        // to row 5 column 5. The 64-letter board holds one letter per square, and "98" is the
        // half-move count.
        board.loadFromGame(new OnlineGame("sdfghfdsaaaaaaaa" + "0".repeat(32) + "qqqqqqqqwertyrew", "7655", "", "", "", "", "98"));
        assertNull(board.getWinner());
        play(board, 0, 6, 2, 5);
        assertEquals(Winner.DRAW, board.getWinner());
        assertEquals("Draw by 50 move rule", board.getGameEndReason());

        board = new ChessBoard();
        board.setSquare(0, 7, 'h'); // black king h8, pawn a7
        board.setSquare(1, 0, 'a');
        board.setSquare(7, 4, 'y'); // white king e1, bishop f2
        board.setSquare(6, 5, 'r');
        board.refreshMoves();
        // Bxa7 removes black's last pawn, leaving the two kings and one bishop.
        play(board, 6, 5, 1, 0); // Bxa7 leaves king and bishop against king
        assertEquals(Winner.DRAW, board.getWinner());
        assertEquals("Draw by insufficient material", board.getGameEndReason());
    }
}
