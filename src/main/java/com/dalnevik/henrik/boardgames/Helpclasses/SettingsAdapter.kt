/*
 * Lists game settings in a RecyclerView, one row per ArrowOption, each with a name, the current
 * value label, an icon and previous and next arrow buttons. Each arrow runs that option's own
 * action and then has the whole adapter rebind. The rebind makes every row re-read its label from
 * the hosting ActivityGameNew through settingLabel.
 */
package com.dalnevik.henrik.boardgames.Helpclasses

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalnevik.henrik.boardgames.ActivityGameNew
import com.dalnevik.henrik.boardgames.ViewIds
import com.dalnevik.henrik.checkers.R

class SettingsAdapter(private val settingsList: List<ArrowOption>):
        RecyclerView.Adapter<SettingsAdapter.SettingsViewHolder>() {

    /**
     * Holds its adapter so that an arrow tap can call notifyDataSetChanged on it.
     */
    class SettingsViewHolder(v: View, val adapter: SettingsAdapter): RecyclerView.ViewHolder(v) {

        fun bindSetting(name: String, prefName: String, default: Int,
                        leftAction: () -> (Unit), rightAction: () -> (Unit)) {

            itemView.findViewById<TextView>(ViewIds.txt_settings_name).text = name
            // The label comes from the activity by pref name, not from the option, so it reflects
            // the value after an arrow action. The context must be an ActivityGameNew or the cast
            // throws.
            itemView.findViewById<TextView>(ViewIds.txt_settings_property).text =
                    (itemView.context as ActivityGameNew).settingLabel(prefName)
            // The option's value field is used here as a drawable resource id for the icon.
            itemView.findViewById<ImageButton>(ViewIds.img_settings_icon).setImageResource(default)

            // Action first, refresh second, so the rebound labels show the changed setting.
            itemView.findViewById<ImageButton>(ViewIds.img_settings_prev).setOnClickListener {
                leftAction()
                adapter.notifyDataSetChanged()
            }
            itemView.findViewById<ImageButton>(ViewIds.img_settings_next).setOnClickListener {
                rightAction()
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onBindViewHolder(holder: SettingsViewHolder, position: Int) {
        holder.bindSetting(settingsList[position].name, settingsList[position].prefName, settingsList[position].value,
                settingsList[position].leftArrowAction, settingsList[position].rightArrowAction)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingsViewHolder {
        val inflatedView = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_settings, parent, false)

        return SettingsViewHolder(inflatedView, this)
    }

    override fun getItemCount(): Int {
        return settingsList.size
    }
}
