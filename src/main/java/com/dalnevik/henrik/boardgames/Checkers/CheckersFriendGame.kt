/*
 * Runs a checkers game against a friend, synchronized through the Firebase Realtime Database.
 * onCreate reads the OnlineChessGame from the intent, works out which side is local, sets up both
 * player fields, and attaches a ChildEventListener to this user's friendGames/<opponent> node.
 * onSnapshot routes each child it receives: "game" goes to applyRemoteGame, and string children go
 * to handleChildData for draw offers, chat and resignation. Local turns end in onTurnEnd or
 * onMoveEnd, which call pushOnlineGame to write the game to both players' nodes. lastKnownMove
 * records the last pushed move log, so the listener's echo of the local write is ignored.
 */
package com.dalnevik.henrik.boardgames.Checkers

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.dalnevik.henrik.boardgames.Helpclasses.ActivePlayerNew
import com.dalnevik.henrik.boardgames.Helpclasses.MenuField
import com.dalnevik.henrik.boardgames.Helpclasses.Move
import com.dalnevik.henrik.boardgames.Helpclasses.OnlineChessGame
import com.dalnevik.henrik.boardgames.Helpclasses.OnlineGame
import com.dalnevik.henrik.boardgames.Helpclasses.PlayerField
import com.dalnevik.henrik.boardgames.Helpclasses.PastGame
import com.dalnevik.henrik.boardgames.Helpclasses.ProgressDialog
import com.dalnevik.henrik.boardgames.Helpclasses.RewardDialog
import com.dalnevik.henrik.boardgames.Helpclasses.Winner
import com.dalnevik.henrik.boardgames.parseMoves
import com.dalnevik.henrik.boardgames.setVisibleOrGone
import com.dalnevik.henrik.boardgames.toResult
import com.dalnevik.henrik.checkers.R

// ActivityBaseNew and ActivityGameNew members, under the names this screen uses
private var CheckersFriendGame.isProfileLoaded: Boolean
    get() = isProfileLoaded()
    set(value) = setProfileLoaded(value)
private val CheckersFriendGame.username: String get() = getUsername()
private val CheckersFriendGame.userId2: String get() = getUserId2()
private val CheckersFriendGame.rootRef get() = mRootRef
/**
 * True once the opponent's draw offer has been seen; pushOnlineGame and an empty askDraw value
 * clear it.
 */
private var CheckersFriendGame.drawOfferReceived: Boolean
    get() = isDrawRequested()
    set(value) = setDrawRequested(value)
/**
 * True once the local player's own draw offer is known; it hides the draw button in the chat
 * dialog.
 */
private var CheckersFriendGame.drawOffered: Boolean
    get() = isDrawOffered()
    set(value) = setDrawOffered(value)
private fun CheckersFriendGame.showChatMessage(sender: String, text: String) = addChatMessage(sender, text)
private fun CheckersFriendGame.chatView(): TextView = txtChatWindow
private fun CheckersFriendGame.chatHistory(): String = chatText()
private fun CheckersFriendGame.tileSize(): Int = getBoardPixelSize()
private fun CheckersFriendGame.isMoveAllowed(): Boolean = isLocalPlayerTurn()
/**
 * Lowercases the username segments used in every database path of this screen.
 */
private fun String.toLowerCase(): String = lowercase()

/**
 * Online friend game built on ActivityCheckersGame; all shared state (board, turn, timers) lives
 * in that base and is reached through the helpers above.
 */
class CheckersFriendGame : ActivityCheckersGame() {

    // Shown in onCreate and again by setListening(true); dismissed after the first game snapshot
    // is applied, or in onResume once the game is over.
    private var progressDialog: ProgressDialog? = null
    // Stays null until subscribeToGame; while it is null, setListening does nothing.
    private var childListener: ChildEventListener? = null
    // These lateinit fields are set only in onCreate, and only when checkSavedState returns true;
    // onDestroy checks opponentName before it touches the listener.
    lateinit var opponentFriend: ActivePlayerNew
    lateinit var opponentName: String
    lateinit var onlineGame: OnlineChessGame
    // Move log of the last local push; onSnapshot skips any game snapshot whose lastMove equals
    // it.
    private var lastKnownMove = ""

    // isProfileLoaded is true when the local user is meta.p2, so an opponent timeout always hands
    // the win to the local side. This lambda goes to the top (opponent) PlayerField.
    fun opponentTimeOut(): () -> Unit = {
        val winner = if (isProfileLoaded) Winner.PLAYER2 else Winner.PLAYER1
        state.setResult(winner, "Time ran out")
        finishGame()
    }

    // Mirror of opponentTimeOut: the win goes to the opponent's side, and the lambda is given to
    // the bottom (local) PlayerField.
    fun localTimeOut(): () -> Unit = {
        val winner = if (isProfileLoaded) Winner.PLAYER1 else Winner.PLAYER2
        state.setResult(winner, "Time ran out")
        finishGame()
    }

    // Asks for confirmation; only the quit button writes the resignation, counts the game and ends
    // it with myWinner() as the result.
    fun resignAction(): () -> Unit = {

        val rewardDialog = RewardDialog(this)
        rewardDialog.showConfirm(
            getString(R.string.quit_game_question), null, getString(R.string.if_you_quit_lose),
            getString(R.string.cancel), getString(R.string.quit), {
                val data = HashMap<String, Any>()
                // Writes the local username into the opponent's copy of this game. For example,
                // with opponent "Bob" and user "alice", the key is
                // bob/<getFriendValue("Bob")>/friend-node/friendGames/alice/resign. The opponent's
                // handleOpponentResign accepts it because the value matches their opponentName.
                data["${opponentName.toLowerCase()}/${getFriendValue(opponentName)}/friend-node/friendGames/$username/resign"] = username
                // The map keys are paths relative to "usernames", so a single updateChildren call
                // can write into another user's subtree.
                rootRef.child("usernames").updateChildren(data)

                incrementIntPref("totalGamesPlayed", 1)
                rewardDialog.dismiss()
                state.setResult(myWinner(), "You resigned the game")
                finishGame()
            }
        )
        rewardDialog.setTitleColor(Color.parseColor("#ff1919"))
        rewardDialog.show()
    }

    // Builds a fresh chat dialog each time it is invoked; any exception while building it is shown
    // as a toast instead of being thrown.
    fun chatAction(): () -> Unit = {

        try {
            val chatDialog = Dialog(this)

            val chatDialogView = layoutInflater.inflate(R.layout.dialog_chat, null)

            chatDialog.setContentView(chatDialogView)
            chatDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            chatDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            chatDialog.window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
            )

            val txtIgnore = chatDialogView.findViewById<TextView>(R.id.txt_ignore)
            txtIgnore.setVisibleOrGone(false)

            val editText = chatDialogView.findViewById<EditText>(R.id.edtChat)
            val btnSend = chatDialogView.findViewById<Button>(R.id.btnChatSend)
            val txtWindow = chatDialogView.findViewById<TextView>(R.id.txtChatWindow)
            // Rebinds the shared txtChatWindow to this dialog's view, so chatView() and the
            // history refreshes below act on the visible window.
            txtChatWindow = txtWindow

            val txtDraw = chatDialogView.findViewById<TextView>(R.id.txt_draw)
            // The same label becomes an accept button when the opponent has offered a draw, and it
            // is hidden once the local player has offered one.
            if (drawOfferReceived) {
                txtDraw.text = getString(R.string.dialog_chat_accept_draw)
            }
            txtDraw.setVisibleOrGone(!drawOffered)

            // Accepting sets the draw result and finishes the local game before calling
            // acceptDraw. Offering sends askDraw and marks drawOffered, so the button stays hidden
            // the next time the dialog opens.
            txtDraw.setOnClickListener {
                if (!isGameOver()) {
                    txtDraw.visibility = View.INVISIBLE
                    if (drawOfferReceived) {
                        chatDialog.dismiss()
                        state.setResult(Winner.DRAW, "Draw by agreement")
                        finishGame()
                        acceptDraw(opponentName)
                    } else {
                        askDraw(opponentName)
                        drawOffered = true
                        showChatMessage("", "You have offered a draw")
                    }
                } else {
                    showChatMessage("", "Game is over.")
                }

            }

            val txtTitle = chatDialogView.findViewById<TextView>(R.id.txtTitle)
            txtTitle.text = getString(R.string.chat_with, opponentName)

            chatView().movementMethod = ScrollingMovementMethod()
            val imgClose = chatDialogView.findViewById<ImageView>(R.id.imgChatClose)

            btnSend.setOnClickListener {
                val msg = editText.text.toString()

                // Empty input is ignored; after a game ends, messages are not sent and a notice is
                // shown instead.
                if (msg.isNotEmpty()) {
                    if (!isGameOver()) {
                        showChatMessage(username, msg)
                        sendGameChat(opponentName, msg)
                    } else {
                        showChatMessage("", "Game is over. Start a new game to chat.")
                    }

                    // The window is refilled from chatHistory() instead of only appending, so it
                    // always shows the full stored history.
                    chatView().text = ""
                    chatView().append(chatHistory())
                    editText.setText("")

                }
            }

            // Closing clears the menu's new-chat marker and turns the chat sound back on.
            imgClose.setOnClickListener {
                findViewById<MenuField>(R.id.menu_game).setChatNewVisible(false)
                findViewById<MenuField>(R.id.menu_game).setShouldPlayChatSound(true)
                chatDialog.dismiss()
            }

            chatView().text = ""
            chatView().append(chatHistory())

            editText?.requestFocus()

            chatDialog.show()
        } catch (er: Exception) {
            showToast(er.toString())
        }
    }

    // onChildAdded fires for each child that already exists and then for new ones, and passes
    // changed=false, so those snapshots are applied without animation. onChildChanged passes true,
    // so live remote moves animate and chat can notify.
    fun subscribeToGame() {

        childListener = object : ChildEventListener {
            override fun onChildChanged(dataSnapshot: DataSnapshot, prevChildKey: String?) {
                onSnapshot(dataSnapshot, true)
            }

            override fun onChildAdded(dataSnapshot: DataSnapshot, prevChildKey: String?) {
                onSnapshot(dataSnapshot, false)
            }

            override fun onCancelled(databaseError: DatabaseError) {

            }

            override fun onChildMoved(dataSnapshot: DataSnapshot, prevChildKey: String?) {
            }

            override fun onChildRemoved(dataSnapshot: DataSnapshot) {

            }
        }
        setListening(true)
    }

    // Listens on usernames/<lowercased username>/<userId2>/friend-node/friendGames/<opponentName>.
    // The same listener object must be passed to removeEventListener so that it detaches.
    fun setListening(listen: Boolean) {
        val path = rootRef.child("usernames").child(username.toLowerCase()).child(userId2)
            .child("friend-node").child("friendGames")
            .child(opponentName)

        childListener?.let {
            if (listen) {
                progressDialog?.show()
                path.addChildEventListener(it)

            } else {
                path.removeEventListener(it)
            }
        }
    }

    // An empty board string means there is no stored position, and the current board is kept.
    fun restoreGame() {
        if (onlineGame.game.board != "") {
            state.loadFromGame(onlineGame.game)
            drawBoard(state)
        }
    }

    // All setup depends on checkSavedState; when it returns false, the lateinit fields stay unset.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (checkSavedState(savedInstanceState)) {

            progressDialog = ProgressDialog(this)
            progressDialog?.setTitle("Loading game..")
            progressDialog?.show()

            setupMenu()
            showCoordinates = true
            logMoves = true
            showHints = false

            onlineGame = intent.getSerializableExtra("ONLINE_GAME") as OnlineChessGame
            // The local user counts as p2 when their username equals meta.p2.userId; the opponent
            // is then p1, and p2 otherwise.
            isProfileLoaded = username == onlineGame.meta!!.p2.userId
            opponentFriend = if (isProfileLoaded) onlineGame.meta!!.p1 else onlineGame.meta!!.p2
            opponentName = opponentFriend.userId

            val topView = findViewById<PlayerField>(R.id.player_top)
            topView.setupPlayer(opponentFriend, isProfileLoaded, opponentTimeOut(), "", false, true)
            val botView = findViewById<PlayerField>(R.id.player_bottom)
            // The local player always goes in the bottom field and the opponent in the top field;
            // each field gets the timeout lambda for its own side.
            botView.setupPlayer(getActivePlayer(), !isProfileLoaded, localTimeOut(), "", true, true)

            startGame()
            subscribeToGame()


            // Runs when a game ends. It pushes only when the turn has already passed from the
            // local player, so an ending caused by a remote move is not written back. Input is
            // then locked and the result is saved.
            onMoveEnd = {
                if (!isLocalPlayerTurn()) {
                    pushOnlineGame()
                }
                setInputEnabled(false)
                finishGame()
            }

            // After each turn, the state is pushed once the local player may no longer move.
            onTurnEnd = {
                if (!isMoveAllowed()) {
                    pushOnlineGame()
                }
            }


            calculatePoints(opponentFriend.points.toInt())

            // The opponent dialog is shown only when the stored lastMove is still "0000".
            if (onlineGame.game.lastMove == "0000") {
                showOpponentDialog(opponentFriend)
            }
        }
    }

    override fun onDestroy() {
        // Guards against onCreate having skipped setup; otherwise the lateinit access in
        // setListening would throw.
        if (this::opponentName.isInitialized) {
            setListening(false)
        }
        super.onDestroy()
    }

    override fun onPause() {
        // Timers stop while paused; onResume restarts them from the stored lastMoveTime rather
        // than from local elapsed time.
        findViewById<PlayerField>(R.id.player_top).stopTimer()
        findViewById<PlayerField>(R.id.player_bottom).stopTimer()
        super.onPause()
    }

    override fun onResume() {
        // When the game is already over, onResume dismisses the loading dialog and redraws the
        // stored final position.
        startClock(onlineGame.game.lastMoveTime, isProfileLoaded())
        if (isGameOver()) {

            if (progressDialog?.isShowing == true) {
                progressDialog?.dismiss()
            }
            restoreGame()
        }
        super.onResume()
    }

    override fun onBackPressed() {
        closeActivityAction().invoke()
    }

    // Remaining time is derived from the database timestamp. For example, if limitMillis gives
    // 60000 and lastMoveTime was 15000 ms ago, updateTimers gets 45000. A null lastMoveTime,
    // meaning no limit, or a finished game leaves the clocks alone.
    fun startClock(lastMoveTime: String?, profileLoaded: Boolean) {
        lastMoveTime?.let {
            if (!isGameOver()) {
                val timeLimitMs = limitMillis(onlineGame.meta!!.timeLimit)
                val elapsed = System.currentTimeMillis() - lastMoveTime.toLong()
                val clockTime = timeLimitMs - elapsed
                // A limit already used up, for example while the app was paused, ends the game as
                // a timeout of the player to move (playerTurn).
                if (clockTime > 0) {
                    updateTimers(clockTime, timeLimitMs)
                } else {
                    (if (onlineGame.game.playerTurn == username) localTimeOut() else opponentTimeOut()).invoke()
                }
            }
        }
    }

    // Writes the current board and move log as one OnlineGame to both players' copies in a single
    // updateChildren call, then resets the local move log and input.
    private fun pushOnlineGame() {

        // The timestamp exists only for timed games; with "No limit", startClock below receives
        // null and does nothing.
        val lastMoveTime = if (onlineGame.meta!!.timeLimit != "No limit") System.currentTimeMillis().toString() else null

        // Must be set before the write, because the listener soon receives this same game and has
        // to recognise it as the local move.
        lastKnownMove = moveLog
        startClock(lastMoveTime, isProfileLoaded)

        val friendNodeGame = OnlineGame(lastStateText, moveLog, opponentName, lastMoveTime, null, null, null)

        onlineGame.game = friendNodeGame

        val data = HashMap<String, Any>()
        data["${opponentName.toLowerCase()}/${getFriendValue(opponentName)}/friend-node/friendGames/$username/game"] = friendNodeGame
        data["${username.toLowerCase()}/$userId2/friend-node/friendGames/$opponentName/game"] = friendNodeGame
        // Moving while holding a received draw offer clears askDraw on both nodes.
        if (drawOfferReceived) {
            data["${username.toLowerCase()}/$userId2/friend-node/friendGames/$opponentName/askDraw"] = ""
            data["${opponentName.toLowerCase()}/${getFriendValue(opponentName)}/friend-node/friendGames/$username/askDraw"] = ""
        }
        rootRef.child("usernames").updateChildren(data)
        // The next turn's moves start from an empty log.
        moveLog = ""
        drawOfferReceived = false
        setInputEnabled(isMoveAllowed())
    }

    // Loads a stored game. The turn flag is true when the local player is not p2 and playerTurn
    // equals username, or is p2 and playerTurn is someone else. For example, with
    // isProfileLoaded=false and playerTurn="alice"=username, it is true.
    fun applyGame(game: OnlineGame) {
        state.loadFromGame(game)
        setPlayerTurn((!isProfileLoaded && game.playerTurn == username) || (isProfileLoaded && game.playerTurn != username))
        startClock(game.lastMoveTime, isProfileLoaded())
        setInputEnabled(isMoveAllowed())

        // When the local player is to move, the capture chain is reset and the mandatory moves are
        // recomputed for the new position.
        if (isMoveAllowed()) {
            isCapturing = false
            mustMoveFrom.clear()
            updateMustMoves()
        }

        drawBoard(state, game.lastMove.parseMoves())

    }

    // The animated path sets onlineGame.game only after the animation ends. The instant path first
    // clears highlight backgrounds left by any pendingSequence. Both paths call onMoveEnd when the
    // loaded state has a winner.
    fun applyRemoteGame(game: OnlineGame, animate: Boolean) {

        // When animate is true the remote move is animated first; otherwise it is applied at once.
        if (animate) {
            animateSequence(game.lastMove.parseMoves()) {
                setPlayerTurn((!isProfileLoaded && game.playerTurn == username) || (isProfileLoaded && game.playerTurn != username))
                applyGame(game)
                onlineGame.game = game
                if (state.winner != null) {
                    onMoveEnd.invoke()
                }
            }
        } else {
            pendingSequence?.moves?.let {
                for (i in 0 until it.size) {
                    getCell(it[i].fromY, it[i].fromX).background = null
                    getCell(it[i].toY, it[i].toX).background = null
                }
            }
            setPlayerTurn((!isProfileLoaded && game.playerTurn == username) || (isProfileLoaded && game.playerTurn != username))
            applyGame(game)

            if (state.winner != null) {
                onMoveEnd.invoke()
            }
        }
    }

    // Animates the first move, then recurses on the rest; the sequence must have at least one
    // move. Intermediate steps are applied to state here, but the last one is not:
    // applyRemoteGame's onDone loads the whole game instead.
    fun animateSequence(sequence: MoveSequence, onDone: (() -> Unit)?) {

        resetTileColors()

        val m = sequence.moves[0]
        val clicked = getCell(m.fromY, m.fromX)
        clicked.setBackgroundColor(clearColor)
        clicked.setImageResource(clearColor)

        val tile = getCell(m.toY, m.toX)
        tile.setBackgroundColor(clearColor)

        setCurrentMustMovesColor(clearColor)

        val image = state.getPieceDrawable(state.board[m.fromY][m.fromX]!!)

        if (!isCapturing && !isAnimating) {
            // A state snapshot is stored in turnList only at the start of a sequence, not for each
            // hop of a capture.
            turnList.add(0, state.copy())
        }

        removeCapturedPiece(Move(m.fromY, m.fromX, m.toY, m.toX))

        setInputEnabled(false)

        findViewById<ImageView>(R.id.img_animation).setVisibleOrGone(true)
        findViewById<ImageView>(R.id.img_animation).setImageResource(image)
        findViewById<ImageView>(R.id.img_animation).setLayerType(View.LAYER_TYPE_HARDWARE, null)

        val translateAnimation: TranslateAnimation

        // When the board is flipped, coordinates are mirrored on the 8x8 grid
        if (isProfileLoaded.not()) {
            findViewById<ImageView>(R.id.img_animation).setX(m.fromX * tileSize().toFloat())
            findViewById<ImageView>(R.id.img_animation).setY(findViewById<LinearLayout>(R.id.ll_grid).y + m.fromY * tileSize().toFloat())
            translateAnimation = TranslateAnimation(0f, (m.toX - m.fromX) * tileSize().toFloat(), 0f, (m.toY - m.fromY) * tileSize().toFloat())
        } else {
            findViewById<ImageView>(R.id.img_animation).setX((7 - m.fromX) * tileSize().toFloat())
            findViewById<ImageView>(R.id.img_animation).setY(findViewById<LinearLayout>(R.id.ll_grid).y + (7 - m.fromY) * tileSize().toFloat())
            translateAnimation = TranslateAnimation(0f, (m.fromX - m.toX) * tileSize().toFloat(), 0f, (m.fromY - m.toY) * tileSize().toFloat())
        }
        translateAnimation.duration = 700
        translateAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(p0: Animation?) {}
            override fun onAnimationEnd(p0: Animation?) {
                findViewById<ImageView>(R.id.img_animation).setVisibleOrGone(false)
                playSound("move")
                // Each step is applied to state before the next one animates, and onDone runs
                // only after the last step. removeAt shrinks the caller's list.
                if (sequence.moves.size > 1) {
                    sequence.moves.removeAt(0)
                    state.applyMove(Move(m.fromY, m.fromX, m.toY, m.toX), false)
                    animateSequence(MoveSequence(sequence.moves), onDone)
                } else {
                    onDone?.invoke()
                }
            }

            override fun onAnimationStart(p0: Animation?) {}
        })
        findViewById<ImageView>(R.id.img_animation).startAnimation(translateAnimation)

    }

    // Values: "accepted" ends the game as a draw; the local username marks the player's own offer;
    // the opponent's name records a received offer once, with a chat line and an optional alert;
    // an empty string clears both flags.
    private fun handleDrawOffer(msg: String, notify: Boolean) {

        if (msg != "") {
            if (msg == "accepted") {
                state.setResult(Winner.DRAW, "Draw by agreement")
                finishGame()
            } else if (msg == username) {
                if (!drawOffered) {
                    drawOffered = true
                    showChatMessage("", "You have offered a draw.")
                }
            } else if (msg == opponentName) {
                if (!drawOfferReceived) {
                    showChatMessage("", "$opponentName has offered you a draw.")
                    drawOfferReceived = true
                    // The alert is shown only when notify is true.
                    if (notify) {
                        onChatReceived()
                    }
                }
            }
        } else {
            drawOffered = false
            drawOfferReceived = false
        }
    }

    // Only a value equal to the opponent's name counts as their resignation; the local user's own
    // resign entry is ignored here.
    private fun handleOpponentResign(msg: String) {
        if (msg != "") {
            if (msg == opponentName) {
                state.setResult(opponentWinner(), "$opponentName resigned the game")
                finishGame()
            }
        }
    }

    // Dispatches by child key; any other key is ignored. Chat callbacks receive the caller's
    // notify flag, so messages loaded on first attach can stay silent.
    fun handleChildData(key: String, msg: String, notify: Boolean) {
        if (key == "askDraw") {
            handleDrawOffer(msg, true)
        } else if (key == "p1chat") {
            onP1ChatReceived(opponentName, msg, notify)
        } else if (key == "p2chat") {
            onP2ChatReceived(opponentName, msg, notify)
        } else if (key == "resign") {
            handleOpponentResign(msg)
        }
    }

    // A game snapshot equal to lastKnownMove is the echo of the local push and is skipped; the
    // loading dialog closes after the first real one is applied. "meta" is never dispatched.
    fun onSnapshot(dataSnapshot: DataSnapshot, changed: Boolean) {
        if (dataSnapshot.key == "game") {
            val onlineGame = dataSnapshot.getValue(OnlineGame::class.java)
            onlineGame?.let {
                if (onlineGame.lastMove != lastKnownMove) {
                    applyRemoteGame(onlineGame, changed)
                    if (progressDialog?.isShowing == true) {
                        progressDialog?.dismiss()
                    }
                }
            }

        }

        // Every child other than game and meta is read as a string and dispatched by its key.
        if (dataSnapshot.key != "game" && dataSnapshot.key != "meta") {
            val msg = dataSnapshot.getValue(String::class.java)
            msg?.let {
                handleChildData(dataSnapshot.key.toString(), msg, changed)
            }
        }
    }

    // The body runs only while isGameOver() is false, so overlapping endings (timeout, resign,
    // draw) are handled once. It needs state.winner already set, which every caller here does
    // through setResult first.
    private fun finishGame() {
        if (!isGameOver()) {
            endFriendGame(state.winner!!, state.endReason)
            setListening(false)
            saveResult()
        }
    }

    // Deletes only the local user's copy of the game; the opponent's node is left alone. The
    // history entry is added off the main thread.
    private fun saveResult() {

        rootRef.child("usernames").child(username.toLowerCase()).child(userId2).child("friend-node").child("friendGames").child(opponentName).removeValue()
        runInBackground {
            addGameToHistory(
                PastGame(
                    opponentName, getDateString(), state.endReason, toResult(
                        state.winner!!, isProfileLoaded
                    )
                )
            )
        }
    }

    // Menu slots passed as null get no action; the settings slot opens the dialog with the
    // last-move and time options.
    private fun setupMenu() {
        findViewById<MenuField>(R.id.menu_game).bindButtons(
            closeActivityAction(), null,
            resignAction(),
            null,
            {
                openSettingsDialog(showShowLastMove = true, showShowTime = true).invoke()
            },
            null, chatAction()
        )
    }
}
