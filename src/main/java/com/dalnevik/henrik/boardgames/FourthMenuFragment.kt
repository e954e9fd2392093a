/*
 * Inflates fragment_fourth_menu and wires each row to the host activity: four rows start their own
 * screens, and the skins row opens the host's skins dialog. The fragment keeps no state of its
 * own; every action goes through the host, which must be an ActivityBackground. A name picked in
 * the dialog is written to the myAvatar preference before the shop icon is refreshed, and onResume
 * refreshes the icon again each time the page returns.
 */
package com.dalnevik.henrik.boardgames

// Tab 4 of the main menu: the player's own page. Its heading is the username; its rows open the
// stats, the saved games, the avatar grid, the account screen and the skins carousel (a choice
// there becomes the player's avatar, shown on the menu's shop icon).

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dalnevik.henrik.boardgames.account.ActivityAccount
import com.dalnevik.henrik.checkers.R

class FourthMenuFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_fourth_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws ClassCastException under any other host; menu also serves as the Context
        // for every Intent below.
        val menu = requireActivity() as ActivityBackground
        menu.showTopicTitle()

        view.findViewById<View>(R.id.ll_my_stats).setOnClickListener {
            startActivity(Intent(menu, ActivityStats::class.java))
        }
        view.findViewById<View>(R.id.ll_my_saved_games).setOnClickListener {
            startActivity(Intent(menu, ActivitySavedGames::class.java))
        }
        view.findViewById<View>(R.id.ll_my_avatars).setOnClickListener {
            startActivity(Intent(menu, ActivityAvatars::class.java))
        }
        view.findViewById<View>(R.id.ll_my_skins).setOnClickListener {
            // getAvatars supplies the carousel's entries, and the callback receives the chosen
            // name.
            menu.showSkinsDialog(menu.getAvatars()) { name ->
                // The carousel's edge rows are "placeholder" spacers, not avatars
                if (name != "placeholder") {
                    menu.setStringPref("myAvatar", name)
                    menu.updateShopIcon()
                }
            }
        }
        view.findViewById<View>(R.id.ll_my_account).setOnClickListener {
            startActivity(Intent(menu, ActivityAccount::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // The avatar grid may have stored a new avatar while this page was behind it
        (requireActivity() as ActivityBackground).updateShopIcon()
    }
}
