/*
 * Shows the avatars a player can pick in a three-column grid and saves the tapped one. getAvatars
 * builds the fixed list in display order. onCreate hands that list to a SkinsAdapter whose
 * callback stores the chosen name under the "myAvatar" preference and closes the screen. The back
 * button only triggers onBackPressed.
 */
package com.dalnevik.henrik.boardgames;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnevik.henrik.boardgames.Helpclasses.SkinsAdapter;
import com.dalnevik.henrik.boardgames.Helpclasses.AvatarItem;
import com.dalnevik.henrik.checkers.R;

import java.util.ArrayList;

public final class ActivityAvatars extends ActivityBaseNew {
    private static void onBackButtonClick(ActivityAvatars activity, View view) {
        activity.onBackPressed();
    }

    /**
     * Builds a new list on each call, in the order the grid shows it. Every entry passes a name, a
     * drawable and a number. Most use the six-argument form with mask 8, while viking and ghost
     * use a four-argument constructor with 999 and a second number.
     */
    public final ArrayList<AvatarItem> getAvatars() {
        ArrayList<AvatarItem> list = new ArrayList<AvatarItem>();

        // Mask 8 leaves the fourth argument at its default value
        list.add(new AvatarItem("default", R.drawable.ic_profile, 0, null, 8, null));

        list.add(new AvatarItem("boy", R.drawable.ic_avatarnew_boy, 1, null, 8, null));
        list.add(new AvatarItem("girl", R.drawable.ic_avatarnew_girl, 1, null, 8, null));
        list.add(new AvatarItem("avatar", R.drawable.ic_avatarnew_avatar, 2, null, 8, null));
        list.add(new AvatarItem("india", R.drawable.ic_avatarnew_india, 5, null, 8, null));
        list.add(new AvatarItem("clown", R.drawable.ic_avatarnew_clown, 6, null, 8, null));
        list.add(new AvatarItem("old", R.drawable.ic_avatarnew_old, 7, null, 8, null));
        list.add(new AvatarItem("santa", R.drawable.ic_avatarnew_santa, 8, null, 8, null));
        list.add(new AvatarItem("pirate", R.drawable.ic_avatarnew_pirate, 10, null, 8, null));
        list.add(new AvatarItem("viking", R.drawable.ic_avatarnew_viking, 999, 50));
        list.add(new AvatarItem("pumpkin", R.drawable.ic_avatarnew_pumpkin, 12, null, 8, null));
        list.add(new AvatarItem("alien", R.drawable.ic_avatarnew_alien, 14, null, 8, null));
        list.add(new AvatarItem("ninja", R.drawable.ic_avatarnew_ninja, 16, null, 8, null));
        list.add(new AvatarItem("ghost", R.drawable.ic_avatarnew_ghost, 999, 90));
        list.add(new AvatarItem("robot", R.drawable.ic_avatarnew_robot, 20, null, 8, null));
        list.add(new AvatarItem("king", R.drawable.ic_avatarnew_king, 25, null, 8, null));

        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout, adapter and back listener are set only when checkSavedState allows. Otherwise none
        // of them are set.
        if(checkSavedState(savedInstanceState)) {
            // The layout must be set before the lookups below, which find the grid and the back
            // button inside it. With three columns, the sixteen avatars fill five full rows and
            // put one entry on a sixth.
            setContentView(R.layout.activity_avatars);

            ((RecyclerView)findViewById(ViewIds.recycler_avatars)).setLayoutManager(new GridLayoutManager(this, 3));
            RecyclerView recyclerView = findViewById(ViewIds.recycler_avatars);
            // Selecting an avatar writes the preference first and only then finishes, so the name
            // is stored before this screen closes. The callback returns kotlin.Unit because
            // SkinsAdapter takes a Kotlin function.
            if (recyclerView != null)
                recyclerView.setAdapter(new SkinsAdapter(getAvatars(), name -> { setStringPref("myAvatar", name); finish(); return kotlin.Unit.INSTANCE; }, new android.app.Dialog(this)));

            ((ImageButton)findViewById(ViewIds.btn_back)).setOnClickListener(view -> onBackButtonClick(this, view));
        }
    }
}
