/*
 * Shows the players list through a RankingsAdapter that holds the list by reference, so changes
 * appear only after notifyDataSetChanged. The host must be ActivityBaseNew, whose mRootRef and
 * current game select the node. Each snapshot that observeValue delivers replaces the whole list.
 */
package com.dalnevik.henrik.boardgames

// Tab 2 of the main menu ("Top 25"): the ranking rows of the current game, read once from
// <gameId>/rankings-apr21, shown best first (at most 25) with RankingsAdapter.

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dalnevik.henrik.boardgames.Helpclasses.RankedPlayer
import com.dalnevik.henrik.boardgames.Helpclasses.RankingsAdapter
import com.dalnevik.henrik.checkers.R

class TopListFragment : Fragment() {

    private val players = ArrayList<RankedPlayer>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_top_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recycler = view.findViewById<RecyclerView>(R.id.rv_top_list)
        recycler.adapter = RankingsAdapter(players)

        val menu = requireActivity() as ActivityBaseNew
        menu.mRootRef.child(menu.getCurrentGameInfo().id).child("rankings-apr21").observeValue { snapshot ->
            // One child per player (keyed by user id), each a RankedPlayer
            val uids = (snapshot.getValue() as? Map<*, *>)?.keys ?: emptySet<Any?>()
            // Children that do not map to a RankedPlayer give null and are dropped by mapNotNull.
            val ranked = uids.mapNotNull { snapshot.child(it.toString()).getValue(RankedPlayer::class.java) }
            players.clear()
            // sortedByDescending is stable, so players with equal points keep the map's key order;
            // take(25) caps the list, so 40 players show only the first 25.
            players.addAll(ranked.sortedByDescending { it.points }.take(25))
            recycler.adapter?.notifyDataSetChanged()
        }
    }
}
