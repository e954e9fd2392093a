/*
 * Shows the host activity's mission list in a RecyclerView and handles reward claims. The host
 * must be an ActivityBackground, since the list and every claim step are cast to it. A claim calls
 * into the host to store the claimed state under the award's title, add its exp and point rewards,
 * show points, celebrate and upload. It then redraws the list so the claim button shows the new
 * state.
 */
package com.dalnevik.henrik.boardgames

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dalnevik.henrik.boardgames.Helpclasses.Award
import com.dalnevik.henrik.boardgames.Helpclasses.MissionsAdapter
import com.dalnevik.henrik.checkers.R

class RankingsFragment : Fragment() {

    /** Click handler for claiming a mission reward. */
    private fun onClaim(): (Award) -> Unit = { award ->
        // Mark completed
        (context as ActivityBackground)
            .setStringPref(award.title ,getString(R.string.missions_claimed))

        // Add EXP
        (context as ActivityBackground).addExp(award.expReward)
        (context as ActivityBackground).incrementIntPref("missionPoints" , award.reward)

        (context as ActivityBackground).showMissionPoints()



        (context as ActivityBackground).celebrateReward(0, "Mission completed!")
        (context as ActivityBackground).uploadMissions()

        // Refresh list to update the button state
       val recycler = view?.findViewById<RecyclerView>(ViewIds.recyclerView)
        recycler?.adapter?.notifyDataSetChanged()
    }

    /**
     * Runs from onViewCreated, when view is already set, so the RecyclerView lookup finds it. Each
     * call builds a fresh adapter over the current mission list.
     */
    private fun setupAdapter() {
        activity?.let {
            val missions = (it as ActivityBackground).getMissionList()
            val recycler = view?.findViewById<RecyclerView>(ViewIds.recyclerView)
            if (recycler != null) {
                recycler.adapter = MissionsAdapter(missions, onClaim())
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with attachToRoot false, since the fragment manager adds the view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_rankings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupAdapter()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
