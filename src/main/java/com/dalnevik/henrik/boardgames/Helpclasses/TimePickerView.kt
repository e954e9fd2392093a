/*
 * A compound view that lets the player choose a time limit from a radio group, stores the chosen
 * radio position as an int preference on the host activity, and reports the limit as a millisecond
 * string. The listener is attached before the stored index is restored, so restoring also fires
 * it, which saves the index again and shows the custom selector only for the custom option. The
 * context must be an ActivityBaseNew.
 */
package com.dalnevik.henrik.boardgames.Helpclasses

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.dalnevik.henrik.boardgames.ActivityBaseNew
import com.dalnevik.henrik.boardgames.setVisibleOrGone
import com.dalnevik.henrik.boardgames.ViewIds
import com.dalnevik.henrik.checkers.R

/**Choose time limit */
class TimePickerView(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    ConstraintLayout(context, attrs, defStyle) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {//Select time controller
        View.inflate(context, R.layout.view_time_picker, this)
        findViewById<RadioGroup>(ViewIds.radioGroupTime).setOnCheckedChangeListener { group, checkedId ->
            onTimeModeSelected(this, group, checkedId)
        }
        // Runs after the listener is set, so the restored selection goes through
        // onTimeModeSelected.
        selectRadio((context as ActivityBaseNew).getIntPref("friendRadioIndex"))
    }

    //Show custom time selector when custom radio selected, save radio selection
    private fun onTimeModeSelected(view: TimePickerView, group: RadioGroup, checkedId: Int) {
        // Reads the group's checked id rather than checkedId; any unknown id saves index 2, the
        // one-hour option.
        when (view.findViewById<RadioGroup>(ViewIds.radioGroupTime).checkedRadioButtonId) {
            R.id.radio_no_limit -> view.saveRadioIndex(0)
            R.id.radio_24h -> view.saveRadioIndex(1)
            R.id.radio_1h -> view.saveRadioIndex(2)
            R.id.radio_1min -> view.saveRadioIndex(3)
            R.id.radio_custom -> view.saveRadioIndex(4)
            else -> view.saveRadioIndex(2)
        }
        setVisibleOrGone(
            view.findViewById<SelectTimeView>(ViewIds.selectTime),
            view.findViewById<RadioGroup>(ViewIds.radioGroupTime).checkedRadioButtonId == R.id.radio_custom
        )
    }

    /**
     * The index is a child position, so saved values 0 to 4 must match the layout's child order.
     */
    fun selectRadio(index: Int) {
        (findViewById<RadioGroup>(ViewIds.radioGroupTime).getChildAt(index) as RadioButton).isChecked = true
    }

    /**
     * Only the custom option is checked against the minimum: 19999 ms fails, 20000 passes.
     */
    fun isWithinLimit() = !findViewById<RadioButton>(ViewIds.radioCustom).isChecked
            || findViewById<SelectTimeView>(ViewIds.selectTime).time >= 20000

    /**
     * Does nothing for preset options.
     */
    fun saveCustomLimit() {
        if (findViewById<RadioButton>(ViewIds.radioCustom).isChecked)
            (context as ActivityBaseNew).setIntPref(
                "CURRENT_FRIEND_LIMIT",
                findViewById<SelectTimeView>(ViewIds.selectTime).time
            )
    }

    fun saveRadioIndex(index: Int) {
        (context as ActivityBaseNew).setIntPref("friendRadioIndex", index)
    }

    /**
     * Unknown ids fall back to one hour, matching the default in onTimeModeSelected.
     */
    fun getTime(): String {
        return when (findViewById<RadioGroup>(ViewIds.radioGroupTime).checkedRadioButtonId) {
            R.id.radio_no_limit -> "No limit"
            R.id.radio_24h -> "86400000"
            R.id.radio_1h -> "3600000"
            R.id.radio_1min -> "60000"
            R.id.radio_custom -> findViewById<SelectTimeView>(ViewIds.selectTime).time.toString()
            else -> "3600000"
        }
    }
}
