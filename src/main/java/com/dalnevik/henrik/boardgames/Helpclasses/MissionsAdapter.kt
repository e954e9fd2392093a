/*
 * Shows missions in a RecyclerView list, one row per Award, with a progress bar, a progress or
 * reward label and a reward amount. For each row, onBindViewHolder reads a string preference keyed
 * by the mission title to tell whether the reward was claimed. It compares progress with goal to
 * tell completion, and passes both to bindMission. Tapping the reward label of a complete,
 * unclaimed mission calls the callback that the constructor stored in the companion, so the newest
 * adapter's callback serves every row.
 */
package com.dalnevik.henrik.boardgames.Helpclasses

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalnevik.henrik.boardgames.ActivityBackground
import com.dalnevik.henrik.boardgames.ViewIds
import com.dalnevik.henrik.boardgames.setVisibleOrGone
import com.dalnevik.henrik.checkers.R

class MissionsAdapter(private val missionsList: ArrayList<Award>, onCompleteClick: (Award) -> Unit): RecyclerView.Adapter<MissionsAdapter.MissionViewHolder>() {
    class MissionViewHolder(v: View): RecyclerView.ViewHolder(v) {

        val context = v.context
        /**
         * Loaded once per holder and reused as the reward label's background whenever the bound
         * mission is complete and unclaimed.
         */
        private val selectedBackground = ContextCompat.getDrawable(context, R.drawable.background_button_select)

        fun bindMission(claimed: Boolean, complete: Boolean, mission: Award) {
            itemView.findViewById<TextView>(ViewIds.txt_ach_title).text = mission.title
            itemView.findViewById<TextView>(ViewIds.txt_ach_desc).text = mission.description
            itemView.findViewById<TextView>(ViewIds.txt_reward_amount).setVisibleOrGone(!claimed)
            // The listener is replaced on every bind because holders are recycled. It captures
            // claimed and complete as they were at bind time, so the row must be rebound after a
            // claim for later taps to be ignored.
            itemView.findViewById<TextView>(ViewIds.txt_ach_reward).setOnClickListener {
                if(!claimed && complete) {
                    onCompleteClicked(mission)
                }
            }

            // A claimed mission hides the reward amount, blanks the reward label and pins the bar
            // at 100 whatever progress holds.
            if(claimed) {
                itemView.findViewById<TextView>(ViewIds.txt_ach_reward).text = ""
                itemView.findViewById<TextView>(ViewIds.txt_ach_reward).background = null
                itemView.findViewById<PercentView>(ViewIds.percent_mission).setPercentage(100f)
            } else {
                // Progress is progress over goal as a percentage, so 30 / 60 gives 50.
                itemView.findViewById<PercentView>(ViewIds.percent_mission)
                        .setPercentage((mission.progress.toFloat() / mission.goal.toFloat()) * 100)

                itemView.findViewById<TextView>(ViewIds.txt_reward_amount).text = mission.reward.toString() + " p | " + mission.expReward + " EXP"
                itemView.findViewById<TextView>(ViewIds.txt_ach_reward).background =
                    if(complete) selectedBackground else null

                // Example: progress 60 of goal 60 shows the missions_reward text on the
                // highlighted background, while 45 of 60 shows "45 / 60" with no background.
                if(complete) {
                    itemView.findViewById<TextView>(ViewIds.txt_ach_reward).text = itemView.context.getString(R.string.missions_reward)
                } else {
                    itemView.findViewById<TextView>(ViewIds.txt_ach_reward).text = mission.progress.toString() + " / " + mission.goal
                }
            }
        }
    }

    override fun onBindViewHolder(holder: MissionViewHolder, position: Int) {

        val shortcut = missionsList[position].title
        // The holder's context must be an ActivityBackground or the cast throws. A mission counts
        // as claimed only when its stored value equals the missions_claimed string.
        val state = (holder.context as ActivityBackground).getStringPref(shortcut)
        val claimed = state == (holder.context as ActivityBackground).getString(R.string.missions_claimed)
        // A mission is complete once progress reaches goal, the same point where progress
        // shows 100.
        val complete = missionsList[position].progress >= missionsList[position].goal

        holder.bindMission(claimed, complete, missionsList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MissionViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_mission, parent, false)

        return MissionViewHolder(view)
    }

    override fun getItemCount(): Int {
        return missionsList.size
    }

    companion object {
        // Kept static so the view holders can reach it without an adapter reference
        lateinit var onCompleteClicked: (Award) -> Unit
    }

    init {
        MissionsAdapter.onCompleteClicked = onCompleteClick
    }
}
