/*
 * Plays checkers on one device by tapping board cells, and checks what the board screen draws,
 * marks and records. open() and follow() start the game screen from the menu, and piece(), color()
 * and count() read cells back through their drawable resource ids and background colors. tap()
 * idles the looper after every click so animations and computer replies finish before the next
 * tap. choose() picks each move of a played-out game by scoring every legal option on a copy of
 * the state. settings() lays out the settings dialog and maps its rows by name. change() toggles
 * rows and, when the screen restarts itself, returns the new screen, so callers must go on with
 * the returned game.
 */
package com.dalnevik.henrik.boardgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dalnevik.henrik.boardgames.Checkers.ActivityCheckersGame;
import com.dalnevik.henrik.boardgames.Checkers.CheckersCPU;
import com.dalnevik.henrik.boardgames.Checkers.CheckersMultiplayer;
import com.dalnevik.henrik.boardgames.Checkers.CheckersState;
import com.dalnevik.henrik.boardgames.Checkers.MoveSequence;
import com.dalnevik.henrik.boardgames.Helpclasses.Move;
import com.dalnevik.henrik.boardgames.Helpclasses.PlayerField;
import com.dalnevik.henrik.boardgames.Helpclasses.Winner;
import com.dalnevik.henrik.checkers.R;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Checkers on one device (checkers flavor), opened from the menu's first tab: the board screen,
 * two players, the computer and the settings dialog, all played by tapping cells.
 * Local games run no clock, so the looper is simply idled past each animation.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckersGameTest {
    /**
     * ARGB background colors as the tests use them: green marks a piece that must capture, light
     * orange a selected piece or a played move, light blue a square the selected piece may go to.
     */
    private static final int GREEN = 0xFF2E7D32, LIGHT_ORANGE = 0xFFFFB74D, LIGHT_BLUE = 0xFF4FC3F7;

    @Before
    public void start() {
        DeviceStart.providers();
    }

    /** A signed-in user taps a row of the menu's first tab; the screen it starts is opened. */
    static ActivityCheckersGame open(int rowId) {
        // Each call signs in and builds a new menu, so every game screen opened here comes from a
        // fresh menu.
        MainMenuTest.signIn("anna");
        ActivityBackground menu = Robolectric.buildActivity(ActivityBackground.class).setup().get();
        ShadowLooper.idleMainLooper();
        menu.findViewById(rowId).performClick();
        return follow(shadowOf(menu).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    static ActivityCheckersGame follow(Intent intent) {
        try {
            // The class named in the intent is loaded by name because the rows start different
            // subclasses, CheckersMultiplayer and CheckersCPU. The cast is unchecked, hence the
            // suppression. A missing class becomes an AssertionError, so callers need no throws
            // clause.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityCheckersGame game = (ActivityCheckersGame) Robolectric.buildActivity(cls, intent).setup().get();
            ShadowLooper.idleMainLooper();
            return game;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The piece a cell shows: q/w white man/king, a/s black man/king, 0 empty. */
    static char piece(ActivityCheckersGame g, int row, int col) {
        Drawable d = g.getCell(row, col).getDrawable();
        // A cell without a drawable counts as empty. Resource id 0 matches none of the four disc
        // ids, so it falls through to '0', as does any other drawable.
        int res = d == null ? 0 : shadowOf(d).getCreatedFromResId();
        return res == R.drawable.ic_disc_default ? 'q' : res == R.drawable.ic_disc_default_king ? 'w'
                : res == R.drawable.ic_disc_black ? 'a' : res == R.drawable.ic_disc_black_king ? 's' : '0';
    }

    static int color(ActivityCheckersGame g, int row, int col) {
        Drawable bg = g.getCell(row, col).getBackground();
        // A background that is not a plain color, such as the GradientDrawable outline of a played
        // move, reads as 0, the same as no background.
        return bg instanceof ColorDrawable ? ((ColorDrawable) bg).getColor() : 0;
    }

    static int count(ActivityCheckersGame g, char p) {
        int n = 0;
        for (int r = 0; r < 8; r++) for (int c = 0; c < 8; c++) if (piece(g, r, c) == p) n++;
        return n;
    }

    static void tap(ActivityCheckersGame g, int row, int col) {
        g.getCell(row, col).performClick();
        // Five seconds of looper time cover the move animation and, against the computer, its
        // reply, so each tap acts on a settled board.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    }

    /** "5041" taps 5,0 then 4,1. */
    static void move(ActivityCheckersGame g, String m) {
        // Each character is a digit turned into a number by subtracting '0': "5041" taps row 5,
        // column 0, then row 4, column 1.
        tap(g, m.charAt(0) - '0', m.charAt(1) - '0');
        tap(g, m.charAt(2) - '0', m.charAt(3) - '0');
    }

    static void play(ActivityCheckersGame g, MoveSequence s) {
        // Move keeps the column in X and the row in Y, so cells are tapped as (Y, X). The first
        // tap selects the origin, and then each step's destination is tapped in turn, which is how
        // a multi-jump is entered.
        tap(g, s.getMoves().get(0).getFromY(), s.getMoves().get(0).getFromX());
        for (Move m : s.getMoves()) tap(g, m.getToY(), m.getToX());
    }

    /** The player's choice in a played-out game: the legal sequence with the highest (max) or lowest score. */
    static MoveSequence choose(CheckersState state, boolean white, boolean max) {
        List<MoveSequence> jumps = white ? state.getWhiteJumps() : state.getBlackJumps();
        // Jumps are used whenever there are any, and plain moves only when there are none. The
        // list is copied so the state's own list is never touched.
        List<MoveSequence> options = new ArrayList<>(jumps.isEmpty() ? (white ? state.getWhiteMoves() : state.getBlackMoves()) : jumps);
        MoveSequence best = null;
        // The starting 0 is never compared, because the first option always becomes best.
        int bestScore = 0;
        for (MoveSequence s : options) {
            // Each option is applied to a copy, so the live state stays as it is. The strict
            // comparison keeps the earlier option on a tie.
            CheckersState copy = state.copy();
            copy.applySequence(copy, s, false);
            if (best == null || (max ? copy.getScore() > bestScore : copy.getScore() < bestScore)) {
                best = s;
                bestScore = copy.getScore();
            }
        }
        return best;
    }

    /** Opens the screen's settings dialog and returns its rows by name. */
    static Map<String, View> settings(ActivityCheckersGame g) {
        g.findViewById(R.id.img_settings).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView rv = ShadowDialog.getLatestDialog().findViewById(R.id.rv_settings);
        // The dialog's RecyclerView creates no children until it is measured and laid out. The
        // 1080 by 2000 layout gives it room for its rows, and a row that did not fit would be
        // missing from the map.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 2000);
        Map<String, View> rows = new LinkedHashMap<>();
        // Rows are keyed by their displayed name, and the LinkedHashMap keeps display order, which
        // the settings test compares as a string.
        for (int i = 0; i < rv.getChildCount(); i++) rows.put(((TextView) rv.getChildAt(i).findViewById(R.id.txt_settings_name)).getText().toString(), rv.getChildAt(i));
        return rows;
    }

    static String value(View row) {
        return ((TextView) row.findViewById(R.id.txt_settings_property)).getText().toString();
    }

    /** Taps a row's right arrow, closes the dialog and, when the screen restarts itself, opens the new one. */
    static ActivityCheckersGame change(ActivityCheckersGame g, String... names) {
        Map<String, View> rows = settings(g);
        // Every named row's right arrow is clicked in the same dialog before it is dismissed, so
        // several settings change together.
        for (String name : names) rows.get(name).findViewById(R.id.img_settings_next).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
        // A screen that finished itself has started a replacement, and that new screen is built
        // and returned; otherwise the same screen comes back.
        return g.isFinishing() ? follow(shadowOf(g).getNextStartedActivity()) : g;
    }

    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void theBoardShowsMovesMarksForcedCapturesAndPlaysAJumpChainToACrown() throws InterruptedException {
        // Both rows are toggled from their defaults, which turns "Show last move" and "Forced
        // capture" on.
        ActivityCheckersGame g = change(open(R.id.ll_multiplayer), "Show last move", "Forced capture");
        assertTrue(g instanceof CheckersMultiplayer);
        assertTrue(g.isForcedCapture());
        assertEquals(12, count(g, 'q'));
        assertEquals(12, count(g, 'a'));
        // selecting a man shows it and the squares it may go to
        tap(g, 5, 0);
        assertEquals(LIGHT_ORANGE, color(g, 5, 0));
        assertEquals(LIGHT_BLUE, color(g, 4, 1));
        // the man slides on the animation layer, then lands with the move sound
        g.getCell(4, 1).performClick();
        ImageView moving = g.findViewById(R.id.img_animation);
        assertTrue(moving.isShown());
        assertEquals(R.drawable.ic_disc_default, shadowOf(moving.getDrawable()).getCreatedFromResId());
        assertEquals('0', piece(g, 5, 0));
        // Idling past the animation puts the man on its square and hides the animation layer.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(moving.isShown());
        assertEquals('q', piece(g, 4, 1));
        assertEquals('0', piece(g, 5, 0));
        assertTrue(waitForMoveSound());
        // Black's 2,3 to 3,2 stands next to white's man on 4,1 with the square it left now empty,
        // so white has a capture.
        move(g, "2332");
        // white must take: the man on 4,1 is marked and no other piece can be picked
        assertEquals(GREEN, color(g, 4, 1));
        tap(g, 5, 2);
        // A piece that cannot capture stays unselected while a capture is pending.
        assertEquals(0, color(g, 5, 2));
        // The jump from 4,1 over 3,2 lands on 2,3, leaving black with 11 men.
        move(g, "4123");
        assertEquals('0', piece(g, 3, 2));
        assertEquals(11, count(g, 'a'));
        // Black's man jumps from 1,2 over white's man on 2,3 to 3,4. White answers 5,4 to 4,5, and
        // black's 0,1 to 1,2 opens the double jump.
        move(g, "1234");
        move(g, "5445");
        move(g, "0112");
        // a double jump: after the first jump only the capturing man may go on
        tap(g, 4, 5);
        tap(g, 2, 3);
        assertEquals('q', piece(g, 2, 3));
        assertEquals('0', piece(g, 3, 4));
        assertTrue(g.isWhiteTurn());
        // A tap elsewhere in the middle of the chain leaves the capturing man where it is.
        tap(g, 6, 1);
        assertEquals('q', piece(g, 2, 3));
        tap(g, 0, 1);
        assertEquals('w', piece(g, 0, 1));
        assertEquals('0', piece(g, 1, 2));
        assertEquals(9, count(g, 'a'));
        assertFalse(g.isWhiteTurn());
        // with "Show last move" on, the squares of the whole chain are marked
        assertEquals(LIGHT_ORANGE, color(g, 4, 5));
        assertEquals(LIGHT_ORANGE, color(g, 2, 3));
        assertEquals(LIGHT_ORANGE, color(g, 0, 1));
        // each turn is kept with its last step for saving
        assertEquals(7, g.getGameHistory().size());
        assertEquals(1, g.getGameHistory().get(6).getMove().getToX());
    }

    /**
     * Polls up to 50 times with 20 ms sleeps, about one second, because the sound pool is reached
     * from a background thread.
     */
    private static boolean waitForMoveSound() throws InterruptedException {
        // the sound is played on a background thread
        for (int i = 0; i < 50; i++) {
            if (shadowOf(ActivityBaseNew.Companion.getSoundPlayer().soundPool).wasResourcePlayed(R.raw.move_checkers)) return true;
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void twoPlayersTakeTurnsUndoAndEndThroughTheLocalResult() {
        ActivityCheckersGame g = open(R.id.ll_multiplayer);
        PlayerField top = g.findViewById(R.id.player_top), bottom = g.findViewById(R.id.player_bottom);
        // In a local game the top field belongs to Black.
        assertEquals("Black", ((TextView) top.findViewById(R.id.txt_name)).getText().toString());
        move(g, "5243");
        assertFalse(g.isWhiteTurn());
        // "Show last move" is off: nothing is marked
        assertEquals(0, color(g, 4, 3));
        // The side to move is drawn at full opacity and the other side's name at 0.4.
        assertEquals(1f, top.findViewById(R.id.txt_name).getAlpha(), 0f);
        assertEquals(0.4f, bottom.findViewById(R.id.txt_name).getAlpha(), 0f);
        move(g, "2334");
        // undo takes back black's move and gives black the turn again
        g.findViewById(R.id.img_undo).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals('a', piece(g, 2, 3));
        assertEquals('0', piece(g, 3, 4));
        assertFalse(g.isWhiteTurn());
        // played out: white plays its best move, black its worst
        for (int turn = 0; turn < 100 && !g.isGameOver(); turn++) play(g, choose(g.getState(), g.isWhiteTurn(), true));
        assertTrue(g.isGameOver());
        assertEquals("Game over", dialogText(R.id.txtTitle));
        assertEquals("White won", dialogText(R.id.txtMessage));
        // One finished local game is counted in totalGamesPlayed.
        assertEquals(1, g.getIntPref("totalGamesPlayed"));
        assertFalse(g.findViewById(R.id.img_undo).isShown());
        // the board takes no more taps
        char before = piece(g, 5, 0);
        tap(g, 5, 0);
        assertEquals(before, piece(g, 5, 0));
    }

    @Test
    public void theComputerPlaysTheSequenceItHighlights() {
        // Difficulty moves from the default Easy to Medium, and "Show last move" is turned on.
        ActivityCheckersGame g = change(open(R.id.ll_computer), "Difficulty", "Show last move");
        assertTrue(g instanceof CheckersCPU);
        assertEquals("Medium", g.difficultyName());
        assertTrue(g.isShowLastMove());
        // after 5,2-4,1 every answer scores the same ahead, so the computer plays the best one-move answer, 2,1-3,0;
        // that is the sequence it marks as it starts to move
        tap(g, 5, 2);
        g.getCell(4, 1).performClick();
        ImageView moving = g.findViewById(R.id.img_animation);
        // Looper tasks run one at a time, up to 1000, until it is black's turn and the animation
        // layer is showing, so the highlight is read while the computer's man is still moving.
        for (int i = 0; i < 1000 && (g.isWhiteTurn() || !moving.isShown()); i++) shadowOf(g.getMainLooper()).runOneTask();
        assertEquals(LIGHT_ORANGE, color(g, 2, 1));
        assertEquals(LIGHT_ORANGE, color(g, 3, 0));
        // The other possible answer square, 3,2, is not marked.
        assertEquals(0, color(g, 3, 2));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(g.isWhiteTurn());
        assertEquals('0', piece(g, 2, 1));
        assertEquals('a', piece(g, 3, 0));
        // with "Show last move" on, the move played stays outlined
        assertTrue(g.getCell(2, 1).getBackground() instanceof GradientDrawable);
        assertTrue(g.getCell(3, 0).getBackground() instanceof GradientDrawable);
        assertFalse(g.getCell(3, 2).getBackground() instanceof GradientDrawable);
        // undo goes back to white's move; after 5,2-4,3 the lookahead picks 2,3-3,2 alone
        g.findViewById(R.id.img_undo).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals('q', piece(g, 5, 2));
        assertEquals('a', piece(g, 2, 1));
        // move() idles long enough for the computer's reply to land.
        move(g, "5243");
        assertEquals('0', piece(g, 2, 3));
        assertEquals('a', piece(g, 3, 2));
    }

    @Test
    public void aGameAgainstTheComputerEndsWithTheResultDialog() {
        ActivityCheckersGame g = change(open(R.id.ll_computer), "Difficulty");
        assertEquals("CPU", ((TextView) g.findViewById(R.id.player_top).findViewById(R.id.txt_name)).getText().toString());
        // white gives its pieces away; the computer (medium, so every answer is fixed) takes them
        for (int turn = 0; turn < 100 && !g.isGameOver(); turn++) play(g, choose(g.getState(), true, false));
        assertTrue(g.isGameOver());
        assertEquals(Winner.PLAYER2, g.getState().getWinner());
        assertEquals("Computer won", dialogText(R.id.txtMessage));
        // A game lost to the computer is counted in myAIGames.
        assertEquals(1, g.getIntPref("myAIGames"));
        assertFalse(g.findViewById(R.id.img_undo).isShown());
    }

    @Test
    public void theSettingsDialogShowsEachScreensRows() {
        ActivityCheckersGame cpu = open(R.id.ll_computer);
        Map<String, View> rows = settings(cpu);
        // The computer screen has a Difficulty row that the two-player screen lacks, and it starts
        // on Easy with forced capture off.
        assertEquals("[Sound, Difficulty, Show last move, Forced capture]", rows.keySet().toString());
        assertEquals("Easy", value(rows.get("Difficulty")));
        assertEquals("Off", value(rows.get("Forced capture")));
        rows.get("Sound").findViewById(R.id.img_settings_next).performClick();
        // Sound is muted at once, and closing the dialog afterwards does not restart the screen.
        assertTrue(cpu.isSoundMuted());
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
        assertFalse(cpu.isFinishing());
        ActivityCheckersGame two = open(R.id.ll_multiplayer);
        assertEquals("[Sound, Show last move, Forced capture]", settings(two).keySet().toString());
    }
}
