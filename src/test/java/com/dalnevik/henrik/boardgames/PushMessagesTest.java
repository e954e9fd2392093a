/*
 * Drives MyFirebaseMessageService with data messages shaped like the ones firebase-messaging
 * receives. It then checks the preferences the service writes and how they affect ranking
 * submission from a checkers game. The ban is read back through a won game's ranking: a null node
 * at the user's rankings path means the submission was held back. The last test follows topic
 * subscription through the library's own queue, polling because that work runs on other threads.
 */
package com.dalnevik.henrik.boardgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import com.dalnevik.henrik.boardgames.Checkers.CheckersMultiplayer;
import com.dalnevik.henrik.boardgames.Helpclasses.MyFirebaseMessageService;
import com.google.firebase.auth.FirebaseAuth;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Push messages (checkers flavor): a message delivered through the real firebase-messaging library reaches
 * MyFirebaseMessageService, which stores its "banned" and "message" keys; a ban keeps won games out of the
 * rankings. The menu subscribes the user's topic with the real library, and logging out unsubscribes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void start() {
        DeviceStart.providers();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // An anonymous sign-in ensures a current user exists before the screens ask for their id.
        FirebaseAuth.getInstance().signInAnonymously();
    }

    // a data message as the messaging library receives it, handed to the service the manifest declares
    private void push(String... keysAndValues) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Arguments alternate key and value, and each pair becomes one string extra; an odd count
        // would fail on the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        // A fresh service instance handles each message, so only the stored preferences carry
        // state from one push to the next.
        Robolectric.buildService(MyFirebaseMessageService.class).create().get().handleIntent(intent);
    }

    // a won game's ranking entry, as the game screen submits it with points above the threshold
    private Object submitWinningRanking() {
        CheckersMultiplayer game = Robolectric.buildActivity(CheckersMultiplayer.class).setup().get();
        game.setMyPoints(6000);
        game.submitRanking();
        // Idling runs the posted work before the ranking node is read, so null really means
        // nothing was written.
        ShadowLooper.idleMainLooper();
        return DeviceStart.read("Checkers/rankings-apr21/" + game.getUserId2());
    }

    @Test
    public void aMessageIsStoredAndItsBanKeepsAWonGameOutOfTheRankings() {
        push("banned", "yes", "message", "Welcome back");
        assertEquals("yes", prefs.getString("banned", null));
        // The message key is stored under newMessage, not under its own name.
        assertEquals("Welcome back", prefs.getString("newMessage", null));
        assertNull(submitWinningRanking());
    }

    @Test
    public void onlyAMessageWithTheBannedKeyChangesTheBan() {
        push("banned", "yes");
        // A message without the banned key leaves the earlier ban in place.
        push("message", "Hello");
        assertEquals("yes", prefs.getString("banned", null));
        assertNull(submitWinningRanking());
        // An empty banned value lifts the ban while the earlier message stays, so the next won
        // game's ranking holds its 6000 points.
        push("banned", "");
        assertEquals("Hello", prefs.getString("newMessage", null));
        assertTrue(submitWinningRanking().toString().contains("6000"));
    }

    // the library's calls continue on its own threads and on the main looper
    private static boolean queued(SharedPreferences topics, String operation) throws InterruptedException {
        // Up to 50 rounds of idling plus a 100 ms sleep, about five seconds, before giving up.
        for (int i = 0; i < 50 && !topics.getString("topic_operation_queue", "").contains(operation); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        return topics.getString("topic_operation_queue", "").contains(operation);
    }

    @Test
    public void theMenuSubscribesTheUsersTopicAndLogOutUnsubscribesIt() throws Exception {
        prefs.edit().putString("myNameNew", "anna").commit();
        ActivityBackground menu = Robolectric.buildActivity(ActivityBackground.class).setup().get();
        ShadowLooper.idleMainLooper();
        String uid = menu.getUserId2();
        assertTrue(menu.getBooleanPref("subNotifications"));
        // firebase-messaging queues topic operations in its own store until Google Play services takes them
        SharedPreferences topics = app.getSharedPreferences("com.google.android.gms.appid", 0);
        assertTrue(queued(topics, "S!" + uid));
        // Before logout, only the subscription is queued.
        assertFalse(topics.getString("topic_operation_queue", "").contains("U!" + uid));
        menu.logUserOut(false);
        assertTrue(queued(topics, "U!" + uid));
    }
}
