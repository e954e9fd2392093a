/*
 * Simulates several players, each on a device of their own, inside one Robolectric process.
 * putAway and become swap the live state in and out, keyed by the player's name: the default
 * shared preferences and the files in the app's files directory. Sign-in goes through
 * FirebaseAuth, and all players share one in-memory database. Every screen controller these
 * helpers open is stacked in OPEN, so leave can close them all before a switch. start must run
 * first in every test, because it empties the maps and advances the run counter that email uses.
 * Flows such as befriend and startGame chain become, openFriends and taps, and each ends on a
 * stated device.
 */
package com.dalnevik.henrik.boardgames;

import static com.dalnevik.henrik.boardgames.MainMenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import com.dalnevik.henrik.boardgames.account.UsernameNode;
import com.dalnevik.henrik.checkers.R;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The players of the friends tests, each on a device of their own: a player has an account (e-mail
 * sign-in), the username node sign-up writes, and the prefs and files the app keeps on the device.
 * The devices take turns in this process: become(name) puts the player's device state in place.
 * Both meet through the in-memory database, as through the server.
 */
final class FriendPlayers {
    /**
     * The saved preferences of each player who is not on the device, keyed by name. putAway fills
     * an entry and become restores from it.
     */
    private static final Map<String, Map<String, ?>> PREFS = new HashMap<>();
    /**
     * The saved app files of each player who is not on the device, as file name to contents.
     * putAway deletes the live files, so the next player starts with none.
     */
    private static final Map<String, Map<String, byte[]>> FILES = new HashMap<>();
    /**
     * The auth uid of each player created by newPlayer, which node uses to build database paths.
     */
    private static final Map<String, String> UIDS = new HashMap<>();
    /**
     * The controllers opened since the last leave, most recent on top. Popping therefore closes a
     * game before the friends screen, and the friends screen before the menu.
     */
    private static final Deque<ActivityController<?>> OPEN = new ArrayDeque<>();
    /**
     * The name whose state is live in the app. It is null until the first newPlayer, and putAway
     * then has nothing to save.
     */
    private static String current;
    // the sign-in stand-in keeps its accounts for the whole run: each test's players get new e-mails
    private static int run;

    private FriendPlayers() {
    }

    static void start() {
        DeviceStart.providers();
        // the clocks' bars would otherwise run the clocks on by themselves
        ShadowChoreographer.setPaused(true);
        // Without these clears, saved device states and open screens from an earlier test would
        // reach become and leave.
        PREFS.clear();
        FILES.clear();
        UIDS.clear();
        OPEN.clear();
        current = null;
        run++;
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** Runs posted work (a frame too, which lets the database's callbacks through). */
    static void idle() {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /** A player who has signed up (and registered an e-mail); this device is now theirs. */
    static String newPlayer(String name) throws Exception {
        // The previous player's prefs and files are stored and removed first, so the new account
        // starts from an empty device state.
        putAway();
        // Sign-out, anonymous sign-in and then linking an e-mail credential, in that order. The
        // uid is read right after these calls without waiting on any task, so they must have taken
        // effect by then.
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().signInAnonymously();
        FirebaseAuth.getInstance().getCurrentUser().linkWithCredential(EmailAuthProvider.getCredential(email(name), "secret1"));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        prefs().edit().putString("myNameNew", name).putString("myCountry", "SE").commit();
        // The username node is keyed by the lowercased name, which is why a lookup such as "BOB"
        // finds the player registered as "bob".
        FirebaseDatabase.getInstance().getReference().child("usernames").child(name.toLowerCase()).setValue(new UsernameNode(uid, name));
        // Lets the database write and its callbacks run before the player is recorded and
        // returned.
        idle();
        UIDS.put(name, uid);
        current = name;
        return uid;
    }

    /**
     * The run counter makes the sign-in e-mail differ per test for the same name.
     */
    private static String email(String name) {
        return name + run + "@example.com";
    }

    /**
     * Returns null for a name not passed to newPlayer since the last start.
     */
    static String uid(String name) {
        return UIDS.get(name);
    }

    /**
     * Saves the live player's prefs and files under their name and leaves the app with no prefs
     * and no files.
     */
    private static void putAway() throws Exception {
        if (current == null) return;
        PREFS.put(current, new HashMap<>(prefs().getAll()));
        Map<String, byte[]> files = new HashMap<>();
        // Every file in the app's files directory is read in full and then deleted, so the next
        // player does not see it.
        for (String name : app().fileList()) {
            File file = app().getFileStreamPath(name);
            files.put(name, Files.readAllBytes(file.toPath()));
            file.delete();
        }
        FILES.put(current, files);
        // commit writes synchronously, so become fills empty prefs and no earlier player's keys
        // remain.
        prefs().edit().clear().commit();
    }

    /** The named player's device: their prefs, files and sign-in (the other player leaves the app first). */
    static void become(String name) throws Exception {
        // The screens close first, so anything they do while closing still happens on the outgoing
        // player's state before putAway saves it.
        leave();
        putAway();
        SharedPreferences.Editor editor = prefs().edit();
        // The name must have been put away earlier, or PREFS.get returns null. Values that are not
        // Integer, Boolean or Long are restored through the String cast.
        for (Map.Entry<String, ?> pref : PREFS.get(name).entrySet()) {
            Object value = pref.getValue();
            if (value instanceof Integer) editor.putInt(pref.getKey(), (Integer) value);
            else if (value instanceof Boolean) editor.putBoolean(pref.getKey(), (Boolean) value);
            else if (value instanceof Long) editor.putLong(pref.getKey(), (Long) value);
            else editor.putString(pref.getKey(), (String) value);
        }
        editor.commit();
        // Each saved file is written back under its own name into the now-empty files directory.
        for (Map.Entry<String, byte[]> file : FILES.get(name).entrySet()) {
            Files.write(app().getFileStreamPath(file.getKey()).toPath(), file.getValue());
        }
        // Signs in with the same e-mail that newPlayer linked in this run.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email(name), "secret1");
        current = name;
    }

    /** A value written into the database (as the other player's app writes it). */
    static void write(String path, Object value) {
        // idle lets the listeners of any open screen react before the test's next assert.
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
        idle();
    }

    /** The friend node of a player, under their username node. */
    static String node(String name) {
        // The path ends in a slash so callers can append a child. For example, node("bob") +
        // "requests" gives usernames/bob/<bob's uid>/friend-node/requests.
        return "usernames/" + name.toLowerCase() + "/" + uid(name) + "/friend-node/";
    }

    /**
     * The app is started (the start screen sets the current game and forwards to the menu) and tab
     * 1's "friends" row is tapped; the menu goes to the back as the screen opens.
     */
    static ActivityController<ActivityFriends> openFriends() {
        // Robolectric does not launch a started activity by itself, so each next screen is built
        // from the intent its predecessor started.
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ActivityController<ActivityBackground> menu = Robolectric.buildActivity(ActivityBackground.class, shadowOf(start.get()).getNextStartedActivity()).setup();
        start.pause().stop().destroy(); // it finished itself on forwarding
        idle();
        menu.get().findViewById(R.id.ll_play_friends).performClick();
        Intent next = shadowOf(menu.get()).getNextStartedActivity();
        // Fails the test if the tap started any screen other than the friends screen.
        assertEquals(ActivityFriends.class.getName(), next.getComponent().getClassName());
        ActivityController<ActivityFriends> friends = Robolectric.buildActivity(ActivityFriends.class, next).setup();
        // The menu is only paused and stopped, so it stays CREATED; leave destroys it later.
        menu.pause().stop();
        idle();
        // The menu is pushed before the friends screen, so leave pops the friends screen first.
        OPEN.push(menu);
        OPEN.push(friends);
        return friends;
    }

    /** Taps the row's button ("PLAY") and follows into the game screen it starts. */
    static <T extends Activity> T play(ActivityController<ActivityFriends> friends, String name, Class<T> screen) {
        // The same button shows "New Game", "Accept" or "PLAY" depending on the row's state; here
        // it must start a game screen. If the name has no row, row returns null and this call
        // fails.
        row(friends.get(), R.id.rvFriends, name).findViewById(R.id.txtRankingPoints).performClick();
        Intent next = shadowOf(friends.get()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        ActivityController<T> game = Robolectric.buildActivity(screen, next).setup();
        // The friends screen is stopped, not destroyed; openFriends already put it in OPEN.
        friends.pause().stop();
        idle();
        OPEN.push(game);
        return game.get();
    }

    /** The player leaves the app: every open screen closes and the app goes to the background. */
    static void leave() {
        while (!OPEN.isEmpty()) {
            ActivityController<?> screen = OPEN.pop();
            // Each lifecycle step runs only if the screen reached it. For example, a menu stopped
            // in openFriends is CREATED, so only destroy runs for it.
            Lifecycle.State state = ((LifecycleOwner) screen.get()).getLifecycle().getCurrentState();
            if (state.isAtLeast(Lifecycle.State.RESUMED)) screen.pause();
            if (state.isAtLeast(Lifecycle.State.STARTED)) screen.stop();
            if (state.isAtLeast(Lifecycle.State.CREATED)) screen.destroy();
        }
        // One second of looper time runs the delayed work posted while the screens closed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Taps the friend's "New Game", picks the time limit and sends the challenge. */
    static void challenge(ActivityFriends friends, String name, int limit) {
        row(friends, R.id.rvFriends, name).findViewById(R.id.txtRankingPoints).performClick();
        // The latest dialog is the challenge dialog the tap opened. limit is the view id of a time
        // option, such as R.id.txt_1_hour.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(limit).performClick();
        dialog.findViewById(R.id.txt_submit_challenge).performClick();
        idle();
    }

    /**
     * a challenges b with the time limit, b accepts and opens the game (b moves first); ends on
     * b's device with the game open.
     */
    static <T extends Activity> T startGame(String a, String b, int limit, Class<T> screen) throws Exception {
        // The challenger sends the challenge on their own device; then the other player's device
        // opens the friends screen. That player taps the row's button twice: first as "Accept",
        // then, inside play, as "PLAY".
        become(a);
        challenge(openFriends().get(), b, limit);
        become(b);
        ActivityController<ActivityFriends> friends = openFriends();
        row(friends.get(), R.id.rvFriends, a).findViewById(R.id.txtRankingPoints).performClick(); // "Accept"
        idle();
        return play(friends, a, screen);
    }

    static RecyclerView list(Activity activity, int id) {
        return MainMenuTest.laidOut(activity.findViewById(id));
    }

    /** The row of the list that shows this name. */
    static View row(Activity activity, int listId, String name) {
        RecyclerView list = list(activity, listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.txt_request_name).equals(name)) return list.getChildAt(i);
        }
        return null;
    }

    /** Types a username into the add-friend dialog and taps "Add"; returns the dialog. */
    static Dialog addFriend(ActivityFriends friends, String name) {
        friends.findViewById(R.id.img_add_friend).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_search_friend)).setText(name);
        dialog.findViewById(R.id.txt_add_friend).performClick();
        idle();
        // The dialog is returned so the caller can check its error text or whether it closed.
        return dialog;
    }

    /** a asks b to be friends, b accepts; ends on a's device with no screen open. */
    static void befriend(String a, String b) throws Exception {
        // The request is sent on the first player's device and accepted on the second's. The final
        // become closes the second player's screens.
        become(a);
        addFriend(openFriends().get(), b);
        become(b);
        row(openFriends().get(), R.id.rvFriendRequests, a).findViewById(R.id.img_request_accept).performClick();
        idle();
        become(a);
    }
}
