/*
 * Exercises the app's main menu under Robolectric with a signed-in user whose name comes from
 * shared preferences, reached the way MainActivity forwards to ActivityBackground. Each test
 * clicks views, idles the main looper so posted work and fragment transactions finish, then checks
 * the started intent, latest dialog, toast, stored preferences, shown fragment or bound list rows.
 * The static helpers (signIn, setPref, openMenu, text, startedClass, laidOut, clickTab) are shared
 * with the online game tests, so their behaviour is relied on there too. RewardedAd.grantReward is
 * a static flag visible to every test and is reset after each one.
 */
package com.dalnevik.henrik.boardgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.dalnevik.henrik.boardgames.Checkers.CheckersCPU;
import com.dalnevik.henrik.boardgames.Checkers.CheckersMultiplayer;
import com.dalnevik.henrik.boardgames.Helpclasses.PercentView;
import com.dalnevik.henrik.boardgames.Helpclasses.RankedPlayer;
import com.dalnevik.henrik.boardgames.account.ActivityAccount;
import com.dalnevik.henrik.checkers.R;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The main menu (checkers flavor): its tabs, what each tab does, and the bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * Runs before every test, so each starts from the state DeviceStart.providers leaves with
     * "anna" signed in; the headings and share text checked below expect that name.
     */
    @Before
    public void start() {
        DeviceStart.providers();
        signIn("anna");
    }

    @After
    public void end() {
        // The reward flag is static, so without this reset a test that grants a reward would make
        // later tests see every video as watched.
        RewardedAd.grantReward = false;
    }

    /** A signed-in user with a username, as sign-up leaves one. */
    static void signIn(String name) {
        // commit() writes synchronously, so the name is stored before any activity built
        // afterwards reads it; apply() could leave it unwritten when the menu starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("myNameNew", name).commit();
        FirebaseAuth.getInstance().signInAnonymously();
    }

    /**
     * Picks the editor method by runtime type: Integer and Boolean get typed puts, and anything
     * else is cast to String, so a Long or Float value throws ClassCastException while null goes
     * through putString.
     */
    static void setPref(String key, Object value) {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else editor.putString(key, (String) value);
        editor.commit();
    }

    /** The way the program gets there: the start screen forwards a signed-in user to the menu. */
    static ActivityBackground openMenu() {
        // setup() drives create, start and resume; idling then lets MainActivity's forwarding run
        // before the next started intent is taken from its shadow.
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return openMenu(shadowOf(start).getNextStartedActivity());
    }

    /**
     * Used directly when a test needs a custom intent, such as one carrying the "menuItem" extra.
     */
    static ActivityBackground openMenu(Intent intent) {
        ActivityBackground menu = Robolectric.buildActivity(ActivityBackground.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return menu;
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * The view must exist and be a TextView; a missing id gives a NullPointerException and another
     * widget type gives a ClassCastException.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls walk the started
     * activities in order; null means nothing is left, which tests use to assert no screen opened.
     */
    static String startedClass(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Lays the list out large enough that every row is bound. */
    static RecyclerView laidOut(RecyclerView list) {
        // Idle first so adapter data posted by the fragment is in place before layout.
        ShadowLooper.idleMainLooper();
        // Measuring at an exact 20000 by 20000 px makes room for every row, so getChildAt(i) is
        // the row at adapter position i and no row is left unbound.
        list.measure(View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 20000, 20000);
        return list;
    }

    /**
     * tab is 1-based: for tab 3 only i == 2 must have the pressed background, a hidden divider and
     * dark text, while the other three keep the unpressed background, a visible divider and the
     * translucent text colour.
     */
    static void assertTab(ActivityBackground menu, int tab, Class<? extends Fragment> page, String heading) {
        int[] layouts = {R.id.llMenu1, R.id.llMenu2, R.id.llMenu3, R.id.llMenu4};
        int[] texts = {R.id.txtMenu1, R.id.txtMenu2, R.id.txtMenu3, R.id.txtMenu4};
        int[] dividers = {R.id.menuDivider1, R.id.menuDivider2, R.id.menuDivider3, R.id.menuDivider4};
        for (int i = 0; i < 4; i++) {
            boolean chosen = i + 1 == tab;
            int background = chosen ? R.drawable.background_menu_pressed : R.drawable.background_menu_notpressed;
            assertEquals(background, shadowOf(menu.findViewById(layouts[i]).getBackground()).getCreatedFromResId());
            assertEquals(chosen ? View.INVISIBLE : View.VISIBLE, menu.findViewById(dividers[i]).getVisibility());
            int color = ContextCompat.getColor(menu, chosen ? R.color.darkBlack : R.color.darkBlackOpacity);
            assertEquals(color, ((TextView) menu.findViewById(texts[i])).getCurrentTextColor());
        }
        // Besides the tab bar, the fragment in the container and the heading must match the chosen
        // tab.
        assertEquals(page, menu.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass());
        assertEquals(heading, text(menu, R.id.txtTopic));
    }

    static void clickTab(ActivityBackground menu, int id) {
        menu.findViewById(id).performClick();
        // Idling lets the fragment transaction started by the click commit before assertTab reads
        // the container.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void eachTabIsHighlightedWithItsPageAndHeading() {
        ActivityBackground menu = openMenu();
        assertEquals("Checkers", text(menu, R.id.txt_currentgame));
        assertTab(menu, 1, OnlineMenuFragment.class, "Choose game mode");
        clickTab(menu, R.id.llMenu2);
        assertTab(menu, 2, TopListFragment.class, "Top 25");
        clickTab(menu, R.id.llMenu3);
        // With no missions claimed the rankings tab heading reads zero mission points.
        assertTab(menu, 3, RankingsFragment.class, "0 mission points");
        clickTab(menu, R.id.llMenu4);
        // The own-page heading is the stored username.
        assertTab(menu, 4, FourthMenuFragment.class, "anna");
        clickTab(menu, R.id.llMenu1);
        assertTab(menu, 1, OnlineMenuFragment.class, "Choose game mode");
    }

    @Test
    public void theMenuItemExtraPicksTheFirstTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityBackground.class).putExtra("menuItem", 3);
        // The extra alone decides the first tab, here rankings, without any click.
        assertTab(openMenu(intent), 3, RankingsFragment.class, "0 mission points");
    }

    @Test
    public void gameModesOpenTheCheckersGamesFriendsAndTheOnlineSearch() {
        ActivityBackground menu = openMenu();
        menu.findViewById(R.id.ll_computer).performClick();
        assertEquals(CheckersCPU.class.getName(), startedClass(menu));
        menu.findViewById(R.id.ll_multiplayer).performClick();
        assertEquals(CheckersMultiplayer.class.getName(), startedClass(menu));
        menu.findViewById(R.id.ll_play_friends).performClick();
        assertEquals(ActivityFriends.class.getName(), startedClass(menu));
        menu.findViewById(R.id.ll_play_online).performClick();
        // "Play online" shows the search dialog only after the looper runs, and it opens no
        // activity.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(startedClass(menu));
    }

    @Test
    public void onlineSettingsTurnTheChatOffAndOn() {
        ActivityBackground menu = openMenu();
        // The "new" marker on the settings entry shows until the settings have been opened once.
        assertTrue(menu.findViewById(R.id.txt_settings_new).isShown());
        menu.findViewById(R.id.ll_online_settings).performClick();
        assertFalse(menu.findViewById(R.id.txt_settings_new).isShown());
        CheckBox chat = ShadowDialog.getLatestDialog().findViewById(R.id.cb_enable_chat);
        assertTrue(chat.isChecked());
        // Ticking the checkbox changes the chat setting at once, with no confirm step; reopening
        // the dialog then shows the stored state.
        chat.performClick();
        assertFalse(menu.isChatEnabled());
        ShadowDialog.getLatestDialog().dismiss();
        menu.findViewById(R.id.ll_online_settings).performClick();
        chat = ShadowDialog.getLatestDialog().findViewById(R.id.cb_enable_chat);
        assertFalse(chat.isChecked());
        chat.performClick();
        assertTrue(menu.isChatEnabled());
    }

    @Test
    public void doublePointsComeOnlyAfterAWatchedVideo() {
        ActivityBackground menu = openMenu();
        menu.findViewById(R.id.ll_online_settings).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        assertFalse(((CheckBox) settings.findViewById(R.id.cb_double_points)).isChecked());
        // With grantReward false the video is not completed: the dialog closes, a toast says so,
        // double points stay off and the watched count stays 0.
        settings.findViewById(R.id.ll_helper_credit).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(settings.isShowing());
        assertEquals("Video not completed", ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isDoublePoints());
        assertEquals(0, menu.getIntPref("watchedVideos"));

        RewardedAd.grantReward = true;
        menu.findViewById(R.id.ll_online_settings).performClick();
        // With grantReward true, the latest dialog afterwards is a reopened settings dialog, with
        // double points ticked and the credit row hidden.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_helper_credit).performClick();
        ShadowLooper.idleMainLooper();
        Dialog reopened = ShadowDialog.getLatestDialog();
        assertTrue(reopened.isShowing());
        assertTrue(((CheckBox) reopened.findViewById(R.id.cb_double_points)).isChecked());
        assertEquals(View.GONE, reopened.findViewById(R.id.ll_helper_credit).getVisibility());
        assertTrue(menu.isDoublePoints());
        // the video counts for the booster missions
        assertEquals(1, menu.getIntPref("watchedVideos"));
    }

    @Test
    public void topListShowsTheBest25BestFirst() {
        // Rows are written straight into the in-memory database before the menu opens, so the top
        // list reads them when it first loads.
        DatabaseReference rankings = FirebaseDatabase.getInstance().getReference().child("Checkers").child("rankings-apr21");
        List<Integer> expected = new ArrayList<>();
        for (int i = 0; i < 27; i++) {
            // 11 and 27 share no factor, so i * 11 % 27 runs over 0..26 once each, giving totals
            // 1000..1260 in steps of 10; i = 1 gives 1110.
            int points = 1000 + (i * 11 % 27) * 10; // 27 different totals, written in no order
            rankings.child("uid" + i).setValue(new RankedPlayer("player" + i, points, "SE"));
        }
        // The best 25 are 1260 down to 1020; 1010 and 1000 are cut.
        for (int points = 1260; points > 1010; points -= 10) expected.add(points);
        ActivityBackground menu = openMenu();
        clickTab(menu, R.id.llMenu2);
        RecyclerView list = laidOut(menu.findViewById(R.id.rv_top_list));
        assertEquals(25, list.getAdapter().getItemCount());
        List<Integer> shown = new ArrayList<>();
        // Row order is placement order, so row 0 must read "#1"; the points text ends in " p",
        // which is stripped before parsing.
        for (int row = 0; row < list.getChildCount(); row++) {
            View view = list.getChildAt(row);
            assertEquals("#" + (row + 1), text(view, R.id.txtPlacement));
            shown.add(Integer.parseInt(text(view, R.id.txtRankingPoints).replace(" p", "")));
        }
        assertEquals(expected, shown);
        assertEquals("player22", text(list.getChildAt(0), R.id.txt_request_name)); // 22 * 11 % 27 = 26
    }

    @Test
    public void claimingACompletedMissionPaysItsPointsAndExp() {
        // Three easy wins are enough to complete "Beginner", so its button reads "Claim" when the
        // page opens.
        setPref("EasyWin", 3); // "Beginner": win 3 easy games; pays 10 p and 1 EXP
        ActivityBackground menu = openMenu();
        clickTab(menu, R.id.llMenu3);
        RecyclerView list = laidOut(menu.findViewById(R.id.recyclerView));
        View beginner = list.getChildAt(0);
        assertEquals("Beginner", text(beginner, R.id.txt_ach_title));
        assertEquals("10 p | 1 EXP", text(beginner, R.id.txt_reward_amount));
        assertEquals("Claim", text(beginner, R.id.txt_ach_reward));

        beginner.findViewById(R.id.txt_ach_reward).performClick();
        ShadowLooper.idleMainLooper();
        // Claiming stores "claimed" under the mission title, adds 10 to missionPoints and 1 to
        // myExp, and the heading follows the new total at once.
        assertEquals("claimed", menu.getStringPref("Beginner"));
        assertEquals(10, menu.getIntPref("missionPoints"));
        assertEquals(1, menu.getIntPref("myExp"));
        assertEquals("10 mission points", text(menu, R.id.txtTopic));
        assertEquals("Mission completed!", ShadowToast.getTextOfLatestToast());
        // Lays the list out again so the claimed row is rebound: empty button text, reward hidden,
        // progress full at 1.
        beginner = laidOut(list).getChildAt(0);
        assertEquals("", text(beginner, R.id.txt_ach_reward));
        assertEquals(View.GONE, beginner.findViewById(R.id.txt_reward_amount).getVisibility());
        assertEquals(1f, ((PercentView) beginner.findViewById(R.id.percent_mission)).getPercent(), 0f);
    }

    @Test
    public void theOwnPageOpensStatsSavedGamesAvatarsAccountAndSkins() {
        // Stored before opening so the top bar's avatar icon starts as the girl drawable.
        setPref("myAvatar", "girl");
        ActivityBackground menu = openMenu();
        ImageView avatarIcon = menu.findViewById(R.id.img_shop);
        assertEquals(R.drawable.ic_avatarnew_girl, shadowOf(avatarIcon.getDrawable()).getCreatedFromResId());
        clickTab(menu, R.id.llMenu4);
        assertEquals("anna", text(menu, R.id.txtTopic));
        // Each entry on the own page starts its own activity, read back in turn from the
        // started-intent queue.
        menu.findViewById(R.id.ll_my_stats).performClick();
        assertEquals(ActivityStats.class.getName(), startedClass(menu));
        menu.findViewById(R.id.ll_my_saved_games).performClick();
        assertEquals(ActivitySavedGames.class.getName(), startedClass(menu));
        menu.findViewById(R.id.ll_my_avatars).performClick();
        assertEquals(ActivityAvatars.class.getName(), startedClass(menu));
        menu.findViewById(R.id.ll_my_account).performClick();
        assertEquals(ActivityAccount.class.getName(), startedClass(menu));

        menu.findViewById(R.id.ll_my_skins).performClick();
        Dialog skins = ShadowDialog.getLatestDialog();
        RecyclerView carousel = laidOut(skins.findViewById(R.id.rv_rest));
        // Choosing a skin stores it as the avatar, closes the dialog and swaps the top icon
        // straight away.
        carousel.findViewHolderForAdapterPosition(2).itemView.performClick(); // "boy", open from level 1
        assertEquals("boy", menu.getAvatar());
        assertFalse(skins.isShowing());
        assertEquals(R.drawable.ic_avatarnew_boy, shadowOf(avatarIcon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shareOpensAChooserWithTheShareText() {
        ActivityBackground menu = openMenu();
        // Share wraps an ACTION_SEND intent in a chooser, and the text includes the stored
        // username.
        menu.findViewById(R.id.img_share).performClick();
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Recommend this app", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Get this app and play! \nMy username is: anna \nLink:\nhttps://play.google.com/store/apps/details?id=com.dalnevik.henrik.checkers",
            share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void helpShowsTheCheckersHowToPlayDialog() {
        ActivityBackground menu = openMenu();
        // Help opens no activity, only a dialog with the checkers rules text, closed by its own
        // close image.
        menu.findViewById(R.id.img_help).performClick();
        assertNull(startedClass(menu));
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertEquals(menu.getString(R.string.how_to_play_checkers), text(help.getWindow().getDecorView(), R.id.txt_howtoplay));
        help.findViewById(R.id.img_howtoplay_close).performClick();
        assertFalse(help.isShowing());
    }
}
