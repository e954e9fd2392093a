/*
 * Drives the one-device chess screens the way a player would, under Robolectric. open signs in,
 * taps a row of the menu and builds the game activity from the intent the menu fired. play taps
 * squares in pairs and lets virtual time pass for the computer's reply, and position replaces the
 * board with a set-up endgame. The remaining helpers turn what the screen shows into values that
 * assertions can compare: resource ids of drawables, the two lines of the result dialog, a player
 * field's alpha and the texts of the settings rows. Each test starts from DeviceStart.providers,
 * and the default shared preferences are read back to check what the game stored.
 */
package com.dalnevik.henrik.boardgames;

import static com.dalnevik.henrik.boardgames.MainMenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.dalnevik.henrik.boardgames.Chess.ActivityChessGame;
import com.dalnevik.henrik.boardgames.Chess.ChessBoard;
import com.dalnevik.henrik.boardgames.Chess.ChessCPU;
import com.dalnevik.henrik.boardgames.Chess.ChessMultiplayer;
import com.dalnevik.henrik.boardgames.Helpclasses.Move;
import com.dalnevik.henrik.boardgames.Helpclasses.Winner;
import com.dalnevik.henrik.checkers.R;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import kotlin.Unit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Chess on one device (chess flavor), opened from the menu's first tab: the board screen, two players,
 * the computer and the in-game settings. Squares are (row, column), row 0 being black's back rank.
 */
@RunWith(RobolectricTestRunner.class)
public class ChessOneDeviceChessTest {
    /**
     * Default shared preferences of the application, where the game keeps its settings and
     * counters such as totalGamesPlayed, myExp and EasyWin; the tests only read them back.
     */
    private SharedPreferences prefs;

    @Before
    public void start() {
        // Resets process-wide static state and starts the providers before any activity, so a test
        // does not see the server, sign-in or helpers left by the test before it.
        DeviceStart.providers();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** A signed-in user starts the app, lands on the menu and taps the computer or two-players row. */
    private ActivityChessGame open(int row) {
        MainMenuTest.signIn("anna");
        // The menu's click only records an intent; getNextStartedActivity picks that intent up so
        // start can build the game screen from it.
        Activity menu = MainMenuTest.openMenu();
        menu.findViewById(row).performClick();
        return start(shadowOf(menu).getNextStartedActivity());
    }

    private static ActivityChessGame start(Intent intent) {
        // The class is taken from the intent's component: only ChessCPU is matched by name, and
        // any other target is built as ChessMultiplayer. The intent itself goes to the controller
        // so its extras reach the activity.
        Class<? extends Activity> cls = intent.getComponent().getClassName().equals(ChessCPU.class.getName()) ? ChessCPU.class : ChessMultiplayer.class;
        ActivityChessGame game = (ActivityChessGame) Robolectric.buildActivity(cls, intent).setup().get();
        // Runs the work posted while the activity was set up, so the board is drawn before the
        // first tap.
        ShadowLooper.idleMainLooper();
        return game;
    }

    /** Taps from and to one after the other; the computer answers within two seconds. */
    private static void play(ActivityChessGame game, int... squares) {
        // Squares come as flat row, column pairs, so an odd count makes squares[i + 1] go out of
        // bounds. Each tap is followed by two seconds of virtual time, in which the computer's
        // move is posted and run. A single pair, as in play(game, 6, 0), only selects a piece.
        for (int i = 0; i < squares.length; i += 2) {
            game.getChessCell(squares[i], squares[i + 1]).performClick();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        }
    }

    /** Pieces written as letter, row, column (e.g. "y76": white king on g1) on an empty board, white to move. */
    private static void position(ActivityChessGame game, String pieces) {
        ChessBoard board = game.getCurrentState();
        // Every square is first set to '0', the empty square, and then "y76" puts 'y' at row 7,
        // column 6. refreshMoves recomputes the move lists for these squares and refreshPieces
        // redraws the cells from the board.
        for (int r = 0; r < 8; r++) for (int c = 0; c < 8; c++) board.setSquare(r, c, '0');
        for (String p : pieces.split(" ")) board.setSquare(p.charAt(1) - '0', p.charAt(2) - '0', p.charAt(0));
        board.refreshMoves();
        game.refreshPieces(board);
    }

    private static int res(Drawable drawable) {
        // Returns the resource id a drawable was created from, or 0 when there is no drawable, so
        // assertions compare against R.drawable ids.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    private static int front(ActivityChessGame game, int row, int column) {
        // The front layer of a cell carries overlays such as the green move-help circle and the
        // king_checked marker; the piece image sits in the back layer.
        return res(game.getChessCell(row, column).getFront().getDrawable());
    }

    private static String result(Dialog dialog) {
        // Joins the dialog's main and sub message with " | ", giving for example "Black won |
        // Checkmate!".
        return text(dialog.getWindow().getDecorView(), R.id.txtMessage) + " | " + text(dialog.getWindow().getDecorView(), R.id.txtSubMessage);
    }

    private static float alpha(ActivityChessGame game, int field) {
        // The alpha of the name in a player field: the tests expect 1 for the side to move and 0.4
        // for the other side.
        return game.findViewById(field).findViewById(R.id.txt_name).getAlpha();
    }

    private static RecyclerView settingsRows(ActivityChessGame game) {
        // Opens the settings dialog through the gear icon. The RecyclerView only creates its row
        // views when it is measured and laid out, hence the fixed 1000 by 2000 layout before the
        // rows are read.
        game.findViewById(R.id.img_settings).performClick();
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.rv_settings);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        return rows;
    }

    private static String rowTexts(RecyclerView rows) {
        // Gives one "name=value;" entry per laid-out row, in row order.
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            s.append(text(rows.getChildAt(i), R.id.txt_settings_name)).append('=').append(text(rows.getChildAt(i), R.id.txt_settings_property)).append(';');
        }
        return s.toString();
    }

    @Test
    public void theBoardShowsMoveHelpLastMoveCapturesAndPromotesThroughTheDialog() {
        ActivityChessGame game = open(R.id.ll_multiplayer);
        // Turns on the last-move highlight, which is off by default as the settings test shows;
        // invoke runs the action held by the returned function.
        game.toggleLastMoveAction().invoke();
        assertEquals(R.drawable.ic_white_pawn, res(game.getChessCell(6, 0).getBack().getDrawable()));
        // A lone tap on a2 selects the pawn: a3 and a4 get the green help circle, and a5 does not.
        play(game, 6, 0);
        assertEquals(R.drawable.background_circle_green, front(game, 5, 0));
        assertEquals(R.drawable.background_circle_green, front(game, 4, 0));
        assertFalse(front(game, 3, 0) == R.drawable.background_circle_green);
        // The second tap plays a2-a4. The board stores a white pawn as 'q', and both a2 and a4 now
        // carry the last-move background.
        play(game, 4, 0);
        assertEquals('q', game.getCurrentState().getBoard()[4][0].charValue());
        assertEquals(R.drawable.background_last_move, res(game.getChessCell(6, 0).getFront().getBackground()));
        assertEquals(R.drawable.background_last_move, res(game.getChessCell(4, 0).getFront().getBackground()));
        // a4 b5 axb5 a6 bxa6 Bb7 axb7 h6: White takes two pawns and a bishop
        play(game, 1, 1, 3, 1, 4, 0, 3, 1, 1, 0, 2, 0, 3, 1, 2, 0, 0, 2, 1, 1, 2, 0, 1, 1, 1, 7, 2, 7);
        View white = game.findViewById(R.id.player_bottom);
        // The bottom field is white's: axb5 and bxa6 count two pawns and axb7 counts one bishop,
        // while a kind of piece that was never taken keeps its counter hidden.
        assertEquals("2", text(white, R.id.capture_pawn_count));
        assertEquals("1", text(white, R.id.capture_bishop_count));
        assertEquals(View.GONE, white.findViewById(R.id.capture_rook_count).getVisibility());
        // bxa8: the pawn waits for the promotion dialog, whose queen is the board's white queen
        play(game, 1, 1, 0, 0);
        // Until a promotion piece is chosen, the capturing pawn still stands on b7.
        assertEquals('q', game.getCurrentState().getBoard()[1][1].charValue());
        ShadowDialog.getLatestDialog().findViewById(R.id.img_promotion_queen).performClick();
        // Choosing the queen places 't', the board's white queen, on a8, shows the white queen
        // image and passes the move to black.
        assertEquals('t', game.getCurrentState().getBoard()[0][0].charValue());
        assertEquals(R.drawable.ic_white_queen, res(game.getChessCell(0, 0).getBack().getDrawable()));
        assertFalse(game.isWhiteTurn());
        // each played position is kept, as the result dialog of an online game saves them
        assertEquals(9, game.getGameHistory().size());
        assertEquals('t', game.getGameHistory().get(8).getBoard()[0][0].charValue());
    }

    @Test
    public void thePromotionDialogPassesTheBoardsOwnLettersForEachColour() {
        ActivityChessGame game = open(R.id.ll_multiplayer);
        StringBuilder letters = new StringBuilder();
        // Each of the four options of each colour is clicked in a freshly shown dialog; the
        // callback receives the board letter and the dialog closes on the click.
        for (boolean white : new boolean[] {true, false}) {
            for (int option : new int[] {R.id.img_promotion_tower, R.id.img_promotion_horse, R.id.img_promotion_runner, R.id.img_promotion_queen}) {
                game.showPromotionDialog(white, c -> { letters.append(c); return Unit.INSTANCE; }, "");
                Dialog dialog = ShadowDialog.getLatestDialog();
                dialog.findViewById(option).performClick();
                assertFalse(dialog.isShowing());
            }
        }
        // rook, knight, bishop, queen: white w e r t, black s d f g
        assertEquals("wertsdfg", letters.toString());
    }

    @Test
    public void twoPlayersTakeTurnsUndoOneMoveAndPlayFoolsMateToTheEnd() {
        ActivityChessGame game = open(R.id.ll_multiplayer);
        // White, the bottom player, moves first, so its name is fully opaque and black's name is
        // dimmed.
        assertEquals(1f, alpha(game, R.id.player_bottom), 0f);
        assertEquals(0.4f, alpha(game, R.id.player_top), 0f);
        play(game, 1, 4, 3, 4); // Black may not start
        // Black's tap on e7 is ignored, and the pawn, 'a' for black, stays where it was.
        assertEquals('a', game.getCurrentState().getBoard()[1][4].charValue());
        play(game, 6, 5, 5, 5); // f3
        assertFalse(game.isWhiteTurn());
        assertEquals(0.4f, alpha(game, R.id.player_bottom), 0f);
        assertEquals(1f, alpha(game, R.id.player_top), 0f);
        // Undo with two players takes back a single move: the f3 pawn returns to f2 and it is
        // white's turn again.
        game.findViewById(R.id.img_undo).performClick();
        assertEquals('q', game.getCurrentState().getBoard()[6][5].charValue());
        assertEquals('0', game.getCurrentState().getBoard()[5][5].charValue());
        assertTrue(game.isWhiteTurn());
        assertEquals(1f, alpha(game, R.id.player_bottom), 0f);
        play(game, 6, 5, 5, 5, 1, 4, 3, 4, 6, 6, 4, 6, 0, 3, 4, 7); // f3 e5 g4 Qh4#
        // After Fool's mate the white king on e1 gets the check marker, the result dialog names
        // black, and the games-played counter goes to 1.
        assertEquals(R.drawable.king_checked, front(game, 7, 4));
        assertTrue(game.isGameOver());
        assertEquals("Black won | Checkmate!", result(ShadowDialog.getLatestDialog()));
        assertEquals(1, prefs.getInt("totalGamesPlayed", 0));
        // Once the game is over, taps no longer move pieces, so the a2 pawn stays.
        play(game, 6, 0, 5, 0);
        assertEquals('q', game.getCurrentState().getBoard()[6][0].charValue());
    }

    @Test
    public void theComputerAnswersWithALegalMoveUndoTakesBackTwoAndItMatesInOne() {
        ActivityChessGame game = open(R.id.ll_computer);
        assertEquals("CPU", text(game.findViewById(R.id.player_top), R.id.txt_name));
        // The looper is not idled after these taps, so the legal black replies are listed from the
        // position after e4, before the computer has moved.
        game.getChessCell(6, 4).performClick();
        game.getChessCell(4, 4).performClick(); // e4
        List<String> legal = game.getCurrentState().getBlackMoves().stream().filter(Move::isValid).map(AppUtilsKt::moveToString).collect(Collectors.toList());
        assertFalse(game.isWhiteTurn());
        // Two seconds of virtual time let the computer answer, and its move must be one of the
        // legal moves recorded above.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(game.isWhiteTurn());
        assertTrue(legal.contains(AppUtilsKt.moveToString(game.getLastMove())));
        // Against the computer, undo takes back two moves, the computer's and the player's, which
        // here returns to the starting position.
        game.findViewById(R.id.img_undo).performClick();
        ChessBoard start = new ChessBoard();
        start.resetBoard();
        assertTrue(java.util.Arrays.deepEquals(start.getBoard(), game.getCurrentState().getBoard()));
        assertTrue(game.isWhiteTurn());
        // White Kg1, pawns b2 f2 g2 h2; black Kg8, pawns f7 g7 h7, rook a8: after b3 the rook mates on a1
        position(game, "y76 q61 q65 q66 q67 h06 a15 a16 a17 s00");
        play(game, 6, 1, 5, 1);
        assertEquals('s', game.getCurrentState().getBoard()[7][0].charValue());
        assertEquals(Winner.PLAYER2, game.getCurrentState().getWinner());
        assertTrue(game.isGameOver());
        assertEquals(game.getString(R.string.computer) + " " + game.getString(R.string.won) + " | Checkmate!", result(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void aWinOverTheComputerGivesExpAndCountsForTheMissions() {
        // Here w is the white rook on a1 and a11 a black pawn on b7; the a-file is clear, so
        // nothing blocks the rook's way to a8.
        ActivityChessGame game = open(R.id.ll_computer);
        // black Kg8 behind its pawns, white rook a1 mates on a8
        position(game, "h06 a15 a16 a17 y76 w70 a11");
        // Ra8 mates, and the win is PLAYER1's, the player's. It stores experience, an EasyWin at
        // the default Easy difficulty, and one game played.
        play(game, 7, 0, 0, 0);
        assertEquals(Winner.PLAYER1, game.getCurrentState().getWinner());
        assertEquals(game.getString(R.string.you_won) + " | Checkmate!", result(ShadowDialog.getLatestDialog()));
        assertTrue(prefs.getInt("myExp", 0) > 0);
        assertEquals(1, prefs.getInt("EasyWin", 0));
        assertEquals(1, prefs.getInt("totalGamesPlayed", 0));
        // Game-over marks: the player's field gets the win background and the computer's field
        // gets the lose background.
        assertEquals(R.drawable.background_game_win, res(game.findViewById(R.id.player_bottom).findViewById(R.id.v_game_over).getBackground()));
        assertEquals(R.drawable.background_game_lose, res(game.findViewById(R.id.player_top).findViewById(R.id.v_game_over).getBackground()));
    }

    @Test
    public void theSettingsDialogKeepsItsValuesInPrefsAndADifficultyChangeRestartsTheGame() {
        ActivityChessGame game = open(R.id.ll_computer);
        // The computer's field shows 20 points at Easy and 30 after the switch to Medium below.
        assertEquals("(20)", text(game.findViewById(R.id.player_top), R.id.txt_points));
        RecyclerView rows = settingsRows(game);
        assertEquals("Sound=On;Show move help=On;Difficulty=Easy;Show last move=Off;Piece style=Default;", rowTexts(rows));
        // One tap on the next arrow of each of the five rows moves each setting one step; the rows
        // are then laid out again so they show the new values.
        for (int i = 0; i < 5; i++) rows.getChildAt(i).findViewById(R.id.img_settings_next).performClick();
        ShadowLooper.idleMainLooper();
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        assertEquals("Sound=Off;Show move help=Off;Difficulty=Medium;Show last move=On;Piece style=Retro;", rowTexts(rows));
        // Closing the dialog leaves every change in prefs. The difficulty change finishes this
        // game and starts a new one, which start builds from the recorded intent, with retro
        // pieces and without move help.
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(prefs.getBoolean("soundMuted", false));
        assertEquals("no", prefs.getString("showPossibleMoves", ""));
        assertEquals(1, prefs.getInt("difficulty", 0));
        assertEquals("yes", prefs.getString("showLastMove", ""));
        assertEquals("retro", prefs.getString("chessPieces", ""));
        assertEquals(R.drawable.ic_black_tower_retro2, res(game.getChessCell(0, 0).getBack().getDrawable()));
        assertTrue(game.isFinishing());
        ActivityChessGame again = start(shadowOf(game).getNextStartedActivity());
        assertEquals("(30)", text(again.findViewById(R.id.player_top), R.id.txt_points));
        assertEquals(R.drawable.ic_white_pawn_retro2, res(again.getChessCell(6, 4).getBack().getDrawable()));
        play(again, 6, 4);
        assertFalse(front(again, 4, 4) == R.drawable.background_circle_green);
        // the clock row, which the online screen asks for
        again.openSettingsDialog(false, false, false, false, true, false, null).invoke();
        RecyclerView clock = ShadowDialog.getLatestDialog().findViewById(R.id.rv_settings);
        clock.measure(0, 0);
        clock.layout(0, 0, 1000, 2000);
        assertEquals("Time control=Circle;", rowTexts(clock));
        clock.getChildAt(0).findViewById(R.id.img_settings_next).performClick();
        assertTrue(prefs.getBoolean("showClock", false));
    }
}
