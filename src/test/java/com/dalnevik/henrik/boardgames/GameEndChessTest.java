/*
 * Robolectric tests for how a chess game ends. A win or loss against the computer shows a result
 * dialog and updates counters in preferences. A multiplayer result whose summary row is clicked
 * before OK is stored with its move list. The report and opponent dialogs close with their own
 * buttons. Every test registers providers and stores the current game before an activity is built,
 * then idles the main looper so posted startup work has run. Dialogs are fetched with
 * ShadowDialog.getLatestDialog, so each lookup must follow the call that opened that dialog.
 */
package com.dalnevik.henrik.boardgames;

import static com.dalnevik.henrik.boardgames.MainMenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import com.dalnevik.henrik.boardgames.Chess.ChessCPU;
import com.dalnevik.henrik.boardgames.Chess.ChessMultiplayer;
import com.dalnevik.henrik.boardgames.Helpclasses.GameResult;
import com.dalnevik.henrik.boardgames.Helpclasses.SavedGame;
import com.dalnevik.henrik.boardgames.Helpclasses.Winner;
import com.dalnevik.henrik.checkers.R;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The first commit's result classes where the program joins them (chess flavor): ResultDialogTask ends a game
 * against the computer, SaveGameRecordTask saves a checked result, and the dialogs' cancel, close and OK buttons
 * (CancelButtonListener, CloseButtonListener, DismissButtonListener) close them.
 */
@RunWith(RobolectricTestRunner.class)
public class GameEndChessTest {
    @Before
    public void start() {
        DeviceStart.providers();
        // the current game, as MainActivity sets it from app_start_id on every start
        MainMenuTest.setPref("currentGame", RuntimeEnvironment.getApplication().getString(R.string.app_start_id));
    }

    /**
     * Builds ChessCPU through create, start and resume, then runs the main looper 500 ms ahead so
     * delayed work the activity posted at startup is done before a test reads or drives the game.
     */
    private static ChessCPU cpuGame() {
        ChessCPU game = Robolectric.buildActivity(ChessCPU.class).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return game;
    }

    @Test
    public void aWinAgainstTheComputerGivesItsRewardsAndThenOffersDoublePoints() {
        // The reward below is read before gameEndedCPU, since the win itself may change the level
        // that turn points and bonus depend on.
        ChessCPU game = cpuGame();
        // the first game of the day: the daily bonus and the game's reward, at the level before the win
        int reward = game.getTurnPoints() + game.getExpBonus();
        // PLAYER1 is the human side here. The second argument passes unchanged into txtSubMessage,
        // as the next assertions check.
        game.gameEndedCPU(Winner.PLAYER1, "Checkmate!");
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        assertEquals(game.getString(R.string.you_won), text(result, R.id.txtMessage));
        assertEquals("Checkmate!", text(result, R.id.txtSubMessage));
        // Each test starts from empty preferences, so myExp must equal the reward sum exactly, and
        // the win and game counters each go from nothing to 1.
        assertEquals(reward, game.getIntPref("myExp"));
        assertEquals(1, game.getIntPref("EasyWin"));
        assertEquals(1, game.getIntPref("totalGamesPlayed"));

        // OK closes the result dialog. Idling the looper lets the posted follow-up open, a
        // separate double points dialog, hence assertNotSame.
        result.findViewById(R.id.btnPositive).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(result.isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertNotSame(result, offer);
        assertEquals("Double points", text(offer, R.id.txtTitle));
        // Declining the offer closes it at once, with no looper idle needed.
        offer.findViewById(R.id.btnNegative).performClick();
        assertFalse(offer.isShowing());
    }

    @Test
    public void aLossCountsTheGameButNoWinMission() {
        ChessCPU game = cpuGame();
        // PLAYER2 is the computer. The message is its name, a space and the won string. No
        // experience or EasyWin is given, but the game is still counted in totalGamesPlayed.
        game.gameEndedCPU(Winner.PLAYER2, "Checkmate!");
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.computer) + " " + game.getString(R.string.won), text(result, R.id.txtMessage));
        assertEquals(0, game.getIntPref("myExp"));
        assertEquals(0, game.getIntPref("EasyWin"));
        assertEquals(1, game.getIntPref("totalGamesPlayed"));
    }

    @Test
    public void aCheckedResultIsSavedWithTheMovesPlayed() {
        ChessMultiplayer game = Robolectric.buildActivity(ChessMultiplayer.class).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // Each row is from-row, from-column, to-row, to-column. For example, {6, 4, 4, 4} clicks
        // cell (6,4) to select and then (4,4) as the target. Five moves give the five saved turns
        // checked below.
        int[][] moves = {{6, 4, 4, 4}, {1, 4, 3, 4}, {7, 6, 5, 5}, {0, 1, 2, 2}, {7, 5, 4, 2}};
        for (int[] move : moves) {
            game.getChessCell(move[0], move[1]).performClick();
            game.getChessCell(move[2], move[3]).performClick();
        }
        game.showGameResult(GameResult.WIN, "Resigned");
        Dialog result = ShadowDialog.getLatestDialog();
        // Clicking the summary row before OK is what makes OK store the result. Idling afterwards
        // lets the save finish before the list is loaded.
        result.findViewById(R.id.ll_game_summary).performClick();
        result.findViewById(R.id.btnPositive).performClick();
        ShadowLooper.idleMainLooper();
        // The loader's list is cast through List<?> to read it as SavedGame entries. The cast is
        // unchecked and fails only when an element is used as the wrong type.
        List<SavedGame> saved = (List<SavedGame>) (List<?>) game.loadRequestList("saved_games_key2");
        assertEquals(1, saved.size());
        assertEquals(GameResult.WIN, saved.get(0).getGameResult());
        assertEquals("Chess", saved.get(0).getGameId());
        assertEquals(moves.length, saved.get(0).getTurnList().size());
        // The last move, {7, 5, 4, 2}, lands on row 4, column 2. That turn's board snapshot, the
        // fifth, holds the char 'r' there.
        assertEquals('r', (char) saved.get(0).getTurnList().get(4).getBoard()[4][2]);
    }

    @Test
    public void theReportAndOpponentDialogsCloseWithTheirButtons() {
        ChessCPU game = cpuGame();
        // The report dialog shuts from its close image. The opponent dialog opened next shuts from
        // its OK button.
        game.showReportDialog();
        Dialog report = ShadowDialog.getLatestDialog();
        assertTrue(report.isShowing());
        report.findViewById(R.id.img_report_close).performClick();
        assertFalse(report.isShowing());
        game.showStartDialog();
        Dialog opponent = ShadowDialog.getLatestDialog();
        assertTrue(opponent.isShowing());
        opponent.findViewById(R.id.btn_opponent_ok).performClick();
        assertFalse(opponent.isShowing());
    }
}
