/*
 * Checks the offensive-username radio button and unchecks the offensive-language one, so only one
 * of the pair is selected after a click.
 */
package com.dalnevik.henrik.boardgames

import android.view.View
import android.widget.RadioButton

internal class SelectOffensiveUsernameListener(
    private val rbOffensiveUsername: RadioButton,
    private val rbOffensiveLanguage: RadioButton
) : View.OnClickListener {
    override fun onClick(view: View) {
        rbOffensiveUsername.isChecked = true
        rbOffensiveLanguage.isChecked = false
    }
}
