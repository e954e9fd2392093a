/*
 * Pairs two players for an online board game through the Firebase Realtime Database, then relays
 * that match's moves. A searcher reads a search slot chosen by game and rating. If the slot holds
 * another player's id, it empties the slot and reads that player's match node to join as guest.
 * Otherwise it writes its own id there and hosts a match node. The host waits for an "opponent"
 * child and answers with "accepted"; the guest waits for "accepted". A main-thread handler
 * restarts the search after a short delay until a match forms. `start` must run before `open`,
 * because `open` relies on the username, game id, root reference and listeners that `start` sets
 * up.
 */
package com.dalnevik.henrik.boardgames.media

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.dalnevik.henrik.boardgames.Checkers.CheckersOnline
import com.dalnevik.henrik.boardgames.Chess.ChessOnline
import com.dalnevik.henrik.boardgames.Helpclasses.ActivePlayerNew
import com.dalnevik.henrik.boardgames.Helpclasses.BoardInfo
import com.dalnevik.henrik.boardgames.Helpclasses.BoardUpdate
import com.dalnevik.henrik.boardgames.Helpclasses.GameResult
import com.dalnevik.henrik.boardgames.Helpclasses.MatchNew
import com.dalnevik.henrik.boardgames.Helpclasses.ProgressDialog
import com.dalnevik.henrik.boardgames.Helpclasses.Update
import com.dalnevik.henrik.boardgames.observeValue
import java.util.Random

class OnlineMatchmaker {
    lateinit var context: Context
    /**
     * Cleared by cancel, `stopSearch` and `launchGame`; the asynchronous read callbacks check it
     * so that results arriving late are dropped.
     */
    var searching: Boolean = true
    var searchDialog: ProgressDialog? = null
        private set
    private var handler: Handler? = null
    var matchRef: DatabaseReference? = null
        private set
    var opponent: ActivePlayerNew? = ActivePlayerNew()
    /**
     * Keeps `launchGame` from running twice when listener events and retries overlap; `open` and
     * `stopSearch` reset it.
     */
    var matched: Boolean = false


    /**
     * Each listener is attached at most once per search round; `removeListeners` resets both
     * flags.
     */
    private var opponentListenerAttached = false
    private var acceptListenerAttached = false

    lateinit var mRootRef: DatabaseReference
    lateinit var currentSearchString: String
    lateinit var myUsername: String
    lateinit var gameId: String
    lateinit var me: ActivePlayerNew
    /**
     * True once this player joins someone else's match; it decides who deletes the match node and
     * is passed on to the game screen.
     */
    private var isPlayer2: Boolean = false
    private var finishOnStart: Boolean = false
    lateinit var opponentListener: ChildEventListener
    lateinit var acceptListener: ChildEventListener

    /**
     * Records every attached listener by its reference so that `removeListeners` can detach them
     * all in one pass.
     */
    private val listenersByRef = HashMap<DatabaseReference, ChildEventListener>()

    private val onCancel = {
        searchDialog?.dismiss()
        searching = false
        cancelRetries()
        stopSearch()
    }

    /**
     * A host or guest whose partner never answers drops this round's listeners and searches again,
     * unless a match has already formed.
     */
    private val retryRunnable = Runnable {
        removeListeners()
        if (!matched) searchForOpponent()
    }

    // Hosts a new match and waits for an opponent to join it.
    private fun becomeHost() {
        isPlayer2 = false
        // Writing our own id into the slot lets the next searcher find this match; the node itself
        // lives under the game root, keyed by our username.
        writeSearchEntry(myUsername)
        matchRef = gameRoot().child(myUsername)
        matchRef!!.setValue(MatchNew(me))

        if (!opponentListenerAttached) {
            opponentListenerAttached = true
            addListener(matchRef!!, opponentListener)
        }

        // `nextInt(3)` gives 0 to 2, so the wait is 2 to 4 seconds; for example, 1 gives 3000 ms.
        val delaySeconds = Random().nextInt(3) + 2
        handler?.postDelayed(retryRunnable, (delaySeconds * 1000).toLong())
    }

    // Joins the current match as opponent and waits for the host to accept.
    private fun becomeGuest() {
        isPlayer2 = true
        val ref = matchRef
        if (ref != null) {
            // The host's `opponentListener` waits for this child.
            val opponentRef = ref.child("opponent")
            opponentRef.setValue(me)

            if (!acceptListenerAttached) {
                acceptListenerAttached = true
                addListener(ref, acceptListener)
            }
        }
        // The guest waits a fixed 2.2 seconds for the host's acceptance before retrying.
        handler?.postDelayed(retryRunnable, 2200)
    }

    private fun gameRoot(): DatabaseReference {
        return mRootRef.child(gameId).child("online-game-apr21")
    }

    private fun createListeners() {
        // The handler exists only after `start`; before that every `postDelayed` and remove call
        // is skipped.
        handler = Handler(Looper.getMainLooper())

        opponentListener = object : ChildEventListener {
            override fun onChildAdded(dataSnapshot: DataSnapshot, previousChildName: String?) {
                // `onChildAdded` also fires for children that already exist when the listener is
                // attached, so a guest who wrote first is still seen.
                if (dataSnapshot.key == "opponent") {
                    val guest = dataSnapshot.getValue(ActivePlayerNew::class.java)
                    if (guest != null) {
                        // Retries and listeners stop before accepting, so a pending retry cannot
                        // start a new search during the launch.
                        cancelRetries()
                        removeListeners()
                        if (!matched) {
                            matched = true
                            // Only the guest whose id is written here launches; any other guest
                            // sees a foreign id and searches again.
                            matchRef?.child("accepted")?.setValue(guest.userId)
                            opponent = guest
                            launchGame()
                        }
                    }
                }
            }
            override fun onChildChanged(dataSnapshot: DataSnapshot, previousChildName: String?) {}
            override fun onChildRemoved(dataSnapshot: DataSnapshot) {}
            override fun onChildMoved(dataSnapshot: DataSnapshot, previousChildName: String?) {}
            override fun onCancelled(databaseError: DatabaseError) {}
        }

        acceptListener = object : ChildEventListener {
            override fun onChildAdded(dataSnapshot: DataSnapshot, previousChildName: String?) {
                if (dataSnapshot.key == "accepted") {
                    val acceptedId = dataSnapshot.getValue(String::class.java)
                    if (acceptedId != null) {
                        cancelRetries()
                        removeListeners()
                        // The opponent was already set from the match's `p1id` in
                        // `handleMatchData`.
                        if (acceptedId == myUsername) {
                            if (!matched) {
                                matched = true
                                launchGame()
                            }
                        } else {
                            searchForOpponent()
                        }
                    }
                }
            }
            override fun onChildChanged(dataSnapshot: DataSnapshot, previousChildName: String?) {}
            override fun onChildRemoved(dataSnapshot: DataSnapshot) {}
            override fun onChildMoved(dataSnapshot: DataSnapshot, previousChildName: String?) {}
            override fun onCancelled(databaseError: DatabaseError) {}
        }
    }

    private fun createDialog() {
        searchDialog = ProgressDialog(context)
        searchDialog?.showFindingOpponent(onCancel)
        // With back-cancel disabled, the dialog's cancel action is the only way out, and it runs
        // `onCancel`.
        searchDialog?.setCancelable(false)
    }

    private fun removeListeners() {
        for ((ref, listener) in listenersByRef) {
            ref.removeEventListener(listener)
        }
        listenersByRef.clear()
        opponentListenerAttached = false
        acceptListenerAttached = false
    }

    private fun cancelRetries() {
        handler?.removeCallbacks(retryRunnable)
        // Passing null clears every pending callback and message on this handler, not only the
        // retry.
        handler?.removeCallbacksAndMessages(null)
    }

    private fun launchGame() {
        // Any game id other than "Checkers" opens chess.
        val intent: Intent = if (gameId == "Checkers")
            Intent(context, CheckersOnline::class.java)
        else
            Intent(context, ChessOnline::class.java)

        intent.putExtra("isPlayer2", isPlayer2)
        intent.putExtra("isFriendsGame", false)

        opponent?.let {
            intent.putExtra("opponentId", it.userId)
            intent.putExtra("opponentPoints", it.points)
            intent.putExtra("opponentAvatar", it.avatar)
            intent.putExtra("opponentFlag", it.country)
        }

        searchDialog?.let {
            if (it.isShowing) it.dismiss()
        }

        searching = false
        context.startActivity(intent)
        // When requested, the calling screen is closed; in that case `context` must be an
        // Activity.
        if (finishOnStart) (context as Activity).finish()
    }

    fun onAppBackgrounded() {
        // Leaving the app while a search is still open abandons that search.
        if (searching) stopSearch()
    }

    fun initDatabase() {
        val database = FirebaseDatabase.getInstance()
        mRootRef = database.reference
    }

    fun stopSearch() {
        searching = false
        cancelRetries()
        searchDialog?.dismiss()

        // Only the host deletes the match node; a guest leaves it alone.
        if (!isPlayer2) {
            matchRef?.removeValue()
        }

        removeListeners()
        // Resetting this lets a later `open` or search match again.
        matched = false
    }

    private fun writeSearchEntry(value: String) {
        // Search slots live at gameId/searching-game-apr21/<group>.
        mRootRef.child(gameId).child("searching-game-apr21").child(currentSearchString).setValue(value)
    }

    fun searchForOpponent() {
        val searchRef = mRootRef.child(gameId).child("searching-game-apr21").child(currentSearchString)
        searchRef.observeValue { snapshot ->
            // A search cancelled while the read was on its way stays cancelled.
            if (!searching) return@observeValue
            (snapshot.getValue(String::class.java) ?: "").let { playerId ->
                if (playerId != myUsername && playerId != "0" && playerId != "") {
                    // Writing "0" empties the slot, so later searchers read it as free and do not
                    // pick this host too.
                    writeSearchEntry("0")
                    matchRef = gameRoot().child(playerId)
                    handleMatchData(playerId)
                } else {
                    becomeHost()
                }
            }
        }
    }

    fun writePlayer2() {
        // Once `p2id` is set, `handleMatchData` treats the match as taken, and later searchers
        // host instead.
        matchRef?.child("p2id")?.setValue(me)
    }

    fun sendGameAction(type: String, data: String) {
        opponent?.let {
            // The single "action" child is overwritten by each new action.
            matchRef?.child("game")?.child("action")?.setValue(Update(myUsername, it.userId, type, data))
        }
    }

    fun sendBoard(info: BoardInfo, clearAction: Boolean) {
        opponent?.let { opp ->
            val updates = HashMap<String, Any?>()
            // Both paths go out in one `updateChildren` call; a null value deletes `game/action`.
            updates["game/update"] = BoardUpdate(myUsername, opp.userId, info)
            if (clearAction) updates["game/action"] = null
            matchRef?.updateChildren(updates)
        }
    }

    fun addGameListener(childEventListener: ChildEventListener) {
        matchRef?.child("game")?.addChildEventListener(childEventListener)
    }

    fun endGame(childEventListener: ChildEventListener, gameResult: GameResult, sendResign: Boolean) {
        matchRef?.child("game")?.removeEventListener(childEventListener)
        if (sendResign) sendGameAction("resign", myUsername)

        // The winner deletes the match node; on a draw, only the host deletes it.
        if ((gameResult == GameResult.DRAW && !isPlayer2) || gameResult == GameResult.WIN) {
            matchRef?.removeValue()
        }
        // With the reference gone, later sends and listener calls do nothing until a new match
        // sets it.
        matchRef = null
    }

    fun open(context: Context, meAsActivePlayer: ActivePlayerNew, activityNeedsToBeFinished: Boolean) {
        this.context = context
        me = meAsActivePlayer
        searching = true
        matched = false

        createDialog()
        currentSearchString = getSearchGroup(meAsActivePlayer.points.toInt())
        finishOnStart = activityNeedsToBeFinished
        searchForOpponent()
        searchDialog?.show()
    }

    fun start(myUsername: String, gameId: String) {
        this.myUsername = myUsername
        this.gameId = gameId
        initDatabase()
        createListeners()
    }

    // Chess players are grouped by rating; other games share one search slot.
    private fun getSearchGroup(userPoints: Int): String {
        // Bounds are strict: 1500 gives "until1900", 1450 gives "until1450", and 970 gives
        // "below970".
        return if (gameId == "Chess") {
            when {
                userPoints > 1900 -> "above1900"
                userPoints > 1450 -> "until1900"
                userPoints > 1150 -> "until1450"
                userPoints > 970  -> "until1150"
                else -> "below970"
            }
        } else "all"
    }

    private fun addListener(ref: DatabaseReference, listener: ChildEventListener) {
        ref.addChildEventListener(listener)
        listenersByRef[ref] = listener
    }

    private fun handleMatchData(playerId: String) {
        // Without a match reference there is nothing to read, so no host or guest step follows.
        val ref = matchRef ?: return
        ref.observeValue { snapshot ->
            if (!searching) return@observeValue
            val match = snapshot.getValue(MatchNew::class.java)
            if (match != null) {
                // A match with no `p2id` is joined as guest, with the host's `p1id` as opponent. A
                // taken match or a missing node makes this player host instead.
                if (match.p2id == null) {
                    opponent = match.p1id
                    becomeGuest()
                } else {
                    becomeHost()
                }
            } else {
                becomeHost()
            }
        }
    }
}
