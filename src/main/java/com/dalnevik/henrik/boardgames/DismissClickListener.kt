/*
 * Click listener that dismisses the given dialog, whatever view was clicked.
 */
package com.dalnevik.henrik.boardgames

import android.app.Dialog
import android.view.View

class DismissClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
            dialog.dismiss()
    }

}
