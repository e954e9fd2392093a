/*
 * Binds a mutable list of pending friend requests to rows that show each sender's name with accept
 * and decline buttons. Each button hands the request to the hosting ActivityFriends. It then
 * removes the request from the same list that getItemCount reads and passes the shorter list back
 * to showFriendRequests to redraw.
 */
package com.dalnevik.henrik.boardgames.Helpclasses

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalnevik.henrik.boardgames.ActivityFriends
import com.dalnevik.henrik.boardgames.ViewIds
import com.dalnevik.henrik.checkers.R

class FriendRequestAdapter(val playersList: ArrayList<UserIdentity>) : RecyclerView.Adapter<FriendRequestAdapter.RequestViewHolder>() {

    class RequestViewHolder(v: View) : RecyclerView.ViewHolder(v){
        /**
         * The row's context. Every click handler casts it to ActivityFriends, so these rows must
         * be inflated inside that activity or a click throws.
         */
        val context : Context
        init {
            context = v.context
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RequestViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_friend_request, parent, false)
        return RequestViewHolder(v)
    }

    override fun onBindViewHolder(holder: RequestViewHolder, position: Int) {
        holder.itemView.findViewById<ImageButton>(ViewIds.img_request_accept).setOnClickListener {
            // The player is read before the removal below, so acceptFriendRequest gets the entry
            // that was tapped.
            val player = playersList[position]
            (holder.context as ActivityFriends).acceptFriendRequest(player)
            (holder.context as ActivityFriends).setIntPref("acceptedRequests", 1)
            // Removal mutates the list the adapter was built with, so with three requests
            // getItemCount drops to 2.
            playersList.remove(playersList[position])
            (holder.context as ActivityFriends).showFriendRequests(playersList)
        }
        holder.itemView.findViewById<ImageButton>(ViewIds.img_request_decline).setOnClickListener {
            (holder.context as ActivityFriends).cancelFriendRequest(playersList[position].name)
            playersList.remove(playersList[position])
            (holder.context as ActivityFriends).showFriendRequests(playersList)
        }

        val textView = holder.itemView.findViewById<TextView>(ViewIds.txt_request_name)
        textView.text = playersList[position].name
    }

    override fun getItemCount(): Int {
        return playersList.size
    }
}
