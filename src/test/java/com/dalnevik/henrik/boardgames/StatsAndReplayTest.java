/*
 * Drives the checkers game screens under Robolectric to produce finished and saved games, then
 * opens the menu's fourth tab to check the stats counters, the latest-games list, the saved-games
 * list, replay stepping and deletion. The helpers build on one another: fourthTab opens the menu
 * on that tab, openRow taps a row there, and follow builds whichever activity was just started
 * from its intent. tapMove, playOnlineGameOnTime and playTwoPlayerMoves feed moves through the
 * board's cells. State passes between screens only through stored preferences and lists such as
 * latest_games_key2 and saved_games_key2. A game must therefore be finished or saved before the
 * screen that lists it is opened or resumed.
 */
package com.dalnevik.henrik.boardgames;

import static com.dalnevik.henrik.boardgames.MainMenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.dalnevik.henrik.boardgames.Checkers.ActivityCheckersGame;
import com.dalnevik.henrik.boardgames.Checkers.CheckersMultiplayer;
import com.dalnevik.henrik.boardgames.Checkers.CheckersOnline;
import com.dalnevik.henrik.boardgames.Helpclasses.BoardState;
import com.dalnevik.henrik.boardgames.Helpclasses.GameResult;
import com.dalnevik.henrik.boardgames.Helpclasses.GraphView;
import com.dalnevik.henrik.boardgames.Helpclasses.Move;
import com.dalnevik.henrik.boardgames.Helpclasses.SavedGame;
import com.dalnevik.henrik.checkers.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/**
 * The menu's fourth tab (checkers): stats with the latest games, the saved games and their replay.
 * Games are produced by the game screens: an online game that ends on the opponent's clock (kept
 * among the latest games by showGameResult) and a two-player game saved through saveGame.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsAndReplayTest {
    @Before
    public void start() {
        DeviceStart.providers();
        // Frames (the clocks' bars) would otherwise move the clock on by themselves
        ShadowChoreographer.setPaused(true);
        // Every test starts signed in as anna, which is the name the replay is expected to show
        // for the player.
        MainMenuTest.signIn("anna");
        // Lets anything the sign-in posted to the main thread run before a test begins.
        ShadowLooper.idleMainLooper();
    }

    static ActivityBackground fourthTab() {
        ActivityBackground menu = Robolectric.buildActivity(ActivityBackground.class).setup().get();
        ShadowLooper.idleMainLooper();
        menu.findViewById(R.id.llMenu4).performClick();
        // Idling for 100 ms advances the looper clock, so work the tab switch posts with a short
        // delay also runs; a plain idle would only run what is already due.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return menu;
    }

    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // The intent is checked against cls and then used to build that activity, so extras such
        // as origin reach the new screen just as in the app.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, next).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return activity;
    }

    /**
     * Each call builds a fresh menu, so stored lists and counters are read anew every time a row
     * is opened.
     */
    static <T extends Activity> T openRow(int rowId, Class<T> cls) {
        ActivityBackground menu = fourthTab();
        menu.findViewById(rowId).performClick();
        return follow(menu, cls);
    }

    static void tapMove(ActivityCheckersGame game, Move m) {
        // A move is two taps, first the from cell and then the to cell; getCell takes the row (y)
        // first and the column (x) second.
        game.getCell(m.getFromY(), m.getFromX()).performClick();
        game.getCell(m.getToY(), m.getToX()).performClick();
        // the frames that play the move's animation to its end
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Drawing only has to run the views' frame code, so a 1 by 1 bitmap suffices; at most 50
        // rounds of 20 ms (1000 ms of looper time) are tried, stopping once isAnimating turns
        // false.
        for (int i = 0; i < 50 && game.isAnimating(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            game.getWindow().getDecorView().draw(canvas);
        }
        // Runs any work still due once the animation loop has stopped.
        ShadowLooper.idleMainLooper();
    }

    /** An online game (started with the matchmaker's extras) in which anna plays one move and bob's clock runs out. */
    static Move playOnlineGameOnTime() throws InterruptedException {
        // The extras are those the matchmaker would pass; bob's points arrive as the string
        // "1000".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckersOnline.class).putExtra("isPlayer2", false)
            .putExtra("isFriendsGame", false).putExtra("opponentId", "bob").putExtra("opponentPoints", "1000")
            .putExtra("opponentAvatar", "boy").putExtra("opponentFlag", "SE");
        CheckersOnline game = Robolectric.buildActivity(CheckersOnline.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // The first move of the first entry in getWhiteMoves is the move played; the test reads it
        // back from the replay later.
        Move move = game.getState().getWhiteMoves().get(0).getMoves().get(0);
        tapMove(game, move);
        // Sixty seconds of looper time pass with no reply from bob, which is what ends the game on
        // his clock.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(game.isGameOver());
        // the latest game is written on a background thread
        for (int i = 0; i < 50 && game.loadRequestList("latest_games_key2").isEmpty() && game.getStringPref("save_latest_game").equals(""); i++) {
            Thread.sleep(100);
        }
        return move;
    }

    static ActivityCheckersGame playTwoPlayerMoves(int count) {
        ActivityBackground menu = Robolectric.buildActivity(ActivityBackground.class).setup().get();
        ShadowLooper.idleMainLooper();
        // ll_multiplayer leads to CheckersMultiplayer, where this helper plays both sides.
        menu.findViewById(R.id.ll_multiplayer).performClick();
        ActivityCheckersGame game = follow(menu, CheckersMultiplayer.class);
        for (int i = 0; i < count; i++) {
            // Each turn plays the first listed move of the side isWhiteTurn names, so count moves
            // alternate between the two sides.
            tapMove(game, (game.isWhiteTurn() ? game.getState().getWhiteMoves() : game.getState().getBlackMoves()).get(0).getMoves().get(0));
        }
        return game;
    }

    static SavedGame savedGame(ActivityGameNew game, String gameId, List<BoardState> turns) {
        // Games saved without a result count as wins.
        return savedGame(game, gameId, turns, GameResult.WIN);
    }

    static SavedGame savedGame(ActivityGameNew game, String gameId, List<BoardState> turns, GameResult result) {
        // Opponent, player, date and profile flag are taken from the game screen, so across tests
        // only the result, game id and turns vary.
        return new SavedGame(game.getOpponent(), game.getActivePlayer(), game.getDateString(), game.isProfileLoaded(), result, gameId, turns);
    }

    static int piece(ActivitySavedGameDetails replay, int row, int column) {
        // The piece shown on a replay cell is read from the resource behind the drawable of the
        // cell's back image.
        ImageView back = replay.getCell(row, column).getBack();
        return shadowOf(back.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aFinishedOnlineGameShowsInStatsAndItsLatestGameReplaysTheMovePlayed() throws Exception {
        Move played = playOnlineGameOnTime();

        ActivityStats stats = openRow(R.id.ll_my_stats, ActivityStats.class);
        // One online game won gives 1 match, 1 win, 0 losses and a streak of 1.
        assertEquals("1", text(stats, R.id.txt_matches));
        assertEquals("1", text(stats, R.id.txt_matches_won));
        assertEquals("0", text(stats, R.id.txt_matches_lost));
        assertEquals("1", text(stats, R.id.txt_streak));
        assertEquals(String.valueOf(stats.getOnlinePoints()), text(stats, R.id.txt_points));
        // Winning must lift the points above 1000, the value shown in the counters test, where no
        // checkers game was played.
        assertTrue(stats.getOnlinePoints() > 1000);
        // With nothing stored, the save-latest-games box starts checked, which is why the game
        // just played is listed.
        assertTrue(((CheckBox) stats.findViewById(R.id.cb_save_latest_games)).isChecked());
        assertTrue(stats.findViewById(R.id.txt_latest_games).isShown());

        RecyclerView list = stats.findViewById(R.id.rv_stats);
        assertEquals(1, list.getAdapter().getItemCount());
        // getChildAt(0) is the first laid-out row, the one latest game.
        View row = list.getChildAt(0);
        assertEquals("vs. bob", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
        row.performClick();
        Intent next = shadowOf(stats).getNextStartedActivity();
        // The intent marks stats as its origin; a replay opened from here is expected to hide the
        // delete button, as checked at the end.
        assertEquals("stats", next.getStringExtra("origin"));
        ActivitySavedGameDetails replay = Robolectric.buildActivity(ActivitySavedGameDetails.class, next).setup().get();

        // the one turn kept is the move anna played, on the board as it stood after it
        List<BoardState> turns = replay.getGame().getTurnList();
        // Only anna moved before bob's clock ran out, so the game holds exactly one turn.
        assertEquals(1, turns.size());
        assertEquals(played.getFromY(), turns.get(0).getMove().getFromY());
        assertEquals(played.getToX(), turns.get(0).getMove().getToX());
        assertEquals(R.drawable.ic_disc_default, piece(replay, played.getToY(), played.getToX()));
        assertEquals('0', (char) turns.get(0).getBoard()[played.getFromY()][played.getFromX()]);
        assertEquals("YOU WON", text(replay, R.id.txt_saved_game_title));
        // The replay opens on the first turn, so this one-turn game reads Move #1.
        assertEquals("Move #1", text(replay, R.id.txt_move_counter));
        assertEquals("bob", ((TextView) replay.findViewById(R.id.player_opponent).findViewById(R.id.txt_name)).getText().toString());
        assertEquals("anna", ((TextView) replay.findViewById(R.id.player_me).findViewById(R.id.txt_name)).getText().toString());
        // games opened from stats are not deleted there
        assertFalse(replay.findViewById(R.id.btn_delete_game).isShown());
    }

    @Test
    public void withSaveLatestGamesUncheckedAFinishedGameCountsButIsNotListed() throws Exception {
        // The box is unchecked before any game is played, so the game that follows is counted but
        // not kept.
        ActivityStats stats = openRow(R.id.ll_my_stats, ActivityStats.class);
        CheckBox box = stats.findViewById(R.id.cb_save_latest_games);
        box.performClick();
        // Unchecking stores "no", which also ends playOnlineGameOnTime's wait at once, since
        // nothing will be written.
        assertEquals("no", stats.getStringPref("save_latest_game"));

        playOnlineGameOnTime();
        // Stats is opened again, so the box and the list are read afresh from storage.
        stats = openRow(R.id.ll_my_stats, ActivityStats.class);
        assertFalse(((CheckBox) stats.findViewById(R.id.cb_save_latest_games)).isChecked());
        assertEquals("1", text(stats, R.id.txt_matches));
        assertTrue(stats.loadRequestList("latest_games_key2").isEmpty());
        assertFalse(stats.findViewById(R.id.txt_latest_games).isShown());

        ((CheckBox) stats.findViewById(R.id.cb_save_latest_games)).performClick();
        // Checking the box again stores the empty string rather than a separate value, so empty is
        // the "on" state.
        assertEquals("", stats.getStringPref("save_latest_game"));
    }

    @Test
    public void statsShowTheCurrentGamesCountersAndLatestGamesOnly() throws Exception {
        ActivityCheckersGame game = playTwoPlayerMoves(1);
        // Counters are stored under game-name prefixes and only the Checkers ones should show; the
        // 9 games and 7 wins under Chess therefore read 0 and 0, while the 2 Checkers losses and
        // the unprefixed streak of 4 show.
        game.setIntPref("ChessmyOnlineGames", 9);
        game.setIntPref("ChessmyOnlineWins", 7);
        game.setIntPref("CheckersmyOnlineLosses", 2);
        game.setIntPref("gameStreak", 4);
        // Only a latest game with the Chess id is stored, so this checkers screen has nothing to
        // list.
        game.addLatestGame(savedGame(game, "Chess", game.getGameHistory()));

        ActivityStats stats = openRow(R.id.ll_my_stats, ActivityStats.class);
        assertEquals("1000", text(stats, R.id.txt_points));
        assertEquals("0", text(stats, R.id.txt_matches));
        assertEquals("0", text(stats, R.id.txt_matches_won));
        assertEquals("2", text(stats, R.id.txt_matches_lost));
        assertEquals("4", text(stats, R.id.txt_streak));
        assertFalse(stats.findViewById(R.id.txt_latest_games).isShown());
        // When no latest game matches the current game the list gets no adapter at all, rather
        // than an empty one.
        assertNull(((RecyclerView) stats.findViewById(R.id.rv_stats)).getAdapter());
    }

    @Test
    public void aSavedGameReplaysItsMovesOneByOneWithinItsBounds() {
        ActivityCheckersGame game = playTwoPlayerMoves(3);
        List<BoardState> history = game.getGameHistory();
        // Three moves give three history entries, one BoardState per turn.
        assertEquals(3, history.size());
        // The game is saved under the current game's own id, so the checkers saved-games list
        // includes it.
        game.saveGame(savedGame(game, game.getCurrentGameInfo().getId(), history));

        ActivitySavedGames saved = openRow(R.id.ll_my_saved_games, ActivitySavedGames.class);
        assertFalse(saved.findViewById(R.id.txt_no_games).isShown());
        RecyclerView list = saved.findViewById(R.id.rv_saved_games);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        ActivitySavedGameDetails replay = follow(saved, ActivitySavedGameDetails.class);
        // Opened from the saved games, the replay offers delete, unlike a replay opened from
        // stats.
        assertTrue(replay.findViewById(R.id.btn_delete_game).isShown());

        // Step 0 checks the turn shown on opening; each later step taps next once first.
        for (int step = 0; step < 3; step++) {
            if (step > 0) replay.findViewById(R.id.img_next).performClick();
            assertEquals("Move #" + (step + 1), text(replay, R.id.txt_move_counter));
            Move move = history.get(step).getMove();
            char token = history.get(step).getBoard()[move.getToY()][move.getToX()];
            // The piece drawn at a move's target follows the board char there: 'q' is drawn as
            // ic_disc_default and any other char as ic_disc_black.
            assertEquals(token == 'q' ? R.drawable.ic_disc_default : R.drawable.ic_disc_black, piece(replay, move.getToY(), move.getToX()));
        }
        // Next on the last turn is held at the upper bound: the counter stays at Move #3.
        replay.findViewById(R.id.img_next).performClick();
        assertEquals("Move #3", text(replay, R.id.txt_move_counter));
        // From Move #3, two taps of prev reach Move #1 and the third is held at the lower bound.
        for (int i = 0; i < 3; i++) replay.findViewById(R.id.img_prev).performClick();
        assertEquals("Move #1", text(replay, R.id.txt_move_counter));
        // the first snapshot was not changed by the moves after it
        Move first = history.get(0).getMove();
        assertEquals('0', (char) history.get(0).getBoard()[first.getFromY()][first.getFromX()]);
        // Going back redraws turn 1's own board, so its target again shows ic_disc_default after
        // the later moves.
        assertEquals(R.drawable.ic_disc_default, piece(replay, first.getToY(), first.getToX()));
    }

    @Test
    public void deleteRemovesTheGameTappedAlsoWithAnotherGamesEntriesBeforeIt() {
        ActivityCheckersGame game = playTwoPlayerMoves(1);
        List<BoardState> turns = game.getGameHistory();
        // The three saves share the same turns and differ only in game id and result, so the
        // tapped row can be told apart by its title.
        game.saveGame(savedGame(game, "Checkers", turns, GameResult.LOSE));
        game.saveGame(savedGame(game, "Checkers", turns, GameResult.WIN));
        game.saveGame(savedGame(game, "Chess", turns));
        // stored newest first: Chess, Checkers won, Checkers lost; the list shows the two checkers games

        ActivitySavedGames saved = openRow(R.id.ll_my_saved_games, ActivitySavedGames.class);
        RecyclerView list = saved.findViewById(R.id.rv_saved_games);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 1 of the checkers-only list is the lost game, which sits at index 2 of the stored
        // list because the Chess game comes first; the test checks that the game tapped is the one
        // removed.
        list.getChildAt(1).performClick();
        ActivitySavedGameDetails replay = follow(saved, ActivitySavedGameDetails.class);
        assertEquals("YOU LOST", text(replay, R.id.txt_saved_game_title));
        replay.findViewById(R.id.btn_delete_game).performClick();
        // Deleting also closes the replay.
        assertTrue(replay.isFinishing());

        // The stored list is read back after the delete: the Chess game and the won checkers game
        // remain, in their order.
        List<SavedGame> left = replay.loadRequestList("saved_games_key2");
        assertEquals(2, left.size());
        assertEquals("Chess", left.get(0).getGameId());
        assertEquals("Checkers", left.get(1).getGameId());
        assertEquals(GameResult.WIN, left.get(1).getGameResult());
    }

    @Test
    public void savedGamesOfAnotherGameOnlyShowTheNoGamesText() {
        ActivityCheckersGame game = playTwoPlayerMoves(1);
        game.saveGame(savedGame(game, "Chess", game.getGameHistory()));
        ActivitySavedGames saved = openRow(R.id.ll_my_saved_games, ActivitySavedGames.class);
        // With only a Chess game saved, the checkers screen shows the no-games text in place of
        // the list.
        assertTrue(saved.findViewById(R.id.txt_no_games).isShown());
        assertFalse(saved.findViewById(R.id.rv_saved_games).isShown());
        // a checkers game saved while the screen is away shows when it comes back
        game.saveGame(savedGame(game, "Checkers", game.getGameHistory()));
        // The screen is only paused and resumed, not rebuilt, so the resume alone must pick up the
        // checkers game saved meanwhile.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(saved);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(saved);
        assertFalse(saved.findViewById(R.id.txt_no_games).isShown());
        assertTrue(saved.findViewById(R.id.rv_saved_games).isShown());
    }

    @Test
    public void aGraphOfEqualValuesDrawsItsPointsInsideTheView() {
        // The view is built with no attribute set and laid out by hand at 300 by 200, since it is
        // not inside an activity.
        GraphView graph = new GraphView(RuntimeEnvironment.getApplication(), null);
        graph.layout(0, 0, 300, 200);
        // Two equal values give no spread between the lowest and the highest, which is the edge
        // case checked here.
        graph.setList(Arrays.asList(5, 5));
        List<Float> heights = new ArrayList<>();
        // An anonymous Canvas subclass records the y of each drawCircle call, one per point,
        // instead of drawing.
        graph.draw(new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)) {
            @Override public void drawCircle(float x, float y, float radius, Paint paint) { heights.add(y); }
        });
        // Two values must give two circles, each with a y between 0 and the view's 200 px height.
        assertEquals(2, heights.size());
        for (float y : heights) assertTrue(y >= 0 && y <= 200);
    }
}
