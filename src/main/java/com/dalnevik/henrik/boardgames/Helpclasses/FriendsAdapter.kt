/*
 * Binds a list of GameEntry friends to RecyclerView rows. Each row shows a name, a status dot, an
 * optional info line and one action button. The button and info text change with the entry's
 * state: an online game, an incoming challenge, a sent invite (`finished`), or none of these. The
 * constructor also copies the list and the remove flag into companion fields that every instance
 * shares. Every click listener casts the row's context to ActivityFriends and hands the action to
 * it.
 */
package com.dalnevik.henrik.boardgames.Helpclasses

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalnevik.henrik.boardgames.ActivityFriends
import com.dalnevik.henrik.boardgames.ViewIds
import com.dalnevik.henrik.boardgames.setVisibleOrGone
import com.dalnevik.henrik.boardgames.setVisibleOrHidden
import com.dalnevik.henrik.checkers.R

/**
 * `players` is the same list object the caller passed in, not a copy, so removals and field
 * changes made here are visible to the caller.
 */
class FriendsAdapter(playersList : ArrayList<GameEntry>, showRemove : Boolean) : RecyclerView.Adapter<FriendsAdapter.FriendViewHolder>() {

    val players = playersList

    /**
     * Overwrites the shared companion values, so the most recently constructed adapter sets the
     * `removeEnabled` that every instance reads when binding.
     */
    init {
        removeEnabled = showRemove
        currentPlayers = players
    }

    companion object {
        var removeEnabled = false
        var currentPlayers = arrayListOf<GameEntry>()
    }

    class FriendViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * Every callback casts this context to ActivityFriends, so rows must be inflated from that
         * activity or the cast throws.
         */
        val context: Context = v.context
    }

    override fun getItemCount(): Int {
        return players.size
    }

    override fun onBindViewHolder(holder: FriendViewHolder, position: Int) {
        val imgRemove = holder.itemView.findViewById(ViewIds.imgRemove) as ImageView?
        imgRemove?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Name and status are read before the entry is removed, because after removal
                // `position` refers to a different entry or lies past the end of the list.
                var name = players[position].name
                var status = players[position].status
                players.remove(players[position])
                when (status) {
                    "Removed you from friends" -> {
                        (holder.context as ActivityFriends).removeFriendLocally(name)
                    }
                    "Pending request" -> {
                        (holder.context as ActivityFriends).dismissRemovedByFriend(name)
                    }
                    else -> {
                        (holder.context as ActivityFriends).unfriend(name)
                    }
                }
            }
        })
        val status = players[position].status
        val name = players[position].name
        val onlineGame = players[position].game
        val challenge = players[position].challenge
        val finished = players[position].finished
        // Example: with a challenge and no game, both flags are true. With `finished` set, no
        // challenge and no game, only `challengePending` is true, so the deny icon shows without
        // the timer. Any online game makes both flags false.
        val challengePending : Boolean = (challenge != null || finished) && onlineGame == null
        val timerVisible : Boolean = challenge != null && onlineGame == null


        val imgChallengeDeny = holder.itemView.findViewById(ViewIds.img_challenge_deny) as ImageView
        imgChallengeDeny.setVisibleOrHidden(challengePending)

        // Sets start drawable or 0 if not visible
        holder.itemView.findViewById<TextView>(ViewIds.txt_friend_info).setCompoundDrawablesWithIntrinsicBounds(if (timerVisible) R.drawable.ic_time else 0, 0, 0, 0)


        // Branch order sets priority: online game, then incoming challenge, then the plain "New
        // Game" state, then a sent invite. An entry with both a game and a challenge therefore
        // shows PLAY.
        if (onlineGame != null) {
            val txtRankingPoints = holder.itemView.findViewById(ViewIds.txtRankingPoints) as TextView
            txtRankingPoints.text = "PLAY"
            txtRankingPoints.setOnClickListener {
                (holder.context as ActivityFriends).openOnlineGame(onlineGame)
            }
            setVisibleOrGone(holder.itemView.findViewById(ViewIds.txt_friend_info) as TextView, true)
            // The info text tells whose turn it is by comparing the game's `playerTurn` with the
            // activity's current username.
            if (onlineGame.game.playerTurn == (holder.context as ActivityFriends).getUsername()) {
                holder.itemView.findViewById<TextView>(ViewIds.txt_friend_info).text = "Your move."
            }
            else {
                holder.itemView.findViewById<TextView>(ViewIds.txt_friend_info).text = "Opponent's move."
            }
        }
        else if (challenge != null) {

            // Change info text and textview (challenge)
            if (challenge.timeLimit == "No limit") {
                holder.itemView.findViewById<TextView>(ViewIds.txt_friend_info).text = "No time limit"
            }
            else {
                holder.itemView.findViewById<TextView>(ViewIds.txt_friend_info).text = challenge.timeLimit + "/move"
            }
            val txtRankingPoints = holder.itemView.findViewById(ViewIds.txtRankingPoints) as TextView
            txtRankingPoints.text = "Accept"
            txtRankingPoints.setOnClickListener {
                (holder.context as ActivityFriends).sendChallenge(challenge)
            }
            imgChallengeDeny.setOnClickListener {
                val userId = challenge.player.userId
                // The challenge is cleared on the entry before the activity is told, so a later
                // rebind of this row drops into the "New Game" or invite branch.
                players[position].challenge = null
                (holder.context as ActivityFriends).dismissChallenge(userId)
            }
            setVisibleOrGone(holder.itemView.findViewById(ViewIds.txt_friend_info) as TextView, true)

        }

        // Change textview to "new game" and remove info text
        else if(!finished) {
            val txtRankingPoints = holder.itemView.findViewById(ViewIds.txtRankingPoints) as TextView
            txtRankingPoints.text = "New Game"
            txtRankingPoints.setOnClickListener {
                (holder.context as ActivityFriends).showChallengeDialog(name)
            }
            setVisibleOrGone(holder.itemView.findViewById(ViewIds.txt_friend_info) as TextView, false)
        }
        else {
            // Reached only when `finished` is true with no challenge and no game. Recycled rows
            // keep listeners from earlier bindings, so an empty listener replaces any previous
            // action.
            var txtRankingPoints = holder.itemView.findViewById(ViewIds.txtRankingPoints) as TextView?
            txtRankingPoints?.setOnClickListener (object :View.OnClickListener {
                override fun onClick(v: View?) {
                }
            })
            val infoTxt = holder.itemView.findViewById(ViewIds.txt_friend_info) as TextView
            setVisibleOrGone(infoTxt, true)
            holder.itemView.findViewById<TextView>(ViewIds.txt_friend_info).text = "You have sent an invite"
            val imgChallengeDeny = holder.itemView.findViewById(ViewIds.img_challenge_deny) as ImageView?
            imgChallengeDeny?.setOnClickListener {
                // Clearing `finished` before cancelling means the next bind treats this friend as
                // having no outstanding invite.
                players[position].finished = false
                (holder.context as ActivityFriends).cancelChallenge(name)
            }
        }


        holder.itemView.findViewById<TextView>(ViewIds.txt_request_name).text = name
        holder.itemView.findViewById<TextView>(ViewIds.txt_status).text = status

        // Pending and Offline share the gray dot. A status beginning "Wants to play" gets green.
        // Any other unlisted status leaves whatever background the recycled view already had.
        when (status) {
            "Online" -> {
                holder.itemView.findViewById<ImageView>(ViewIds.img_status).background = ContextCompat.getDrawable(holder.context, R.drawable.background_circle_green)
            }
            "Pending request" -> {
                holder.itemView.findViewById<ImageView>(ViewIds.img_status).background = ContextCompat.getDrawable(holder.context, R.drawable.background_circle_gray)
            }
            "Away" -> {
                holder.itemView.findViewById<ImageView>(ViewIds.img_status).background = ContextCompat.getDrawable(holder.context, R.drawable.background_circle_yellow)
            }
            "Offline" -> {
                holder.itemView.findViewById<ImageView>(ViewIds.img_status).background = ContextCompat.getDrawable(holder.context, R.drawable.background_circle_gray)
            }
            "Removed you from friends" -> {
                holder.itemView.findViewById<ImageView>(ViewIds.img_status).background = ContextCompat.getDrawable(holder.context, R.drawable.background_circle_red)
            }
            else -> {
                if (status.startsWith("Wants to play")) {
                    holder.itemView.findViewById<ImageView>(ViewIds.img_status).background = ContextCompat.getDrawable(holder.context, R.drawable.background_circle_green)
                }
            }
        }
        val txtRankingPoints = holder.itemView.findViewById(ViewIds.txtRankingPoints) as TextView
        // The button hides for removed or pending friends, and for a sent invite with no challenge
        // or game. Example: status "Online", `finished` true, no challenge, no game gives hidden.
        setVisibleOrGone(txtRankingPoints, status != "Removed you from friends" && status != "Pending request" && (!finished || challenge != null || onlineGame != null))

        val viewRemoved = holder.itemView.findViewById(ViewIds.view_removed) as View
        // The removed marker appears for exactly the two statuses that hide the action button.
        setVisibleOrGone(viewRemoved, status == "Removed you from friends" || status == "Pending request")

        // The layout must contain the remove icon, since the non-null assertion throws otherwise.
        // Its visibility comes from the shared companion flag, not from this instance.
        setVisibleOrGone(imgRemove!!, removeEnabled)

    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendViewHolder {
        // `attachToRoot` is false because RecyclerView attaches the row view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_friends_listitem, parent, false)
        val holder = FriendViewHolder(view)
        return holder
    }



}
