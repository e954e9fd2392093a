/*
 * Opens ActivitySpectator with an empty intent and feeds it through the database it listens to.
 * First comes a whole friend game at the watched node, then an update carrying a board and a move.
 * The board is read back from the cells' drawable resource ids, with 0 for an empty cell. A
 * loading dialog stays up until the first game value arrives.
 */
package com.dalnevik.henrik.boardgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import com.dalnevik.henrik.boardgames.Chess.ChessBoard;
import com.dalnevik.henrik.boardgames.Helpclasses.ActivePlayerNew;
import com.dalnevik.henrik.boardgames.Helpclasses.GameChallenge;
import com.dalnevik.henrik.boardgames.Helpclasses.OnlineGame;
import com.dalnevik.henrik.checkers.R;
import com.google.firebase.database.DatabaseReference;
import java.util.HashMap;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The spectator (chess flavor): started by intent, it shows the friend game at the node it watches and follows its moves. */
@RunWith(RobolectricTestRunner.class)
public class SpectatorChessTest {
    @Before
    public void start() {
        DeviceStart.providers();
        // the current game, as MainActivity sets it from app_start_id on every start
        MainMenuTest.setPref("currentGame", RuntimeEnvironment.getApplication().getString(R.string.app_start_id));
    }

    private static int piece(ActivitySpectator spectator, int row, int column) {
        Drawable drawable = spectator.getChessCell(row, column).getBack().getDrawable();
        // An empty cell has no drawable, which is reported as 0.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void showsTheWatchedGameAndFollowsItsMoves() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySpectator.class);
        ActivitySpectator spectator = Robolectric.buildActivity(ActivitySpectator.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Before any data arrives, no piece is drawn, not even the white king at (7,4).
        assertEquals(0, piece(spectator, 7, 4));

        // a friend game written the way ActivityFriends.sendChallenge writes one, at the node the spectator watches
        DatabaseReference watched = spectator.getMRootRef().child("Chess").child("online-game-feb21").child("tester33").child("game");
        // createOnlineChessGame builds the game value from bob's challenge with 1000 points and no
        // time limit.
        watched.setValue(spectator.createOnlineChessGame(new GameChallenge(new ActivePlayerNew("bob", "1000", "default", "SE"), "No limit", "Chess")));
        ShadowLooper.idleMainLooper();
        // The first value closes the loading dialog and shows the starting position.
        assertFalse(loading.isShowing());
        assertEquals(R.drawable.ic_white_king, piece(spectator, 7, 4));
        assertEquals(R.drawable.ic_black_queen, piece(spectator, 0, 3));
        assertEquals(R.drawable.ic_white_pawn, piece(spectator, 6, 4));
        assertEquals(0, piece(spectator, 4, 4));

        // white plays e2-e4; the board before the move and the move go to the node's "game" child, as
        // ChessFriendGame.pushGameState writes them
        ChessBoard board = new ChessBoard();
        // A freshly reset board is the position before e2-e4; it is sent as a string together with
        // the move string and bob as the player.
        board.resetBoard();
        Map<String, Object> update = new HashMap<>();
        update.put("game", new OnlineGame(AppUtilsKt.boardToString(board.getBoard()), "6444", "bob", null, null, null, null));
        // Only the game child is replaced, so the rest of the node keeps what was written before.
        watched.updateChildren(update);
        ShadowLooper.idleMainLooper();
        // The spectator applies the move to the board it was sent: the pawn leaves (6,4) for
        // (4,4), and the king stays put.
        assertEquals(0, piece(spectator, 6, 4));
        assertEquals(R.drawable.ic_white_pawn, piece(spectator, 4, 4));
        assertEquals(R.drawable.ic_white_king, piece(spectator, 7, 4));
    }
}
