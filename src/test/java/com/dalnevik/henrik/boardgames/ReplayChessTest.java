/*
 * Plays a four-move fool's mate on the chess multiplayer screen, saves it as a loss, and reopens
 * it from the saved games list to step through it. Pieces and highlights are checked through the
 * resource ids the cell drawables were created from, so each check compares a resource, not
 * pixels. StatsAndReplayTest.follow and openRow carry control from one activity to the next it
 * started.
 */
package com.dalnevik.henrik.boardgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dalnevik.henrik.boardgames.Chess.ActivityChessGame;
import com.dalnevik.henrik.boardgames.Chess.ChessCell;
import com.dalnevik.henrik.boardgames.Chess.ChessMultiplayer;
import com.dalnevik.henrik.boardgames.Helpclasses.GameResult;
import com.dalnevik.henrik.boardgames.Helpclasses.SavedGame;
import com.dalnevik.henrik.checkers.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/** The replay of a saved chess game (chess flavor): a fool's mate played on one device, saved, and stepped through. */
@RunWith(RobolectricTestRunner.class)
public class ReplayChessTest {
    @Before
    public void start() {
        DeviceStart.providers();
        ShadowChoreographer.setPaused(true);
        MainMenuTest.signIn("anna");
        ShadowLooper.idleMainLooper();
    }

    private static void tap(ActivityChessGame game, int row, int column) {
        game.getChessCell(row, column).performClick();
        // Idling after each click lets the selection, or the move it triggers, finish before the
        // next tap.
        ShadowLooper.idleMainLooper();
    }

    private static int res(Drawable drawable) {
        // Robolectric's shadow records which resource each drawable was loaded from.
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void aSavedChessGameReplaysOnAChessBoardToItsMate() {
        // the app's start sets the current game (Chess) and goes on to the menu
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ActivityBackground menu = StatsAndReplayTest.follow(start, ActivityBackground.class);
        menu.findViewById(R.id.ll_multiplayer).performClick();
        ActivityChessGame game = StatsAndReplayTest.follow(menu, ChessMultiplayer.class);
        // Each move is {fromRow, fromColumn, toRow, toColumn}, with row 0 on black's side: f2-f3,
        // e7-e5, g2-g4, then Qd8-h4 mates.
        int[][] moves = {{6, 5, 5, 5}, {1, 4, 3, 4}, {6, 6, 4, 6}, {0, 3, 4, 7}};
        for (int[] m : moves) {
            tap(game, m[0], m[1]);
            tap(game, m[2], m[3]);
        }
        assertTrue(game.isGameOver());
        // The game is saved with result LOSE and its move history, which become the entry the
        // saved games list shows.
        game.saveGame(new SavedGame(game.getOpponent(), game.getActivePlayer(), game.getDateString(), game.isProfileLoaded(),
            GameResult.LOSE, game.getCurrentGameInfo().getId(), game.getGameHistory()));

        ActivitySavedGames saved = StatsAndReplayTest.openRow(R.id.ll_my_saved_games, ActivitySavedGames.class);
        ((RecyclerView) saved.findViewById(R.id.rv_saved_games)).getChildAt(0).performClick();
        ActivitySavedGameDetails replay = StatsAndReplayTest.follow(saved, ActivitySavedGameDetails.class);
        // On opening, the replay shows a white pawn at (5,5), where f2-f3 put it, while the black
        // queen is still at (0,3).
        assertEquals(R.drawable.ic_white_pawn, res(replay.getCell(5, 5).getBack().getDrawable()));
        assertEquals(R.drawable.ic_black_queen, res(replay.getCell(0, 3).getBack().getDrawable()));

        // Four steps forward reach the last move: the counter reads Move #4 and the queen stands
        // at (4,7).
        for (int i = 0; i < 4; i++) replay.findViewById(R.id.img_next).performClick();
        assertEquals("Move #4", ((TextView) replay.findViewById(R.id.txt_move_counter)).getText().toString());
        assertEquals(R.drawable.ic_black_queen, res(replay.getCell(4, 7).getBack().getDrawable()));
        // the checked king and both ends of the last move are marked
        ChessCell king = replay.getCell(7, 4);
        assertEquals(R.drawable.ic_white_king, res(king.getBack().getDrawable()));
        assertEquals(R.drawable.king_checked, res(king.getFront().getDrawable()));
        assertEquals(R.drawable.background_last_move, res(replay.getCell(0, 3).getFront().getBackground()));
        assertEquals(R.drawable.background_last_move, res(replay.getCell(4, 7).getFront().getBackground()));
        // (6,6), where g2-g4 started, is not part of the last move and keeps the transparent
        // background.
        assertEquals(R.drawable.background_cell_checkers_transparent, res(replay.getCell(6, 6).getFront().getBackground()));
    }
}
