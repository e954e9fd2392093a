/*
 * Plays online checkers between two clients of one in-memory server in one process. anna goes
 * through the app's screens: tab 1's "play online" search dialog, then CheckersOnline built from
 * the intent the matchmaker started. bob is a Bob holding his own OnlineMatchmaker: his search
 * goes through it, his moves and game actions (chat, draw, friend, resign) are sent with it, and
 * his listener keeps what reaches him so tests can check what anna's game sent. search, started,
 * annasGame and bobPlays run the shared setup in order: anna waits, bob searches, the two started
 * intents are split, anna's game is opened and confirmed, then bob moves.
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

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dalnevik.henrik.boardgames.Checkers.CheckersOnline;
import com.dalnevik.henrik.boardgames.Helpclasses.ActivePlayerNew;
import com.dalnevik.henrik.boardgames.Helpclasses.BoardInfo;
import com.dalnevik.henrik.boardgames.Helpclasses.GameResult;
import com.dalnevik.henrik.boardgames.Helpclasses.Move;
import com.dalnevik.henrik.boardgames.Helpclasses.Update;
import com.dalnevik.henrik.boardgames.media.OnlineMatchmaker;
import com.dalnevik.henrik.checkers.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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
 * Online play against a random opponent (checkers), with the in-memory server between two clients
 * in one process: anna uses the app's screens (tab 1's "play online", then CheckersOnline); bob is
 * a second client of the program's own OnlineMatchmaker, sending and receiving what his app would.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineGameTest {
    @Before
    public void start() {
        DeviceStart.providers();
        // Frames are paused so the clocks' bars do not move time on; run() lets frames pass
        ShadowChoreographer.setPaused(true);
        MainMenuTest.signIn("anna");
        // The country becomes the opponentFlag bob's game receives, and the country stored in
        // anna's ranking row.
        MainMenuTest.setPref("myCountry", "SE");
    }

    /**
     * The other player: a second client of the program's OnlineMatchmaker, with a screen of this
     * process to show his search on and to start his game from. What reaches him in the game is kept.
     */
    static final class Bob {
        /**
         * A separate matchmaker from the one anna's screens use, so the two talk only through the
         * server.
         */
        final OnlineMatchmaker matchmaker = new OnlineMatchmaker();
        /**
         * open() needs an activity to show bob's search on and to start his game from, so he gets
         * his own menu screen.
         */
        final ActivityBackground screen;
        /**
         * Children keyed "action" arrive as Update values here; every other child is read as a
         * move string in moves.
         */
        final List<Update> actions = new ArrayList<>();
        final List<String> moves = new ArrayList<>();
        /**
         * Kept so endGame can be given the same listener.
         */
        ChildEventListener listener;

        Bob(String game) {
            screen = Robolectric.buildActivity(ActivityBackground.class).setup().get();
            run();
            // The matchmaker is started with bob's name and the game before any search or listen
            // call uses it.
            matchmaker.start("bob", game);
        }

        void search(String points) {
            // The name, points, avatar and country given here come back as the opponent extras in
            // anna's intent.
            matchmaker.open(screen, new ActivePlayerNew("bob", points, "boy", "DE"), false);
            run();
        }

        void listen() {
            matchmaker.addGameListener(listener = new ChildEventListener() {
                // Added and changed children are handled alike, so the first move or action is
                // recorded as well as later ones.
                @Override public void onChildAdded(DataSnapshot s, String p) { onChildChanged(s, p); }
                @Override public void onChildChanged(DataSnapshot s, String p) {
                    if (s.getKey().equals("action")) actions.add(s.getValue(Update.class));
                    else moves.add(s.child("info").child("lastMove").getValue(String.class));
                }
                @Override public void onChildRemoved(DataSnapshot s) { }
                @Override public void onChildMoved(DataSnapshot s, String p) { }
                @Override public void onCancelled(DatabaseError e) { }
            });
            run();
        }

        Update lastAction() {
            // Throws IndexOutOfBoundsException when nothing has reached bob, which fails the test
            // as a missing send.
            return actions.get(actions.size() - 1);
        }

        String lastMove() {
            return moves.get(moves.size() - 1);
        }
    }

    /** anna waits from tab 1's "play online"; then bob searches with his points. */
    static ActivityBackground search(Bob bob, String bobPoints) {
        // anna must be waiting before bob searches, so his search finds her slot and she becomes
        // the host.
        ActivityBackground menu = MainMenuTest.openMenu();
        menu.findViewById(R.id.ll_play_online).performClick();
        run();
        bob.search(bobPoints);
        return menu;
    }

    /** The two games the matchmakers started: the host's, then the guest's (isPlayer2). */
    static Intent[] started(Activity from) {
        // Both games' intents are read from anna's activity shadow, and their order is not relied
        // on.
        Intent first = shadowOf(from).getNextStartedActivity();
        Intent second = shadowOf(from).getNextStartedActivity();
        // A missing isPlayer2 counts as guest through the default true; whichever intent has it
        // false is the host's and goes first.
        return first.getBooleanExtra("isPlayer2", true) ? new Intent[] {second, first} : new Intent[] {first, second};
    }

    /** anna's game against bob, opened as the matchmaker opens it; she hosts and has white. */
    static CheckersOnline annasGame(Bob bob, String bobPoints) {
        ActivityBackground menu = search(bob, bobPoints);
        // Index 0 is the host's intent, which is anna's.
        CheckersOnline game = Robolectric.buildActivity(CheckersOnline.class, started(menu)[0]).setup().get();
        bob.listen();
        // the host's "Opponent is connecting.." lasts 1.5 s, then the start dialog shows the points at stake
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        // Confirming the start dialog begins play; the game would otherwise still wait on it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_opponent_ok).performClick();
        run();
        return game;
    }

    /** bob's move as his app sends it, then the frames that show it on anna's board */
    static void bobPlays(Bob bob, CheckersOnline game, Move move) {
        // bob sends only the move string; the other BoardInfo fields stay null.
        bob.matchmaker.sendBoard(new BoardInfo(null, AppUtilsKt.moveToString(move), null), false);
        run();
        // With frames paused, drawing the decor view onto a 1 by 1 bitmap canvas is what moves the
        // piece animation on.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // At most 50 steps of 20 ms, one second of animation time, stopping as soon as isAnimating
        // is false.
        for (int i = 0; i < 50 && game.isAnimating(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            game.getWindow().getDecorView().draw(canvas);
        }
        run();
    }

    @Test
    public void aWaitingPlayerAndASearchingPlayerAreMatchedAndBothOpenTheOnlineGame() {
        ActivityBackground menu = MainMenuTest.openMenu();
        menu.findViewById(R.id.ll_play_online).performClick();
        run();
        Dialog search = ShadowDialog.getLatestDialog();
        assertEquals("Finding opponent..", ((TextView) search.findViewById(R.id.txtDialogTitle)).getText().toString());
        // While she waits, the "all" search slot holds anna's name; after the match it is reset to
        // "0".
        assertEquals("anna", read("Checkers/searching-game-apr21/all"));
        // anna waits with her own match; she is not her own opponent
        Map<?, ?> match = (Map<?, ?>) read("Checkers/online-game-apr21/anna");
        assertEquals("anna", ((Map<?, ?>) match.get("p1id")).get("userId"));
        assertNull(match.get("opponent"));
        assertNull(match.get("accepted"));
        assertNull(shadowOf(menu).getNextStartedActivity());

        // bob's 1200 points still meet anna's 1000 here, since both searches use the single "all"
        // slot.
        new Bob("Checkers").search("1200");
        assertEquals("bob", read("Checkers/online-game-apr21/anna/accepted"));
        assertEquals("0", read("Checkers/searching-game-apr21/all"));
        assertFalse(search.isShowing());
        Intent[] games = started(menu);
        Intent annas = games[0];
        Intent bobs = games[1];
        assertEquals(CheckersOnline.class.getName(), annas.getComponent().getClassName());
        assertEquals(CheckersOnline.class.getName(), bobs.getComponent().getClassName());
        assertFalse(annas.getBooleanExtra("isPlayer2", true));
        assertEquals("bob", annas.getStringExtra("opponentId"));
        // anna's intent carries bob's search details, and bob's carries anna's 1000 points and SE
        // flag.
        assertEquals("1200", annas.getStringExtra("opponentPoints"));
        assertEquals("DE", annas.getStringExtra("opponentFlag"));
        assertEquals("boy", annas.getStringExtra("opponentAvatar"));
        assertTrue(bobs.getBooleanExtra("isPlayer2", false));
        assertEquals("anna", bobs.getStringExtra("opponentId"));
        assertEquals("1000", bobs.getStringExtra("opponentPoints"));
        assertEquals("SE", bobs.getStringExtra("opponentFlag"));
    }

    @Test
    public void movesGoBothWaysThroughTheServer() {
        Bob bob = new Bob("Checkers");
        CheckersOnline game = annasGame(bob, "1200");
        for (int round = 0; round < 2; round++) {
            assertTrue(game.isLocalPlayerTurn());
            // anna's first legal white move is taken from the game's own state, so no board layout
            // is hard-coded.
            Move mine = game.getState().getWhiteMoves().get(0).getMoves().get(0);
            StatsAndReplayTest.tapMove(game, mine);
            run();
            assertFalse(game.isLocalPlayerTurn());
            assertEquals(AppUtilsKt.moveToString(mine), bob.lastMove());
            // bob's reply is the first legal black move in anna's state, so the board accepts it.
            Move his = game.getState().getBlackMoves().get(0).getMoves().get(0);
            // Read before the move so the same piece can be looked for on the destination square
            // afterwards.
            char piece = game.getState().getBoard()[his.getFromY()][his.getFromX()];
            bobPlays(bob, game, his);
            assertEquals(piece, (char) game.getState().getBoard()[his.getToY()][his.getToX()]);
            assertEquals('0', (char) game.getState().getBoard()[his.getFromY()][his.getFromX()]);
        }
        assertTrue(game.isLocalPlayerTurn());
        assertFalse(game.isGameOver());
    }

    static Dialog openChat(CheckersOnline game) {
        game.findViewById(R.id.cl_chat).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void chatGoesBothWaysAndTheOpponentCanBeIgnoredAndReported() {
        Bob bob = new Bob("Checkers");
        CheckersOnline game = annasGame(bob, "1200");
        bob.matchmaker.sendGameAction("chat", "hello anna");
        run();
        // An incoming chat shows the new-message marker before the chat is opened.
        assertTrue(game.findViewById(R.id.txt_chat_new).isShown());
        Dialog chat = openChat(game);
        assertEquals("Chat with bob", text(chat, R.id.txtTitle));
        assertEquals("bob: hello anna", text(chat, R.id.txtChatWindow));
        ((EditText) chat.findViewById(R.id.edtChat)).setText("hi bob");
        chat.findViewById(R.id.btnChatSend).performClick();
        run();
        assertEquals("chat", bob.lastAction().getUpdateType());
        assertEquals("hi bob", bob.lastAction().getUpdateData());
        assertEquals("anna", bob.lastAction().getUpdaterId());
        assertEquals("bob: hello anna\nanna: hi bob", text(chat, R.id.txtChatWindow));

        // Once bob is ignored, his later messages are not appended; the window ends with "You
        // ignored bob" instead.
        chat.findViewById(R.id.txt_ignore).performClick();
        bob.matchmaker.sendGameAction("chat", "still there?");
        run();
        assertEquals("bob: hello anna\nanna: hi bob\nYou ignored bob", text(chat, R.id.txtChatWindow));

        // the report option shows once bob has chatted; his chat is the report's evidence
        chat.findViewById(R.id.txt_report).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) report.findViewById(R.id.rb_offensive_language)).isChecked());
        report.findViewById(R.id.txt_submit_report).performClick();
        run();
        // The report is stored under the reported name, then the reporter's, with the chat before
        // the ignore as text: bob as p2, anna as p1; "still there?" is absent.
        assertEquals(" p2: hello anna p1: hi bob", read("reportsNew/language/bob/anna"));
        assertEquals("Report submitted.", ShadowToast.getTextOfLatestToast());
        openChat(game).findViewById(R.id.txt_report).performClick();
        // Reporting a second time gives only a toast.
        assertEquals("You have already sent a report", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDrawOfferedByTheOpponentIsAcceptedFromTheChat() {
        Bob bob = new Bob("Checkers");
        CheckersOnline game = annasGame(bob, "1200");
        // The action's data is the offering player's name, shown in anna's chat.
        bob.matchmaker.sendGameAction("ask_draw", "bob");
        run();
        Dialog chat = openChat(game);
        assertEquals("bob has offered you a draw.", text(chat, R.id.txtChatWindow));
        assertEquals(game.getString(R.string.dialog_chat_accept_draw), text(chat, R.id.txt_draw));
        // Accepting sends ask_draw back to bob and ends the game with no points moved: 1000 stays
        // 1000.
        chat.findViewById(R.id.txt_draw).performClick();
        run();
        assertEquals("ask_draw", bob.lastAction().getUpdateType());
        assertTrue(game.isGameOver());
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.game_over), text(result, R.id.txtTitle));
        assertEquals("Draw by agreement", text(result, R.id.txtSubMessage));
        assertEquals("+-0", text(result, R.id.txtFrontMsg));
        assertEquals(1000, game.getOnlinePoints());
        // the host clears the match at a draw
        assertNull(read("Checkers/online-game-apr21/anna"));
    }

    @Test
    public void theOpponentResigningWinsPointsAndARankingRowThatTheTop25Shows() {
        // rows are kept for players above the game's threshold (checkers: 5450 unless remote config sets one)
        MainMenuTest.setPref("CheckersmyOnlinePoints", 5460);
        Bob bob = new Bob("Checkers");
        CheckersOnline game = annasGame(bob, "5500");
        // bob ending with LOSE and the true flag reaches anna as a resignation: she wins 6, 5460
        // to 5466.
        bob.matchmaker.endGame(bob.listener, GameResult.LOSE, true);
        run();
        assertTrue(game.isGameOver());
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.you_won), text(result, R.id.txtTitle));
        assertEquals("Your opponent resigned the game", text(result, R.id.txtSubMessage));
        assertEquals("+6.0", text(result, R.id.txtFrontMsg));
        assertEquals(5466, game.getOnlinePoints());
        assertNull(read("Checkers/online-game-apr21/anna"));

        ActivityBackground menu = MainMenuTest.openMenu();
        menu.findViewById(R.id.llMenu2).performClick();
        run();
        RecyclerView top = menu.findViewById(R.id.rv_top_list);
        // The top list has exactly one row, anna's, written by her win.
        assertEquals(1, top.getAdapter().getItemCount());
        View row = top.getChildAt(0);
        assertEquals("anna", ((TextView) row.findViewById(R.id.txt_request_name)).getText().toString());
        assertEquals("5466 p", ((TextView) row.findViewById(R.id.txtRankingPoints)).getText().toString());
        assertEquals(AppUtilsKt.getCountryFlagRes("SE", menu), shadowOf(((ImageView) row.findViewById(R.id.imgFlag)).getDrawable()).getCreatedFromResId());
        // The ranking row is keyed by the auth uid, not the username.
        assertEquals("SE", read("Checkers/rankings-apr21/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/country"));
    }

    @Test
    public void quittingLosesThePointsAtStakeAndTellsTheOpponent() {
        Bob bob = new Bob("Checkers");
        CheckersOnline game = annasGame(bob, "1200");
        // Quitting needs confirming; then a resign action carrying anna's name reaches bob, she
        // loses 2 of 1000 points and the game activity finishes.
        game.findViewById(R.id.btn_back).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnPositive).performClick();
        run();
        assertEquals("resign", bob.lastAction().getUpdateType());
        assertEquals("anna", bob.lastAction().getUpdateData());
        assertEquals(998, game.getOnlinePoints());
        assertTrue(game.isFinishing());
    }

    @Test
    public void friendRequestsAreSentAndAcceptedInTheGame() {
        Bob bob = new Bob("Checkers");
        CheckersOnline game = annasGame(bob, "1200");
        // anna's auth uid is the data her friend request and acceptance carry.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        game.findViewById(R.id.img_add_friend).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        run();
        assertEquals("ask_friend", bob.lastAction().getUpdateType());
        assertEquals(uid, bob.lastAction().getUpdateData());
        assertEquals("You sent a friend request", ShadowToast.getTextOfLatestToast());

        // bob's request carries his own uid, which anna's game stores as the value for his name.
        bob.matchmaker.sendGameAction("ask_friend", "uid-bob");
        run();
        View top = game.findViewById(R.id.player_top);
        assertTrue(top.findViewById(R.id.ll_friend_request).isShown());
        top.findViewById(R.id.img_friend_accept).performClick();
        run();
        assertEquals("accept_friend", bob.lastAction().getUpdateType());
        assertEquals(uid, bob.lastAction().getUpdateData());
        // Accepting writes each player into the other's friend list under the username, then uid,
        // path.
        assertEquals("Online", read("usernames/anna/" + uid + "/friend-node/friends/bob"));
        assertEquals("Online", read("usernames/bob/uid-bob/friend-node/friends/anna"));
        assertEquals("uid-bob", game.getOnlineFriends().get("bob"));
        assertEquals("You are now friends!", ShadowToast.getTextOfLatestToast());
    }
}
