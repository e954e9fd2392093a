/*
 * Checks the checkers rules straight on CheckersState, without any Android views. board() builds a
 * position from "row,col,piece" triples, counts each side's pieces and then computes the move
 * lists. The tests read the move and jump lists, apply single moves or whole sequences, and read
 * the board and the winner afterwards. Rows grow toward white's starting side, so white men move
 * toward row 0 and black men toward row 7.
 */
package com.dalnevik.henrik.boardgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalnevik.henrik.boardgames.Checkers.CheckersState;
import com.dalnevik.henrik.boardgames.Checkers.MoveSequence;
import com.dalnevik.henrik.boardgames.Helpclasses.Move;
import com.dalnevik.henrik.boardgames.Helpclasses.Winner;
import java.util.ArrayList;
import org.junit.Test;

/** The checkers rules in CheckersState: moves, forced jumps, multi-jumps, crowning, a win. */
public class CheckersRulesTest {

    /** An empty board with the given pieces, as "row,col,piece" triples. */
    static CheckersState board(String... pieces) {
        // A Character grid, because the CheckersState constructor takes one.
        Character[][] grid = new Character[8][8];
        int white = 0, black = 0;
        // Every square starts as '0', the empty mark used throughout.
        for (int i = 0; i < 8; i++) for (int j = 0; j < 8; j++) grid[i][j] = '0';
        for (String p : pieces) {
            String[] f = p.split(",");
            char c = f[2].charAt(0);
            grid[Integer.parseInt(f[0])][Integer.parseInt(f[1])] = c;
            // q and w count as white; any other letter counts as black.
            if (c == 'q' || c == 'w') white++; else black++;
        }
        CheckersState state = new CheckersState(white, black, 0, 0, grid);
        // The move lists are filled by updateMoves, and the tests read them straight after board()
        // returns.
        state.updateMoves();
        return state;
    }

    @Test
    public void startPositionGivesEachSideTwelveMenAndBlackSevenMoves() {
        CheckersState state = new CheckersState(true);
        state.setupBoard();
        int white = 0, black = 0;
        for (Character[] row : state.getBoard()) for (char c : row) { if (c == 'q') white++; if (c == 'a') black++; }
        assertEquals(12, white);
        assertEquals(12, black);
        // Black's front men on row 2, columns 1, 3, 5 and 7, have 2, 2, 2 and 1 open squares,
        // which makes 7 moves and no jumps.
        assertEquals(7, state.getBlackMoves().size());
        assertEquals(0, state.getBlackJumps().size());
        assertNull(state.getWinner());
    }

    @Test
    public void aPieceThatCanJumpIsOfferedOnlyItsJumpWhenJumpsAreForced() {
        // White's 5,2 can jump 4,3 to land on 3,4, and black's 4,3 can jump 5,2 to land on 6,1.
        // The other two pieces only keep both sides on the board.
        CheckersState state = board("5,2,q", "4,3,a", "6,7,q", "0,1,a");
        assertEquals(1, state.getWhiteJumps().size());
        ArrayList<Move> moves = state.getMovesFrom(5, 2, false);
        assertEquals(1, moves.size());
        assertEquals(3, moves.get(0).getToY());
        assertEquals(4, moves.get(0).getToX());
        // the black man next to it has to jump too
        assertEquals(1, state.getBlackJumps().size());
        // Because the black man can jump, none of black's plain moves start from 4,3.
        assertEquals(0, countFrom(state.getBlackMoves(), 4, 3));
    }

    private static int countFrom(ArrayList<MoveSequence> sequences, int row, int col) {
        int n = 0;
        for (MoveSequence s : sequences) if (s.getMoves().get(0).getFromY() == row && s.getMoves().get(0).getFromX() == col) n++;
        return n;
    }

    @Test
    public void aDoubleJumpIsOneSequenceAndTakesBothPieces() {
        // 6,1 jumps 5,2 to 4,3 and then 3,4 to 2,5. The black man on 0,7 survives, so no one has
        // won.
        CheckersState state = board("6,1,q", "5,2,a", "3,4,a", "0,7,a");
        assertEquals(1, state.getWhiteJumps().size());
        MoveSequence sequence = state.getWhiteJumps().get(0);
        assertEquals(2, sequence.getMoves().size());
        state.applySequence(state, sequence, false);
        assertEquals('q', (char) state.getBoard()[2][5]);
        assertEquals('0', (char) state.getBoard()[5][2]);
        assertEquals('0', (char) state.getBoard()[3][4]);
        assertNull(state.getWinner());
    }

    @Test
    public void menAreCrownedOnTheFarRow() {
        CheckersState state = board("1,2,q", "6,5,a", "7,0,q");
        // White's man moving from row 1 to row 0 becomes a king, 'w'; black's man moving to row 7
        // becomes 's'.
        state.applyMove(new Move(1, 2, 0, 1), false);
        assertEquals('w', (char) state.getBoard()[0][1]);
        state.applyMove(new Move(6, 5, 7, 4), false);
        assertEquals('s', (char) state.getBoard()[7][4]);
        // a king moves backwards as well
        assertTrue(state.canMoveDownRight(0, 1));
    }

    @Test
    public void takingTheLastPieceWins() {
        CheckersState state = board("5,2,q", "4,3,a");
        // The jump from 5,2 over 4,3 to 3,4 removes black's only piece.
        state.applyMove(new Move(5, 2, 3, 4), false);
        assertEquals(Winner.PLAYER1, state.getWinner());
    }

    @Test
    public void aSideWithNoMoveLeftLosesOnItsTurn() {
        // the black man on 6,1 is blocked by two white men it cannot jump (the landing squares are off the board)
        CheckersState state = board("7,0,q", "7,2,q", "6,1,a", "5,6,q");
        // White makes an unrelated move, and black is then left with no legal move.
        state.applyMove(new Move(5, 6, 4, 5), false);
        assertEquals(Winner.PLAYER1, state.getWinner());
    }

    @Test
    public void aJumpThatCanGoTwoWaysGivesOneSequencePerPath() {
        // from 5,2 white takes 4,1 and stops, or takes 4,3 and then 2,3
        CheckersState state = board("5,2,q", "4,1,a", "4,3,a", "2,3,a", "0,7,a");
        // The one-step path comes first: it goes left and lands on column 0. The second path lands
        // on 3,4 and then on 1,2, which makes its second toY 1.
        assertEquals(2, state.getWhiteJumps().size());
        assertEquals(0, state.getWhiteJumps().get(0).getMoves().get(0).getToX());
        assertEquals(1, state.getWhiteJumps().get(0).getMoves().size());
        assertEquals(2, state.getWhiteJumps().get(1).getMoves().size());
        assertEquals(1, state.getWhiteJumps().get(1).getMoves().get(1).getToY());
    }

    @Test
    public void theBestSequenceForBlackIsTheOneThatTakesMost() {
        // 2,1 can take one man; 2,5 comes later but takes two
        CheckersState state = board("2,1,a", "2,5,a", "3,2,q", "3,6,q", "5,6,q");
        assertEquals(2, state.getBlackJumps().size());
        MoveSequence best = state.chooseBestBlackSequence(state);
        assertEquals(2, best.getMoves().size());
        assertEquals(5, best.getMoves().get(0).getFromX());
        // choosing plays nothing on the board itself
        assertEquals('q', (char) state.getBoard()[3][6]);
        // asked of another state, the choice is made on the state passed
        CheckersState other = board("7,0,q", "0,1,a");
        // other's own pieces play no part: the answer is read from the state passed in.
        assertEquals(5, other.chooseBestBlackSequence(state).getMoves().get(0).getFromX());
        CheckersState whiteJumps = board("5,2,q", "4,3,a", "0,7,a");
        // In the white position, the forced jump from 5,2 over 4,3 lands on column 4.
        assertEquals(4, other.chooseBestWhiteSequence(whiteJumps).getMoves().get(0).getToX());
        // Without any jumps, the choice is a plain move from one of the two white men on row 5.
        assertEquals(5, other.chooseBestWhiteSequence(board("5,2,q", "5,4,q", "0,7,a")).getMoves().get(0).getFromY());
    }

    @Test
    public void oneManEachIsADrawOnTheFifteenthMove() {
        // Two kings move back and forth between corner squares, so neither side can ever capture.
        CheckersState state = board("0,1,w", "7,6,s");
        String[] steps = {"0110", "7667", "1001", "6776"};
        // 14 moves go through the cycle three and a half times; the 15th, 1,0 to 0,1, is the one
        // that ends the game.
        for (int i = 0; i < 14; i++) {
            String s = steps[i % 4];
            state.applyMove(new Move(s.charAt(0) - '0', s.charAt(1) - '0', s.charAt(2) - '0', s.charAt(3) - '0'), false);
        }
        assertNull(state.getWinner());
        state.applyMove(new Move(1, 0, 0, 1), false);
        assertEquals(Winner.DRAW, state.getWinner());
    }
}
