/*
 * Checks the rules the checkers main menu applies when it opens. Remote config values are put into
 * FirebaseRemoteConfig.VALUES and preferences are set before openMenu, because the menu reads them
 * as it starts. Some cases open the menu several times in a row, each time re-reading the state
 * the previous menu left. The VALUES map is emptied after each test. The presence test drives
 * activity and process lifecycles by hand and reads the written status back with DeviceStart.read.
 */
package com.dalnevik.henrik.boardgames;

import static com.dalnevik.henrik.boardgames.DeviceStart.read;
import static com.dalnevik.henrik.boardgames.MainMenuTest.laidOut;
import static com.dalnevik.henrik.boardgames.MainMenuTest.openMenu;
import static com.dalnevik.henrik.boardgames.MainMenuTest.setPref;
import static com.dalnevik.henrik.boardgames.MainMenuTest.signIn;
import static com.dalnevik.henrik.boardgames.MainMenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import com.dalnevik.henrik.boardgames.Helpclasses.PercentView;
import com.dalnevik.henrik.checkers.R;
import com.google.ads.consent.ConsentStatus;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the main menu rests on (checkers flavor): remote config, ads consent, the rate
 * button, the quit penalty, presence for friends, and which missions can be claimed.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuRulesTest {
    @Before
    public void start() {
        DeviceStart.providers();
        signIn("anna");
    }

    @After
    public void end() {
        // VALUES is shared by every test, so without this a value put by one test would reach the
        // menus of the next.
        FirebaseRemoteConfig.VALUES.clear();
    }

    /**
     * Depth-first search of the view tree. It returns true at the first TextView whose text equals
     * the given string exactly, and false for any other leaf. The snackbar has no id in the app's
     * layouts, so its text is the way to find it.
     */
    static boolean showsText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void aNonZeroRankingsThresholdIsStoredForTheGame() {
        FirebaseRemoteConfig.VALUES.put("rankings_Checkers", "1234");
        assertEquals(1234, openMenu().getIntPref("Checkersthreshold"));
        // A zero from remote config is ignored, so the 1234 stored by the first opening stays.
        FirebaseRemoteConfig.VALUES.put("rankings_Checkers", "0");
        assertEquals(1234, openMenu().getIntPref("Checkersthreshold"));
    }

    @Test
    public void theUpdateSnackbarShowsOnlyForANewerVersion() {
        FirebaseRemoteConfig.VALUES.put("latest_version_new", "1"); // the installed versionName
        ActivityBackground menu = openMenu();
        assertFalse(showsText(menu.getWindow().getDecorView(), "New update available!"));
        // "2" is newer than the installed "1", so this second menu shows the snackbar.
        FirebaseRemoteConfig.VALUES.put("latest_version_new", "2");
        menu = openMenu();
        View root = menu.getWindow().getDecorView();
        assertTrue(showsText(root, "New update available!"));
        // The snackbar's action opens the app's store page, found by package name.
        root.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals("market://details?id=com.dalnevik.henrik.checkers", store.getDataString());
    }

    @Test
    public void theInfoPanelShowsOncePerIdUntilClosed() {
        FirebaseRemoteConfig.VALUES.put("info_message_id", "m1");
        FirebaseRemoteConfig.VALUES.put("info_message_title", "News");
        FirebaseRemoteConfig.VALUES.put("info_message", "A new mission");
        ActivityBackground menu = openMenu();
        assertTrue(menu.findViewById(R.id.ll_info_message).isShown());
        assertEquals("News", text(menu, R.id.txt_info_title));
        assertEquals("A new mission", text(menu, R.id.txt_info_message));
        // Closing remembers the id, so a new menu with the same id "m1" keeps the panel hidden.
        menu.findViewById(R.id.img_info_close).performClick();
        assertFalse(menu.findViewById(R.id.ll_info_message).isShown());
        assertFalse(openMenu().findViewById(R.id.ll_info_message).isShown());

        // A new id shows the panel again. The id "inactive" hides it. A fresh id "m3" still hides
        // it while the message text is empty.
        FirebaseRemoteConfig.VALUES.put("info_message_id", "m2");
        assertTrue(openMenu().findViewById(R.id.ll_info_message).isShown());
        FirebaseRemoteConfig.VALUES.put("info_message_id", "inactive");
        assertFalse(openMenu().findViewById(R.id.ll_info_message).isShown());
        FirebaseRemoteConfig.VALUES.put("info_message_id", "m3");
        FirebaseRemoteConfig.VALUES.put("info_message", "");
        assertFalse(openMenu().findViewById(R.id.ll_info_message).isShown());
    }

    @Test
    public void theConsentFormStoresTheChoiceAndIsAskedOnlyWhileNoneIsStored() {
        ActivityBackground menu = openMenu();
        // No consent is stored yet, so the menu offers the form.
        assertNotNull(menu.getConsentForm());
        // A non-personalized choice is stored as "npa". Once a value is stored, the next menu
        // offers no form.
        menu.getConsentForm().choose(ConsentStatus.NON_PERSONALIZED);
        assertEquals("npa", menu.getStringPref("ad_consent"));
        assertNull(openMenu().getConsentForm());

        // Logging out clears the app's prefs but not the consent SDK's status: it is stored again without a form
        menu.logUserOut(true);
        signIn("anna");
        menu = openMenu();
        assertNull(menu.getConsentForm());
        assertEquals("npa", menu.getStringPref("ad_consent"));
    }

    @Test
    public void aPersonalizedChoiceIsStoredAsPa() {
        ActivityBackground menu = openMenu();
        // A personalized choice is stored as "pa".
        menu.getConsentForm().choose(ConsentStatus.PERSONALIZED);
        assertEquals("pa", menu.getStringPref("ad_consent"));
    }

    @Test
    public void theRateButtonShowsForRegisteredPlayersAfterMoreThan10Games() {
        setPref("totalGamesPlayed", 11);
        // 11 games are not enough while the user is anonymous.
        assertFalse(openMenu().findViewById(R.id.img_rate_app).isShown()); // anonymous
        // Linking an email credential turns the anonymous user into a registered one.
        FirebaseAuth.getInstance().getCurrentUser().linkWithCredential(EmailAuthProvider.getCredential("anna@example.com", "secret1"));
        // Exactly 10 games still hide the button; the count must exceed 10.
        setPref("totalGamesPlayed", 10);
        assertFalse(openMenu().findViewById(R.id.img_rate_app).isShown());
        setPref("totalGamesPlayed", 11);
        ActivityBackground menu = openMenu();
        assertTrue(menu.findViewById(R.id.img_rate_app).isShown());
        menu.findViewById(R.id.img_rate_app).performClick();
        assertEquals("market://details?id=com.dalnevik.henrik.checkers", shadowOf(menu).getNextStartedActivity().getDataString());
    }

    @Test
    public void anUnfinishedOnlineGameCountsAsQuitWhenTheMenuOpens() {
        // "no" marks an online game that was left before it ended. Opening the menu settles it as
        // a quit.
        setPref("gameFinished", "no");
        setPref("pointsLostOnQuit", 12);
        setPref("CheckersmyOnlinePoints", 1100);
        setPref("gameStreak", 4);
        setPref("doublePoints", true);
        ActivityBackground menu = openMenu();
        // 1100 minus the 12-point penalty gives 1088. The quit also counts one online game, resets
        // the streak to 0 and drops double points.
        assertEquals(1088, menu.getOnlinePoints());
        assertEquals(1, menu.getIntPref("CheckersmyOnlineGames"));
        assertEquals(0, menu.getIntPref("gameStreak"));
        assertFalse(menu.isDoublePoints());
        assertFalse(menu.isGameNotFinished());

        // The flag was cleared by the first opening, so points stay at 1088 and games at 1.
        menu = openMenu(); // settled once only
        assertEquals(1088, menu.getOnlinePoints());
        assertEquals(1, menu.getIntPref("CheckersmyOnlineGames"));
    }

    @Test
    public void friendsSeeThePlayerOnlineInTheForegroundAndOfflineInTheBackground() {
        // One friend, bob, with uid-bob. The player's presence is written under that friend's
        // node, at the path in status.
        setPref("online-friends-new", "{\"bob\":\"uid-bob\"}");
        String status = "usernames/bob/uid-bob/friend-node/friends/anna";
        ActivityController<MainActivity> startScreen = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // The menu is built from the intent the start screen forwarded, as on a device.
        ActivityController<ActivityBackground> menu = Robolectric.buildActivity(ActivityBackground.class, shadowOf(startScreen.get()).getNextStartedActivity());
        menu.setup();
        startScreen.pause().stop().destroy(); // it finished itself on forwarding
        ShadowLooper.idleMainLooper();
        assertEquals("Online", read(status));
        menu.get().findViewById(R.id.ll_play_online).performClick();
        ShadowLooper.idleMainLooper();
        Dialog search = ShadowDialog.getLatestDialog();
        assertTrue(search.isShowing());
        menu.pause().stop();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the process counts as stopped 700 ms after its last activity
        assertEquals("Offline", read(status));
        assertFalse(search.isShowing()); // going to the background also ends an open online search
        menu.restart().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("Online", read(status));
        // a closed menu marks the player offline as the app leaves, then no longer follows the app
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // The count is taken before destroy, so the drop of one below shows the destroyed menu
        // stopped following the process.
        int observers = process.getObserverCount();
        menu.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Offline", read(status));
        assertEquals(observers - 1, process.getObserverCount());
        // a menu recreated on rotation leaves its place to the new one
        Robolectric.buildActivity(ActivityBackground.class).setup().recreate();
        assertEquals(observers, process.getObserverCount());
    }

    @Test
    public void onlyACompletedUnclaimedMissionCanBeClaimed() {
        setPref("myOnlineWins", 2); // "Beginner's luck": 2 of 3 online wins
        setPref("EasyWin", 3);
        setPref("Beginner", "claimed"); // claimed before
        ActivityBackground menu = openMenu();
        MainMenuTest.clickTab(menu, R.id.llMenu3);
        // laidOut forces a layout pass, so the RecyclerView has child rows to read.
        RecyclerView list = laidOut(menu.findViewById(R.id.recyclerView));
        View claimed = list.getChildAt(0);
        View unfinished = list.getChildAt(1);
        // The claimed mission shows no reward text. The unfinished one shows progress 2 / 3, and
        // its bar reads 2/3.
        assertEquals("", text(claimed, R.id.txt_ach_reward));
        assertEquals("2 / 3", text(unfinished, R.id.txt_ach_reward));
        assertEquals(2f / 3f, ((PercentView) unfinished.findViewById(R.id.percent_mission)).getPercent(), 1e-6f);
        // Clicking either row must give nothing: no mission points, no experience, and no toast at
        // all.
        claimed.findViewById(R.id.txt_ach_reward).performClick();
        unfinished.findViewById(R.id.txt_ach_reward).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, menu.getIntPref("missionPoints"));
        assertEquals(0, menu.getIntPref("myExp"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
