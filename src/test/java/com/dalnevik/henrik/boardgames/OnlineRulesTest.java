/*
 * Exercises online checkers in Robolectric against local database providers, with anna signed in
 * as the local player and a scripted bob as the opponent. Each test opens the real screens (the
 * menu and CheckersOnline) and drives them by clicks and intents. It then runs the queued work
 * with run() or by advancing the main looper's clock. Last, it checks both the dialogs shown and
 * the nodes written under the Checkers paths, read back with read(). Preferences and database
 * state are set up fresh before each test, so every test starts with no search or game pending.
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
import android.widget.RadioButton;
import com.dalnevik.henrik.boardgames.Checkers.CheckersOnline;
import com.dalnevik.henrik.boardgames.Helpclasses.Move;
import com.dalnevik.henrik.checkers.R;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The rules online play rests on (checkers): the points at stake (the rating rule), matchmaking's
 * branches (a waiting host is joined, one's own waiting entry is not, cancel), and the clock.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineRulesTest {
    @Before
    public void start() {
        DeviceStart.providers();
        // With the choreographer paused, frame callbacks run only when the main looper is idled,
        // so animations and delayed posts advance exactly as far as each test moves the clock.
        ShadowChoreographer.setPaused(true);
        // Every test plays as signed-in anna, with SE stored as her own country.
        MainMenuTest.signIn("anna");
        MainMenuTest.setPref("myCountry", "SE");
    }

    /** The game opened with the matchmaker's extras; its start dialog shows the points at stake. */
    static String stake(int myPoints, boolean player2, String opponentPoints) {
        // The player's own rating comes from preferences and the opponent's from an intent extra
        // as a string, the form the matchmaker's extras use.
        MainMenuTest.setPref("CheckersmyOnlinePoints", myPoints);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckersOnline.class).putExtra("isPlayer2", player2)
            .putExtra("isFriendsGame", false).putExtra("opponentId", "bob").putExtra("opponentPoints", opponentPoints)
            .putExtra("opponentAvatar", "boy").putExtra("opponentFlag", "DE");
        Robolectric.buildActivity(CheckersOnline.class, intent).setup();
        // Tasks posted up to 1.6 s ahead are run, so the start dialog has been shown before it is
        // read; the returned text joins the win and lose fields, e.g. "+8.0 -2.0".
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        Dialog start = ShadowDialog.getLatestDialog();
        return text(start, R.id.txt_points_win) + " " + text(start, R.id.txt_points_lose);
    }

    @Test
    public void tenPointsAreSplitByTheExpectedResultAtLeastOneEachWay() {
        // the lower rated player wins more and loses less, whichever side hosts
        assertEquals("+8.0 -2.0", stake(1000, false, "1200"));
        assertEquals("+2.0 -8.0", stake(1200, true, "1000"));
        assertEquals("+5.0 -5.0", stake(1500, true, "1500"));
        // far apart: 9 and 1, never 10 and 0
        assertEquals("+1.0 -9.0", stake(3000, false, "1000"));
        assertEquals("+9.0 -1.0", stake(1000, true, "3000"));
    }

    @Test
    public void aSearchingPlayerJoinsTheWaitingHostAndPlaysSecond() {
        OnlineGameTest.Bob bob = new OnlineGameTest.Bob("Checkers");
        // Bob puts himself into the single searching slot with 1000 points before anna looks.
        bob.search("1000");
        assertEquals("bob", read("Checkers/searching-game-apr21/all"));
        ActivityBackground menu = MainMenuTest.openMenu();
        // Tapping play online starts anna's search; run() lets it read the slot and find bob
        // there.
        menu.findViewById(R.id.ll_play_online).performClick();
        run();
        // Joining writes anna's id as accepted on bob's game node, so the host's node records who
        // joined.
        assertEquals("anna", read("Checkers/online-game-apr21/bob/accepted"));
        // anna's own match was never made: she joined bob's
        assertNull(read("Checkers/online-game-apr21/anna"));
        Intent annas = OnlineGameTest.started(menu)[1];
        // The game intent names bob as the opponent, so anna plays against the host whose slot she
        // found.
        assertEquals("bob", annas.getStringExtra("opponentId"));

        CheckersOnline game = Robolectric.buildActivity(CheckersOnline.class, annas).setup().get();
        run();
        // the guest tells the host it has come, and waits for the host's first move
        assertEquals("anna", ((Map<?, ?>) read("Checkers/online-game-apr21/bob/p2id")).get("userId"));
        // Closing the opponent dialog starts play; as player 2, anna moves second, so it is not
        // yet her turn.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_opponent_ok).performClick();
        assertFalse(game.isLocalPlayerTurn());
        // Bob's move is taken from the state's own list of white moves, so it is legal on the
        // opening board.
        Move his = game.getState().getWhiteMoves().get(0).getMoves().get(0);
        OnlineGameTest.bobPlays(bob, game, his);
        // The destination square now holds a piece and the turn has passed to anna, showing that
        // the host's move was applied locally.
        assertEquals('q', (char) game.getState().getBoard()[his.getToY()][his.getToX()]);
        assertTrue(game.isLocalPlayerTurn());
    }

    @Test
    public void aWaitingPlayerFindingHerOwnEntryKeepsWaitingAndCancelClearsIt() {
        ActivityBackground menu = MainMenuTest.openMenu();
        menu.findViewById(R.id.ll_play_online).performClick();
        run();
        // The latest dialog is the search dialog, which stays open while she waits as host.
        Dialog search = ShadowDialog.getLatestDialog();
        // the search is retried every few seconds: her own name in the slot makes her host again
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(search.isShowing());
        assertEquals("anna", read("Checkers/searching-game-apr21/all"));
        Map<?, ?> match = (Map<?, ?>) read("Checkers/online-game-apr21/anna");
        // Only p1id is under her node: she hosts, and no guest has joined it.
        assertEquals("[p1id]", match.keySet().toString());
        // No game screen starts while she waits.
        assertNull(shadowOf(menu).getNextStartedActivity());

        // Cancel closes the dialog and deletes her game node.
        search.findViewById(R.id.btnNegative).performClick();
        run();
        assertFalse(search.isShowing());
        assertNull(read("Checkers/online-game-apr21/anna"));
        // Ten more seconds would let any pending retry run; the node stays deleted, so cancelling
        // also stops the retries.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNull(read("Checkers/online-game-apr21/anna"));
        // bob, searching later, does not join the search anna gave up: he waits himself
        new OnlineGameTest.Bob("Checkers").search("1000");
        assertEquals("bob", read("Checkers/searching-game-apr21/all"));
        // Bob's search takes the slot for himself and accepts nothing on a node of anna's.
        assertNull(read("Checkers/online-game-apr21/bob/accepted"));
        assertNull(shadowOf(menu).getNextStartedActivity());
        // cancelled before the search slot is read, her search neither joins bob nor hosts
        menu.findViewById(R.id.ll_play_online).performClick();
        // Cancel comes before run(), so the queued read of the search slot never acts.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("bob", read("Checkers/searching-game-apr21/all"));
        // Nobody is written as bob's opponent, and anna has no node of her own.
        assertNull(read("Checkers/online-game-apr21/bob/opponent"));
        assertNull(read("Checkers/online-game-apr21/anna"));
    }

    @Test
    public void aPlayerWhoseClockRunsOutLosesThePointsAtStake() {
        // The game is opened against a 1200-rated bob, and anna never moves.
        CheckersOnline game = OnlineGameTest.annasGame(new OnlineGameTest.Bob("Checkers"), "1200");
        // Forty seconds without a move are enough to run out her clock.
        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
        assertTrue(game.isGameOver());
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.you_lost), text(result, R.id.txtTitle));
        assertEquals("Time ran out!", text(result, R.id.txtSubMessage));
        // The -2.0 matches the 1000-against-1200 stake from the first test, and 998 is 1000 minus
        // those 2 points.
        assertEquals("-2.0", text(result, R.id.txtFrontMsg));
        assertEquals(998, game.getOnlinePoints());
    }

    @Test
    public void aDrawOfferedByThePlayerIsAgreedWhenTheOpponentOffersToo() {
        OnlineGameTest.Bob bob = new OnlineGameTest.Bob("Checkers");
        CheckersOnline game = OnlineGameTest.annasGame(bob, "1200");
        Dialog chat = OnlineGameTest.openChat(game);
        // Anna's offer is sent to bob as an ask_draw action and echoed in her chat window.
        chat.findViewById(R.id.txt_draw).performClick();
        run();
        assertEquals("ask_draw", bob.lastAction().getUpdateType());
        assertEquals("You have offered a draw", text(chat, R.id.txtChatWindow));
        // The draw button is hidden after offering, so no second offer can be sent, and the game
        // goes on until bob answers.
        assertFalse(chat.findViewById(R.id.txt_draw).isShown());
        assertFalse(game.isGameOver());
        // Bob's own ask_draw, arriving after hers, ends the game as a draw by agreement.
        bob.matchmaker.sendGameAction("ask_draw", "bob");
        run();
        assertTrue(game.isGameOver());
        assertEquals("Draw by agreement", text(ShadowDialog.getLatestDialog(), R.id.txtSubMessage));
    }

    @Test
    public void anOffensiveUsernameCanBeReportedInsteadOfTheChat() {
        OnlineGameTest.Bob bob = new OnlineGameTest.Bob("Checkers");
        CheckersOnline game = OnlineGameTest.annasGame(bob, "1200");
        // Bob sends a chat line first, so the report dialog is reached from a chat with his
        // message in it.
        bob.matchmaker.sendGameAction("chat", "hello anna");
        run();
        OnlineGameTest.openChat(game).findViewById(R.id.txt_report).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        // The report reasons are radio buttons, so picking the username reason leaves the language
        // reason unchecked.
        report.findViewById(R.id.rb_offensive_username).performClick();
        assertFalse(((RadioButton) report.findViewById(R.id.rb_offensive_language)).isChecked());
        report.findViewById(R.id.txt_submit_report).performClick();
        run();
        // The report is filed under bob's id in the username bucket with the reporter's name, and
        // nothing goes to the language bucket.
        assertEquals("Report by: anna", read("reportsNew/username/bob"));
        assertNull(read("reportsNew/language"));
    }
}
