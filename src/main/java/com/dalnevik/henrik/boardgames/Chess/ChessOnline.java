/*
 * Runs a game against a remote opponent on top of ActivityChessGame. onCreate sets up the players,
 * the menu, 80000 ms timers, the connection status, chat and a locked board, and registers
 * remoteMoveListener with listenForGameUpdates. Each incoming string passes isBoardMove and
 * applyMoveString before it is played through makeMove. The move-end callback then resets both
 * timers and either activates this player's turn or sends the pending local move. On turn advance,
 * a pending move is sent before endGame reports the result.
 */
package com.dalnevik.henrik.boardgames.Chess;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalnevik.henrik.boardgames.ActivityGameNew;
import com.dalnevik.henrik.boardgames.AppUtilsKt;
import com.dalnevik.henrik.boardgames.Helpclasses.MenuField;
import com.dalnevik.henrik.boardgames.Helpclasses.Move;
import com.dalnevik.henrik.boardgames.Helpclasses.PlayerField;
import com.dalnevik.henrik.boardgames.Helpclasses.Winner;
import com.dalnevik.henrik.boardgames.ViewIds;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class ChessOnline extends ActivityChessGame {
    private HashMap _$_findViewCache;

    /**
     * Each call hands a fresh TextView to setTxtChatWindow.
     */
    private final void resetChatWindow() {
        TextView statusView = new TextView(this);
        this.setTxtChatWindow(statusView);
    }

    private final void setupGameViews() {
        // Both player fields are built from the opponent data by setupPlayers.
        this.setupPlayers(this.getOpponent());

        // The menu binds back-or-finish, add-friend, settings and chat; no undo action is bound.
        MenuField.bindButtons$default((MenuField)this._$_findCachedViewById(ViewIds.menu_game), this.backOrFinishAction(), this.addFriendAction(), null, null, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                this.openSettings();
                return Unit.INSTANCE;
            }

            public final void openSettings() {
                Function0<Unit> redrawAction = new Function0<Unit>() {
                    public final void redrawPieces() {
                        ChessOnline.this.refreshPieces(ChessOnline.this.getCurrentState());
                        ((PlayerField)ChessOnline.this._$_findCachedViewById(ViewIds.player_top)).getCapture().recordCapture("Chess", ChessOnline.this.getChessPieces());
                        ((PlayerField)ChessOnline.this._$_findCachedViewById(ViewIds.player_bottom)).getCapture().recordCapture("Chess", ChessOnline.this.getChessPieces());
                    }

                    @Override
                    public Unit invoke() {
                        this.redrawPieces();
                        return Unit.INSTANCE;
                    }
                };
                // openSettingsDialog yields a callable, which is run at once with invoke().
                ChessOnline.this.openSettingsDialog(true, true, false, true, true, false, redrawAction).invoke();
            }
        }, null, this.chatDialogAction(), 44, null);
    }

    /**
     * Listener handed to listenForGameUpdates. Each incoming string goes to applyMoveString.
     */
    public final Function1<String, Unit> remoteMoveListener() {
        // Each call makes a new listener that holds this activity and forwards through the static
        // onRemoteMove.
        return new Function1<String, Unit>() {
            public final void forwardMove(String it) {
                ChessOnline.onRemoteMove(ChessOnline.this, it);
            }

            @Override
            public Unit invoke(String it) {
                this.forwardMove(it);
                return Unit.INSTANCE;
            }
        };
    }

    // The encoded move holds the four source and target digits and an optional promotion character
    private final void applyMoveString(String encoded) {
        // Strings that fail isBoardMove are dropped silently, so the parseInt calls below only
        // ever see a digit from 0 to 7.
        if (!isBoardMove(encoded)) {
            return;
        }

        // A move whose source square is empty, or one that arrives during this player's own turn,
        // is not played; the player is told the opponent left instead.
        if (this.getCurrentState().getBoard()[Integer.parseInt(String.valueOf(encoded.charAt(0)))][Integer.parseInt(String.valueOf(encoded.charAt(1)))] == '0' || this.isMyTurnOnline()) {
            this.showToast("Your opponent left the game");
        } else {
            // Move input is unlocked before the move is played.
            this.setMoveLocked(false);
            // Exactly five characters means the fifth is the promotion piece: "1030g" plays from
            // row 1, column 0 to row 3, column 0 with promotion 'g'.
            if (encoded.length() == 5) {
                int fromY = Integer.parseInt(String.valueOf(encoded.charAt(0)));
                int fromX = Integer.parseInt(String.valueOf(encoded.charAt(1)));
                int toY = Integer.parseInt(String.valueOf(encoded.charAt(2)));
                int toX = Integer.parseInt(String.valueOf(encoded.charAt(3)));
                Move move = new Move(fromY, fromX, toY, toX, false, 16, null);
                Character promotion = encoded.charAt(4);
                this.makeMove(move, promotion, 0L);
            } else {
                // Any other length plays the first four digits with no promotion: "6444" moves
                // from (6,4) to (4,4), and characters after the fourth are ignored.
                Move move = new Move(Integer.parseInt(String.valueOf(encoded.charAt(0))), Integer.parseInt(String.valueOf(encoded.charAt(1))), Integer.parseInt(String.valueOf(encoded.charAt(2))), Integer.parseInt(String.valueOf(encoded.charAt(3))), false, 16, null);
                this.makeMove(move, null, 0L);
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.checkSavedState(savedInstanceState)) {
            // The board size is set to 8 before setupGameViews and setupBoard run.
            this.setBoardSize(8);
            this.setupGameViews();
            // Both clocks start at 80000 ms, and runOnlineTurn resets them to the same value after
            // every move.
            this.updateTimers(80000L, 80000L);
            // If the profile has not loaded yet, the connecting state is shown; otherwise the
            // opponent counts as connected at once.
            if (!this.isProfileLoaded()) {
                this.showOpponentConnecting();
            } else {
                this.onOpponentConnected();
            }

            // Incoming game updates are routed through remoteMoveListener to applyMoveString.
            this.listenForGameUpdates(this.remoteMoveListener());
            this.setChatEnabled(true);
            // The board starts locked, with chat enabled just before.
            this.setLocked(true);
            this.setupBoard();
            this.resetChatWindow();
            this.setOnMoveEnd(new Function0<Unit>() {
                public final void runOnlineTurn() {
                    ChessOnline.this.updateTimers(80000L, 80000L);
                    // On this player's turn the opponent's first move is over (his clock runs the
                    // full time from now on), and his last move is outlined in orange if shown.
                    if (ChessOnline.this.isMyTurnOnline()) {
                        ((PlayerField)ChessOnline.this._$_findCachedViewById(ViewIds.player_top)).finishFirstMove();
                        ChessOnline.this.setTurnActive(true);
                        Move lastMove = ChessOnline.this.getLastMove();
                        if (lastMove != null && ChessOnline.this.isShowLastMove()) {
                            AppUtilsKt.setBorder(ChessOnline.this.getSquareView(lastMove.getFromY(), lastMove.getFromX()), 6, com.dalnevik.henrik.checkers.R.color.orange, 0, null);
                            AppUtilsKt.setBorder(ChessOnline.this.getSquareView(lastMove.getToY(), lastMove.getToX()), 6, com.dalnevik.henrik.checkers.R.color.orange, 0, null);
                        }
                    } else {
                        ((PlayerField)ChessOnline.this._$_findCachedViewById(ViewIds.player_bottom)).finishFirstMove();
                        // On the opponent's turn this player's first move is over and the pending
                        // move is sent.
                        ChessOnline.this.setTurnActive(false);
                        ChessOnline.this.sendPendingMove();
                    }

                }

                @Override
                public Unit invoke() {
                    this.runOnlineTurn();
                    return Unit.INSTANCE;
                }
            });
            this.setOnTurnAdvance(new Function0<Unit>() {
                public final void handleGameEnd() {
                    // If isGameOver is still false, the pending move is sent before the result is
                    // reported.
                    if (!ChessOnline.this.isGameOver()) {
                        ChessOnline.this.sendPendingMove();
                    }

                    Winner winner = ChessOnline.this.getCurrentState().getWinner();
                    // A null winner throws NullPointerException before endGame is reached.
                    if (winner == null) {
                        Intrinsics.throwNpe();
                    }

                    ChessOnline.this.endGame(winner, ChessOnline.this.getCurrentState().getGameEndReason());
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
     * The system back key runs backOrFinishAction, the same action the menu's back button uses.
     */
    @Override
    public void onBackPressed() {
        this.backOrFinishAction().invoke();
    }

    /**
     * Static bridge that remoteMoveListener uses to reach applyMoveString.
     */
    public static final void onRemoteMove(ChessOnline online, String encoded) {
        online.applyMoveString(encoded);
    }

    // Checks that the first four characters are board coordinates from 0 to 7
    private static boolean isBoardMove(String encoded) {
        // null or fewer than four characters is rejected: "64" fails here, and "6a44" fails in the
        // loop because 'a' is outside '0' to '7'.
        if (encoded == null || encoded.length() < 4) {
            return false;
        }

        for (int i = 0; i < 4; ++i) {
            char c = encoded.charAt(i);
            if (c < '0' || c > '7') {
                return false;
            }
        }

        return true;
    }

    /**
     * Caches each findViewById result by id; null results are looked up again on every call.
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
