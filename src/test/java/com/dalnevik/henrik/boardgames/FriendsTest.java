/*
 * Tests the friends screen end to end on simulated devices: friend requests by username,
 * accepting, declining and removing friends, the status dots, challenges with a time limit, and
 * the turn-based checkers game that follows. Each test uses FriendPlayers to switch between the
 * two players' devices and checks both the visible rows and the database nodes that read returns.
 * The static helpers dot, result, firstMove and awaitEndedGames are shared with FriendRulesTest
 * for reading status dots, result dialogs, a legal first move and the ended games that are saved
 * in the background.
 */
package com.dalnevik.henrik.boardgames;

import static com.dalnevik.henrik.boardgames.MainMenuTest.text;
import static com.dalnevik.henrik.boardgames.FriendPlayers.addFriend;
import static com.dalnevik.henrik.boardgames.FriendPlayers.become;
import static com.dalnevik.henrik.boardgames.FriendPlayers.befriend;
import static com.dalnevik.henrik.boardgames.FriendPlayers.challenge;
import static com.dalnevik.henrik.boardgames.FriendPlayers.idle;
import static com.dalnevik.henrik.boardgames.FriendPlayers.leave;
import static com.dalnevik.henrik.boardgames.FriendPlayers.list;
import static com.dalnevik.henrik.boardgames.FriendPlayers.newPlayer;
import static com.dalnevik.henrik.boardgames.FriendPlayers.node;
import static com.dalnevik.henrik.boardgames.FriendPlayers.openFriends;
import static com.dalnevik.henrik.boardgames.FriendPlayers.play;
import static com.dalnevik.henrik.boardgames.DeviceStart.read;
import static com.dalnevik.henrik.boardgames.FriendPlayers.row;
import static com.dalnevik.henrik.boardgames.FriendPlayers.startGame;
import static com.dalnevik.henrik.boardgames.FriendPlayers.uid;
import static com.dalnevik.henrik.boardgames.FriendPlayers.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.dalnevik.henrik.boardgames.Checkers.CheckersFriendGame;
import com.dalnevik.henrik.boardgames.Helpclasses.Move;
import com.dalnevik.henrik.checkers.R;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The friends screen (checkers flavor), opened from tab 1's "friends": friend requests by
 * username, accepting, declining and removing friends, the status dots, challenges with a time
 * limit, and the turn-based game that follows. Anna and bob each play on a device of their own
 * (FriendPlayers); they meet through the in-memory database.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    @Before
    public void start() throws Exception {
        FriendPlayers.start();
        newPlayer("Anna");
        newPlayer("bob");
    }

    /**
     * Returns the drawable resource the status dot's background was created from, so tests compare
     * it with R.drawable ids.
     */
    static int dot(View row) {
        return shadowOf(row.findViewById(R.id.img_status).getBackground()).getCreatedFromResId();
    }

    /** The result dialog the game shows last: its title and the reason. */
    static String result() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.txtTitle)).getText() + ": " + ((TextView) dialog.findViewById(R.id.txtSubMessage)).getText();
    }

    static Move firstMove(CheckersFriendGame game) {
        // Takes the first move of the first move group of the side to move, so at least one legal
        // move must exist.
        return (game.isWhiteTurn() ? game.getState().getWhiteMoves() : game.getState().getBlackMoves()).get(0).getMoves().get(0);
    }

    @Test
    public void aRequestByUsernameIsShownToTheOtherPlayerWhoAcceptsIt() throws Exception {
        become("Anna");
        ActivityFriends friends = openFriends().get();
        // A successful request closes the dialog; the uppercase name still finds the lowercased
        // username node.
        assertFalse(addFriend(friends, "BOB").isShowing()); // the lookup ignores case
        assertEquals("Request sent to bob", ShadowToast.getTextOfLatestToast());
        assertEquals("Pending request", text(row(friends, R.id.rvFriends, "bob"), R.id.txt_status));
        // The request is stored in the receiver's node under the sender's name, holding the
        // sender's uid.
        assertEquals(uid("Anna"), read(node("bob") + "requests/Anna"));

        become("bob");
        friends = openFriends().get();
        assertTrue(friends.findViewById(R.id.txtFriendRequests).isShown());
        row(friends, R.id.rvFriendRequests, "Anna").findViewById(R.id.img_request_accept).performClick();
        idle();
        assertEquals("Anna was added to friends", ShadowToast.getTextOfLatestToast());
        assertFalse(friends.findViewById(R.id.rvFriendRequests).isShown());
        assertEquals("Away", text(row(friends, R.id.rvFriends, "Anna"), R.id.txt_status)); // until she is seen online
        // The accepted friend is recorded under the accepting player's uid, with the friend's uid
        // as value.
        assertEquals(uid("Anna"), read("usersNew/" + uid("bob") + "/friendsNew/Anna"));

        become("Anna");
        friends = openFriends().get();
        View bob = row(friends, R.id.rvFriends, "bob");
        assertEquals("Offline", text(bob, R.id.txt_status)); // bob's app went to the background
        assertEquals("New Game", text(bob, R.id.txtRankingPoints));
        assertEquals(1, list(friends, R.id.rvFriends).getChildCount());
        // The accepting side wrote "Online" for itself into the requester's node. The requester's
        // accepts node reads back as null once the screen has opened.
        assertEquals("Online", read(node("bob") + "friends/Anna"));
        assertNull(read(node("Anna") + "accepts"));
    }

    @Test
    public void aDeclinedRequestIsDeletedAndItsRowGoes() throws Exception {
        become("Anna");
        addFriend(openFriends().get(), "bob");
        become("bob");
        ActivityFriends friends = openFriends().get();
        // Declining deletes the request node, hides the request list, and leaves the friend list
        // empty.
        row(friends, R.id.rvFriendRequests, "Anna").findViewById(R.id.img_request_decline).performClick();
        idle();
        assertFalse(friends.findViewById(R.id.rvFriendRequests).isShown());
        assertNull(read(node("bob") + "requests"));
        assertEquals("No friends added yet!", MainMenuTest.text(friends, R.id.txtFriends));
    }

    @Test
    public void aRemovedFriendSeesItAndCanDismissTheRow() throws Exception {
        befriend("Anna", "bob");
        ActivityFriends friends = openFriends().get();
        friends.findViewById(R.id.img_add_friend).performClick();
        // Switches the friend list into remove mode so each row shows its remove icon.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_remove_friend).performClick();
        View bob = row(friends, R.id.rvFriends, "bob");
        assertTrue(bob.findViewById(R.id.imgRemove).isShown());
        bob.findViewById(R.id.imgRemove).performClick();
        idle();
        assertEquals("bob was removed from friends", ShadowToast.getTextOfLatestToast());
        assertEquals("No friends added yet!", MainMenuTest.text(friends, R.id.txtFriends));
        // The online-friends pref is emptied to "{}" along with the friend.
        assertEquals("{}", friends.getStringPref("online-friends-new"));
        // The removal is recorded in the removed friend's node under the remover's name.
        assertEquals("Anna", read(node("bob") + "removes/Anna"));

        become("bob");
        friends = openFriends().get();
        View anna = row(friends, R.id.rvFriends, "Anna");
        // The removed side sees a red dot and a removed marker, and its removes node is cleared
        // once the screen has read it.
        assertEquals("Removed you from friends", text(anna, R.id.txt_status));
        assertEquals(R.drawable.background_circle_red, dot(anna));
        assertTrue(anna.findViewById(R.id.view_removed).isShown());
        assertNull(read(node("bob") + "removes"));
        friends.findViewById(R.id.img_add_friend).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_remove_friend).performClick();
        row(friends, R.id.rvFriends, "Anna").findViewById(R.id.imgRemove).performClick();
        idle();
        assertEquals(0, list(friends, R.id.rvFriends).getChildCount());
        // Dismissing the row also empties the stored list of removals.
        assertEquals(Collections.emptyList(), friends.getFriendRemoves());
    }

    @Test
    public void statusDotsFollowThePresenceTheMenuWrites() throws Exception {
        // befriend ends on the first player's device, where a request to a third player is left
        // pending.
        newPlayer("carl");
        befriend("Anna", "bob");
        addFriend(openFriends().get(), "carl"); // pending
        become("Anna");
        ActivityFriends friends = openFriends().get();
        assertEquals(R.drawable.background_circle_gray, dot(row(friends, R.id.rvFriends, "bob"))); // Offline
        assertEquals(R.drawable.background_circle_gray, dot(row(friends, R.id.rvFriends, "carl"))); // Pending request
        // bob's app comes to the foreground, later he only accepted a request (written as the app writes them)
        write(node("Anna") + "friends/bob", "Online");
        // Each presence value written into the node changes the dot: "Online" shows green and
        // "Away" shows yellow.
        assertEquals(R.drawable.background_circle_green, dot(row(friends, R.id.rvFriends, "bob")));
        write(node("Anna") + "friends/bob", "Away");
        assertEquals(R.drawable.background_circle_yellow, dot(row(friends, R.id.rvFriends, "bob")));
    }

    @Test
    public void aChallengeWithATimeLimitIsDeniedOrAcceptedAndThenShowsPlay() throws Exception {
        befriend("Anna", "bob");
        // befriend ended on the challenger's device, so the challenge is sent from there.
        challenge(openFriends().get(), "bob", R.id.txt_1_hour);
        become("bob");
        ActivityFriends friends = openFriends().get();
        View anna = row(friends, R.id.rvFriends, "Anna");
        assertEquals("Accept", text(anna, R.id.txtRankingPoints));
        assertEquals("1 hour/move", text(anna, R.id.txt_friend_info));
        // Denying deletes both challenge nodes, and the row's button returns to "New Game".
        anna.findViewById(R.id.img_challenge_deny).performClick();
        idle();
        assertNull(read(node("bob") + "friendChallenges"));
        assertNull(read(node("Anna") + "currentChallenges"));
        assertEquals("New Game", text(row(friends, R.id.rvFriends, "Anna"), R.id.txtRankingPoints));

        become("Anna");
        friends = openFriends().get();
        challenge(friends, "bob", R.id.txt_80_seconds);
        View bob = row(friends, R.id.rvFriends, "bob");
        // The sender's row shows the sent invite and hides its button until the other side
        // answers.
        assertEquals("You have sent an invite", text(bob, R.id.txt_friend_info));
        assertFalse(bob.findViewById(R.id.txtRankingPoints).isShown());
        become("bob");
        friends = openFriends().get();
        assertEquals("80 sec/move", text(row(friends, R.id.rvFriends, "Anna"), R.id.txt_friend_info));
        row(friends, R.id.rvFriends, "Anna").findViewById(R.id.txtRankingPoints).performClick();
        idle();
        anna = row(friends, R.id.rvFriends, "Anna");
        assertEquals("PLAY", text(anna, R.id.txtRankingPoints));
        assertEquals("Your move.", text(anna, R.id.txt_friend_info));
        // Accepting creates the game, whose meta holds the 80-second limit label.
        assertEquals("80 sec", read(node("Anna") + "friendGames/bob/meta/timeLimit"));
        become("Anna");
        assertEquals("Opponent's move.", text(row(openFriends().get(), R.id.rvFriends, "bob"), R.id.txt_friend_info));
    }

    @Test
    public void turnsAndChatGoThroughTheDatabaseToTheOtherSide() throws Exception {
        befriend("Anna", "bob");
        CheckersFriendGame game = startGame("Anna", "bob", R.id.txt_24_hours, CheckersFriendGame.class);
        // The accepting player moves first, so it is their turn right after startGame.
        assertTrue(game.isLocalPlayerTurn());
        Move move = firstMove(game);
        StatsAndReplayTest.tapMove(game, move);
        assertFalse(game.isLocalPlayerTurn());
        String board = AppUtilsKt.boardToString(game.getState().getBoard());
        game.findViewById(R.id.cl_chat).performClick();
        Dialog chat = ShadowDialog.getLatestDialog();
        ((EditText) chat.findViewById(R.id.edtChat)).setText("your turn");
        chat.findViewById(R.id.btnChatSend).performClick();
        // The chat window prefixes each line with the sender's name.
        assertEquals("bob: your turn", ((TextView) chat.findViewById(R.id.txtChatWindow)).getText().toString());

        become("Anna");
        ActivityController<ActivityFriends> anna = openFriends();
        assertEquals("Your move.", text(row(anna.get(), R.id.rvFriends, "bob"), R.id.txt_friend_info));
        game = play(anna, "bob", CheckersFriendGame.class);
        // An identical board shows that the move reached the other side through the database.
        assertEquals(board, AppUtilsKt.boardToString(game.getState().getBoard()));
        assertEquals("bob: your turn", game.chatText());
        assertTrue(game.isLocalPlayerTurn());
        move = firstMove(game);
        StatsAndReplayTest.tapMove(game, move);
        board = AppUtilsKt.boardToString(game.getState().getBoard());

        become("bob");
        game = play(openFriends(), "Anna", CheckersFriendGame.class);
        assertEquals(board, AppUtilsKt.boardToString(game.getState().getBoard()));
        assertTrue(game.isLocalPlayerTurn());
    }

    /** The ended game is written to the device on a thread of its own. */
    static void awaitEndedGames(ActivityBaseNew screen, int count) throws InterruptedException {
        // Polls up to 50 times at 100 ms, about 5 seconds, and stops early once count games are
        // stored; the assert then fails if they never arrived.
        for (int i = 0; i < 50 && screen.getFriendGames().size() < count; i++) Thread.sleep(100);
        assertEquals(count, screen.getFriendGames().size());
    }

    @Test
    public void aResignedGameEndsOnBothSidesAndIsKeptAmongTheEndedGamesUntilDeleted() throws Exception {
        befriend("Anna", "bob");
        CheckersFriendGame game = startGame("Anna", "bob", R.id.txt_no_limit, CheckersFriendGame.class);
        game.findViewById(R.id.img_resign).performClick();
        // btnPositive confirms the resign; Cancel is tested in FriendRulesTest.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        idle();
        assertTrue(game.isGameOver());
        assertEquals("You lost: You resigned the game", result());
        // The resigning side's own game node is deleted, and the opponent's node gets the
        // resigner's name under resign.
        assertNull(read(node("bob") + "friendGames"));
        assertEquals("bob", read(node("Anna") + "friendGames/bob/resign"));
        awaitEndedGames(game, 1);

        become("Anna");
        game = play(openFriends(), "bob", CheckersFriendGame.class);
        assertTrue(game.isGameOver());
        assertEquals("You won: bob resigned the game", result());
        assertNull(read(node("Anna") + "friendGames"));
        awaitEndedGames(game, 1);
        // The game screen is closed so the friends screen is built fresh and shows the ended game.
        leave();
        ActivityFriends friends = openFriends().get();
        assertEquals("New Game", text(row(friends, R.id.rvFriends, "bob"), R.id.txtRankingPoints));
        View ended = list(friends, R.id.rv_ended_games).getChildAt(0);
        assertEquals("vs. bob", text(ended, R.id.txt_title));
        assertEquals("bob resigned the game", text(ended, R.id.txt_game_over_reason));
        assertEquals(game.getDateString(), text(ended, R.id.txt_date));
        friends.findViewById(R.id.img_delete_ended_games).performClick();
        // Confirming deletes every ended game and hides the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        assertFalse(friends.findViewById(R.id.rv_ended_games).isShown());
        assertEquals(0, friends.getFriendGames().size());
        become("Anna");
        // After a fresh device switch the ended-games header stays hidden, so the deletion
        // persisted.
        assertFalse(openFriends().get().findViewById(R.id.txt_ended_games).isShown());
    }

    @Test
    public void inviteSharesTheUsernameAndTheInfoPanelStaysClosed() throws Exception {
        become("Anna");
        ActivityFriends friends = openFriends().get();
        assertEquals("App version: 1", MainMenuTest.text(friends, R.id.txt_app_version));
        friends.findViewById(R.id.img_add_friend).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_invite_friend).performClick();
        // Inviting closes the dialog and starts a share chooser that wraps the actual share
        // intent.
        assertFalse(dialog.isShowing());
        Intent chooser = shadowOf(friends).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("My username is: Anna"));

        // The info panel shows at first; once closed, it stays closed after the device is switched
        // away and back.
        assertTrue(friends.findViewById(R.id.ll_friends_info).isShown());
        friends.findViewById(R.id.img_friend_info_close).performClick();
        assertFalse(friends.findViewById(R.id.ll_friends_info).isShown());
        become("Anna");
        assertFalse(openFriends().get().findViewById(R.id.ll_friends_info).isShown());
    }
}
