/*
 * Checks where the chess flavor's main menu differs from checkers: the current game label, the
 * screens the computer and multiplayer entries start, the chess help text and the share message.
 * Every test registers providers and signs in a user, then opens the menu through the MainMenuTest
 * helpers. Started screens are read from the intents the menu requested, not from running
 * activities.
 */
package com.dalnevik.henrik.boardgames;

import static com.dalnevik.henrik.boardgames.MainMenuTest.openMenu;
import static com.dalnevik.henrik.boardgames.MainMenuTest.startedClass;
import static com.dalnevik.henrik.boardgames.MainMenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.dalnevik.henrik.boardgames.Chess.ChessCPU;
import com.dalnevik.henrik.boardgames.Chess.ChessMultiplayer;
import com.dalnevik.henrik.checkers.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main menu in the chess flavor: where it differs from checkers (games, help, share text). */
@RunWith(RobolectricTestRunner.class)
public class MainMenuChessTest {
    @Before
    public void start() {
        DeviceStart.providers();
        MainMenuTest.signIn("anna");
    }

    @Test
    public void gameModesOpenTheChessGames() {
        ActivityBackground menu = openMenu();
        assertEquals("Chess", text(menu, R.id.txt_currentgame));
        menu.findViewById(R.id.ll_computer).performClick();
        // startedClass reads the activity the last click asked for, so each click is checked right
        // after it, before the next one.
        assertEquals(ChessCPU.class.getName(), startedClass(menu));
        menu.findViewById(R.id.ll_multiplayer).performClick();
        assertEquals(ChessMultiplayer.class.getName(), startedClass(menu));
    }

    @Test
    public void helpOpensTheChessHelpScreen() {
        ActivityBackground menu = openMenu();
        menu.findViewById(R.id.img_help).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(ActivityHelp.class.getName(), next.getComponent().getClassName());
        // The help activity is built from the exact intent the menu sent, so whatever that intent
        // carries decides which help text shows.
        ActivityHelp help = Robolectric.buildActivity(ActivityHelp.class, next).setup().get();
        assertEquals(help.getString(R.string.how_to_play_chess), text(help, R.id.txt_help));
        help.findViewById(R.id.btn_help_back).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void theShareTextHasTheChessLinks() {
        ActivityBackground menu = openMenu();
        menu.findViewById(R.id.img_share).performClick();
        // The share click starts a chooser. The actual send intent sits inside it under
        // EXTRA_INTENT.
        Intent share = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The message includes the signed-in username and both store links for the chess app.
        assertEquals("Play Chess Online with me! \nMy username is: anna \nAndroid:\nhttps://play.google.com/store/apps/details?id=com.example.chess"
            + "\n\niOS:\nhttps://itunes.apple.com/app/idAPP_STORE_ID", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
