/*
 * Passes 'r' to the callback when isResign is true and 'f' when false, and only afterwards
 * dismisses the dialog.
 */
package com.dalnevik.henrik.boardgames

import android.app.Dialog
import android.view.View

internal class PickResignOrForfeitListener(
    private val callback: (Char) -> Unit,
    private val isResign: Boolean,
    private val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        callback.invoke(if (isResign) 'r' else 'f')
        dialog.dismiss()
    }
}
