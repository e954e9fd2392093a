/*
 * Runs a checkers game against the computer, which plays black in the top field while the human
 * plays white at the bottom. When checkSavedState accepts the bundle, onCreate starts the game,
 * binds the player fields and menu, then installs a turn-end callback and a move-end callback. On
 * black's turn the turn-end callback marks the activity as animating and posts playCpuMove 200 ms
 * later; on white's turn it re-enables input. playCpuMove picks a random legal sequence at
 * difficulty 0, otherwise the lowest score from a short lookahead.
 */
package com.dalnevik.henrik.boardgames.Checkers;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.dalnevik.henrik.boardgames.AppUtilsKt;
import com.dalnevik.henrik.boardgames.ViewIds;
import com.dalnevik.henrik.boardgames.Helpclasses.ActivePlayerNew;
import com.dalnevik.henrik.boardgames.Helpclasses.MenuField;
import com.dalnevik.henrik.boardgames.Helpclasses.PlayerField;
import com.dalnevik.henrik.boardgames.Helpclasses.Winner;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public final class CheckersCPU extends ActivityCheckersGame {
    private HashMap _$_findViewCache;

    /**
     * Chooses black's sequence from getPossibleMoves, then highlights it with selectMove before
     * playing it with performMove.
     */
    private final void playCpuMove() {
        if (getDifficulty() == 0) {
            ArrayList<MoveSequence> possibleMoves = getPossibleMoves(getState());
            // Random.nextInt needs a positive bound, so this path expects black to have at least
            // one legal sequence.
            int index = new Random().nextInt(possibleMoves.size());
            selectMove(possibleMoves.get(index));
            performMove(possibleMoves.get(index));
        } else {
            ArrayList<Integer> pointsList = new ArrayList<>();
            ArrayList<MoveSequence> possibleMoves = getPossibleMoves(getState());
            int size = possibleMoves.size();
            // Lower scores are better for black; only a score below this starting value moves
            // bestIndex off 0.
            int bestScore = 5000;
            int bestIndex = 0;
            // Play each candidate plus both sides' best replies on a copy and keep the lowest score
            for (int i = 0; i < size; i++) {
                // Each candidate runs on its own copy, so the real game state is untouched until
                // performMove.
                CheckersState state = getState().copy();
                MoveSequence sequence = possibleMoves.get(i);
                state.applySequence(state, sequence, false);
                state.applySequence(state, state.chooseBestWhiteSequence(state), false);
                state.applySequence(state, state.chooseBestBlackSequence(state), false);
                pointsList.add(Integer.valueOf(state.getScore()));
                // Strict comparison keeps the earliest of tied scores: for scores 3, -1, -1 the
                // best index is 1.
                if (state.getScore() < bestScore) {
                    bestScore = state.getScore();
                    bestIndex = i;
                }
            }
            int firstScore = pointsList.get(0);
            boolean allEqual = true;
            for (Integer points : pointsList) {
                if (points == null || points.intValue() != firstScore) {
                    allEqual = false;
                }
            }
            // When every score matches, for example 2, 2, 2, the lookahead gives no preference, so
            // the choice falls back to chooseBestBlackSequence on the real state.
            if (allEqual) {
                MoveSequence best = getState().chooseBestBlackSequence(getState());
                selectMove(best);
                performMove(best);
            } else {
                selectMove(possibleMoves.get(bestIndex));
                performMove(possibleMoves.get(bestIndex));
            }
        }
    }

    /**
     * Sets the top field up as the CPU and the bottom field as the human player with blank points,
     * then binds the menu's back, settings and undo actions.
     */
    private final void setupGameViews() {
        ((PlayerField) _$_findCachedViewById(ViewIds.player_top)).setupCpu(false, "");
        ActivePlayerNew activePlayer = getActivePlayer();
        activePlayer.setPoints("");
        ((PlayerField) _$_findCachedViewById(ViewIds.player_bottom)).setupPlayer(activePlayer, true, CpuNoOpAction.INSTANCE, "", false, false);
        MenuField menu = (MenuField) _$_findCachedViewById(ViewIds.menu_game);
        Function0<Unit> onBackAction = getBackAction();
        Function0<Unit> undoAction = createUndoAction();
        // Each tap builds a fresh settings dialog action and runs it.
        final class SettingsAction extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                openSettings();
                return Unit.INSTANCE;
            }

            public final void openSettings() {
                // Builds the settings dialog's action and runs it at once.
                CheckersCPU.this.openSettingsDialog(true, false, true, true, false, true, null).invoke();
            }

            SettingsAction() {
                super(0);
            }
        }
        MenuField.bindButtons$default(menu, onBackAction, null, null, null, new SettingsAction(), undoAction, null, 78, null);
    }

    /**
     * Static entry point that lets the delayed Runnable run the private playCpuMove.
     */
    public static final void triggerCpuMove(CheckersCPU cpu) {
        cpu.playCpuMove();
    }

    /**
     * Jumps take precedence: when any black jump exists only jumps are returned, otherwise the
     * plain moves.
     */
    private final ArrayList<MoveSequence> getPossibleMoves(CheckersState state) {
        if (state.getBlackJumps().size() > 0) {
            return state.getBlackJumps();
        }
        return state.getBlackMoves();
    }

    /**
     * System back goes through the same action the menu's back button uses.
     */
    @Override
    public void onBackPressed() {
        getBackAction().invoke();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The game, views and both callbacks are set up only when checkSavedState returns true.
        if (checkSavedState(bundle)) {
            startGame();
            setupGameViews();
            final class GameEndAction extends Lambda implements Function0 {
                @Override
                public Object invoke() {
                    handleGameEnd();
                    return Unit.INSTANCE;
                }

                public final void handleGameEnd() {
                    // Clears the background of every highlighted cell before the result is shown.
                    for (Pair<Integer, Integer> pair : CheckersCPU.this.getHighlightedCells()) {
                        CheckersCPU.this.getCell(pair.getFirst(), pair.getSecond()).setBackground(null);
                    }
                    Winner winner = CheckersCPU.this.getState().getWinner();
                    // A null winner raises a NullPointerException instead of reaching
                    // gameEndedCPU.
                    if (winner != null) {
                        CheckersCPU.this.gameEndedCPU(winner, null);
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
            final class TurnEndAction extends Lambda implements Function0 {
                @Override
                public Object invoke() {
                    updateTurnAndStartCpu();
                    return Unit.INSTANCE;
                }

                public final void updateTurnAndStartCpu() {
                    ((PlayerField) CheckersCPU.this._$_findCachedViewById(ViewIds.player_bottom)).setTurn(CheckersCPU.this.isWhiteTurn());
                    ((PlayerField) CheckersCPU.this._$_findCachedViewById(ViewIds.player_top)).setTurn(!CheckersCPU.this.isWhiteTurn());
                    if (!CheckersCPU.this.isWhiteTurn()) {
                        // Marks the activity as animating and refreshes forced moves before the
                        // CPU plays.
                        CheckersCPU.this.setAnimating(true);
                        CheckersCPU.this.updateMustMoves();
                        // Handler() binds to the calling thread's looper, and the CPU move runs
                        // 200 ms after this callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                CheckersCPU.triggerCpuMove(CheckersCPU.this);
                            }
                        }, 200);
                    } else {
                        // With show-last-move on, each highlighted cell gets an orange border of
                        // width 6 as the human's turn begins.
                        if (CheckersCPU.this.isShowLastMove()) {
                            for (Pair<Integer, Integer> pair : CheckersCPU.this.getHighlightedCells()) {
                                AppUtilsKt.setBorder(CheckersCPU.this.getCell(pair.getFirst(), pair.getSecond()), 6, com.dalnevik.henrik.checkers.R.color.orange, 0, null);
                            }
                        }
                        // Input is re-enabled only on white's turn, after animation ends and
                        // forced moves are refreshed.
                        CheckersCPU.this.setAnimating(false);
                        CheckersCPU.this.updateMustMoves();
                        CheckersCPU.this.setInputEnabled(true);
                    }
                }

                TurnEndAction() {
                    super(0);
                }
            }
            setOnTurnEnd(new TurnEndAction());
        }
    }

    /**
     * Looks views up once and keeps them in a lazily built map; a null result is stored but looked
     * up again on the next call, since get returns null for it.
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
