/*
 * Tests the friends rules through the helpers of FriendPlayers: the username checks and the
 * 10-request and 20-friend limits in the add-friend flow, and how pending requests are removed.
 * The time-limit tests cover the challenge dialog, the parsing of limit labels into milliseconds
 * and the custom picker; the game tests cover time running out, draw offers, and resigning with
 * its effect on chat. Every test starts with two signed-up players, switches devices with become,
 * and checks both the screens and the database nodes that read returns.
 */
package com.dalnevik.henrik.boardgames;

import static com.dalnevik.henrik.boardgames.MainMenuTest.text;
import static com.dalnevik.henrik.boardgames.FriendPlayers.addFriend;
import static com.dalnevik.henrik.boardgames.FriendPlayers.become;
import static com.dalnevik.henrik.boardgames.FriendPlayers.befriend;
import static com.dalnevik.henrik.boardgames.FriendPlayers.idle;
import static com.dalnevik.henrik.boardgames.FriendPlayers.newPlayer;
import static com.dalnevik.henrik.boardgames.FriendPlayers.node;
import static com.dalnevik.henrik.boardgames.FriendPlayers.openFriends;
import static com.dalnevik.henrik.boardgames.FriendPlayers.play;
import static com.dalnevik.henrik.boardgames.DeviceStart.read;
import static com.dalnevik.henrik.boardgames.FriendPlayers.row;
import static com.dalnevik.henrik.boardgames.FriendPlayers.startGame;
import static com.dalnevik.henrik.boardgames.FriendPlayers.write;
import static com.dalnevik.henrik.boardgames.FriendsTest.firstMove;
import static com.dalnevik.henrik.boardgames.FriendsTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import com.dalnevik.henrik.boardgames.Checkers.CheckersFriendGame;
import com.dalnevik.henrik.boardgames.Helpclasses.SelectTimeView;
import com.dalnevik.henrik.boardgames.Helpclasses.TimePickerView;
import com.dalnevik.henrik.boardgames.Helpclasses.UserIdentity;
import com.dalnevik.henrik.checkers.R;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the friends jobs rest on (checkers flavor): the add-friend checks and limits, the
 * removal of a pending request, the time limits, and the draw and resign branches of a game.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendRulesTest {
    /**
     * After this method the second player created is the one on the device.
     */
    @Before
    public void start() throws Exception {
        FriendPlayers.start();
        newPlayer("Anna");
        newPlayer("bob");
    }

    /**
     * Returns null while the error view is hidden, so a test can assert that no error is shown.
     */
    static String error(Dialog dialog) {
        TextView error = dialog.findViewById(R.id.txt_add_friend_error);
        return error.isShown() ? error.getText().toString() : null;
    }

    @Test
    public void aUsernameIsCheckedForCharactersLengthOwnNameAndExistence() throws Exception {
        become("Anna");
        ActivityFriends friends = openFriends().get();
        Dialog dialog = addFriend(friends, "bo.b");
        // A dot fails the character check before any length check or lookup.
        assertEquals("Name cannot contain / . # [ ] $", error(dialog));
        EditText name = dialog.findViewById(R.id.edt_search_friend);
        name.setText("bo");
        assertNull(error(dialog)); // typing hides the error
        dialog.findViewById(R.id.txt_add_friend).performClick();
        // "bo" has 2 letters, below the 3-letter minimum.
        assertEquals("Minimum 3 letters", error(dialog));
        name.setText("ANNA");
        dialog.findViewById(R.id.txt_add_friend).performClick();
        idle();
        assertEquals("", name.getText().toString()); // her own name is just cleared
        assertNull(error(dialog));
        name.setText("carl");
        dialog.findViewById(R.id.txt_add_friend).performClick();
        idle();
        // No usernames node exists for this name, so the lookup fails, the dialog stays open and
        // no request is added.
        assertEquals("Username does not exist", error(dialog));
        assertTrue(dialog.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(friends.getFriendRequests().isEmpty());
    }

    @Test
    public void atMost10PendingRequestsAnd20Friends() throws Exception {
        become("Anna");
        ActivityFriends friends = openFriends().get();
        // Ten pending requests are added directly on the screen, with no database writes, to reach
        // the limit.
        for (int i = 0; i < 10; i++) friends.addFriendRequest("player" + i);
        addFriend(friends, "bob");
        assertEquals("You can't have more than 10 pending friend requests", ShadowToast.getTextOfLatestToast());
        // The refused request wrote nothing under the other player's node.
        assertNull(read(node("bob") + "requests"));
        // Clearing one request leaves 9 pending, so the next request goes through.
        friends.clearFriendRequest("player0");
        addFriend(friends, "bob");
        assertEquals("Request sent to bob", ShadowToast.getTextOfLatestToast());

        become("bob");
        friends = openFriends().get();
        // Twenty friends are added locally, so accepting one more request is refused with a toast
        // and nothing is written to accepts.
        for (int i = 0; i < 20; i++) friends.addFriendEntry(new UserIdentity("player" + i, "uid" + i));
        row(friends, R.id.rvFriendRequests, "Anna").findViewById(R.id.img_request_accept).performClick();
        idle();
        assertEquals("You can have maximum 20 friends. Delete some if you want to add new ones.", ShadowToast.getTextOfLatestToast());
        assertFalse(friends.containsFriend("Anna"));
        assertNull(read(node("Anna") + "accepts"));
    }

    @Test
    public void aPendingRequestRemovedInRemoveModeLeavesTheListAtOnce() throws Exception {
        become("Anna");
        ActivityFriends friends = openFriends().get();
        addFriend(friends, "bob");
        // The add-friend dialog's remove button switches the list into remove mode, where rows
        // show a remove icon.
        friends.findViewById(R.id.img_add_friend).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_remove_friend).performClick();
        row(friends, R.id.rvFriends, "bob").findViewById(R.id.imgRemove).performClick();
        // No idle runs between the tap and this check, so the row must go without a database round
        // trip.
        assertNull(row(friends, R.id.rvFriends, "bob"));
        assertTrue(friends.getFriendRequests().isEmpty());
    }

    @Test
    public void timeLimitsAreRememberedAndReadAsMilliseconds() throws Exception {
        // befriend ends on the first player's device with no screen open.
        befriend("Anna", "bob");
        ActivityFriends friends = openFriends().get();
        row(friends, R.id.rvFriends, "bob").findViewById(R.id.txtRankingPoints).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.txt_no_limit).getBackground()); // nothing chosen yet
        // A time is picked and the dialog is closed without submitting. Nothing is sent, but the
        // choice is kept when the dialog reopens.
        dialog.findViewById(R.id.txt_15_minutes).performClick();
        dialog.findViewById(R.id.img_challenge_close).performClick();
        assertNull(read(node("bob") + "friendChallenges"));
        row(friends, R.id.rvFriends, "bob").findViewById(R.id.txtRankingPoints).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertNull(dialog.findViewById(R.id.txt_no_limit).getBackground());
        assertNotNull(dialog.findViewById(R.id.txt_15_minutes).getBackground());
        dialog.findViewById(R.id.txt_submit_challenge).performClick();
        idle();
        // The label of the chosen option is what gets stored as the time limit.
        assertEquals("15 min", read(node("bob") + "friendChallenges/Anna/timeLimit"));

        become("bob");
        ActivityController<ActivityFriends> bobs = openFriends();
        row(bobs.get(), R.id.rvFriends, "Anna").findViewById(R.id.txtRankingPoints).performClick(); // "Accept"
        idle();
        CheckersFriendGame game = play(bobs, "Anna", CheckersFriendGame.class);
        assertEquals("15:00", text(game.findViewById(R.id.player_top), R.id.txt_time)); // Anna's clock waits with the full limit
        // Each label is parsed to milliseconds. For example, "15 min" gives 15 × 60 × 1000 =
        // 900000 and "80 sec" gives 80 × 1000 = 80000. The bare numeric string on the last line
        // gives the 24-hour value.
        assertEquals(86400000L, game.limitMillis("24 hours"));
        assertEquals(3600000L, game.limitMillis("1 hour"));
        assertEquals(900000L, game.limitMillis("15 min"));
        assertEquals(80000L, game.limitMillis("80 sec"));
        assertEquals(20000L, game.limitMillis("20 sec"));
        assertEquals(86400000L, game.limitMillis("3600000"));

        // the picker view: a preset or a custom time of at least 20 seconds, the choice kept
        TimePickerView picker = new TimePickerView(game, null);
        // A new picker with nothing chosen reads "No limit".
        assertEquals("No limit", picker.getTime());
        ((RadioButton) picker.findViewById(R.id.radio_custom)).setChecked(true);
        SelectTimeView custom = picker.findViewById(R.id.selectTime);
        assertTrue(custom.getVisibility() == View.VISIBLE);
        ((EditText) custom.findViewById(R.id.edt_min)).setText("75");
        // An entry of 75 minutes is capped to 60 in the field itself.
        assertEquals("60", ((EditText) custom.findViewById(R.id.edt_min)).getText().toString());
        ((EditText) custom.findViewById(R.id.edt_min)).setText("");
        ((EditText) custom.findViewById(R.id.edt_sec)).setText("15");
        // 15 seconds alone is below the 20-second minimum.
        assertFalse(picker.isWithinLimit());
        ((EditText) custom.findViewById(R.id.edt_hours)).setText("1");
        assertTrue(picker.isWithinLimit());
        // 1 hour and 15 seconds is 3600000 + 15000 = 3615000 ms, returned as a string of digits.
        assertEquals("3615000", picker.getTime());
        // The saved custom limit makes a new picker start with custom selected and the same value.
        picker.saveCustomLimit();
        picker = new TimePickerView(game, null);
        assertTrue(((RadioButton) picker.findViewById(R.id.radio_custom)).isChecked());
        assertEquals("3615000", picker.getTime());
        ((RadioButton) picker.findViewById(R.id.radio_1min)).setChecked(true);
        // A preset also reads as milliseconds: 1 minute is 60000.
        assertEquals("60000", picker.getTime());
    }

    @Test
    public void whenTheTimeRunsOutThePlayerToMoveLoses() throws Exception {
        befriend("Anna", "bob");
        CheckersFriendGame game = startGame("Anna", "bob", R.id.txt_20_seconds, CheckersFriendGame.class);
        // startGame ends on the second player's device, and that player moves first, so after this
        // move the challenger is the one to move.
        StatsAndReplayTest.tapMove(game, firstMove(game));
        // Anna lets her 20 seconds pass: the move's time in both nodes lies 30 seconds back
        String moved = String.valueOf(System.currentTimeMillis() - 30000);
        // The time is written into both nodes so that each side's game finds the expired turn when
        // it opens.
        write(node("bob") + "friendGames/Anna/game/lastMoveTime", moved);
        write(node("Anna") + "friendGames/bob/game/lastMoveTime", moved);
        become("bob");
        // The reopened game checks the elapsed time when it opens: 30 seconds is over the
        // 20-second limit, so the player to move loses.
        game = play(openFriends(), "Anna", CheckersFriendGame.class);
        assertTrue(game.isGameOver());
        assertEquals("You won: Time ran out", result());
        become("Anna");
        game = play(openFriends(), "bob", CheckersFriendGame.class);
        assertTrue(game.isGameOver());
        assertEquals("You lost: Time ran out", result());

        // with the game open, bob's own clock runs out on his turn
        game = startGame("Anna", "bob", R.id.txt_20_seconds, CheckersFriendGame.class);
        // 19 seconds of looper time stays inside the 20-second limit; 2 more seconds, 21 in all,
        // runs it out.
        ShadowLooper.idleMainLooper(19, TimeUnit.SECONDS);
        assertFalse(game.isGameOver());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(game.isGameOver());
        assertEquals("You lost: Time ran out", result());
    }

    @Test
    public void drawAndResignBranches() throws Exception {
        befriend("Anna", "bob");
        CheckersFriendGame game = startGame("Anna", "bob", R.id.txt_no_limit, CheckersFriendGame.class);
        // Anna offers a draw (askDraw holds the name of who offers, in both nodes); bob moves instead
        write(node("bob") + "friendGames/Anna/askDraw", "Anna");
        write(node("Anna") + "friendGames/bob/askDraw", "Anna");
        assertTrue(game.isDrawRequested());
        // Moving instead of answering declines the offer: askDraw is cleared to "" in both nodes.
        StatsAndReplayTest.tapMove(game, firstMove(game));
        assertEquals("", read(node("Anna") + "friendGames/bob/askDraw"));
        assertEquals("", read(node("bob") + "friendGames/Anna/askDraw"));
        assertFalse(game.isDrawRequested());

        // his own offer: the draw option is gone from the chat until it is answered
        game.findViewById(R.id.cl_chat).performClick();
        Dialog chat = ShadowDialog.getLatestDialog();
        assertEquals("Offer draw", ((TextView) chat.findViewById(R.id.txt_draw)).getText().toString());
        chat.findViewById(R.id.txt_draw).performClick();
        // The offer writes the offering player's name into the opponent's node.
        assertEquals("bob", read(node("Anna") + "friendGames/bob/askDraw"));
        chat.findViewById(R.id.imgChatClose).performClick();
        game.findViewById(R.id.cl_chat).performClick();
        // The draw option is hidden while the offer waits for an answer.
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.txt_draw).isShown());
        ShadowDialog.getLatestDialog().findViewById(R.id.imgChatClose).performClick();

        // resigning asks first; Cancel keeps the game going
        game.findViewById(R.id.img_resign).performClick();
        // btnNegative is Cancel, so resign stays "" and the game goes on.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
        assertFalse(game.isGameOver());
        assertEquals("", read(node("Anna") + "friendGames/bob/resign"));

        // Anna resigns while bob's game is open; his chat then stays local
        write(node("bob") + "friendGames/Anna/resign", "Anna");
        assertTrue(game.isGameOver());
        assertEquals("You won: Anna resigned the game", result());
        game.findViewById(R.id.cl_chat).performClick();
        chat = ShadowDialog.getLatestDialog();
        ((EditText) chat.findViewById(R.id.edtChat)).setText("well played");
        chat.findViewById(R.id.btnChatSend).performClick();
        // After the game is over, the message is not sent: a local notice is appended instead, and
        // the opponent's chat node stays "".
        assertTrue(game.chatText().endsWith("Game is over. Start a new game to chat."));
        assertEquals("", read(node("Anna") + "friendGames/bob/p1chat"));
    }
}
