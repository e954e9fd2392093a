/*
 * Drives the account screens under Robolectric the way a user would: it clicks views and idles the
 * main looper so queued callbacks run. It then checks started intents, dialogs, toasts, shared
 * preferences and database nodes. Each test builds its own state through the helpers: signUp goes
 * from the start screen through ActivityChooseName to the menu, registered adds
 * ActivityCompleteRegistration, and openAccount walks through the fourth menu page to
 * ActivityAccount. next() launches whatever intent the previous screen queued, so every helper
 * needs the screen before it to have started exactly that activity. newDevice wipes the sign-in
 * and preferences between phases of a test.
 */
package com.dalnevik.henrik.boardgames;

import static com.dalnevik.henrik.boardgames.MainMenuTest.text;
import static com.dalnevik.henrik.boardgames.DeviceStart.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.dalnevik.henrik.boardgames.account.ActivityAccount;
import com.dalnevik.henrik.boardgames.signup.ActivityCompleteRegistration;
import com.dalnevik.henrik.boardgames.signup.ActivityLoginEmail;
import com.dalnevik.henrik.checkers.R;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Accounts through their screens: sign up, log in, complete registration (and its lock), and the
 * account screen (change password, delete account, log out). E-mail accounts outlive a test in the
 * Auth stand-in, so each test uses its own addresses.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * Tests mask the intent's flags with this value, so extra flags don't matter but both bits
     * must be set.
     */
    private static final int CLEARED_TASK = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;

    @Before
    public void start() {
        DeviceStart.providers();
    }

    // ---- helpers: the screens as a user goes through them ----

    /** Starts the activity that {@code from} asked for, as the system would. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so a later assertNull on it proves
        // that nothing else was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails on the class name instead of building the wrong screen; with no started activity,
        // next is null and this line throws.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // Built from the same intent, so extras such as menuItem reach the new activity; setup
        // takes it through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(cls, next).setup();
        // Lets work posted during startup finish before the caller inspects the screen.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        return next(from, cls).get();
    }

    /**
     * setText fires the field's text watchers, so label resets run just as with real typing.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * Idles after the click so asynchronous results have arrived; tests that need the state in
     * between call performClick directly instead.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static ActivityChooseName openSignUp() {
        MainActivity main = StartScreenTest.open();
        main.findViewById(R.id.btn_new_account).performClick();
        return follow(main, ActivityChooseName.class);
    }

    /** Signs up through the start screen and returns the main menu it opens. */
    private static ActivityController<ActivityBackground> signUp(String name) {
        ActivityChooseName signUp = openSignUp();
        type(signUp, R.id.edt_username, name);
        click(signUp, R.id.btn_continue);
        // Sign-up must end by starting ActivityBackground, or next() fails.
        return next(signUp, ActivityBackground.class);
    }

    /** The menu's "Complete registration" link, as it starts the screen. */
    private static ActivityCompleteRegistration openRegistration(Activity menu) {
        menu.findViewById(R.id.txt_complete_registration).performClick();
        return follow(menu, ActivityCompleteRegistration.class);
    }

    private static void submitRegistration(ActivityCompleteRegistration screen, String email, String password) {
        type(screen, R.id.edt_signup_email, email);
        type(screen, R.id.edt_signup_password, password);
        click(screen, R.id.btn_signup_continue);
    }

    /** Signs up, completes the registration and returns the menu. */
    private static ActivityController<ActivityBackground> registered(String name, String email, String password) {
        ActivityController<ActivityBackground> menu = signUp(name);
        // Runs on the menu that signUp opened, so the registration is linked to that anonymous
        // user.
        submitRegistration(openRegistration(menu.get()), email, password);
        // Runs the menu's onResume again, which the registration test relies on to hide the link.
        menu.pause().resume();
        return menu;
    }

    /** The menu's fourth page, its "My account" row. */
    private static ActivityAccount openAccount(ActivityBackground menu) {
        // llMenu4 switches to the fourth page, whose ll_my_account row starts ActivityAccount.
        click(menu, R.id.llMenu4);
        click(menu, R.id.ll_my_account);
        return follow(menu, ActivityAccount.class);
    }

    /** A fresh install: nobody signed in, no prefs. */
    private static void newDevice() {
        FirebaseAuth.getInstance().signOut();
        // commit rather than apply, so the preferences are empty before the next read.
        prefs().edit().clear().commit();
    }

    private static android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static FirebaseUser user() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    private static void assertStartScreenWithClearedTask(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Both the back-stack clearing flags must be present.
        assertEquals(CLEARED_TASK, next.getFlags() & CLEARED_TASK);
        // The screen finishes, nobody is signed in, and the stored name is gone.
        assertTrue(from.isFinishing());
        assertNull(user());
        assertEquals("", prefs().getString("myNameNew", ""));
    }

    // ---- sign up ----

    @Test
    public void signUpWritesTheAccountAndOpensTheMenuOnAClearedTask() {
        ActivityChooseName screen = openSignUp();
        // The sign-up screen opens with no dialog over it.
        assertNull(ShadowDialog.getLatestDialog()); // nothing covers the name field
        // The country defaults to United States until one is picked.
        assertEquals("United States", text(screen, R.id.txt_country));
        screen.findViewById(R.id.txt_country).performClick();
        ListView countries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks the row labelled Sweden; if no such row exists, nothing is clicked and the next
        // assert fails.
        for (int i = 0; i < countries.getCount(); i++) {
            if ("Sweden".equals(countries.getItemAtPosition(i))) {
                countries.performItemClick(null, i, i);
            }
        }
        assertEquals("Sweden", text(screen, R.id.txt_country));
        assertEquals(R.drawable.ic_flag, shadowOf(((android.widget.ImageView) screen.findViewById(R.id.img_country)).getDrawable()).getCreatedFromResId());
        type(screen, R.id.edt_username, "Anna");
        // Clicked without idling, so the loading dialog is still up; idling then runs the lookup
        // and the writes.
        screen.findViewById(R.id.btn_continue).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing()); // while the name is looked up
        ShadowLooper.idleMainLooper();
        assertFalse(loading.isShowing());

        // Sign-up creates an anonymous Auth user, whose uid keys the account record.
        assertTrue(user().isAnonymous());
        String uid = user().getUid();
        Map<?, ?> account = (Map<?, ?>) read("usersNew/" + uid);
        assertEquals("Anna", account.get("username"));
        assertEquals("SE", account.get("countryISO"));
        // The name node uses the lower-case name, "Anna" becoming usernames/anna, while the record
        // keeps the typed case.
        Map<?, ?> name = (Map<?, ?>) read("usernames/anna");
        assertEquals(uid, name.get("uid"));
        assertEquals("Anna", name.get("username"));
        assertEquals("Anna", prefs().getString("myNameNew", ""));
        assertEquals("SE", prefs().getString("myCountry", ""));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityBackground.class.getName(), next.getComponent().getClassName());
        assertEquals(CLEARED_TASK, next.getFlags() & CLEARED_TASK);
        // Defaults to 0, so a missing extra fails the check.
        assertEquals(1, next.getIntExtra("menuItem", 0));
    }

    @Test
    public void usernameRulesShowTheirMessagesInTheLabelAndCreateNoAccount() {
        // Occupies usernames/bob, so "BoB" below collides through the lower-case key.
        FirebaseDatabase.getInstance().getReference().child("usernames/bob/uid").setValue("someone");
        ActivityChooseName screen = openSignUp();
        String[][] cases = {
            {"ab", "Username minimum 3 letters!"},
            {"abcdefghijklmno", "Username maximum 14 letters!"},
            {"IHateChess", "Username not allowed"},
            {"anna.b", "Username cannot contain / . # [ ] $"},
            {"a#b", "Username cannot contain / . # [ ] $"},
            {"BoB", "Username already in use"},
        };
        for (String[] c : cases) {
            type(screen, R.id.edt_username, c[0]);
            // Typing resets the label, so each case starts from "Username".
            assertEquals("Username", text(screen, R.id.txt_username_label));
            click(screen, R.id.btn_continue);
            // c[0] is the assertion message, naming the case that failed.
            assertEquals(c[0], c[1], text(screen, R.id.txt_username_label));
        }
        // The keyboard's Done runs the same check.
        type(screen, R.id.edt_username, "ab");
        ((EditText) screen.findViewById(R.id.edt_username)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        // Asserted without idling, so this name check runs synchronously.
        assertEquals("Username minimum 3 letters!", text(screen, R.id.txt_username_label));
        // Offline, a good name gets a toast.
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network reads as offline; "Carl" passes every name rule, so only the
        // connection stops it.
        shadowOf(cm).setActiveNetworkInfo(null);
        type(screen, R.id.edt_username, "Carl");
        click(screen, R.id.btn_continue);
        assertEquals("You need an internet connection", ShadowToast.getTextOfLatestToast());
        // No anonymous user was created and no screen was started.
        assertNull(user());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    // ---- log in ----

    @Test
    public void logInRestoresTheAccountAndOpensTheMenu() {
        registered("Lena", "lena@example.com", "secret1");
        String uid = user().getUid();
        // Points are stored as the string "1234"; log-in restores them as the int 1234 under the
        // game id plus myOnlinePoints.
        FirebaseDatabase.getInstance().getReference().child("usersNew/" + uid + "/games/Checkers/gamePoints").setValue("1234");
        // Signs out and wipes preferences, so every value checked below can only come from the
        // restore.
        newDevice();

        MainActivity main = StartScreenTest.open();
        main.findViewById(R.id.btn_i_have_account).performClick();
        ActivityLoginEmail screen = follow(main, ActivityLoginEmail.class);
        type(screen, R.id.edt_login_email, "lena@example.com");
        type(screen, R.id.edt_login_password, "secret1");
        click(screen, R.id.btn_login_continue);

        assertEquals(uid, user().getUid());
        assertEquals("Lena", prefs().getString("myNameNew", ""));
        // US because sign-up kept the default country.
        assertEquals("US", prefs().getString("myCountry", ""));
        assertEquals(1234, prefs().getInt("CheckersmyOnlinePoints", 0));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityBackground.class.getName(), next.getComponent().getClassName());
        assertEquals(CLEARED_TASK, next.getFlags() & CLEARED_TASK);
    }

    @Test
    public void logInWithAWrongPasswordOrUnknownEMailOrNoRecordStays() {
        // An e-mail account whose record is missing (made on another device, never written).
        FirebaseAuth.getInstance().signInAnonymously();
        // Links an e-mail to a new anonymous user without going through the screens, so usersNew
        // holds no record for it.
        user().linkWithCredential(EmailAuthProvider.getCredential("norecord@example.com", "secret1"));
        newDevice();

        MainActivity main = StartScreenTest.open();
        main.findViewById(R.id.btn_i_have_account).performClick();
        ActivityLoginEmail screen = follow(main, ActivityLoginEmail.class);
        // Wrong password, unknown e-mail and bad format all show the same message; only the right
        // credentials reach the record read, which finds nothing, and it runs last.
        String[][] cases = {
            {"norecord@example.com", "secret2", "Wrong e-mail or password"},
            {"nobody@example.com", "secret1", "Wrong e-mail or password"},
            {"norecord@", "secret1", "Wrong e-mail or password"},
            {"norecord@example.com", "secret1", "No account found for this e-mail"},
        };
        for (String[] c : cases) {
            type(screen, R.id.edt_login_email, c[0]);
            // Typing the e-mail resets the label left by the previous case.
            assertEquals("E-mail", text(screen, R.id.txt_login_email_label));
            type(screen, R.id.edt_login_password, c[1]);
            click(screen, R.id.btn_login_continue);
            assertEquals(c[0], c[2], text(screen, R.id.txt_login_email_label));
            // Every case ends signed out, including the one with no record, where the screen signs
            // out again.
            assertNull(c[0], user());
        }
        // Nothing was started and the screen stays open.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    // ---- complete registration ----

    @Test
    public void completeRegistrationLinksTheAccountWritesItAndHidesTheLink() {
        ActivityController<ActivityBackground> menu = signUp("Nora");
        View link = menu.get().findViewById(R.id.txt_complete_registration);
        // An anonymous account shows the Complete registration link.
        assertEquals(View.VISIBLE, link.getVisibility());
        String uid = user().getUid();
        ActivityCompleteRegistration screen = openRegistration(menu.get());
        EditText password = screen.findViewById(R.id.edt_signup_password);
        // The first click shows the password as plain text by removing the transformation, and the
        // second click masks it again.
        click(screen, R.id.img_password_visible);
        assertNull(password.getTransformationMethod());
        click(screen, R.id.img_password_visible);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        submitRegistration(screen, "nora@example.com", "secret1");
        // Success finishes the screen and upgrades the same uid from anonymous to an e-mail
        // account.
        assertTrue(screen.isFinishing());
        assertFalse(user().isAnonymous());
        assertEquals(uid, user().getUid());
        assertEquals("nora@example.com", user().getEmail());
        assertEquals("Nora", ((Map<?, ?>) read("usersNew/" + uid)).get("username"));
        menu.pause().resume();
        assertEquals(View.GONE, link.getVisibility());
    }

    @Test
    public void completeRegistrationErrorsAndItsLockAfterSevenFailures() {
        // Another user already has this e-mail.
        FirebaseAuth.getInstance().signInAnonymously();
        user().linkWithCredential(EmailAuthProvider.getCredential("taken@example.com", "secret1"));
        newDevice();
        ActivityCompleteRegistration screen = openRegistration(signUp("Olle").get());

        // An invalid e-mail is reported on the e-mail label.
        submitRegistration(screen, "olle@", "secret1");
        assertEquals("E-mail - Invalid e-mail address", text(screen, R.id.txt_email_label));
        // 5 and 20 characters are both rejected, so the accepted length is 6 to 19.
        submitRegistration(screen, "olle@example.com", "12345");
        assertEquals("Password 6-19 characters", text(screen, R.id.txt_password_label));
        submitRegistration(screen, "olle@example.com", "12345678901234567890");
        assertEquals("Password 6-19 characters", text(screen, R.id.txt_password_label));
        // Read before the failures, giving the lower bound for the deadline.
        long before = System.currentTimeMillis();
        // Seven failures with different passwords; the toast appears only on the seventh, since no
        // toast was shown earlier in this test.
        for (int failure = 1; failure <= 7; failure++) {
            submitRegistration(screen, "taken@example.com", "secret" + failure);
            assertEquals("E-mail already in use", text(screen, R.id.txt_email_label));
            assertEquals(failure == 7, ShadowToast.shownToastCount() == 1);
        }
        assertEquals("You have tried too many times, please wait 5 minutes", ShadowToast.getTextOfLatestToast());
        // The lock is a wall-clock deadline in milliseconds stored as a string, about 300000 ms (5
        // minutes) after the seventh failure.
        long until = Long.parseLong(prefs().getString("complete_tempban", "0"));
        assertTrue(until >= before + 300000 && until <= System.currentTimeMillis() + 300000);

        // Locked: a good e-mail is not even tried, and the lock outlives the screen.
        screen = openRegistration(Robolectric.buildActivity(ActivityBackground.class).setup().get());
        submitRegistration(screen, "olle@example.com", "secret1");
        // Still anonymous with the label unchanged, so no attempt was made.
        assertTrue(user().isAnonymous());
        assertEquals("E-mail", text(screen, R.id.txt_email_label));
        // Five minutes later (the app reads the wall clock, so the deadline is moved instead).
        prefs().edit().putString("complete_tempban", String.valueOf(System.currentTimeMillis() - 1)).commit();
        // With the deadline in the past, the same input now links the account.
        submitRegistration(screen, "olle@example.com", "secret1");
        assertFalse(user().isAnonymous());
        assertTrue(screen.isFinishing());
    }

    // ---- account screen ----

    @Test
    public void accountScreenShowsTheAccountAndChangesThePassword() {
        ActivityAccount screen = openAccount(registered("Pia", "pia@example.com", "secret1").get());
        // The account screen shows the stored username and the Auth e-mail.
        assertEquals("Pia", text(screen, R.id.edt_username));
        assertEquals("pia@example.com", text(screen, R.id.edt_account_email));
        screen.findViewById(R.id.btn_change_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.edt_current_password, "secret1");
        type(dialog, R.id.edt_new_password, "secret2");
        click(dialog, R.id.btn_password_ok);
        // The success toast shows and the dialog closes.
        assertEquals("Password successfully changed", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        FirebaseAuth.getInstance().signOut();
        // The tasks are read at once, so these checks rely on sign-in completing before it
        // returns; the old password fails and the new one works.
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword("pia@example.com", "secret1").isSuccessful());
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword("pia@example.com", "secret2").isSuccessful());
    }

    @Test
    public void changePasswordRules() {
        ActivityAccount screen = openAccount(registered("Rut", "rut@example.com", "secret1").get());
        // Too short, too long, unchanged and wrong current password, each checked in a fresh
        // dialog.
        String[][] cases = {
            {"12345", "secret2", "Old and new password 6-19 characters"},
            {"secret1", "12345678901234567890", "Old and new password 6-19 characters"},
            {"secret1", "secret1", "Old and new password are equal"},
            {"secret9", "secret2", "Wrong password"},
        };
        for (String[] c : cases) {
            screen.findViewById(R.id.btn_change_password).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            type(dialog, R.id.edt_current_password, c[0]);
            type(dialog, R.id.edt_new_password, c[1]);
            click(dialog, R.id.btn_password_ok);
            assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
            // Closed by hand, so the next click opens a fresh dialog.
            dialog.dismiss();
        }
        // No case changed the password.
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword("rut@example.com", "secret1").isSuccessful());
    }

    @Test
    public void anAnonymousAccountIsShownAsNotRegisteredWithoutItsButtons() {
        ActivityAccount screen = openAccount(signUp("Siv").get());
        assertEquals("Siv", text(screen, R.id.edt_username));
        assertEquals("ACCOUNT NOT REGISTERED", text(screen, R.id.edt_account_email));
        // An anonymous account hides the change-password, log-out and delete buttons.
        assertEquals(View.GONE, screen.findViewById(R.id.btn_change_password).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_logout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_delete_account1).getVisibility());
    }

    @Test
    public void deleteAccountNeedsThePasswordThenRemovesEverything() {
        ActivityAccount screen = openAccount(registered("Tove", "tove@example.com", "secret1").get());
        String uid = user().getUid();
        screen.findViewById(R.id.btn_delete_account1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.edt_delete_password, "12345");
        click(dialog, R.id.btn_password_ok_delete);
        // A short password is rejected before any check with Auth, and the dialog stays open.
        assertEquals("Password 6-19 characters", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        type(dialog, R.id.edt_delete_password, "secret9");
        click(dialog, R.id.btn_password_ok_delete);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        // A wrong password leaves the record in place.
        assertNotNull(read("usersNew/" + uid));

        // A fresh dialog is opened for the right password.
        screen.findViewById(R.id.btn_delete_account1).performClick();
        dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.edt_delete_password, "secret1");
        click(dialog, R.id.btn_password_ok_delete);
        // Both the account record and the name node are gone right after the click.
        assertNull(read("usersNew/" + uid));
        assertNull(read("usernames/tove"));
        // Advances the looper 1.5 seconds so the delayed move to the start screen runs.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertStartScreenWithClearedTask(screen);
        // The Auth user was deleted too, so the old credentials no longer sign in.
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword("tove@example.com", "secret1").isSuccessful());
    }

    @Test
    public void logOutAsksThenClearsPrefsAndFilesAndOpensTheStartScreen() {
        ActivityAccount screen = openAccount(registered("Ulla", "ulla@example.com", "secret1").get());
        // Writes a one-entry country list so its removal can be checked.
        ActivityBaseNew.Companion.writeStringList(screen, "countrylist-new", new java.util.ArrayList<>(java.util.Arrays.asList("SE")));
        assertEquals(1, screen.getCountryCodes().size());
        screen.findViewById(R.id.btn_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The log-out confirmation dialog asks before doing anything.
        assertEquals(screen.getString(R.string.log_out_question), ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
        click(dialog, R.id.btnPositive);
        assertStartScreenWithClearedTask(screen);
        // Log-out empties every preference and the stored country list.
        assertTrue(prefs().getAll().isEmpty());
        assertTrue(screen.getCountryCodes().isEmpty());
    }
}
