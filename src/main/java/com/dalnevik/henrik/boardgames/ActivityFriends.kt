/*
 * Runs the friends screen: while the activity is resumed it keeps one realtime listener on this
 * player's node, usernames/<lowercase name>/<userId2>/friend-node, and rebuilds the friend
 * requests, the friends with their challenges and games, and the ended games from each snapshot.
 * Actions such as sending or accepting requests, unfriending, challenging and starting a game are
 * written as multi-path updateChildren calls that touch both this player's node and the friend's
 * node. The friend's own listener then picks up the entries written for them (accepts, removes,
 * friendChallenges, friendGames). Local lists of friends, pending requests and removals come from
 * ActivityBaseNew and are merged into the rows given to FriendsAdapter. usernamesRef and
 * myNameLower are set in onCreate before onResume attaches the listener, and every database read
 * and write here goes through them.
 */
package com.dalnevik.henrik.boardgames

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.dalnevik.henrik.boardgames.Checkers.CheckersFriendGame
import com.dalnevik.henrik.boardgames.Chess.ChessFriendGame
import com.dalnevik.henrik.boardgames.Helpclasses.FriendGamesAdapter
import com.dalnevik.henrik.boardgames.Helpclasses.FriendRequestAdapter
import com.dalnevik.henrik.boardgames.Helpclasses.FriendsAdapter
import com.dalnevik.henrik.boardgames.Helpclasses.FriendsObject
import com.dalnevik.henrik.boardgames.Helpclasses.GameChallenge
import com.dalnevik.henrik.boardgames.Helpclasses.GameEntry
import com.dalnevik.henrik.boardgames.Helpclasses.OnlineChessGame
import com.dalnevik.henrik.boardgames.Helpclasses.ProgressDialog
import com.dalnevik.henrik.boardgames.Helpclasses.RewardDialog
import com.dalnevik.henrik.boardgames.Helpclasses.UserIdentity
import com.dalnevik.henrik.checkers.R

import java.util.Locale

class ActivityFriends : ActivityBaseNew() {

    /**
     * True while the friends list shows remove controls. It is passed to each new FriendsAdapter,
     * so rows built later keep the current mode.
     */
    private var editMode = false
    private var loadingDialog: ProgressDialog? = null
    /**
     * Built once in createFriendsListener, then attached in onResume and detached in onPause, so
     * the same instance must be used for both calls.
     */
    private var friendsListener: ValueEventListener? = null
    /**
     * Lowercased username used as the first path segment of this player's node. Every other
     * player's node is addressed with the same default-locale lowercasing.
     */
    private var myNameLower = ""

    lateinit var usernamesRef: com.google.firebase.database.DatabaseReference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When checkSavedState returns false, setup stops here. The listener is then never
        // created, and updateFriendListener does nothing in onResume.
        if (!checkSavedState(savedInstanceState)) return
        setContentView(R.layout.activity_friends)
        // Must be assigned before onResume runs updateFriendListener, which dereferences this
        // lateinit field.
        usernamesRef = FirebaseDatabase.getInstance().getReference().child("usernames")
        myNameLower = username.lowercase(Locale.getDefault())
        loadingDialog = ProgressDialog(this@ActivityFriends).apply {
            setTitle("Loading..")
            hideButtons()
        }
        setupClickListeners()
        // The listener has to exist before onResume, because updateFriendListener returns early
        // while friendsListener is null.
        createFriendsListener()
        setupFriendsInfo()
    }

    override fun onPause() {
        updateFriendListener(false)
        super.onPause()
    }

    override fun onResume() {
        updateFriendListener(true)
        super.onResume()
    }

    private fun updateFriendListener(create: Boolean) {
        // With no listener created (an early return in onCreate), neither attaching nor detaching
        // happens.
        val listener = friendsListener ?: return
        if (create) {
            // The loading dialog stays up until the listener's first onDataChange or onCancelled
            // hides it.
            toggleLoading(true)
            usernamesRef.child(myNameLower).child(userId2).child("friend-node").ref.addValueEventListener(listener)
        }
        else usernamesRef.child(myNameLower).child(userId2).child("friend-node").removeEventListener(listener)

    }

    /**
     * Dismisses only while the dialog is showing and the activity is not finishing, so late
     * callbacks after the screen closes do not touch the dialog.
     */
    private fun toggleLoading(status: Boolean) {
        if (status) loadingDialog?.show()
        else {
            loadingDialog?.let {
                if (it.isShowing && !isFinishing) it.dismiss()
            }
        }
    }

    private fun setupClickListeners() {
        findViewById<ImageButton>(R.id.btn_back).setOnClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.img_add_friend).setOnClickListener { showAddFriendDialog() }
        findViewById<ImageView>(R.id.img_delete_ended_games).setOnClickListener { confirmDeleteEndedGames() }
        versionCode?.let {
            findViewById<TextView>(R.id.txt_app_version).text = "App version: $it"
        }
    }
    
    /**
     * Shows the friends info panel until the player closes it once. The flag saved under
     * "hasSeenFriendsInfo164" keeps it hidden on later visits.
     */
    private fun setupFriendsInfo() {
        findViewById<ImageView>(R.id.img_friend_info_close).setOnClickListener {
            setBooleanPref("hasSeenFriendsInfo164",true)
            setVisibleOrGone(findViewById<LinearLayout>(R.id.ll_friends_info),false)
        }
        if (getBooleanPref("hasSeenFriendsInfo164"))
            setVisibleOrGone(findViewById<LinearLayout>(R.id.ll_friends_info),false)
    }

    /**
     * Builds the add-friend dialog. Any exception while inflating or wiring it is shown as a toast
     * instead of being thrown.
     */
    private fun showAddFriendDialog() {
        try {
            val dialog = Dialog(this@ActivityFriends)
            val view = layoutInflater.inflate(R.layout.dialog_add_friend, null)
            dialog.setContentView(view)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            val imgAddFriendClose = view.findViewById<ImageView>(R.id.img_add_friend_close)
            val edtSearchFriend = view.findViewById<EditText>(R.id.edt_search_friend)
            val txtAddFriend = view.findViewById<TextView>(R.id.txt_add_friend)
            val txtAddFriendError = view.findViewById<TextView>(R.id.txt_add_friend_error)
            val btnInviteFriend = view.findViewById<Button>(R.id.btn_invite_friend)
            val btnRemoveFriend = view.findViewById<Button>(R.id.btn_remove_friend)

            // Searching starts only when this text view is tapped, and lookUpFriendByName
            // dismisses the dialog itself once a request is sent.
            txtAddFriend.setOnClickListener {
                lookUpFriendByName(edtSearchFriend.text.toString(),edtSearchFriend,txtAddFriendError,dialog)
            }
            edtSearchFriend.afterTextChanged{
                // Any edit hides the previous error, so a stale "does not exist" message does not
                // stay while the name is being corrected.
                txtAddFriendError?.let { setVisibleOrGone(it,false) }
            }
            btnInviteFriend.setOnClickListener {
                dialog.dismiss()
                shareAction()
            }
            btnRemoveFriend.setOnClickListener {
                dialog.dismiss()
                // The remove button closes the dialog and switches the friends list into edit
                // mode, where rows can be removed.
                refreshFriendsList(true)
            }
            imgAddFriendClose.setOnClickListener { dialog.dismiss() }
            edtSearchFriend.requestFocus()
            dialog.show()
        } catch (e: Exception) {
            showToast(e.toString())
        }
    }
    
    /**
     * Sets both this activity's flag and the static FriendsAdapter.removeEnabled, which every
     * adapter instance shares, then redraws the current adapter without replacing it.
     */
    private fun refreshFriendsList(editMode: Boolean) {
        this.editMode = editMode
        FriendsAdapter.removeEnabled = this@ActivityFriends.editMode
        val rvFriends: RecyclerView = findViewById(R.id.rvFriends)
        rvFriends.adapter?.let { it.notifyDataSetChanged() }
    }

    /**
     * Each snapshot of the friend-node is mapped to FriendsObject and handed to applyFriendsData.
     * A failure only hides the loading dialog and shows a toast.
     */
    private fun createFriendsListener() {
         friendsListener = object : ValueEventListener {
             override fun onDataChange(dataSnapshot: com.google.firebase.database.DataSnapshot) {
                 toggleLoading(false)
                 val friendsObject = dataSnapshot.getValue(FriendsObject::class.java)
                 applyFriendsData(friendsObject)
             }
             override fun onCancelled(databaseError: com.google.firebase.database.DatabaseError) {
                 toggleLoading(false)
                 showToast("Error occured. Please check your internet connection")
             }
         }
    }
    
    /**
     * Reconciles one snapshot with the local lists and writes all needed cleanups back in a single
     * update. It handles requests first, then accepts, then removes, so a remove in the same
     * snapshot cancels an accept from that player. It then filters challenges and games, and
     * finally builds the rows.
     */
    private fun applyFriendsData(friendsObject: FriendsObject?) {
        // Collects paths under usernamesRef for one updateChildren call. A null value deletes that
        // path, and non-null values (the "Online" marks) are written, so deletes and writes land
        // together.
        var nodeDeletes = hashMapOf<String, Any?>()

        // SHOW FRIEND REQUESTS
        friendsObject?.requests?.let { friendRequests ->
            val list = ArrayList<UserIdentity>()
            for ((key,request) in friendRequests) {
                list.add(UserIdentity(key,request))
                // A player who sends a new request is no longer listed as having removed this
                // player.
                clearFriendRemove(key)
            }
            showFriendRequests(list)
        }

        // BUILD FRIEND LISTS FOR PLAYERS
        val handledAccepts = ArrayList<UserIdentity>()
        friendsObject?.accepts?.let {
            for ((key,name) in it) {
                handledAccepts.add(UserIdentity(key,name))
                // Each accept is consumed: it is queued for deletion so it is handled only once.
                nodeDeletes["$myNameLower/${userId2}/friend-node/accepts/$key"] = null
            }
        }

        friendsObject?.removes?.let {
            for ((key,name) in it) {
                // Drops a pending accept from the same player, so a player who accepted and then
                // removed is not re-added below.
                handledAccepts.removeAll { it.name == name }
                removeFriend(name)
                removeFriendFromDb(name)
                addFriendRemove(name)
                // The removes entry is deleted by the value's name. It also clears games and both
                // challenge directions with that player.
                nodeDeletes["$myNameLower/${userId2}/friend-node/removes/$name"] = null
                nodeDeletes["$myNameLower/${userId2}/friend-node/friendGames/$name"] = null // clean up games
                nodeDeletes["$myNameLower/${userId2}/friend-node/currentChallenges/$name"] = null
                nodeDeletes["$myNameLower/${userId2}/friend-node/friendChallenges/$name"] = null
            }
        }

        // MARK ME AS FRIEND IN THE NODE OF EACH PLAYER WHO ACCEPTED
        for (player in handledAccepts) {
            // Writes "Online" for this player into the accepter's friends map. The path uses the
            // accepter's lowercased name and the uid stored with the accept, because accepts map
            // name to uid.
            nodeDeletes["${player.name.lowercase(Locale.getDefault())}/${player.uid}/friend-node/friends/$username"] = "Online"
            addFriendEntry(player)
            addOnlineFriend(player)
            clearFriendRemove(player.name)
            clearFriendRequest(player.name)
        }

        val newChallenges = ArrayList<GameChallenge>()
        friendsObject?.friendChallenges?.let {
            for ((key,challenge) in it) {
                // A challenge is kept only when it is for the game currently selected and its
                // sender is still a local friend. For example, a "Chess" challenge seen while
                // currentGameInfo is "Checkers" is deleted from the node.
                if (challenge.gameId == currentGameInfo.gameId() && containsFriend(key))
                    newChallenges.add(challenge)
                else nodeDeletes["$myNameLower/${userId2}/friend-node/friendChallenges/$key"] = null
            }
        }

        val newFriendGames = ArrayList<OnlineChessGame>()
        friendsObject?.friendGames?.let {
            for ((key,game) in it) {
                // Games without meta, or with someone who is no longer a friend, are deleted from
                // the node rather than shown.
                if (containsFriend(key) && game.meta != null)
                    newFriendGames.add(game)
                else nodeDeletes["$myNameLower/${userId2}/friend-node/friendGames/$key"] = null
            }
        }

        val newCurrentChallenges = ArrayList<String>()
        friendsObject?.currentChallenges?.let {
            for ((key,currentGame) in it) {
                // currentChallenges maps opponent name to game id. A matching entry marks that
                // friend as already challenged by this player.
                if (currentGame == currentGameInfo.gameId() && containsFriend(key))
                    newCurrentChallenges.add(key)
                else nodeDeletes["$myNameLower/${userId2}/friend-node/currentChallenges/$key"] = null
            }
        }

        // Runs even when nothing was queued, so the listener's own writes to this node trigger
        // another snapshot, which then finds nothing left to delete.
        usernamesRef.updateChildren(nodeDeletes)

        friendsObject?.friends?.let {
            // get new challenges and friend games for each friend in friend list
            val entries = arrayListOf<GameEntry>()
            for ((key,status) in it) {
                // Friends in the database but missing from the local friendsList get no row. Each
                // shown friend gets at most one incoming challenge (the first whose player.userId
                // equals the friend name) and at most one game.
                if (friendsList.any { it.name == key }) {
                    val isPlaying = newCurrentChallenges.contains(key)
                    val challenge = newChallenges.firstOrNull { it.player.userId == key }
                    val activeGame = findGameWithOpponent(key,newFriendGames)
                    entries.add(GameEntry(key,status,challenge,isPlaying,activeGame))
                }
            }

            // Pending-request and removed-you rows follow the real friends.
            entries.addAll(buildFriendItems())
            showFriends(entries)
            trimFriendList(it)
        } ?: showFriends(buildFriendItems())

        // SHOW ENDED GAMES
        val endedGames = friendGames
        setEndedGamesVisible(!endedGames.isEmpty())
        findViewById<RecyclerView>(R.id.rv_ended_games).adapter = FriendGamesAdapter(endedGames)
    }

    /**
     * Returns the first game in which the opponent name appears as p1 or p2 in meta. It returns
     * null when none match or every meta is null.
     */
    fun findGameWithOpponent(opponent: String, gamesList: ArrayList<OnlineChessGame>): OnlineChessGame? {
        for (game in gamesList) {
            if (game.meta?.p1?.userId == opponent) {
                return game
            } else if (game.meta?.p2?.userId == opponent)
                return game
        }
        return null
    }
    
    /**
     * The status strings must match exactly the ones updateFriendListView filters out, or rows
     * would be duplicated.
     */
    fun buildFriendItems() : ArrayList<GameEntry> {
        val items = arrayListOf<GameEntry>()
        friendRequests.forEach { items.add(GameEntry(it,"Pending request")) }
        friendRemoves.forEach { items.add(GameEntry(it,"Removed you from friends")) }
        return items
    }

    /**
     * Records the request locally first, then writes requests/<this username> = userId2 into the
     * recipient's node. The recipient's listener reads that as a name-to-uid pair. With 10
     * requests already pending, an 11th is refused.
     */
    private fun sendFriendRequest(recipientName: String,uidOfRecipient: String) {
        if (friendRequests.size >= 10) {
            showToast("You can't have more than 10 pending friend requests")
        } else {
            val ref = usernamesRef.child(recipientName.lowercase(Locale.getDefault()))
            addFriendRequest(recipientName)
            ref.child(uidOfRecipient).child("friend-node").child("requests")
                .child(username).setValue(userId2)
            showToast("Request sent to $recipientName")
            // Redraws the list at once so the new pending row appears without waiting for a
            // snapshot.
            updateFriendListView()
        }
    }

    /**
     * Validation runs in this order: allowed characters, then at least 3 characters, then not this
     * player's own name. Entering your own name just clears the field with no error. Only a name
     * that passes all three triggers the one-time read of usernames/<lowercase name>.
     */
    private fun lookUpFriendByName(name: String, text: EditText?,
                                   errorView: TextView?, dialog: Dialog?) {
        val lowerCase = name.lowercase(Locale.getDefault())
        if (isValidUsername(name)) {
            if (name.length > 2) {
                if (!(lowerCase == myNameLower)) {
                    toggleLoading(true)
                    val ref = usernamesRef.child(lowerCase)
                    ref.addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onDataChange(dataSnapshot: com.google.firebase.database.DataSnapshot) {
                            toggleLoading(false)
                            if (dataSnapshot.exists()) {

                                // The looked-up node is expected to hold string children
                                // "username" (the display casing used for the request) and "uid"
                                // (the second path segment of that player's node).
                                val friendsName = dataSnapshot.child("username").getValue() as String
                                val uidOfRecipient = dataSnapshot.child("uid").getValue() as String

                                sendFriendRequest(friendsName,uidOfRecipient)
                                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                // Toggles the soft keyboard before the dialog closes. The dialog
                                // had forced it visible with SOFT_INPUT_STATE_VISIBLE.
                                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
                                dialog?.dismiss()
                            } else {
                                errorView?.let { setVisibleOrGone(it,true) }
                                errorView?.text = getString(R.string.username_does_not_exist)
                            }
                        }
                        override fun onCancelled(databaseError: com.google.firebase.database.DatabaseError) {
                            toggleLoading(false)
                            showToast("Error occured. Please check your internet connection")
                        }
                    })
                } else text?.setText("")
            } else {
                errorView?.let { setVisibleOrGone(it,true) }
                errorView?.text = getString(R.string.minimum_3_letters)
            }
        } else {
            errorView?.let { setVisibleOrGone(it,true) }
            errorView?.text = "Name cannot contain / . # [ ] $"
        }
    }

    /**
     * Clears the ended-games file ("friend-game-list") behind friendGames and the view, so the
     * next snapshot shows no ended games. The database is not touched.
     */
    fun confirmDeleteEndedGames() {
        val dialog = RewardDialog(this@ActivityFriends)

        dialog.showConfirm("Delete latest games?", null,
            "Do you want to delete all your latest games?", getString(R.string.cancel), "Delete") {
            // Only the local list and the view are cleared. An adapter over an empty list replaces
            // the old one.
            ActivityBaseNew.clearFile("friend-game-list",this@ActivityFriends)
            setEndedGamesVisible(false)
            val rv = findViewById<RecyclerView>(R.id.rv_ended_games)
            rv.adapter = FriendGamesAdapter(arrayListOf())
            dialog.dismiss()
        }
        dialog.setTitleColor(Color.parseColor("#ff1919"))
        dialog.show()
    }

    fun setEndedGamesVisible(status: Boolean) {
        setVisibleOrGone(findViewById<TextView>(R.id.txt_ended_games),status)
        setVisibleOrGone(findViewById<ImageView>(R.id.img_delete_ended_games),status)
        setVisibleOrGone(findViewById<RecyclerView>(R.id.rv_ended_games),status)
    }

    /**
     * The requests header and list are shown only when there is at least one request.
     */
    fun showFriendRequests(players: ArrayList<UserIdentity>) {
        val requestsAdapter = FriendRequestAdapter(players)
        findViewById<RecyclerView>(R.id.rvFriendRequests)?.adapter = requestsAdapter
        findViewById<RecyclerView>(R.id.rvFriendRequests)?.let {
            setVisibleOrGone(it,players.size != 0)
        }
        findViewById<TextView>(R.id.txtFriendRequests)?.let {
            setVisibleOrGone(it,players.size != 0)
        }
    }

    /**
     * With 20 friends already, accepting is refused, and nothing changes locally or remotely.
     */
    fun acceptFriendRequest(friend: UserIdentity) {
        if (friendsList.size >= 20) showToast("You can have maximum 20 friends. Delete some if you want to add new ones.")
        else {

            setIntPref("acceptedRequests",1)


            addFriendEntry(friend)
            addOnlineFriend(friend)
            clearFriendRequest(friend.name)

            val nodeChanges = hashMapOf<String, Any?>()
            // accepts/<this username> = userId2 in the requester's node is consumed by the
            // requester's listener, which adds this player as a friend and deletes the entry.
            nodeChanges["${friend.name.lowercase(Locale.getDefault())}/${friend.uid}/friend-node/accepts/$username"] = userId2
            nodeChanges["${friend.name.lowercase(Locale.getDefault())}/${friend.uid}/friend-node/friends/$username"] = "Online"
            // This player's own entry for the new friend starts as "Away", while the requester's
            // entry for this player is set to "Online". The request node entry is deleted in the
            // same update.
            nodeChanges["$myNameLower/${userId2}/friend-node/friends/${friend.name}"] = "Away"
            nodeChanges["$myNameLower/${userId2}/friend-node/requests/${friend.name}"] = null
            usernamesRef.updateChildren(nodeChanges)

            showToast(getString(R.string.was_added_to_friends,friend.name))
            setVisibleOrGone(findViewById<TextView>(R.id.txtFriends),true)
            findViewById<RecyclerView>(R.id.rvFriendRequests)?.adapter?.let { it.notifyDataSetChanged() }
            findViewById<RecyclerView>(R.id.rvFriends)?.adapter?.let { it.notifyDataSetChanged() }
        }
    }

    /**
     * Clears the local entry for the name and leaves edit mode. refreshFriendsList already
     * notifies the friends adapter, and the next line notifies it again.
     */
    fun dismissRemovedByFriend(name: String) {
        clearFriendRequest(name)
        refreshFriendsList(false)
        findViewById<RecyclerView>(R.id.rvFriends)?.adapter?.let { it.notifyDataSetChanged() }
    }

    fun removeFriendLocally(name: String) {
        removeFriend(name)
        clearFriendRemove(name)
        refreshFriendsList(false)
        findViewById<RecyclerView>(R.id.rvFriends)?.adapter?.let { it.notifyDataSetChanged() }
    }

    /**
     * Deletes an incoming request from this player's own node. The next snapshot rebuilds the
     * requests list, and the notify only redraws the current adapter.
     */
    fun cancelFriendRequest(id: String) {
        usernamesRef.child(myNameLower).child(userId2)
            .child("friend-node").child("requests").child(id).removeValue()
        val rv = findViewById<RecyclerView>(R.id.rvFriendRequests)
        rv?.let { it.adapter?.let { it.notifyDataSetChanged() } }
    }

    /**
     * Undoes createChallenge: it deletes the challenge in the opponent's friendChallenges and this
     * player's currentChallenges mark. The opponent path uses getFriendValue for the second
     * segment, the slot userId2 fills in this player's own paths.
     */
    fun cancelChallenge(opponentName: String) {
        val cancelNodes = hashMapOf<String,Any?>()
        cancelNodes["${opponentName.lowercase(Locale.getDefault())}/${getFriendValue(opponentName)}/friend-node/friendChallenges/$username"] = null
        cancelNodes["$myNameLower/${userId2}/friend-node/currentChallenges/$opponentName"] = null
        usernamesRef.updateChildren(cancelNodes)
    }

    fun unfriend(player: String) {

        removeFriendFromDb(player)

        val nodeChanges = hashMapOf<String, Any?>()
        // The removes entry in the friend's node is what their listener consumes to drop this
        // player, clear games and challenges, and show "Removed you from friends".
        nodeChanges["${player.lowercase(Locale.getDefault())}/${getFriendValue(player)}/friend-node/removes/$username"] = username
        nodeChanges["${player.lowercase(Locale.getDefault())}/${getFriendValue(player)}/friend-node/friends/$username"] = null
        nodeChanges["$myNameLower/${userId2}/friend-node/currentChallenges/$player"] = null
        nodeChanges["$myNameLower/${userId2}/friend-node/friendGames/$player"] = null
        nodeChanges["$myNameLower/${userId2}/friend-node/friends/$player"] = null
        usernamesRef.updateChildren(nodeChanges)

        removeFriend(player)

        showToast(getString(R.string.was_removed_from_friends,player))

        refreshFriendsList(false)
        findViewById<RecyclerView>(R.id.rvFriends)?.let {
            it.adapter?.let { it.notifyDataSetChanged()  }
        }

        // The header changes only when the local list is now empty. Otherwise it keeps its current
        // text.
        if (friendsList.isEmpty())
            findViewById<TextView>(R.id.txtFriends).text = "No friends added yet!"
    }

    /**
     * Runs only once, while online: local friends whose names are not keys in the database friends
     * map are removed locally and through removeFriendFromDb. The preference then prevents it from
     * running again.
     */
    fun trimFriendList(databaseMap: HashMap<String, String>) {
        // One-time removal of local friends that are missing from the database
        if (isNetworkConnected() && !getBooleanPref("trimmed-friend-list")) {
            for (entry in friendsMap.entries) if (!databaseMap.containsKey(entry.key)) {
                removeFriend(entry.key)
                removeFriendFromDb(entry.key)
            }
            setBooleanPref("trimmed-friend-list",true)
        }
    }

    /**
     * Does nothing unless the opponent is still a local friend. The challenge goes into the
     * opponent's friendChallenges under this username, and the game id is stored in this player's
     * currentChallenges, which the listener reads back as the "playing" mark.
     */
    fun createChallenge(opponentName: String, timeLimit: String) {
        if (containsFriend(opponentName)) {
            val challenge = GameChallenge(activePlayer,timeLimit,currentGameInfo.gameId())
            val map = hashMapOf<String,Any?>()
            map["${opponentName.lowercase(Locale.getDefault())}/${getFriendValue(opponentName)}/friend-node/friendChallenges/$username"] = challenge
            map["$myNameLower/${userId2}/friend-node/currentChallenges/${opponentName}"] = currentGameInfo.gameId()
            usernamesRef.updateChildren(map)
        }
    }

    /**
     * Exceptions while building the challenge dialog are swallowed, so a failure just shows no
     * dialog.
     */
    fun showChallengeDialog(name: String) {
        try {
            val dialog = Dialog(this)
            val view = layoutInflater.inflate(R.layout.dialog_challenge, null)
            dialog.setContentView(view)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

            val txtNoLimit: TextView = view.findViewById(R.id.txt_no_limit)
            val txt24Hours: TextView = view.findViewById(R.id.txt_24_hours)
            val txt1Hour: TextView = view.findViewById(R.id.txt_1_hour)
            val txt15Minutes: TextView = view.findViewById(R.id.txt_15_minutes)
            val txt80Seconds: TextView = view.findViewById(R.id.txt_80_seconds)
            val txt20Seconds: TextView = view.findViewById(R.id.txt_20_seconds)
            val txtChallengePlayer: TextView = view.findViewById(R.id.txt_challenge_player)
            val txtSubmitChallenge: TextView = view.findViewById(R.id.txt_submit_challenge)
            val imgChallengeClose: ImageView = view.findViewById(R.id.img_challenge_close)

            val chBg = androidx.core.content.ContextCompat.getDrawable(this,R.drawable.background_last_move)
            val reset = {
                txtNoLimit.background = null
                txt24Hours.background = null
                txt1Hour.background = null
                txt15Minutes.background = null
                txt80Seconds.background = null
                txt20Seconds.background = null
            }

            // The last chosen limit is preselected. An empty or unknown stored value highlights
            // "No limit", and an empty one is also sent as "No limit".
            var timeLimit = getStringPref("CURRENT_TIME_LIMIT")

            if (timeLimit == "") timeLimit = "No limit"
            when (timeLimit) {
                "24 hours" -> txt24Hours.background = chBg
                "1 hour" -> txt1Hour.background = chBg
                "15 min" -> txt15Minutes.background = chBg
                "20 sec" -> txt20Seconds.background = chBg
                "80 sec" -> txt80Seconds.background = chBg
                else -> txtNoLimit.background = chBg
            }

            // Each option clears every highlight, marks itself, stores the choice for next time
            // and updates timeLimit, which the submit handler reads when tapped.
            txtNoLimit.setOnClickListener {
                timeLimit = "No limit"
                reset()
                txtNoLimit.background = chBg
                setStringPref("CURRENT_TIME_LIMIT","No limit")
            }

            txt24Hours.setOnClickListener {
                timeLimit = "24 hours"
                reset()
                txt24Hours.background = chBg
                setStringPref("CURRENT_TIME_LIMIT","24 hours")
            }

            txt1Hour.setOnClickListener {
                timeLimit = "1 hour"
                reset()
                txt1Hour.background = chBg
                setStringPref("CURRENT_TIME_LIMIT","1 hour")
            }

            txt15Minutes.setOnClickListener {
                timeLimit = "15 min"
                reset()
                txt15Minutes.background = chBg
                setStringPref("CURRENT_TIME_LIMIT","15 min")
            }

            txt80Seconds.setOnClickListener {
                timeLimit = "80 sec"
                reset()
                txt80Seconds.background = chBg
                setStringPref("CURRENT_TIME_LIMIT","80 sec")
            }

            txt20Seconds.setOnClickListener {
                timeLimit = "20 sec"
                reset()
                txt20Seconds.background = chBg
                setStringPref("CURRENT_TIME_LIMIT","20 sec")
            }

            txtSubmitChallenge.setOnClickListener {
                createChallenge(name, timeLimit)
                dialog.dismiss()
            }
            txtChallengePlayer.text = "Challenge $name"
            imgChallengeClose.setOnClickListener { dialog.dismiss() }
            dialog.show()
        } catch (ignored: Exception) {}
    }

    /**
     * Declines an incoming challenge: it removes the challenger's currentChallenges mark for this
     * player and this player's friendChallenges entry, the reverse of the two paths
     * createChallenge writes.
     */
    fun dismissChallenge(opponentName: String) {
        val map  = hashMapOf<String,Any?>()
        map["${opponentName.lowercase(Locale.getDefault())}/${getFriendValue(opponentName)}/friend-node/currentChallenges/$username"] = null
        map["$myNameLower/${userId2}/friend-node/friendChallenges/$opponentName"] = null
        usernamesRef.updateChildren(map)
        findViewById<RecyclerView>(R.id.rvFriends).adapter?.let { it.notifyDataSetChanged() }
    }

    /**
     * Rebuilds rows from the static FriendsAdapter.currentPlayers. It keeps the real friends,
     * drops old request and removal rows, and re-adds them from the current local lists so newly
     * added requests show immediately.
     */
    fun updateFriendListView()
    {
        val list = ArrayList<GameEntry>()

        FriendsAdapter.currentPlayers.forEach {
            if (it.status != "Removed you from friends" && it.status != "Pending request")
                list.add(it)
        }

        friendRequests.forEach {
            list.add(GameEntry(it,"Pending request"))
        }

        friendRemoves.forEach {
            list.add(GameEntry(it,"Removed you from friends"))
        }

        val rv = findViewById<RecyclerView>(R.id.rvFriends)
        rv?.let {
            it.adapter = FriendsAdapter(list,editMode)
        }
    }

    /**
     * Replaces the adapter, so the rows take the current editMode. The header reads "Friends" for
     * any non-empty list, including one with only request or removal rows.
     */
    fun showFriends(list: ArrayList<GameEntry>) {
        findViewById<RecyclerView>(R.id.rvFriends)?.let {
            it.adapter = FriendsAdapter(list,editMode)
        }

        if (list.size > 0)
            findViewById<TextView>(R.id.txtFriends).text = "Friends"
        else findViewById<TextView>(R.id.txtFriends).text = "No friends added yet!"
    }

    /**
     * Accepts a challenge: one new game object is written under friendGames in both nodes, each
     * keyed by the other player's name. The challenger's currentChallenges mark and this player's
     * friendChallenges entry are deleted in the same update. challenge.player.userId is used as
     * the challenger's name in these paths.
     */
    fun sendChallenge(challenge: GameChallenge) {
        val newGame = createOnlineChessGame(challenge)
        val nodeChanges = hashMapOf<String, Any?>()
        nodeChanges["${challenge.player.userId.lowercase(Locale.getDefault())}/${getFriendValue(challenge.player.userId)}/friend-node/friendGames/$username"] = newGame
        nodeChanges["${challenge.player.userId.lowercase(Locale.getDefault())}/${getFriendValue(challenge.player.userId)}/friend-node/currentChallenges/$username"] = null

        nodeChanges["$myNameLower/${userId2}/friend-node/friendGames/${challenge.player.userId}"] = newGame
        nodeChanges["$myNameLower/${userId2}/friend-node/friendChallenges/${challenge.player.userId}"] = null
        usernamesRef.updateChildren(nodeChanges)
    }

    /**
     * Only the game id "Checkers" opens the checkers screen. Any other id opens the chess screen
     * with the same ONLINE_GAME extra.
     */
    fun openOnlineGame(game: OnlineChessGame) {
        if (currentGameInfo.gameId() == "Checkers") {
            val intent = Intent(this@ActivityFriends, CheckersFriendGame::class.java)
            intent.putExtra("ONLINE_GAME",game)
            startActivity(intent)
        } else {
            val intent = Intent(this@ActivityFriends, ChessFriendGame::class.java)
            intent.putExtra("ONLINE_GAME", game)
            startActivity(intent)
        }
    }
}

// Property-style access to ActivityBaseNew's getters, under the names this file uses
// (Kotlin gives no property syntax for a Kotlin-declared fun getX()).
private val ActivityBaseNew.username get() = getUsername()
/**
 * userId2 is the second path segment of this player's node, usernames/<lowercase
 * name>/<userId2>/friend-node.
 */
private val ActivityBaseNew.userId2 get() = getUserId2()
private val ActivityBaseNew.versionCode get() = getVersionCode()
private val ActivityBaseNew.shareAction get() = getShareAction()
private val ActivityBaseNew.currentGameInfo get() = getCurrentGameInfo()
private val ActivityBaseNew.activePlayer get() = getActivePlayer()
private val ActivityBaseNew.friendsList get() = getFriendsList()
/**
 * friendsMap keys are friend names. trimFriendList compares them with the keys of the database
 * friends map.
 */
private val ActivityBaseNew.friendsMap get() = getFriendsMap()
private val ActivityBaseNew.friendGames get() = getFriendGames()
/**
 * friendRequests and friendRemoves hold names. The request list is capped at 10 in
 * sendFriendRequest, and both lists become status rows in the friends list.
 */
private val ActivityBaseNew.friendRequests get() = getFriendRequests()
private val ActivityBaseNew.friendRemoves get() = getFriendRemoves()
