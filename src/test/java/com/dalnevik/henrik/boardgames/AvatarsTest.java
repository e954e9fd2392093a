/*
 * Drives the menu activity under Robolectric through the avatar grid screen and the skins dialog,
 * and checks that a chosen avatar reaches both the shop icon and the player field on a game board.
 * Every test starts from a signed-in menu with the fourth tab already selected, which start() sets
 * up. openAvatars() follows the intent the menu records and builds the started screen by hand.
 * row() finds an avatar by id in the list the activity exposes, scrolls to it and returns its
 * bound view, and lockText() reads that row's lock label. A list position is therefore never
 * written into a test.
 */
package com.dalnevik.henrik.boardgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dalnevik.henrik.boardgames.Checkers.CheckersCPU;
import com.dalnevik.henrik.boardgames.Helpclasses.CenterZoomLayoutManager;
import com.dalnevik.henrik.checkers.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The menu's fourth tab: the avatar grid and the skins carousel. Both list the avatars, locked
 * ones by level or mission points, and a choice becomes the player's avatar on the menu's shop icon.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarsTest {
    /**
     * Kept as a controller rather than just the activity so the first test can pause and resume
     * the menu after a choice.
     */
    private ActivityController<ActivityBackground> menuController;
    private ActivityBackground menu;

    @Before
    public void start() {
        DeviceStart.providers();
        // The user is signed in before the menu is built, so the menu is created for a signed-in
        // player; the idle lets any work posted by the sign-in run first.
        MainMenuTest.signIn("anna");
        ShadowLooper.idleMainLooper();
        menuController = Robolectric.buildActivity(ActivityBackground.class).setup();
        menu = menuController.get();
        ShadowLooper.idleMainLooper();
        // The avatar and skins rows the tests click belong to this tab, so it is selected here and
        // the looper idled before any test looks for them.
        menu.findViewById(R.id.llMenu4).performClick();
        ShadowLooper.idleMainLooper();
    }

    private int shopIcon() {
        // Compares the resource id the shadow recorded for the icon's drawable, so an assertion
        // checks which image was set rather than its pixels.
        return shadowOf(((ImageView) menu.findViewById(R.id.img_shop)).getDrawable()).getCreatedFromResId();
    }

    private ActivityAvatars openAvatars() {
        menu.findViewById(R.id.ll_my_avatars).performClick();
        // Robolectric only records the started intent. It is checked to name ActivityAvatars and
        // then built with setup(), which takes the new screen through create, start and resume.
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(ActivityAvatars.class.getName(), next.getComponent().getClassName());
        ActivityAvatars avatars = Robolectric.buildActivity(ActivityAvatars.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return avatars;
    }

    /** The row of the named avatar, scrolled into view. */
    private static View row(RecyclerView list, String name, java.util.List<com.dalnevik.henrik.boardgames.Helpclasses.AvatarItem> items) {
        int index = 0;
        while (!items.get(index).getId().equals(name)) index++;
        // The row must be bound before it can be read. findViewHolderForAdapterPosition returns
        // null for a position with no view holder, so skipping the scroll and the idle would end
        // in a NullPointerException.
        list.scrollToPosition(index);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(index).itemView;
    }

    private static String lockText(View row) {
        // An empty label is what an unlocked row shows; a locked row shows its requirement, such
        // as "Level 2+" or "50 mission points".
        return ((TextView) row.findViewById(R.id.txt_skin)).getText().toString();
    }

    @Test
    public void choosingAnUnlockedAvatarInTheGridMakesItTheShopIcon() {
        // Before any choice the shop icon shows the generic profile image.
        assertEquals(R.drawable.ic_profile, shopIcon());
        ActivityAvatars avatars = openAvatars();
        RecyclerView grid = avatars.findViewById(R.id.recycler_avatars);
        View girl = row(grid, "girl", avatars.getAvatars());
        assertTrue(girl.isEnabled());
        assertEquals("", lockText(girl));
        girl.performClick();
        assertEquals("girl", menu.getAvatar());
        // Choosing in the grid also closes the avatar screen.
        assertTrue(avatars.isFinishing());

        // The icon is read only after the menu has been paused and resumed, which is where this
        // test expects the new avatar to be drawn.
        menuController.pause().resume();
        assertEquals(R.drawable.ic_avatarnew_girl, shopIcon());
    }

    @Test
    public void lockedAvatarsShowTheLevelOrMissionPointsThatUnlockThem() {
        ActivityAvatars avatars = openAvatars();
        RecyclerView grid = avatars.findViewById(R.id.recycler_avatars);
        View avatar = row(grid, "avatar", avatars.getAvatars());
        assertFalse(avatar.isEnabled());
        assertEquals("Level 2+", lockText(avatar));
        assertEquals("50 mission points", lockText(row(grid, "viking", avatars.getAvatars())));

        // level 5 and 50 mission points, as a player earns them
        avatars.addExp(avatars.getExpForLevel(5));
        avatars.setIntPref("missionPoints", 50);
        // The grid is opened again so its rows are bound from the new level and points; rows bound
        // earlier still show the old locks.
        avatars = openAvatars();
        grid = avatars.findViewById(R.id.recycler_avatars);
        // Level 5 unlocks india, while clown still needs level 6. Exactly 50 points unlock viking,
        // and ghost stays locked at 90.
        assertTrue(row(grid, "india", avatars.getAvatars()).isEnabled());
        assertEquals("Level 6+", lockText(row(grid, "clown", avatars.getAvatars())));
        assertTrue(row(grid, "viking", avatars.getAvatars()).isEnabled());
        assertEquals("", lockText(row(grid, "viking", avatars.getAvatars())));
        View ghost = row(grid, "ghost", avatars.getAvatars());
        assertFalse(ghost.isEnabled());
        assertEquals("90 mission points", lockText(ghost));
    }

    @Test
    public void theSkinsCarouselAppliesTheChosenAvatar() {
        // 90 points are set before the dialog is opened, so ghost, which needs 90, is enabled,
        // while king stays locked by level 25.
        menu.setIntPref("missionPoints", 90);
        menu.findViewById(R.id.ll_my_skins).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView carousel = dialog.findViewById(R.id.rv_rest);
        assertTrue(carousel.getLayoutManager() instanceof CenterZoomLayoutManager);
        assertEquals("Level 25+", lockText(row(carousel, "king", menu.getAvatars())));
        assertTrue(row(carousel, "ghost", menu.getAvatars()).isEnabled());

        // an edge spacer is no avatar: the dialog closes and the avatar stays
        row(carousel, "placeholder", menu.getAvatars()).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("", menu.getAvatar());

        // Each choice closes the dialog, so it is opened again and the latest dialog fetched
        // afresh before ghost is tapped.
        menu.findViewById(R.id.ll_my_skins).performClick();
        ShadowLooper.idleMainLooper();
        dialog = ShadowDialog.getLatestDialog();
        row((RecyclerView) dialog.findViewById(R.id.rv_rest), "ghost", menu.getAvatars()).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("ghost", menu.getAvatar());
        assertEquals(R.drawable.ic_avatarnew_ghost, shopIcon());

        // and the player's field on the game boards shows it
        menu.findViewById(R.id.llMenu1).performClick();
        ShadowLooper.idleMainLooper();
        menu.findViewById(R.id.ll_computer).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(CheckersCPU.class.getName(), next.getComponent().getClassName());
        CheckersCPU game = Robolectric.buildActivity(CheckersCPU.class, next).setup().get();
        ImageView avatar = game.findViewById(R.id.player_bottom).findViewById(R.id.img_avatar);
        assertEquals(R.drawable.ic_avatarnew_ghost, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }
}
