/*
 * Sends 't' to the callback when isTake is true or 'g' otherwise, then dismisses the dialog.
 */
package com.dalnevik.henrik.boardgames

import android.app.Dialog
import android.view.View

internal class PickTakeOrGiveUpListener(
    private val callback: (Char) -> Unit,
    private val isTake: Boolean,
    private val dialog : Dialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        callback(if (isTake) 't' else 'g')
        dialog.dismiss()
    }
}
