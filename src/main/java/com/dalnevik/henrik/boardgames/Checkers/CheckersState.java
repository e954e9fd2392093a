/*
 * Models a checkers position on an 8x8 character grid, with move generation, move application,
 * scoring, win and draw detection and a one-ply choice of move for either side. updateMoves
 * rebuilds the white and black step and jump lists and the score from the board. applyMove changes
 * the board and piece counts and, unless it is simulating, then calls updateMoves, the draw check
 * and the winner check in that order. Lookahead always runs on copies: findJumpSequences plays
 * simulated jumps on copies to build capture chains, and the chooseBest methods apply each
 * candidate to a copy and read that copy's refreshed score. A new game needs the boolean
 * constructor followed by setupBoard.
 */
package com.dalnevik.henrik.boardgames.Checkers;

import com.dalnevik.henrik.boardgames.AppUtilsKt;
import com.dalnevik.henrik.boardgames.Helpclasses.Move;
import com.dalnevik.henrik.boardgames.Helpclasses.OnlineGame;
import com.dalnevik.henrik.boardgames.Helpclasses.Winner;
import com.dalnevik.henrik.checkers.R;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Checkers state, including board representation and all logic.
 * 0 is empty, q is white normal, w is white king, a is black normal and s is black king
 */
public final class CheckersState implements Serializable {

    /**
     * Stays -1 until updateMoves first computes it; the chooseBest methods read it from copies
     * after applying a candidate.
     */
    private int score = -1;
    /**
     * Bounds the loops and edge checks in setupBoard, updateMoves, the move tests and copy, while
     * the board allocation and copyBoard use a literal 8.
     */
    private int boardSize = 8;
    /**
     * When true, getMovesFrom leaves out single steps from a square that also has a jump.
     */
    private boolean mandatoryJumps = true;
    @NotNull
    private MoveSequence chosenSequence;
    /**
     * King counts rise when applyMove crowns a man and fall when removePiece takes a king.
     */
    private int player1Kings;
    private int player2Kings;
    /**
     * Twelve per side matches setupBoard: three rows of four playable squares each.
     */
    private int player1Pieces = 12;
    private int player2Pieces = 12;
    @NotNull
    private Character[][] board = new Character[8][8];
    /**
     * Counts moves made while each side has exactly one piece left.
     */
    private int drawCounter;
    /**
     * Null while the game is undecided; updateWinner leaves any value already set.
     */
    private Winner winner;
    @NotNull
    private String endReason = "";
    /**
     * Rebuilt in place by updateMoves, and the getters return these same lists, so callers see
     * them change after the next non-simulated move.
     */
    private ArrayList<MoveSequence> whiteMoves = new ArrayList<>();
    private ArrayList<MoveSequence> blackMoves = new ArrayList<>();
    private ArrayList<MoveSequence> whiteJumps = new ArrayList<>();
    @NotNull
    public final ArrayList<MoveSequence> getBlackJumps() {
        return this.blackJumps;
    }

    @NotNull
    public final ArrayList<MoveSequence> getBlackMoves() {
        return this.blackMoves;
    }

    @NotNull
    public final Character[][] copyBoard() {
        Character[][] boardCopy = new Character[8][8];
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                boardCopy[i][j] = this.board[i][j];
            }
        }
        return boardCopy;
    }

    private ArrayList<MoveSequence> blackJumps = new ArrayList<>();

    /**
     * The piece counts keep their initial 12 each while the board is empty, so setupBoard should
     * follow to place matching pieces and build the move lists.
     */
    public CheckersState(boolean mandatoryJumps) {
        // every square starts out empty
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                board[i][j] = '0';
            }
        }

        this.mandatoryJumps = mandatoryJumps;

        chosenSequence = new MoveSequence(new ArrayList<>());
    }

    /**
     * Used by copy: stores the given grid without copying it. Score stays -1, the lists stay
     * empty, winner stays null, drawCounter stays zero and mandatoryJumps keeps its initial true
     * until a non-simulated applyMove or updateMoves runs.
     */
    public CheckersState(int player1Pieces, int player2Pieces, int player1Kings, int player2Kings, Character[][] copyBoard) {
        chosenSequence = new MoveSequence(new ArrayList<>());
        this.player1Pieces = player1Pieces;
        this.player2Pieces = player2Pieces;
        this.player1Kings = player1Kings;
        this.player2Kings = player2Kings;
        this.board = copyBoard;
    }

    @NotNull
    public final Character[][] getBoard() {
        return this.board;
    }

    @NotNull
    public final ArrayList<MoveSequence> getWhiteJumps() {
        return this.whiteJumps;
    }

    @NotNull
    public final ArrayList<MoveSequence> getWhiteMoves() {
        return this.whiteMoves;
    }

    public final Winner getWinner() {
        return this.winner;
    }

    @NotNull
    public final String getEndReason() {
        return this.endReason;
    }

    /**
     * Playable squares are those where x+y is odd, e.g. (0,1) and (1,0) are playable but (0,0) is
     * not.
     */
    public final boolean isPlayableSquare(int x, int y) {
        if (x % 2 == 0) {
            return y % 2 != 0;
        }
        return y % 2 == 0;
    }

    /**
     * Black men go on the playable squares of rows 0 to 2 and white men on rows 5 to 7; rows 3 and
     * 4 stay empty.
     */
    public final void setupBoard() {
        for (int i = 0; i < this.boardSize; i++) {
            for (int j = 0; j < this.boardSize; j++) {
                if (isPlayableSquare(i, j)) {
                    if ((i == 0) || (i == 1) || (i == 2)) {
                        board[i][j] = 'a';
                    }
                    if ((i == this.boardSize - 3) || (i == this.boardSize - 2) || (i == this.boardSize - 1)) {
                        board[i][j] = 'q';
                    }
                }
            }
        }
        // Without this the starting position would show no moves for either side and a score of
        // -1.
        updateMoves();
    }

    /**
     * lastPiece is the piece now on the destination square, so it tells which side just moved. The
     * side to move next loses when it has no pieces, or no steps and no jumps. Example: black has
     * just moved and both white lists are empty, so PLAYER2 wins.
     */
    private void updateWinner(char lastPiece) {
        if (winner != null) return;
        boolean player2Moved = isPlayer2Piece(lastPiece);
        if ((player1Pieces == 0) || ((whiteMoves.size() == 0) && (whiteJumps.size() == 0) && player2Moved)) {
            winner = Winner.PLAYER2;
        } else if (player2Pieces == 0 || (blackMoves.size() == 0 && blackJumps.size() == 0  && !player2Moved)) {
            winner = Winner.PLAYER1;
        }
    }

    // with a single piece left on each side the game is drawn after a fixed number of moves
    private void checkDraw(boolean jumpMade) {
        // The call that finds the counter already at 14 declares the draw, which is the fifteenth
        // move made with one piece per side.
        if ((player1Pieces == 1) && (player2Pieces == 1)) {
            if (drawCounter == 14) {
                winner = Winner.DRAW;
            } else {
                drawCounter++;
            }
        }
    }

    /**
     * Player 1 is white ('q' men, 'w' kings) and player 2 is black.
     */
    public final boolean isPlayer1Piece(char piece) {
        return ((piece == 'q') || (piece == 'w'));
    }

    public final boolean isPlayer2Piece(char piece) {
        return ((piece == 'a') || (piece == 's'));
    }

    public final boolean isKing(char piece) {
        return ((piece == 'w') || (piece == 's'));
    }

    /**
     * "Up" means toward row 0, the way white men travel, and "down" means toward the last row, for
     * black men; kings pass either test. The index guards keep the target square on the board.
     */
    public final boolean canMoveUpLeft(int x, int y) {
        return (y > 0) && (x > 0) &&
                (isPlayer1Piece(board[x][y]) || isKing(board[x][y])) && board[x - 1][y - 1] == '0';
    }

    public final boolean canMoveDownLeft(int x, int y) {
        return y > 0 && x < (boardSize - 1) &&
                (isPlayer2Piece(board[x][y]) || isKing(board[x][y])) && board[x + 1][y - 1] == '0';
    }

    public final boolean canMoveUpRight(int x, int y) {
        return y < boardSize - 1 && x > 0 && (isPlayer1Piece(board[x][y]) || isKing(board[x][y])) && board[x - 1][y + 1] == '0';
    }

    public final boolean canMoveDownRight(int x, int y) {
        return y < boardSize - 1 && x < boardSize - 1 &&
                (isPlayer2Piece(board[x][y]) || isKing(board[x][y])) && board[x + 1][y + 1] == '0';
    }

    /**
     * Needs an opposing piece on the adjacent diagonal and an empty landing square two steps away,
     * and the guards above 1 keep that square on the board. The last clause allows upward jumps
     * only for white men and kings.
     */
    public final boolean canJumpUpLeft(int x, int y) {
        return (y > 1) && (x > 1) &&
                ((isPlayer2Piece(board[x][y]) && isPlayer1Piece(board[x - 1][y - 1])) ||
                        (isPlayer1Piece(board[x][y]) && isPlayer2Piece(board[x - 1][y - 1]))) &&
                (board[x - 2][y - 2] == '0') && (isPlayer1Piece(board[x][y]) || isKing(board[x][y]));

    }

    /**
     * Downward jumps are allowed only for black men and kings, mirroring the upward tests.
     */
    public final boolean canJumpDownLeft(int x, int y) {
        return (y > 1) && (x < boardSize - 2) &&
                ((isPlayer2Piece(board[x][y]) && isPlayer1Piece(board[x + 1][y - 1])) ||
                        (isPlayer1Piece(board[x][y]) && isPlayer2Piece(board[x + 1][y - 1]))) &&
                (board[x + 2][y - 2] == '0') && (isPlayer2Piece(board[x][y]) || isKing(board[x][y]));

    }

    public final boolean canJumpUpRight(int x, int y) {
        return (y < boardSize - 2) && (x > 1) &&
                ((isPlayer2Piece(board[x][y]) && isPlayer1Piece(board[x - 1][y + 1])) ||
                        (isPlayer1Piece(board[x][y]) && isPlayer2Piece(board[x - 1][y + 1]))) &&
                board[x - 2][y + 2] == '0' && (isPlayer1Piece(board[x][y]) || isKing(board[x][y]));

    }

    public final boolean canJumpDownRight(int x, int y) {
        return (y < boardSize - 2) && (x < boardSize - 2) &&
                ((isPlayer2Piece(board[x][y]) && isPlayer1Piece(board[x + 1][y + 1])) ||
                        (isPlayer1Piece(board[x][y]) && isPlayer2Piece(board[x + 1][y + 1]))) &&
                (board[x + 2][y + 2] == '0') && (isPlayer2Piece(board[x][y]) || isKing(board[x][y]));
    }

    /**
     * True if the piece can jump in any direction; mandatoryJumps plays no part here.
     */
    public final boolean canJump(int x, int y) {
        return canJumpDownLeft(x, y) || canJumpDownRight(x, y) || canJumpUpRight(x, y) || canJumpUpLeft(x, y);
    }

    /**
     * Acts on the passed state, not on this one. Moves are applied in list order because each
     * later jump starts where the previous one landed. With fromSim false, each move refreshes
     * that state's lists, score and outcome.
     */
    public final void applySequence(@NotNull CheckersState state, @NotNull MoveSequence seq, boolean fromSim) {
        Intrinsics.checkNotNullParameter(state, "state");
        Intrinsics.checkNotNullParameter(seq, "seq");
        Iterator<Move> iterator = seq.getMoves().iterator();

        while (iterator.hasNext()) {
            Move mov = iterator.next();
            state.applyMove(mov, fromSim);
        }

    }

    @NotNull
    public final MoveSequence getChosenSequence() {
        return this.chosenSequence;
    }

    public final void setChosenSequence(@NotNull MoveSequence s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.chosenSequence = s;
    }

    public final int getScore() {
        return this.score;
    }

    @NotNull
    public final MoveSequence chooseBestBlackSequence(@NotNull CheckersState state) {
        Intrinsics.checkNotNullParameter(state, "state");
        MoveSequence bestSequence = new MoveSequence(new ArrayList<>());
        int bestScore = 5000;
        CheckersState tempState;
        int stateScore;
        if (state.blackJumps.size() > 0) {
            for (MoveSequence jumpSeq : state.blackJumps) {
                tempState = state.copy();
                applySequence(tempState, jumpSeq, false);
                stateScore = tempState.score;
                if (stateScore < bestScore) {
                    bestSequence = jumpSeq;
                    bestScore = stateScore;
                }
            }
        } else {
            for (int item = 0; item < state.blackMoves.size(); ++item) {
                tempState = state.copy();
                applySequence(tempState, state.blackMoves.get(item), false);
                stateScore = tempState.score;
                if (stateScore < bestScore) {
                    bestSequence = state.blackMoves.get(item);
                    bestScore = stateScore;
                }
            }
        }
        return bestSequence;
    }

    @NotNull
    public final MoveSequence chooseBestWhiteSequence(@NotNull CheckersState state) {
        Intrinsics.checkNotNullParameter(state, "state");
        MoveSequence bestSequence = new MoveSequence(new ArrayList<>());
        int bestScore = -5000;
        CheckersState tempState;
        int stateScore;
        if (state.whiteJumps.size() > 0) {
            for (MoveSequence jumpSeq : state.whiteJumps) {
                tempState = state.copy();
                applySequence(tempState, jumpSeq, false);
                stateScore = tempState.score;
                if (stateScore > bestScore) {
                    bestSequence = jumpSeq;
                    bestScore = stateScore;
                }
            }
        } else {
            for (int item = 0; item < state.whiteMoves.size(); ++item) {
                tempState = state.copy();
                applySequence(tempState, state.whiteMoves.get(item), false);
                stateScore = tempState.score;
                if (stateScore > bestScore) {
                    // Builds a new wrapper around the same move list, since the MoveSequence
                    // constructor keeps the list it is given.
                    bestSequence = new MoveSequence(state.whiteMoves.get(item).getMoves());
                    bestScore = stateScore;
                }
            }
        }
        return bestSequence;
    }

    /**
     * Sets the result directly; updateWinner will not overwrite it afterwards.
     */
    public final void setOutcome(@NotNull Winner winner, @NotNull String reason) {
        Intrinsics.checkNotNullParameter(winner, "winner");
        Intrinsics.checkNotNullParameter(reason, "reason");
        this.winner = winner;
        this.endReason = reason;
    }

    public final void setResult(@NotNull Winner winner, @NotNull String reason) { setOutcome(winner, reason); }

    @NotNull
    public final CheckersState copy() {
        Character[][] boardCopy = new Character[boardSize][boardSize];
        for (int i = 0; i < boardSize; i++) {
            for (int j = 0; j < boardSize; j++) {
                boardCopy[i][j] = board[i][j];
            }
        }
        return new CheckersState(player1Pieces, player2Pieces, player1Kings, player2Kings, boardCopy);
    }

    /**
     * Replaces the board with the stored one and recounts the pieces. It then replays the last
     * move with fromSim false, so the move lists, score, draw counter and winner are refreshed.
     */
    public final void loadFromGame(@NotNull OnlineGame game) {
        Intrinsics.checkNotNullParameter(game, "game");
        this.board = AppUtilsKt.toBoardGrid(game.getBoard());
        // The counts are taken from the loaded board, so captures this state has already counted
        // are not counted again when the turn is replayed below.
        player1Pieces = player2Pieces = player1Kings = player2Kings = 0;
        for (Character[] row : board) {
            for (char piece : row) {
                if (isPlayer1Piece(piece)) player1Pieces++; else if (isPlayer2Piece(piece)) player2Pieces++;
                if (isKing(piece)) { if (isPlayer1Piece(piece)) player1Kings++; else player2Kings++; }
            }
        }
        // A four-character string is read as one move and any other length as a sequence. A null
        // result from parseMove skips the replay.
        if (game.getLastMove().length() == 4) {
            Move move = AppUtilsKt.parseMove(game.getLastMove());
            if (move != null) applyMove(move, false);
        } else {
            Iterator<Move> iterator = AppUtilsKt.parseMoves(game.getLastMove()).getMoves().iterator();

            while (iterator.hasNext()) {
                Move move = iterator.next();
                applyMove(move, false);
            }

        }

    }

    @NotNull
    public final ArrayList<Move> getMovesFrom(int x, int y, boolean onlyJumps) {
        ArrayList<Move> moves = new ArrayList<>();
        boolean jump = false;
        if (canJumpUpLeft(x, y)) {
            moves.add(new Move(x, y, x - 2, y - 2));
            jump = true;
        }
        if (canJumpDownLeft(x, y)) {
            moves.add(new Move(x, y, x + 2, y - 2));
            jump = true;
        }
        if (canJumpUpRight(x, y)) {
            moves.add(new Move(x, y, x - 2, y + 2));
            jump = true;
        }
        if (canJumpDownRight(x, y)) {
            moves.add(new Move(x, y, x + 2, y + 2));
            jump = true;
        }
        if (((!mandatoryJumps) || (!jump)) && !onlyJumps) {
            if (canMoveDownRight(x, y)) {
                moves.add(new Move(x, y, x + 1, y + 1));
            }
            if (canMoveUpLeft(x, y)) {
                moves.add(new Move(x, y, x - 1, y - 1));
            }
            if (canMoveUpRight(x, y)) {
                moves.add(new Move(x, y, x - 1, y + 1));
            }
            if (canMoveDownLeft(x, y)) {
                moves.add(new Move(x, y, x + 1, y - 1));
            }
        }
        return moves;
    }

    public final void applyMove(@NotNull Move move, boolean fromSim) {
        Intrinsics.checkNotNullParameter(move, "move");
        // The row is read from the Move's Y getters and the column from its X getters;
        // findJumpSequences reads landing squares the same way.
        int fromX = move.getFromY();
        int fromY = move.getFromX();
        int toX = move.getToY();
        int toY = move.getToX();
        char tempPiece = board[fromX][fromY];
        boolean isJump = false;

        // A jump is recognised by a change of exactly two in both row and column, and the captured
        // piece sits on the midpoint. Example: from (5,2) to (3,4) removes the piece at (4,3).
        if (((fromX - toX) == 2) && (fromY - toY == -2)) {
            isJump = true;
            char eaten = board[fromX - 1][fromY + 1];
            removePiece(eaten, fromX - 1, fromY + 1);
        } else if ((fromX - toX == 2) && (fromY - toY == 2)) {
            isJump = true;
            char eaten = board[fromX - 1][fromY - 1];
            removePiece(eaten, fromX - 1, fromY - 1);

        } else if ((fromX - toX == -2) && (fromY - toY) == 2) {
            isJump = true;
            char eaten = board[fromX + 1][fromY - 1];
            removePiece(eaten, fromX + 1, fromY - 1);

        } else if ((fromX - toX == -2) && (fromY - toY == -2)) {
            isJump = true;
            char eaten = board[fromX + 1][fromY + 1];
            removePiece(eaten, fromX + 1, fromY + 1);
        }
        // The origin is cleared before the destination is written, and tempPiece keeps the moving
        // piece.
        board[fromX][fromY] = '0';

        // Only men are crowned, so a king reaching an end row stays as it is and the king count is
        // not raised again.
        if ((toX == 0) && (tempPiece == 'q')) {
            board[toX][toY] = 'w';
            player1Kings++;
        } else if ((toX == 7) && (tempPiece == 'a')) {
            board[toX][toY] = 's';
            player2Kings++;
        } else {
            board[toX][toY] = tempPiece;
        }
        // Simulated moves skip the refresh, so lookahead copies keep their old lists. updateMoves
        // runs before updateWinner because the winner test reads the new lists.
        if (!fromSim) {
            updateMoves();
            checkDraw(isJump);
            updateWinner(board[toX][toY]);
        }
    }

    /**
     * Ownership comes from the character passed in. The king count drops together with the piece
     * count, and the square is then emptied.
     */
    public final void removePiece(char piece, int x, int y) {
        boolean isPiece1 = (piece == 'q') || (piece == 'w');
        boolean isKing = isKing(piece);
        if (isPiece1) {
            player1Pieces--;
            if (isKing) player1Kings--;
        } else {
            player2Pieces--;
            if (isKing) player2Kings--;
        }
        board[x][y] = '0';

    }

    @NotNull
    public final ArrayList<MoveSequence> findJumpSequences(int x, int y) {
        Move move;
        ArrayList<MoveSequence> sequences = new ArrayList<>();
        Iterator<Move> iterator = getMovesFrom(x, y, true).iterator();
        while (iterator.hasNext()) {
            Move jump1 = iterator.next();
            CheckersState state1 = copy();
            state1.applyMove(jump1, true);
            int toXMove = jump1.getToY();
            int toYMove = jump1.getToX();
            // Checks the same piece on its landing square, already crowned if that jump reached
            // its last row.
            if (state1.canJump(toXMove, toYMove)) {
                for (Iterator<Move> iterator1 = state1.getMovesFrom(jump1.getToY(), jump1.getToX(), true).iterator(); iterator1.hasNext(); ) {
                    Move jump2 = iterator1.next();
                    CheckersState state2 = state1.copy();
                    state2.applyMove(jump2, true);
                    if (state2.canJump(jump2.getToY(), jump2.getToX())) {
                        for (Iterator<Move> iterator2 = state2.getMovesFrom(jump2.getToY(), jump2.getToX(), true).iterator(); iterator2.hasNext(); ) {
                            move = iterator2.next();
                            ArrayList<Move> moves = new ArrayList<>();
                            moves.add(jump1);
                            moves.add(jump2);
                            moves.add(move);
                            sequences.add(new MoveSequence(moves));
                        }
                    } else {
                        ArrayList<Move> moves = new ArrayList<>();
                        moves.add(jump1);
                        moves.add(jump2);
                        sequences.add(new MoveSequence(moves));
                    }
                }
            } else {
                ArrayList<Move> moves = new ArrayList<>();
                moves.add(jump1);
                sequences.add(new MoveSequence(moves));
            }
        }
        return sequences;
    }

    /**
     * A piece that can jump adds only its capture chains, whatever mandatoryJumps is. Any other
     * piece adds each of its single steps as a one-move sequence. Only playable squares are
     * scanned.
     */
    public final void updateMoves() {
        whiteMoves.clear();
        blackMoves.clear();
        whiteJumps.clear();
        blackJumps.clear();
        for (int i = 0; i < boardSize; i++) {
            for (int j = 0; j < boardSize; j++) {
                if (isPlayableSquare(i, j)) {
                    ArrayList<MoveSequence> jumps;
                    if (((board[i][j] == 'q') || board[i][j] == 'w')) {
                        if (canJump(i, j)) {
                            jumps = findJumpSequences(i, j);
                            for (MoveSequence seq : jumps) {
                                whiteJumps.add(seq);
                            }
                        } else {
                            ArrayList<Move> moves = getMovesFrom(i, j, false);
                            for (Move move : moves) {
                                ArrayList<Move> mov = new ArrayList<>();
                                mov.add(move);
                                whiteMoves.add(new MoveSequence(mov));
                            }
                        }
                    } else if (((board[i][j] == 'a') || (board[i][j] == 's'))) {
                        if (canJump(i, j)) {
                            jumps = findJumpSequences(i, j);
                            for (MoveSequence seq : jumps) {
                                blackJumps.add(seq);
                            }
                        } else {
                            ArrayList<Move> moves = getMovesFrom(i, j, false);
                            for (Move move : moves) {
                                ArrayList<Move> mov = new ArrayList<>();
                                mov.add(move);
                                blackMoves.add(new MoveSequence(mov));
                            }
                        }
                    }
                }
            }
        }
        // positive scores favour white, negative scores favour black
        score = ((player1Pieces - player1Kings) * 30 + player1Kings * 55 + (whiteJumps.size() * 10)) +
                ((player2Pieces - player2Kings) * -30 + player2Kings * -55 + (blackJumps.size() * -10));
        // A side with no steps and no jumps moves the score 500 toward its opponent. Example:
        // white with 11 pieces including 1 king and one jump against 9 black men gives
        // 300+55+10-270 = 95.
        if ((blackMoves.size() == 0) && (blackJumps.size() == 0)) {
            score = score + 500;
        }
        if ((whiteMoves.size() == 0) && (whiteJumps.size() == 0)) {
            score = score - 500;
        }
    }

    // resource used to draw the given piece, transparent for an empty square
    public final int getPieceDrawable(char piece) {
        if (piece == 'a') {
            return R.drawable.ic_disc_black;
        }
        if (piece == 'q') {
            return R.drawable.ic_disc_default;
        }
        if (piece == 's') {
            return R.drawable.ic_disc_black_king;
        }
        if (piece == 'w') {
            return R.drawable.ic_disc_default_king;
        }
        // Any character other than the four piece codes gets this colour resource too.
        return R.color.transparent;
    }
}
