/*
 * Plays friend chess between two accounts on one Robolectric device, switching the signed-in
 * player with become and opening the game through the friends screen as each side would. Before
 * each test the FriendPlayers setup runs, then Anna and bob are created and made friends.
 * startGame returns bob's game after he accepts Anna's challenge with the chosen time limit. Moves
 * are made by tapping two cells and idling, and read and write work directly on paths under each
 * player's node. This lets the tests check both what one side writes and what the other side's
 * game makes of it: moves, chat, a checkmate, a lapsed deadline and an agreed draw.
 */
package com.dalnevik.henrik.boardgames;

import static com.dalnevik.henrik.boardgames.MainMenuTest.text;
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;
import com.dalnevik.henrik.boardgames.Chess.ChessFriendGame;
import com.dalnevik.henrik.boardgames.Helpclasses.OnlineGame;
import com.dalnevik.henrik.checkers.R;
import com.google.firebase.database.FirebaseDatabase;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The turn-based chess game between friends (chess flavor): bob accepted Anna's challenge, so he
 * plays white and moves first. Moves, chat and a draw offer go through the database to the other
 * side, whether its game is open at the time or opened later from the friends screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendGameChessTest {
    /**
     * Runs before every test, so each test starts with two fresh friends and no game between them.
     */
    @Before
    public void start() throws Exception {
        FriendPlayers.start();
        newPlayer("Anna");
        newPlayer("bob");
        befriend("Anna", "bob");
    }

    /**
     * One tap selects the piece and the second plays it; idle then runs the work the move posted
     * before the next check.
     */
    static void move(ChessFriendGame game, int fromRow, int fromColumn, int toRow, int toColumn) {
        game.getChessCell(fromRow, fromColumn).performClick();
        game.getChessCell(toRow, toColumn).performClick();
        idle();
    }

    /**
     * Reads the model, not the view: 'q' is a white pawn, 'a' a black pawn and '0' an empty
     * square.
     */
    static char piece(ChessFriendGame game, int row, int column) {
        return game.getCurrentState().getBoard()[row][column];
    }

    @Test
    public void movesReachTheOtherSideWhenItOpensTheGame() throws Exception {
        ChessFriendGame game = startGame("Anna", "bob", R.id.txt_1_hour, ChessFriendGame.class);
        assertTrue(game.isMyTurn());
        move(game, 6, 4, 4, 4); // e2-e4
        assertFalse(game.isMyTurn());
        // The move is stored as four digits, from row, from column, to row, to column, so e2-e4 is
        // "6444", and Anna's node now names her as the player to move.
        assertEquals("6444", read(node("Anna") + "friendGames/bob/game/lastMove"));
        assertEquals("Anna", read(node("Anna") + "friendGames/bob/game/playerTurn"));

        become("Anna");
        // Anna opens the game from her friends list and finds bob's pawn on e4, with her to move.
        game = play(openFriends(), "bob", ChessFriendGame.class);
        assertEquals('q', piece(game, 4, 4));
        assertEquals('0', piece(game, 6, 4));
        assertTrue(game.isMyTurn());
        move(game, 1, 4, 3, 4); // e7-e5
        assertFalse(game.isMyTurn());

        become("bob");
        ActivityController<ActivityFriends> friends = openFriends();
        // bob's friends list already marks Anna's row as his move before he opens the game.
        assertEquals("Your move.", text(row(friends.get(), R.id.rvFriends, "Anna"), R.id.txt_friend_info));
        game = play(friends, "Anna", ChessFriendGame.class);
        assertEquals('a', piece(game, 3, 4));
        assertEquals('q', piece(game, 4, 4));
        assertTrue(game.isMyTurn());
    }

    @Test
    public void aMoveAndChatArriveWhileTheGameIsOpen() throws Exception {
        ChessFriendGame game = startGame("Anna", "bob", R.id.txt_1_hour, ChessFriendGame.class);
        move(game, 6, 4, 4, 4);
        // Anna answers e7-e5, written to both players' nodes as her app writes it: the board before
        // her move, the move, whose turn it is and when
        OnlineGame reply = new OnlineGame(AppUtilsKt.boardToString(game.getCurrentState().getBoard()), "1434", "bob",
            String.valueOf(System.currentTimeMillis()), null, null, null);
        Map<String, Object> update = new HashMap<>();
        update.put("bob/" + FriendPlayers.uid("bob") + "/friend-node/friendGames/Anna/game", reply);
        update.put("anna/" + FriendPlayers.uid("Anna") + "/friend-node/friendGames/bob/game", reply);
        update.put("bob/" + FriendPlayers.uid("bob") + "/friend-node/friendGames/Anna/p2chat", "your turn");
        update.put("anna/" + FriendPlayers.uid("Anna") + "/friend-node/friendGames/bob/p2chat", "your turn");
        // A multi-path update under "usernames" writes all four values in one step, the game and
        // chat line for each of the two players.
        FirebaseDatabase.getInstance().getReference().child("usernames").updateChildren(update);
        // the frames of the move's slide
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            game.getWindow().getDecorView().draw(canvas);
        }
        assertEquals('a', piece(game, 3, 4));
        assertEquals('0', piece(game, 1, 4));
        assertTrue(game.isMyTurn());
        // The chat shows the p2chat value behind the sender's name, and the new-message marker is
        // visible.
        assertEquals("Anna: your turn", game.chatText());
        assertTrue(game.findViewById(R.id.txt_chat_new).isShown());
    }

    @Test
    public void theMatedPlayerOpeningTheGameSeesItLost() throws Exception {
        ChessFriendGame game = startGame("Anna", "bob", R.id.txt_no_limit, ChessFriendGame.class);
        move(game, 6, 5, 5, 5); // f2-f3
        become("Anna");
        move(play(openFriends(), "bob", ChessFriendGame.class), 1, 4, 3, 4); // e7-e5
        become("bob");
        move(play(openFriends(), "Anna", ChessFriendGame.class), 6, 6, 4, 6); // g2-g4
        become("Anna");
        game = play(openFriends(), "bob", ChessFriendGame.class);
        move(game, 0, 3, 4, 7); // Qd8-h4 mate
        // Anna's game ends as soon as her mating move is played.
        assertTrue(game.isGameOver());

        become("bob");
        game = play(openFriends(), "Anna", ChessFriendGame.class);
        assertTrue(game.isGameOver());
        assertEquals("You lost: Checkmate!", FriendsTest.result());
        // After bob has opened the lost game, no value remains under his friendGames/Anna.
        assertNull(read(node("bob") + "friendGames/Anna"));
    }

    @Test
    public void aGameOpenedPastTheDeadlineIsLostByThePlayerToMove() throws Exception {
        // bob plays e2-e4 with a 20-second limit, which leaves Anna to move.
        move(startGame("Anna", "bob", R.id.txt_20_seconds, ChessFriendGame.class), 6, 4, 4, 4);
        // Anna lets her 20 seconds pass: the move's time in both nodes lies 30 seconds back
        String moved = String.valueOf(System.currentTimeMillis() - 30000);
        // The same time, 30,000 ms back, goes into both nodes, which is ten seconds past the
        // limit.
        write(node("bob") + "friendGames/Anna/game/lastMoveTime", moved);
        write(node("Anna") + "friendGames/bob/game/lastMoveTime", moved);
        become("bob");
        // bob opens the game after the deadline: Anna was to move and has run out of time, so he
        // wins.
        assertTrue(play(openFriends(), "Anna", ChessFriendGame.class).isGameOver());
        assertEquals("You won: Time ran out", FriendsTest.result());
    }

    @Test
    public void aDrawOfferedInTheChatAndAcceptedEndsBothGamesDrawn() throws Exception {
        ChessFriendGame game = startGame("Anna", "bob", R.id.txt_no_limit, ChessFriendGame.class);
        move(game, 6, 4, 4, 4);
        become("Anna");
        game = play(openFriends(), "bob", ChessFriendGame.class);
        game.findViewById(R.id.cl_chat).performClick();
        Dialog chat = ShadowDialog.getLatestDialog();
        // The draw button in Anna's chat dialog offers the draw, and bob's node records who asked.
        chat.findViewById(R.id.txt_draw).performClick();
        assertEquals("You have offered a draw", game.chatText());
        assertEquals("Anna", read(node("bob") + "friendGames/Anna/askDraw"));

        become("bob");
        game = play(openFriends(), "Anna", ChessFriendGame.class);
        assertEquals("Anna has offered you a draw.", game.chatText());
        game.findViewById(R.id.cl_chat).performClick();
        chat = ShadowDialog.getLatestDialog();
        TextView draw = chat.findViewById(R.id.txt_draw);
        // For the player who received the offer the same button reads "Accept draw"; accepting
        // ends his game and writes "accepted" into Anna's node.
        assertEquals("Accept draw", draw.getText().toString());
        draw.performClick();
        idle();
        assertTrue(game.isGameOver());
        assertEquals("Game over: Draw by agreement", FriendsTest.result());
        assertEquals("accepted", read(node("Anna") + "friendGames/bob/askDraw"));

        become("Anna");
        // Anna's game, opened afterwards, ends drawn as well.
        game = play(openFriends(), "bob", ChessFriendGame.class);
        assertTrue(game.isGameOver());
        assertEquals("Game over: Draw by agreement", FriendsTest.result());
    }
}
