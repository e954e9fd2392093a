/*
 * Opens MainActivity under Robolectric after DeviceStart.providers() and checks what the start
 * screen shows, where its two buttons lead, and the forward taken when a user is already signed
 * in. open() builds the activity through its whole start-up and then drains the main looper, so
 * the checks run once start-up work has settled. assertStartScreen is static and package-visible
 * so the chess test can reuse it with its own name and game id. Each test gets a fresh activity
 * from open(); the signed-in test must sign in before calling it, because the forward happens
 * during start-up.
 */
package com.dalnevik.henrik.boardgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;
import com.dalnevik.henrik.boardgames.signup.ActivityLoginEmail;
import com.dalnevik.henrik.checkers.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The start screen (checkers flavor): what it shows, where its buttons go, and the forward for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    @Before
    public void start() {
        DeviceStart.providers();
    }

    static MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs whatever start-up left due on the main looper, so the checks and the next started
        // activity reflect the settled screen.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Shared with the chess flavor's test: the app name, the game's header art and both buttons. */
    static void assertStartScreen(MainActivity activity, String appName, String game) {
        // The pname string resource must equal the running package name, tying the build's
        // resources to its application id.
        assertEquals(activity.getString(R.string.pname), activity.getPackageName());
        assertEquals(appName, ((TextView) activity.findViewById(R.id.txt_app_name)).getText().toString());
        assertEquals(game, activity.getCurrentGameInfo().getId());
        // Only "Chess" selects the chess header; any other id expects the checkers art, so
        // "Checkers" gives ic_header_checkers.
        int header = game.equals("Chess") ? R.drawable.ic_header_chess : R.drawable.ic_header_checkers;
        // getCreatedFromResId gives the resource id Robolectric recorded when the ImageView's
        // drawable was loaded, which tells which header was set.
        assertEquals(header, shadowOf(((ImageView) activity.findViewById(R.id.img_header)).getDrawable()).getCreatedFromResId());
        assertTrue(activity.findViewById(R.id.btn_i_have_account).isShown());
        assertTrue(activity.findViewById(R.id.btn_new_account).isShown());
        // For a user who is not signed in the screen stays open, unlike the signed-in case below,
        // where it finishes.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void showsTheCheckersStartScreen() {
        assertStartScreen(open(), "Checkers", "Checkers");
    }

    @Test
    public void itsButtonsOpenLogInAndSignUp() {
        MainActivity activity = open();
        activity.findViewById(R.id.btn_i_have_account).performClick();
        // getNextStartedActivity takes the oldest intent off Robolectric's queue, so each button's
        // intent is read right after its own click.
        assertEquals(ActivityLoginEmail.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_new_account).performClick();
        assertEquals(ActivityChooseName.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSignedInUserWithAUsernameGoesOnToTheMenu() {
        // Signing in must come before open(), since the forward to the menu is decided while the
        // activity starts.
        MainMenuTest.signIn("anna");
        MainActivity activity = open();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ActivityBackground.class.getName(), next.getComponent().getClassName());
        // The default of 0 passed here would show if the menuItem extra were missing, so reading 1
        // proves the extra was set.
        assertEquals(1, next.getIntExtra("menuItem", 0));
        // After forwarding the start screen finishes itself, so it is not left beneath the menu.
        assertTrue(activity.isFinishing());
    }
}
