/*
 * Checks the offensive-language radio button and unchecks the offensive-username one, so only one
 * of the pair is selected after a click.
 */
package com.dalnevik.henrik.boardgames

import android.view.View
import android.widget.RadioButton

internal class SelectOffensiveLanguageListener(
    private val rbOffensiveUsername: RadioButton,
    private val rbOffensiveLanguage: RadioButton
) : View.OnClickListener {
    override fun onClick(view: View) {
        rbOffensiveUsername.isChecked = false
        rbOffensiveLanguage.isChecked = true
    }
}
