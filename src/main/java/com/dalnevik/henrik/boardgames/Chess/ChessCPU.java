/*
 * Runs a game of a human against the computer on top of ActivityChessGame. When checkSavedState
 * allows it, onCreate sets up the player fields, the menu and the board, then installs a move-end
 * callback. On white's turn that callback hands the board to the human, and on black's turn it
 * schedules a CPU move 600 ms later. The CPU move copies the current state into an engine Board
 * and searches it with MoveSearcher. It checks the result with the game's own legality test, falls
 * back to the first valid black move, and plays it through makeMove. A separate turn-advance
 * callback reports the finished game through gameEndedCPU.
 */
package com.dalnevik.henrik.boardgames.Chess;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.dalnevik.henrik.boardgames.ActivityGameNew;
import com.dalnevik.henrik.boardgames.AppUtilsKt;
import com.dalnevik.henrik.boardgames.Chess.engine.Board;
import com.dalnevik.henrik.boardgames.Chess.engine.CandidateMove;
import com.dalnevik.henrik.boardgames.Chess.engine.MoveSearcher;
import com.dalnevik.henrik.boardgames.Chess.engine.Piece;
import com.dalnevik.henrik.boardgames.Helpclasses.ActivePlayerNew;
import com.dalnevik.henrik.boardgames.Helpclasses.MenuField;
import com.dalnevik.henrik.boardgames.Helpclasses.Move;
import com.dalnevik.henrik.boardgames.Helpclasses.PlayerField;
import com.dalnevik.henrik.boardgames.Helpclasses.Winner;
import com.dalnevik.henrik.boardgames.ViewIds;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ChessCPU extends ActivityChessGame {
    /**
     * Map from view id to the View found for it, created lazily and filled by
     * _$_findCachedViewById.
     */
    private HashMap _$_findViewCache;

    /**
     * Sets up the top field as the CPU and the bottom field as the human player, with the human's
     * points cleared to an empty string.
     */
    private final void setupGameViews() {
        ((PlayerField)this._$_findCachedViewById(ViewIds.player_top)).setupCpu(false, this.getChessPieces());
        ActivePlayerNew activePlayer = this.getActivePlayer();
        activePlayer.setPoints("");
        ((PlayerField)this._$_findCachedViewById(ViewIds.player_bottom)).setupPlayer(activePlayer, true, CpuNoOpAction.INSTANCE, this.getChessPieces(), false, false);
        // The menu binds the back action, the settings opener below and createUndoTwiceAction, and
        // leaves the other button slots null.
        MenuField.bindButtons$default((MenuField)this._$_findCachedViewById(ViewIds.menu_game), this.getBackAction(), null, null, null, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                this.openSettings();
                return Unit.INSTANCE;
            }

            public final void openSettings() {
                // Redraw callback for the settings dialog: it repaints the pieces from the current
                // state and refreshes both capture rows with whatever getChessPieces returns after
                // the dialog.
                Function0<Unit> redrawAction = new Function0<Unit>() {
                    public final void redrawPieces() {
                        ChessCPU.this.refreshPieces(ChessCPU.this.getCurrentState());
                        ((PlayerField)ChessCPU.this._$_findCachedViewById(ViewIds.player_top)).getCapture().recordCapture("Chess", ChessCPU.this.getChessPieces());
                        ((PlayerField)ChessCPU.this._$_findCachedViewById(ViewIds.player_bottom)).getCapture().recordCapture("Chess", ChessCPU.this.getChessPieces());
                    }

                    @Override
                    public Unit invoke() {
                        this.redrawPieces();
                        return Unit.INSTANCE;
                    }
                };
                // openSettingsDialog yields a callable, which is run at once with invoke().
                ChessCPU.this.openSettingsDialog(true, true, true, true, false, false, redrawAction).invoke();
            }
        }, this.createUndoTwiceAction(), null, 78, null);
    }

    /**
     * Picks and plays the CPU's reply from the current state; the delayed Runnable in the move-end
     * callback calls it on the main thread.
     */
    private final void playCpuMove() {
        // A fresh engine Board is built on every call, so no engine state carries over between
        // moves; only the pieces and black's castling flags are copied in.
        Board board = new Board();
        board.loadPieces(this.toEnginePieces());
        if (this.getCurrentState().getBlackKingMoved()) {
            board.markKingMoved(0, true);
        }

        // Both black rooks share one engine flag: if either one has moved, markRookMoved is set
        // for side 0.
        if (this.getCurrentState().getBlackQueenRookMoved() || this.getCurrentState().getBlackKingRookMoved()) {
            board.markRookMoved(0, true);
        }
        // The search runs after the castling flags are set, so they count for the chosen move.
        // Its depth is the difficulty plus 3 when it is exactly 2 (hard), and plus 2 otherwise.
        CandidateMove bestMove = (new MoveSearcher(0, 2)).findBestMove(board, this.getDifficulty() + (this.getDifficulty() == 2 ? 3 : 2));

        Move chosen;
        if (bestMove != null) {
            int startRow = bestMove.getStartPosition().getRow();
            int startColumn = bestMove.getStartPosition().getColumn();
            int destRow = bestMove.getDestPosition().getRow();
            int destColumn = bestMove.getDestPosition().getColumn();
            // Engine rows and columns become the Move's Y and X, so start (6,4) and destination
            // (4,4) become Move(6, 4, 4, 4, ...).
            chosen = new Move(startRow, startColumn, destRow, destColumn, false, 16, null);
            // The engine's pick is kept only if the game's own rules call it legal; otherwise the
            // first valid entry of getBlackMoves replaces it.
            if (!this.getCurrentState().isLegalMove(chosen, true)) {
                // Fall back to the first valid move
                Iterator<Move> iterator = this.getCurrentState().getBlackMoves().iterator();

                while(true) {
                    if (!iterator.hasNext()) {
                        chosen = null;
                        break;
                    }

                    Move candidate = iterator.next();
                    if (candidate.isValid()) {
                        chosen = candidate;
                        break;
                    }
                }

                // If black has no valid move at all, the CPU turn fails here with
                // NoSuchElementException.
                if (chosen == null) {
                    throw new NoSuchElementException("Collection contains no element matching the predicate.");
                }
            }
        } else {
            // With no engine result, the same first-valid-move fallback is used directly, with no
            // legality check.
            Iterator<Move> iterator = this.getCurrentState().getBlackMoves().iterator();

            while(true) {
                if (!iterator.hasNext()) {
                    chosen = null;
                    break;
                }

                Move candidate = iterator.next();
                if (candidate.isValid()) {
                    chosen = candidate;
                    break;
                }
            }

            if (chosen == null) {
                throw new NoSuchElementException("Collection contains no element matching the predicate.");
            }
        }

        // A move of the character 'a' (an engine PAWN of side 0) onto row 7 promotes to 'g', which
        // pieceType maps to QUEEN; every other move carries no promotion.
        Character promotion;
        if (chosen.getToY() == 7 && this.getCurrentState().getBoard()[chosen.getFromY()][chosen.getFromX()] == 'a') {
            promotion = 'g';
        } else {
            promotion = null;
        }

        // The move is played with zero delay, because the CPU's 600 ms pause is already over
        // before this method runs.
        this.makeMove(chosen, promotion, 0L);
    }

    /**
     * Static entry point that the delayed Runnable in onCreate uses to reach playCpuMove.
     */
    public static final void playCpuTurn(ChessCPU cpu) {
        cpu.playCpuMove();
    }

    public final void setBoardEnabled(boolean enabled) {

    }

    // Converts the current board into the engine's representation
    public final Piece[][] toEnginePieces() {
        // Fills an 8x8 grid with nulls first, so every square without a piece stays null.
        Piece[][] pieces = new Piece[8][];
        int rowCount = pieces.length;

        int x;
        int y;
        for(x = 0; x < rowCount; ++x) {
            Piece[] row = new Piece[8];
            int columnCount = row.length;

            for(y = 0; y < columnCount; ++y) {
                row[y] = null;
            }

            pieces[x] = row;
        }

        // The game board is indexed [y][x] but the engine grid is written [x][y], so the layout is
        // transposed: board[2][5] ends up in pieces[5][2].
        for(x = 0; x < 8; ++x) {
            for(y = 0; y < 8; ++y) {
                char square = this.getCurrentState().getBoard()[y][x];
                // The character '0' marks an empty square and is skipped.
                if (square != '0') {
                    // 'q' and 'a' are the two pawn characters, one for side 1 and one for side 0.
                    if (square == 'q') {
                        pieces[x][y] = new Piece(1, Board.PAWN);
                    } else if (square == 'a') {
                        pieces[x][y] = new Piece(0, Board.PAWN);
                    } else {
                        // 'w', 'e', 'r', 't' and 'y' belong to side 1, and every other non-empty
                        // character is treated as side 0; pieceType supplies the type in both
                        // cases.
                        switch(square) {
                            case 'w':
                            case 'e':
                            case 'r':
                            case 't':
                            case 'y':
                                pieces[x][y] = new Piece(1, this.pieceType(square));
                                break;
                            default:
                                pieces[x][y] = new Piece(0, this.pieceType(square));
                        }
                    }
                }
            }
        }

        return pieces;
    }

    // Maps a board character to the engine's piece type
    public final int pieceType(char piece) {
        // Side plays no part here: 'w' and 's' both give ROOK, 'e' and 'd' give KNIGHT, 'r' and
        // 'f' give BISHOP, 't' and 'g' give QUEEN, and 'y' and 'h' give KING.
        switch(piece) {
            case 'w':
                return Board.ROOK;
            case 'y':
                return Board.KING;
            default:
                switch(piece) {
                    case 'd':
                    case 'e':
                        return Board.KNIGHT;
                    case 'f':
                        return Board.BISHOP;
                    case 'g':
                        return Board.QUEEN;
                    case 'h':
                        return Board.KING;
                    default:
                        switch(piece) {
                            case 'r':
                                return Board.BISHOP;
                            case 's':
                                return Board.ROOK;
                            case 't':
                                return Board.QUEEN;
                        }
                        // Any character not listed, including the pawns 'a' and 'q', falls through
                        // to PAWN.
                        return Board.PAWN;
                }
        }
    }

    /**
     * The system back key runs the same back action that the menu's back button uses.
     */
    @Override
    public void onBackPressed() {
        this.getBackAction().invoke();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup runs only when checkSavedState returns true; otherwise the activity gets no views
        // bound, no board and no callbacks.
        if (this.checkSavedState(savedInstanceState)) {
            (new Handler()).postDelayed(new Runnable() {
                public final void run() {
                    ChessCPU.this.playSound("start");
                }
            }, 400L);
            this.setupGameViews();
            this.setupBoard();
            // After each move the turn markers on both fields flip, and the bottom field is lit on
            // white's turn.
            this.setOnMoveEnd(new Function0<Unit>() {
                public final void runCpuTurn() {
                    PlayerField playerField = (PlayerField)ChessCPU.this._$_findCachedViewById(ViewIds.player_bottom);
                    playerField.setTurn(ChessCPU.this.isWhiteTurn());
                    playerField = (PlayerField)ChessCPU.this._$_findCachedViewById(ViewIds.player_top);
                    playerField.setTurn(!ChessCPU.this.isWhiteTurn());
                    // White is the human side: when isShowLastMove is on, both squares of the
                    // CPU's last move get an orange border, and the turn is made active.
                    if (ChessCPU.this.isWhiteTurn()) {
                        Move lastMove = ChessCPU.this.getLastMove();
                        if (lastMove != null && ChessCPU.this.isShowLastMove()) {
                            AppUtilsKt.setBorder(ChessCPU.this.getSquareView(lastMove.getFromY(), lastMove.getFromX()), 6, com.dalnevik.henrik.checkers.R.color.orange, 0, null);
                            AppUtilsKt.setBorder(ChessCPU.this.getSquareView(lastMove.getToY(), lastMove.getToX()), 6, com.dalnevik.henrik.checkers.R.color.orange, 0, null);
                        }

                        ChessCPU.this.setTurnActive(true);
                        ChessCPU.this.setBoardEnabled(false);
                    } else {
                        // On black's turn the human's turn is made inactive and the CPU move is
                        // queued 600 ms later.
                        ChessCPU.this.setTurnActive(false);
                        ChessCPU.this.setBoardEnabled(true);
                        // The CPU answers after a short delay
                        (new Handler()).postDelayed(new Runnable() {
                            public final void run() {
                                ChessCPU.playCpuTurn(ChessCPU.this);
                            }
                        }, 600L);
                    }

                }

                @Override
                public Unit invoke() {
                    this.runCpuTurn();
                    return Unit.INSTANCE;
                }
            });
            // This callback expects getWinner to be non-null; a null winner throws
            // NullPointerException before gameEndedCPU is reached.
            this.setOnTurnAdvance(new Function0<Unit>() {
                public final void handleGameEnd() {
                    Winner winner = ChessCPU.this.getCurrentState().getWinner();
                    if (winner == null) {
                        Intrinsics.throwNpe();
                    }

                    ChessCPU.this.gameEndedCPU(winner, ChessCPU.this.getCurrentState().getGameEndReason());
                }

                @Override
                public Unit invoke() {
                    this.handleGameEnd();
                    return Unit.INSTANCE;
                }
            });
        }
    }

    /**
     * Looks up each view once and caches it by id; a null result is stored, but since get then
     * returns null it is looked up again on every call.
     */
    @Override
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }


}
