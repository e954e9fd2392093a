/*
 * Runs a two-player game on one device on top of ActivityChessGame. When checkSavedState allows
 * it, onCreate plays the start sound after 400 ms and sets up the fields, with Black on top and
 * White below, the menu and the board. It then installs two callbacks: after each move the turn
 * markers flip and the turn stays active for whoever moves next. On turn advance the result goes
 * to gameEndedLocal.
 */
package com.dalnevik.henrik.boardgames.Chess;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.dalnevik.henrik.boardgames.ActivityGameNew;
import com.dalnevik.henrik.boardgames.Helpclasses.MenuField;
import com.dalnevik.henrik.boardgames.Helpclasses.PlayerField;
import com.dalnevik.henrik.boardgames.Helpclasses.Winner;
import com.dalnevik.henrik.boardgames.ViewIds;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class ChessMultiplayer extends ActivityChessGame {
    /**
     * View cache keyed by id, created on the first lookup.
     */
    private HashMap _$_findViewCache;

    /**
     * Both fields are set up as human players with no-op actions, and the menu binds the back
     * action, the settings opener and createUndoAction.
     */
    private final void setupGameViews() {
        ((PlayerField)this._$_findCachedViewById(ViewIds.player_top)).setupPlayer(this.buildActivePlayer("Black"), false, TopNoOpAction.INSTANCE, this.getChessPieces(), false, false);
        ((PlayerField)this._$_findCachedViewById(ViewIds.player_bottom)).setupPlayer(this.buildActivePlayer("White"), true, BottomNoOpAction.INSTANCE, this.getChessPieces(), true, false);
        MenuField.bindButtons$default((MenuField)this._$_findCachedViewById(ViewIds.menu_game), this.getBackAction(), null, null, null, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                this.openSettings();
                return Unit.INSTANCE;
            }

            public final void openSettings() {
                // Redraw callback for the settings dialog: it repaints the pieces from the current
                // state and refreshes both capture rows with getChessPieces.
                Function0<Unit> redrawAction = new Function0<Unit>() {
                    public final void redrawPieces() {
                        ChessMultiplayer.this.refreshPieces(ChessMultiplayer.this.getCurrentState());
                        ((PlayerField)ChessMultiplayer.this._$_findCachedViewById(ViewIds.player_top)).getCapture().recordCapture("Chess", ChessMultiplayer.this.getChessPieces());
                        ((PlayerField)ChessMultiplayer.this._$_findCachedViewById(ViewIds.player_bottom)).getCapture().recordCapture("Chess", ChessMultiplayer.this.getChessPieces());
                    }

                    @Override
                    public Unit invoke() {
                        this.redrawPieces();
                        return Unit.INSTANCE;
                    }
                };
                ChessMultiplayer.this.openSettingsDialog(true, true, false, true, false, false, redrawAction).invoke();
            }
        }, this.createUndoAction(), null, 78, null);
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
        if (this.checkSavedState(savedInstanceState)) {
            (new Handler()).postDelayed(new Runnable() {
                public final void run() {
                    ChessMultiplayer.this.playSound("start");
                }
            }, 400L);
            this.setupGameViews();
            this.setupBoard();
            // Unlike in the CPU game, setTurnActive(true) is set after every move, because both
            // sides move by hand on this device.
            this.setOnMoveEnd(new Function0<Unit>() {
                public final void runTurnUpdate() {
                    PlayerField playerField = (PlayerField)ChessMultiplayer.this._$_findCachedViewById(ViewIds.player_bottom);
                    playerField.setTurn(ChessMultiplayer.this.isWhiteTurn());
                    playerField = (PlayerField)ChessMultiplayer.this._$_findCachedViewById(ViewIds.player_top);
                    playerField.setTurn(!ChessMultiplayer.this.isWhiteTurn());
                    ChessMultiplayer.this.setTurnActive(true);
                }

                @Override
                public Unit invoke() {
                    this.runTurnUpdate();
                    return Unit.INSTANCE;
                }
            });
            // getWinner must be non-null when this runs; a null winner throws NullPointerException
            // before gameEndedLocal is reached.
            this.setOnTurnAdvance(new Function0<Unit>() {
                public final void handleGameEnd() {
                    Winner winner = ChessMultiplayer.this.getCurrentState().getWinner();
                    if (winner == null) {
                        Intrinsics.throwNpe();
                    }

                    ChessMultiplayer.this.gameEndedLocal(winner, ChessMultiplayer.this.getCurrentState().getGameEndReason());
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
