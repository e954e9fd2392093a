/*
 * Runs the shared start-screen check under Robolectric with "Chess" as both the app name and the
 * game id, so the chess header art is expected.
 */
package com.dalnevik.henrik.boardgames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start screen of the chess flavor: same screen, the chess game set from its own app_start_id. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenChessTest {
    @Test
    public void showsTheChessStartScreen() {
        // There is no @Before in this class, so the providers are set up here before the activity
        // opens.
        DeviceStart.providers();
        StartScreenTest.assertStartScreen(StartScreenTest.open(), "Chess", "Chess");
    }
}
