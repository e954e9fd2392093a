/*
 * Passes 'w' to the callback when isWin is true and 's' when false, then dismisses the dialog.
 */
package com.dalnevik.henrik.boardgames

import android.app.Dialog
import android.view.View

internal class PickWinOrSurrenderListener(
    private val callback: (Char) -> Unit,
    private val isWin: Boolean,
    private val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        callback.invoke(if (isWin) 'w' else 's')
        dialog.dismiss()
    }
}
