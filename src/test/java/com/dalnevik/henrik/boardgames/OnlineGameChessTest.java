/*
 * Plays online chess between two clients of one in-memory server: anna searches from the menu and
 * plays on ChessOnline, while bob is a second OnlineMatchmaker driven by OnlineGameTest's Bob. The
 * stored current game "Chess" sends search, match and ranking data to nodes under "Chess/", where
 * waiting players are split into point groups. Moves travel as four-digit strings of from-row,
 * from-column, to-row and to-column; tap makes them on anna's board, and bob's come in through
 * sendBoard. Frames are paused, so the clocks only advance when a test idles the looper for a set
 * time.
 */
package com.dalnevik.henrik.boardgames;

import static com.dalnevik.henrik.boardgames.MainMenuTest.text;
import static com.dalnevik.henrik.boardgames.DeviceStart.run;
import static com.dalnevik.henrik.boardgames.DeviceStart.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import com.dalnevik.henrik.boardgames.Chess.ChessOnline;
import com.dalnevik.henrik.boardgames.Helpclasses.BoardInfo;
import com.dalnevik.henrik.checkers.R;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Online chess against a random opponent: anna searches from tab 1 and plays on ChessOnline; bob is
 * a second client of the program's OnlineMatchmaker (see OnlineGameTest).
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineGameChessTest {
    @Before
    public void start() {
        DeviceStart.providers();
        // Paused frames keep the clock bars from moving time on; DeviceStart.run lets pending work
        // pass.
        ShadowChoreographer.setPaused(true);
        MainMenuTest.signIn("anna");
        MainMenuTest.setPref("myCountry", "SE");
        // a user with a name has started the app before, and each start stores the current game
        MainMenuTest.setPref("currentGame", "Chess");
    }

    /**
     * One tap selects or moves; a move is two taps, from-cell then to-cell, with pending work run
     * after each.
     */
    static void tap(ChessOnline game, int row, int column) {
        game.getChessCell(row, column).performClick();
        run();
    }

    @Test
    public void playersOfOnePointsGroupMeetAndMovesGoBothWays() {
        OnlineGameTest.Bob bob = new OnlineGameTest.Bob("Chess");
        ActivityBackground menu = OnlineGameTest.search(bob, "1100");
        // 1000 and 1100 points search in one group (971..1150)
        assertEquals("bob", read("Chess/online-game-apr21/anna/accepted"));
        Intent annas = OnlineGameTest.started(menu)[0];
        assertEquals(ChessOnline.class.getName(), annas.getComponent().getClassName());
        ChessOnline game = annasGame(bob, annas);

        // anna has white: e2-e4 goes to bob
        tap(game, 6, 4);
        tap(game, 4, 4);
        // The move string is the two taps' coordinates joined: (6,4) then (4,4) gives "6444".
        assertEquals("6444", bob.lastMove());
        assertFalse(game.isMyTurnOnline());
        // bob's e7-e5 is played on anna's board
        bob.matchmaker.sendBoard(new BoardInfo(null, "1434", null), false);
        run();
        assertEquals('0', (char) game.getCurrentState().getBoard()[1][4]);
        assertEquals('a', (char) game.getCurrentState().getBoard()[3][4]);
        assertTrue(game.isMyTurnOnline());
        // a move from an empty square only tells that the opponent left; the clock decides the game
        bob.matchmaker.sendBoard(new BoardInfo(null, "2535", null), false);
        run();
        assertEquals("Your opponent left the game", ShadowToast.getTextOfLatestToast());
        assertFalse(game.isGameOver());
        // After the leave notice anna still moves, and her move is still sent; the game stays open
        // until the clock ends it.
        tap(game, 7, 6);
        tap(game, 5, 5);
        assertEquals("7655", bob.lastMove());
        assertFalse(game.isGameOver());
    }

    /** anna's game against bob, opened as the matchmaker opens it; she hosts and has white */
    static ChessOnline annasGame(OnlineGameTest.Bob bob, Intent annas) {
        ChessOnline game = Robolectric.buildActivity(ChessOnline.class, annas).setup().get();
        bob.listen();
        // Idles past the host's 1.5 s connecting phase so the start dialog is up to be confirmed.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_opponent_ok).performClick();
        run();
        return game;
    }

    @Test
    public void afterTheFirstMovesEachSideHasEightySecondsAMoveAndAnOpponentWhoStopsAnsweringLoses() {
        OnlineGameTest.Bob bob = new OnlineGameTest.Bob("Chess");
        ChessOnline game = annasGame(bob, OnlineGameTest.started(OnlineGameTest.search(bob, "1100"))[0]);
        tap(game, 6, 4);
        tap(game, 4, 4);
        bob.matchmaker.sendBoard(new BoardInfo(null, "1434", null), false);
        run();
        tap(game, 7, 6);
        tap(game, 5, 5);
        View top = game.findViewById(R.id.player_top);
        // The first-move marker above bob's side is gone once both first moves are made, so the
        // per-move clock applies from here.
        assertFalse(top.findViewById(R.id.txt_first_move).isShown());
        // bob has 80 s (and 4 s for the connection) for his second move
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertFalse(game.isGameOver());
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertTrue(game.isGameOver());
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.you_won), text(result, R.id.txtTitle));
        assertEquals("Time ran out!", text(result, R.id.txtSubMessage));
        assertEquals(1006, game.getOnlinePoints());
    }

    @Test
    public void chessPlayersOfAnotherPointsGroupDoNotMeet() {
        ActivityBackground menu = OnlineGameTest.search(new OnlineGameTest.Bob("Chess"), "1500");
        // 1000 points search among 971..1150, 1500 among 1451..1900: each waits alone
        assertEquals("anna", read("Chess/searching-game-apr21/until1150"));
        assertEquals("bob", read("Chess/searching-game-apr21/until1900"));
        assertNull(read("Chess/online-game-apr21/anna/accepted"));
        assertNull(read("Chess/online-game-apr21/bob/accepted"));
        // Without a match no game is started from anna's menu.
        assertNull(shadowOf(menu).getNextStartedActivity());
    }
}
