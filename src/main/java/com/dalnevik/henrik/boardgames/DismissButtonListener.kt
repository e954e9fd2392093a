/*
 * Click handler whose only effect is dismissing the dialog it holds.
 */
package com.dalnevik.henrik.boardgames

import android.app.Dialog
import android.view.View

internal class DismissButtonListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
