/*
 * Reports the choice to the callback as 'e' when isExit is true or 'd' otherwise, then dismisses
 * the dialog.
 */
package com.dalnevik.henrik.boardgames

import android.app.Dialog
import android.view.View

internal class PickExitOrDrawListener(
    private val callback: (Char) -> Unit,
    private val isExit: Boolean,
    private val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        callback(if (isExit) 'e' else 'd')
        dialog.dismiss()
    }

}
