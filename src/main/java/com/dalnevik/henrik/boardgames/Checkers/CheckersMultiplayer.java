/*
 * Runs a two-player checkers game on one device, with black in the top field and white at the
 * bottom. When checkSavedState accepts the bundle, onCreate starts the game, sets both fields and
 * the menu up, and installs a turn-end callback that refreshes forced moves, re-enables input and
 * moves the turn marker, plus a move-end callback that reports the winner locally.
 */
package com.dalnevik.henrik.boardgames.Checkers;

import android.os.Bundle;
import android.view.View;

import com.dalnevik.henrik.boardgames.ViewIds;
import com.dalnevik.henrik.boardgames.Helpclasses.MenuField;
import com.dalnevik.henrik.boardgames.Helpclasses.PlayerField;
import com.dalnevik.henrik.boardgames.Helpclasses.Winner;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;

public final class CheckersMultiplayer extends ActivityCheckersGame {
    private HashMap _$_findViewCache;

    /**
     * Both fields are built from buildActivePlayer and getChessPieces, each with its own no-op
     * callback, then the menu gets back, settings and undo actions.
     */
    private final void setupGameViews() {
        ((PlayerField) _$_findCachedViewById(ViewIds.player_top)).setupPlayer(this.buildActivePlayer("Black"), false, BlackNoOpAction.INSTANCE, this.getChessPieces(), false, false);
        ((PlayerField) _$_findCachedViewById(ViewIds.player_bottom)).setupPlayer(this.buildActivePlayer("White"), true, WhiteNoOpAction.INSTANCE, this.getChessPieces(), true, false);
        MenuField menu = (MenuField) _$_findCachedViewById(ViewIds.menu_game);
        Function0<Unit> onBackAction = getBackAction();
        Function0<Unit> undoAction = createUndoAction();
        // Each tap builds a fresh settings dialog action and runs it; its third flag is false here
        // where the CPU game passes true.
        final class SettingsAction extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                openSettings();
                return Unit.INSTANCE;
            }

            public final void openSettings() {
                // Builds the settings dialog's action and runs it at once.
                CheckersMultiplayer.this.openSettingsDialog(true, false, false, true, false, true, null).invoke();
            }

            SettingsAction() {
                super(0);
            }
        }
        MenuField.bindButtons$default(menu, onBackAction, null, null, null, new SettingsAction(), undoAction, null, 78, null);
    }

    /**
     * System back runs the same action as the menu's back button.
     */
    @Override
    public void onBackPressed() {
        getBackAction().invoke();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Nothing below runs unless checkSavedState returns true.
        if (checkSavedState(bundle)) {
            startGame();
            setupGameViews();
            final class TurnEndAction extends Lambda implements Function0 {
                @Override
                public Object invoke() {
                    updateTurn();
                    return Unit.INSTANCE;
                }

                public final void updateTurn() {
                    // Forced moves are refreshed before input comes back on, then the turn marker
                    // follows isWhiteTurn: bottom for white, top for black.
                    CheckersMultiplayer.this.updateMustMoves();
                    CheckersMultiplayer.this.setInputEnabled(true);
                    ((PlayerField) CheckersMultiplayer.this._$_findCachedViewById(ViewIds.player_bottom)).setTurn(CheckersMultiplayer.this.isWhiteTurn());
                    ((PlayerField) CheckersMultiplayer.this._$_findCachedViewById(ViewIds.player_top)).setTurn(!CheckersMultiplayer.this.isWhiteTurn());
                }

                TurnEndAction() {
                    super(0);
                }
            }
            setOnTurnEnd(new TurnEndAction());
            final class GameEndAction extends Lambda implements Function0 {
                @Override
                public Object invoke() {
                    handleGameEnd();
                    return Unit.INSTANCE;
                }

                public final void handleGameEnd() {
                    Winner winner = CheckersMultiplayer.this.getState().getWinner();
                    // A null winner raises a NullPointerException; otherwise the result goes to
                    // gameEndedLocal with an empty string.
                    if (winner != null) {
                        CheckersMultiplayer.this.gameEndedLocal(winner, "");
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                }

                GameEndAction() {
                    super(0);
                }
            }
            setOnMoveEnd(new GameEndAction());
        }
    }

    /**
     * Same lazy view cache as the CPU game: views are found once by id, and a null lookup is
     * retried on the next call.
     */
    @Override
    public View _$_findCachedViewById(int viewId) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this._$_findViewCache.put(viewId, view);
        }

        return view;
    }
}
