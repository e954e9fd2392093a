/*
 * Inflates activity_help, fills its one text view from a string resource and lets the back button
 * act like the system back key.
 */
package com.dalnevik.henrik.boardgames

// Help screen for chess, opened by the main menu's help icon when the current game is chess:
// the how-to-play text for chess and a back button.

import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView
import com.dalnevik.henrik.checkers.R

class ActivityHelp : ActivityBaseNew() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        // The help text is a fixed resource and does not depend on any game state.
        findViewById<TextView>(R.id.txt_help).setText(R.string.how_to_play_chess)
        findViewById<ImageButton>(R.id.btn_help_back).setOnClickListener { onBackPressed() }
    }
}
