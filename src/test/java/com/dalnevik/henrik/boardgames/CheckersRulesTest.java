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
        Character[][] grid = new Character[8][8];
        int white = 0, black = 0;
        for (int i = 0; i < 8; i++) for (int j = 0; j < 8; j++) grid[i][j] = '0';
        for (String p : pieces) {
            String[] f = p.split(",");
            char c = f[2].charAt(0);
            grid[Integer.parseInt(f[0])][Integer.parseInt(f[1])] = c;
            if (c == 'q' || c == 'w') white++; else black++;
        }
        CheckersState state = new CheckersState(white, black, 0, 0, grid);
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
        assertEquals(7, state.getBlackMoves().size());
        assertEquals(0, state.getBlackJumps().size());
        assertNull(state.getWinner());
    }

    @Test
    public void aPieceThatCanJumpIsOfferedOnlyItsJumpWhenJumpsAreForced() {
        CheckersState state = board("5,2,q", "4,3,a", "6,7,q", "0,1,a");
        assertEquals(1, state.getWhiteJumps().size());
        ArrayList<Move> moves = state.getMovesFrom(5, 2, false);
        assertEquals(1, moves.size());
        assertEquals(3, moves.get(0).getToY());
        assertEquals(4, moves.get(0).getToX());
        // the black man next to it has to jump too
        assertEquals(1, state.getBlackJumps().size());
        assertEquals(0, countFrom(state.getBlackMoves(), 4, 3));
    }

    private static int countFrom(ArrayList<MoveSequence> sequences, int row, int col) {
        int n = 0;
        for (MoveSequence s : sequences) if (s.getMoves().get(0).getFromY() == row && s.getMoves().get(0).getFromX() == col) n++;
        return n;
    }

    @Test
    public void aDoubleJumpIsOneSequenceAndTakesBothPieces() {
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
        state.applyMove(new Move(5, 2, 3, 4), false);
        assertEquals(Winner.PLAYER1, state.getWinner());
    }

    @Test
    public void aSideWithNoMoveLeftLosesOnItsTurn() {
        // the black man on 6,1 is blocked by two white men it cannot jump (the landing squares are off the board)
        CheckersState state = board("7,0,q", "7,2,q", "6,1,a", "5,6,q");
        state.applyMove(new Move(5, 6, 4, 5), false);
        assertEquals(Winner.PLAYER1, state.getWinner());
    }
}
