/*
 * Checks chess game sounds through the shared SoundPlayer's SoundPool, whose plays Robolectric's
 * ShadowSoundPool records. One test plays a move, mutes sound through the settings dialog, and
 * shows that the next move is made silently. The other calls SoundPlayer directly to map each
 * sound name and game to its raw file. Because playback runs on a background thread, the checks
 * poll the pool for a while before deciding.
 */
package com.dalnevik.henrik.boardgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import androidx.recyclerview.widget.RecyclerView;
import com.dalnevik.henrik.boardgames.Chess.ChessMultiplayer;
import com.dalnevik.henrik.boardgames.media.SoundPlayer;
import com.dalnevik.henrik.checkers.R;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

/** Sounds (chess flavor): the game screens play them through SoundPlayer, and the in-game sound setting mutes them. */
@RunWith(RobolectricTestRunner.class)
public class SoundsChessTest {
    private Application app;

    @Before
    public void start() {
        DeviceStart.providers();
        app = RuntimeEnvironment.getApplication();
        // the current game, as MainActivity sets it from app_start_id on every start
        MainMenuTest.setPref("currentGame", app.getString(R.string.app_start_id));
    }

    // sounds are played on a background thread (runInBackground)
    private static boolean played(ShadowSoundPool pool, int sound) throws InterruptedException {
        // Polling 20 times with 50 ms sleeps gives a sound about one second to show up; false
        // means it was not played in that time.
        for (int i = 0; i < 20 && !pool.wasResourcePlayed(sound); i++) Thread.sleep(50);
        return pool.wasResourcePlayed(sound);
    }

    private static void tap(ChessMultiplayer game, int row, int column) {
        game.getChessCell(row, column).performClick();
    }

    @Test
    public void aMovePlaysItsSoundUnlessSoundIsSwitchedOffInTheSettings() throws InterruptedException {
        ChessMultiplayer game = Robolectric.buildActivity(ChessMultiplayer.class).setup().get();
        // Running half a second of posted work lets the start sound fire before the pool is
        // checked.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // This is the pool of the player ActivityBaseNew shares, so sounds from the game screen
        // are recorded here.
        ShadowSoundPool pool = shadowOf(ActivityBaseNew.Companion.getSoundPlayer().soundPool);
        assertTrue(played(pool, R.raw.sound_game_start));
        // White's e2-e4, from row 6 to row 4 in column 4, should play the chess move sound.
        tap(game, 6, 4);
        tap(game, 4, 4);
        assertTrue(played(pool, R.raw.chess_move));
        // Clearing the recorded plays keeps the later check from seeing this first move.
        pool.clearPlayed();

        // the menu's settings button, then the next arrow of the dialog's first row, "Sound"
        game.findViewById(R.id.img_settings).performClick();
        ShadowLooper.idleMainLooper();
        Dialog settings = ShadowDialog.getLatestDialog();
        RecyclerView rows = settings.findViewById(R.id.rv_settings);
        // Measuring and laying out the list makes the RecyclerView create its rows; without it,
        // getChildAt(0) would return null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        rows.getChildAt(0).findViewById(R.id.img_settings_next).performClick();
        assertTrue(game.isSoundMuted());
        settings.dismiss();
        ShadowLooper.idleMainLooper();

        // Black answers e7-e5 with sound muted.
        tap(game, 1, 4);
        tap(game, 3, 4);
        // The move is still made, since (3,4) now holds a piece character.
        assertEquals('a', (char) game.getCurrentState().getBoard()[3][4]);
        // A full second of polling finds no move sound.
        assertFalse(played(pool, R.raw.chess_move));
    }

    /** Each sound id the program plays maps to its own raw file; "move" picks the game's file; unknown ids play nothing. */
    @Test
    public void eachSoundIdPlaysItsOwnFile() {
        SoundPlayer player = new SoundPlayer();
        // loadSounds fills the pool from the application's raw resources before anything is
        // played.
        player.loadSounds(app);
        ShadowSoundPool pool = shadowOf(player.soundPool);
        // Pairs of sound name and game, matched by index to the files below; only move depends on
        // the game, choosing chess_move or move_checkers.
        String[][] sounds = {{"win", "Chess"}, {"lose", "Chess"}, {"start", "Chess"}, {"chat", "Chess"}, {"clock", "Chess"}, {"move", "Chess"}, {"move", "Checkers"}};
        int[] files = {R.raw.sound_win_new, R.raw.sound_lose_new, R.raw.sound_game_start, R.raw.sound_chat, R.raw.sound_clock, R.raw.chess_move, R.raw.move_checkers};
        for (int i = 0; i < sounds.length; i++) {
            pool.clearPlayed();
            player.playSound(sounds[i][0], sounds[i][1]);
            // Each call must give exactly one playback of the expected file, with the pair as the
            // failure message.
            assertEquals(sounds[i][0] + " " + sounds[i][1], 1, pool.getResourcePlaybacks(files[i]).size());
        }
        pool.clearPlayed();
        // Names are case-sensitive, so Move matches no sound and no file is played.
        player.playSound("Move", "Chess");
        for (int file : files) assertFalse(pool.wasResourcePlayed(file));
    }
}
