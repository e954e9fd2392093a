/*
 * Shows an online menu whose entries open matchmaking, the friends screen, a computer or local
 * multiplayer game, or a settings dialog. onCreateView stores the host activity, and onViewCreated
 * then wires the click listeners, so the activity field is set before any listener or onResume
 * uses it. On resume the fragment registers a rewarded-ad callback. The settings dialog's
 * helper-credit row starts that ad, and a successful result sets the double-points preference and
 * reopens the dialog. Preferences on the host activity hold the badge, double-points, video-count
 * and chat flags.
 */
package com.dalnevik.henrik.boardgames

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.dalnevik.henrik.boardgames.Checkers.CheckersCPU
import com.dalnevik.henrik.boardgames.Checkers.CheckersMultiplayer
import com.dalnevik.henrik.boardgames.Chess.ChessCPU
import com.dalnevik.henrik.boardgames.Chess.ChessMultiplayer
import com.dalnevik.henrik.checkers.R

class OnlineMenuFragment : Fragment() {
    /**
     * Assigned in onCreateView. Any read before that, through this field or contextActivity,
     * throws UninitializedPropertyAccessException.
     */
    lateinit var activity: Activity
    
    /**
     * Needs the inflated view, since requireView throws when there is none. That is why it runs
     * from onViewCreated and not earlier.
     */
    private fun setupClickListeners() {
        // Play Online
        requireView().findViewById<LinearLayout>(ViewIds.ll_play_online)?.setOnClickListener {
            // Passes the host's active player with a false flag. The call is skipped if no
            // matchmaker exists.
            ActivityBaseNew.onlineMatchmaker?.open(contextActivity, (contextActivity as ActivityBackground).getActivePlayer(), false)
        }
        
        // Friends
        requireView().findViewById<LinearLayout>(ViewIds.ll_play_friends)?.setOnClickListener {
            contextActivity.startActivity(Intent(contextActivity, ActivityFriends::class.java))
        }
        
        // Computer
        requireView().findViewById<LinearLayout>(ViewIds.ll_computer)?.setOnClickListener {
            // Only the exact name "Checkers" picks the checkers screen. Every other name,
            // including different casing, opens chess.
            val intent = if ((contextActivity as ActivityBackground).getCurrentGameInfo().name == "Checkers") {
                Intent(contextActivity, CheckersCPU::class.java)
            } else {
                Intent(contextActivity, ChessCPU::class.java)
            }
            startActivity(intent)
        }
        
        // Multiplayer
        requireView().findViewById<LinearLayout>(ViewIds.ll_multiplayer)?.setOnClickListener {
            val intent = if ((contextActivity as ActivityBackground).getCurrentGameInfo().name == "Checkers") {
                Intent(contextActivity, CheckersMultiplayer::class.java)
            } else {
                Intent(contextActivity, ChessMultiplayer::class.java)
            }
            startActivity(intent)
        }
        
        // Settings
        requireView().findViewById<LinearLayout>(ViewIds.ll_online_settings)?.setOnClickListener {
            showOnlineSettingsDialog()
            (contextActivity as ActivityBackground).setBooleanPref("seenNewSettings", true)
            // Marks the settings as seen, so the badge stays hidden on later views as well as now.
            requireView().findViewById<TextView>(ViewIds.txt_settings_new).setVisibleOrGone(false)
        }
        
        // Settings New Badge
        (activity as ActivityBackground).getBooleanPref("seenNewSettings")
        // Shows the badge only while the seenNewSettings preference is false.
        requireView().findViewById<TextView>(ViewIds.txt_settings_new).setVisibleOrGone(!(activity as ActivityBackground).getBooleanPref("seenNewSettings"))
    }
    
    /**
     * The callback is registered again on every resume. This keeps it tied to this fragment's host
     * activity whenever the ad result arrives.
     */
    override fun onResume() {
        (activity as ActivityBackground).initDatabase()
        
        // Load rewarded ad
        ActivityBaseNew.getAdManager()?.loadRewarded()

        // Receives the result of the ad started from the dialog's helper-credit row.
        ActivityBaseNew.getAdManager()?.setOnRewardedAction { success ->
            if (success) {
                (contextActivity as ActivityBackground).setBooleanPref("doublePoints", true)
                (contextActivity as ActivityBackground).incrementIntPref("watchedVideos", 1)
                // Reopens the dialog after a successful video so it reads the updated
                // double-points state.
                showOnlineSettingsDialog()
            } else {
                Toast.makeText(contextActivity, "Video not completed", Toast.LENGTH_SHORT).show()
            }
        }

        super.onResume()
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Casts to ActivityBackground here, so a different host type fails at view creation and
        // not later in a listener.
        activity = getActivity() as ActivityBackground
        return inflater.inflate(R.layout.fragment_online_menu, container, false)
    }
    
    /**
     * An alias for the activity field, with the same initialization requirement.
     */
    val contextActivity: Activity
        get() = activity
    
    /**
     * Builds a new dialog on each call. The view is not reused, so each opening reads the current
     * preferences again.
     */
    fun showOnlineSettingsDialog() {
        val dialog = Dialog(activity, R.style.DialogStyle)
        
        try {
            val view = layoutInflater.inflate(R.layout.dialog_online_settings, null)
            dialog.setContentView(view)
            
            // Make background transparent
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

            val cbEnableChat = view.findViewById<CheckBox>(R.id.cb_enable_chat)
            val cbDoublePoints = view.findViewById<CheckBox>(R.id.cb_double_points)
            val llHelperCredit = view.findViewById<LinearLayout>(R.id.ll_helper_credit)
            val txtDoublePointsInfo = view.findViewById<TextView>(R.id.txt_double_points_info)
            
            // Double Points
            val isDoublePoints = (activity as ActivityBackground).isDoublePoints()
            // When double points are already active, the offer row and its info text are hidden.
            // The checkbox stays visible and checked.
            llHelperCredit.setVisibleOrGone(!isDoublePoints)
            txtDoublePointsInfo.setVisibleOrGone(!isDoublePoints)
            cbDoublePoints.setVisibleOrGone(true)
            cbDoublePoints.isChecked = isDoublePoints
            // Dismisses the dialog before showing the ad. The onResume callback reopens it on
            // success.
            llHelperCredit.setOnClickListener {
                dialog.dismiss()

                ActivityBaseNew.getAdManager()?.showRewarded(contextActivity)
            }
            
            // Enable chat
            cbEnableChat.isChecked = (activity as ActivityBackground).isChatEnabled()
            // Checking writes an empty string and unchecking writes "no". The write happens on
            // each toggle, not when the dialog closes.
            cbEnableChat.setOnCheckedChangeListener { _, isChecked ->
                (contextActivity as ActivityBackground).setStringPref("chatEnabled", if (isChecked) "" else "no")
            }
        } catch (exception: Exception) {}
        
        // Runs even if a setup step above threw, because the catch block is empty. The dialog then
        // shows whatever content was set before the failure.
        dialog.show()
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are attached once per created view.
        setupClickListeners()
    }
}
