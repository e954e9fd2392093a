/*
 * Runs a chess game between two friends over Firebase Realtime Database. onCreate reads the
 * OnlineChessGame from the intent, works out which side the local user plays, sets up both player
 * panels and the board, then attaches a child listener to the user's own friendGames node for this
 * opponent. Local moves go out through onMoveStart to pushGameState, which builds an OnlineGame
 * and writes it to both users' nodes. Remote changes come back through onSnapshotReceived, which
 * sends the game child to applyRemoteGame and string children to the draw, chat and resign
 * handlers. lastMoveString is shared by both paths so the listener skips the copy of a move this
 * device just wrote.
 */
package com.dalnevik.henrik.boardgames.Chess

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.dalnevik.henrik.boardgames.boardToString
import com.dalnevik.henrik.boardgames.parseMove
import com.dalnevik.henrik.boardgames.setBorder
import com.dalnevik.henrik.boardgames.setVisibleOrGone
import com.dalnevik.henrik.boardgames.toResult
import com.dalnevik.henrik.boardgames.Helpclasses.ActivePlayerNew
import com.dalnevik.henrik.boardgames.Helpclasses.MenuField
import com.dalnevik.henrik.boardgames.Helpclasses.OnlineChessGame
import com.dalnevik.henrik.boardgames.Helpclasses.OnlineGame
import com.dalnevik.henrik.boardgames.Helpclasses.PastGame
import com.dalnevik.henrik.boardgames.Helpclasses.PlayerField
import com.dalnevik.henrik.boardgames.Helpclasses.ProgressDialog
import com.dalnevik.henrik.boardgames.Helpclasses.RewardDialog
import com.dalnevik.henrik.boardgames.Helpclasses.Winner
import com.dalnevik.henrik.checkers.R

class ChessFriendGame : ActivityChessGame() {
    /**
     * Gives null rather than "0" when the counter is zero, so OnlineGame gets no value for a fresh
     * count; a count of 7 gives "7".
     */
    fun getFiftyMoveCounter(): String? = currentState.fiftyMoveCount.takeIf { it != 0 }?.toString()

    // Encodes the board's status flags into a compact code, or null when none apply
    fun getPiecesMoved(): String? {
        // White adds "zyx" when its king has moved and then ignores the rook flags; otherwise it
        // adds "z" for the queen rook and "x" for the king rook, each only if set. Black follows
        // the same shape with "chv", "c" and "v". Example: only the white king rook and the black
        // queen rook moved gives "x" + "c" = "xc".
        val code = (if (currentState.whiteKingMoved) "zyx" else (if (currentState.whiteQueenRookMoved) "z" else "") + if (currentState.whiteKingRookMoved) "x" else "") +
                if (currentState.blackKingMoved) "chv" else (if (currentState.blackQueenRookMoved) "c" else "") + if (currentState.blackKingRookMoved) "v" else ""
        // With no flags set the code is empty and is returned as null.
        return code.takeIf { it.isNotEmpty() }
    }

    fun buildOnlineGame(): OnlineGame {
        // The move string is the fromY, fromX, toY and toX digits plus the promotion piece if
        // there is one, so a move from (6,4) to (4,4) gives "6444". It is also stored in
        // lastMoveString so onSnapshotReceived skips this move when it comes back. With no last
        // move, "0000" is sent and lastMoveString keeps its old value.
        val moveStr = lastMove?.let { ("${it.fromY}${it.fromX}${it.toY}${it.toX}" + (promotionPiece?.toString() ?: "")).also { lstr -> lastMoveString = lstr } } ?: "0000"
        // A timestamp is sent only when a time limit is set. A null value makes startClock skip
        // the clock, because it ignores a null lastMoveTime.
        val time = if (onlineGame.meta!!.timeLimit != "No limit") System.currentTimeMillis().toString() else null
        return OnlineGame(currentState.board.boardToString(), moveStr, opponentName, time, getLastTwelveMoves(), getPiecesMoved(), getFiftyMoveCounter())
    }

    fun getLastTwelveMoves(): String? = currentState.lastTwelveMoves.takeIf { it.isNotEmpty() }
    /**
     * Both timeout actions pick their winner from the same isProfileLoaded flag but choose
     * opposite winners. startClock chooses between them by whose turn it is.
     */
    fun createTimeoutAction(): () -> Unit = { currentState.setGameOver(if (isProfileLoaded()) Winner.PLAYER2 else Winner.PLAYER1, "Time ran out"); finishGame() }
    fun createOpponentTimeoutAction(): () -> Unit = { currentState.setGameOver(if (isProfileLoaded()) Winner.PLAYER1 else Winner.PLAYER2, "Time ran out"); finishGame() }

    /**
     * Nothing happens until the user confirms in the dialog. Cancel only closes it.
     */
    fun createResignAction(): () -> Unit = {
        val rewardDialog = RewardDialog(this)
        rewardDialog.showConfirm(getString(R.string.quit_game_question), null, getString(R.string.if_you_quit_lose), getString(R.string.cancel), getString(R.string.quit)) {
            // Writes the local username into the resign child of the opponent's copy of this game,
            // which the opponent's listener passes to handleResign. getFriendValue supplies the
            // opponent's second path segment, as getUserId2 does for the local user.
            mRootRef.child("usernames").updateChildren(HashMap<String, Any>().apply {
                this["${opponentName.lowercase()}/${getFriendValue(opponentName)}/friend-node/friendGames/${getUsername()}/resign"] = getUsername()
            })
            registerLoss()
            incrementIntPref("totalGamesPlayed", 1)
            rewardDialog.dismiss()
            currentState.setGameOver(myWinner(), "You resigned the game")
            finishGame()
        }
        rewardDialog.setTitleColor(Color.parseColor("#ff1919"))
        rewardDialog.show()
    }

    /**
     * Each call inflates a fresh chat dialog. Any exception while building it is shown as a toast
     * and not rethrown.
     */
    fun createChatDialogAction(): () -> Unit = {
        try {
            val dialog = Dialog(this)
            val dialogView = layoutInflater.inflate(R.layout.dialog_chat, null)
            dialog.setContentView(dialogView)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            val ignoreView = dialogView.findViewById<TextView>(R.id.txt_ignore); ignoreView.setVisibleOrGone(false)
            val etxMain = dialogView.findViewById<EditText>(R.id.edtChat); val btnSend = dialogView.findViewById<Button>(R.id.btnChatSend)
            txtChatWindow = dialogView.findViewById<TextView>(R.id.txtChatWindow)
            val drawView = dialogView.findViewById<TextView>(R.id.txt_draw)
            // The draw link reads as an accept when the opponent has offered a draw, and is hidden
            // while the local user's own offer is still pending.
            if (isOpponentOfferedDraw) drawView.text = getString(R.string.dialog_chat_accept_draw)
            drawView.setVisibleOrGone(!isDrawOffered())
            drawView.setOnClickListener {
                if (!isGameFinished()) {
                    // Set to INVISIBLE, not GONE, after a tap, so it can't be pressed twice and
                    // the layout doesn't shift.
                    drawView.visibility = View.INVISIBLE
                    // Accepting ends the game locally as a draw before acceptDraw notifies the
                    // opponent. Offering calls askDraw and marks the local offer, which hides the
                    // link the next time the dialog opens.
                    if (isOpponentOfferedDraw) { dialog.dismiss(); currentState.setGameOver(Winner.DRAW, "Draw by agreement"); finishGame(); acceptDraw(opponentName) }
                    else { askDraw(opponentName); setOfferedDraw(true); sendPlayerChat("", "You have offered a draw") }
                } else sendPlayerChat("", "Game is over.")
            }
            dialogView.findViewById<TextView>(R.id.txtTitle).text = getString(R.string.chat_with, opponentName)
            chatText.movementMethod = ScrollingMovementMethod()
            val imgBtnClose = dialogView.findViewById<ImageView>(R.id.imgChatClose)
            btnSend.setOnClickListener {
                // Empty input is ignored. After the game ends, typed text is not sent and only a
                // notice is added.
                etxMain.text.toString().run { if (isNotEmpty()) {
                    if (!isGameFinished()) { sendPlayerChat(getUsername(), this); sendGameChat(opponentName, this) } else sendPlayerChat("", "Game is over. Start a new game to chat.")
                    // The chat view is cleared and refilled from chatText(), so it always shows
                    // the whole stored log and not just the new line.
                    chatText.setText(""); chatText.append(chatText()); etxMain.setText("")
                }}
            }
            val reportBtn = dialogView.findViewById<TextView>(R.id.txt_report); reportBtn.setVisibleOrGone(false)
            // Closing clears the new-message marker and turns the chat sound back on.
            imgBtnClose.setOnClickListener { findViewById<MenuField>(R.id.menu_game).setChatNewVisible(false); findViewById<MenuField>(R.id.menu_game).setShouldPlayChatSound(true); dialog.dismiss() }
            chatText.setText(""); chatText.append(chatText()); etxMain?.requestFocus(); dialog.show()
        } catch (ex: Exception) { showToast(ex.toString()) }
    }

    /**
     * askDraw holds "" (no offer), "accepted", or the name of the player who offered. The
     * isDrawOffered and isOpponentOfferedDraw checks keep a repeated snapshot from posting the
     * chat line again or vibrating again.
     */
    private fun handleDrawOffer(drawStatus: String, vibrate: Boolean = true) {
        // vibrate keeps its default of true because handleRemoteChild never passes it. An empty
        // status clears both the local and the opponent offer flags; any other name matches no
        // branch and is ignored.
        when (drawStatus) {
            "" -> { setOfferedDraw(false); setIsOfferDraw(false) }
            "accepted" -> { currentState.setGameOver(Winner.DRAW, "Draw by agreement"); finishGame() }
            getUsername() -> { if (!isDrawOffered()) { setOfferedDraw(true); sendPlayerChat("", "You have offered a draw.") } }
            opponentName -> { if (!isOpponentOfferedDraw) { sendPlayerChat("", "$opponentName has offered you a draw."); setIsOfferDraw(true); if (vibrate) onChatReceived() } }
            else -> {}
        }
    }

    private fun handleResign(data: String) {
        // Only a resign value equal to the opponent's name ends the game, as their loss. An empty
        // or any other value is ignored.
        if (data != "" && data == opponentName) {
            currentState.setGameOver(opponentWinner(), "$opponentName resigned the game")
            finishGame()
        }
    }

    /**
     * loadingDialog is shown while the listener attaches and dismissed when the first remote game
     * snapshot is applied. friendListener stays null until setupFriendListener runs, and until
     * then setFriendListenerEnabled does nothing.
     */
    private var lastMoveString = ""; private var loadingDialog: ProgressDialog? = null; private var friendListener: ChildEventListener? = null
    lateinit var onlineGame: OnlineChessGame; lateinit var opponentName: String; lateinit var opponentFriend: ActivePlayerNew

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All setup runs only when checkSavedState returns true.
        if (checkSavedState(savedInstanceState)) {
            loadingDialog = ProgressDialog(this).apply { setTitle("Loading game.."); show() }
            setupMenu(); setRestoreState(false); showLabels = true
            onlineGame = intent.getSerializableExtra("ONLINE_GAME") as OnlineChessGame
            val username = getUsername()
            // The local user is player 2 exactly when their username matches meta.p2. That flag
            // picks the opponent from p1 or p2 and is passed on to the panels, the timeout actions
            // and the history result.
            setProfileLoaded(username == onlineGame.meta!!.p2.userId)
            opponentFriend = if (isProfileLoaded()) onlineGame.meta!!.p1 else onlineGame.meta!!.p2
            opponentName = opponentFriend.userId
            findViewById<PlayerField>(R.id.player_top).setupPlayer(opponentFriend, isProfileLoaded(), createTimeoutAction(), getChessPieces(), false, true)
            findViewById<PlayerField>(R.id.player_bottom).setupPlayer(getActivePlayer(), !isProfileLoaded(), createOpponentTimeoutAction(), getChessPieces(), true, true)
            setupBoard(); setupFriendListener()
            // onMoveStart sends the new state to the server, onTurnAdvance ends the game, and
            // onMoveEnd restarts the clock from the stored move time.
            onMoveStart = { pushGameState() }; onTurnAdvance = { finishGame() }
            onMoveEnd = { startClock(onlineGame.game.lastMoveTime, isProfileLoaded()) }
            // Integer.parseInt throws if the opponent's points string is not a whole number.
            calculatePoints(Integer.parseInt(opponentFriend.points))
            // A last move of "0000" is what buildOnlineGame writes when no move has been made, so
            // the opponent dialog is shown only before the first move.
            if (onlineGame.game.lastMove == "0000") showOpponentDialog(opponentFriend)
        }
    }

    override fun onResume() {
        // The clock is restarted on every resume because onPause stops both timers.
        startClock(onlineGame.game.lastMoveTime, iAmProfile())
        if (isGameFinished()) { loadingDialog?.apply { if (isShowing) dismiss() }; restoreGameState() }
        super.onResume()
    }

    /**
     * An empty board string leaves the current state as it is.
     */
    fun restoreGameState() { if (onlineGame.game.board != "") { currentState.loadFromGame(onlineGame.game); refreshPieces(currentState) } }
    override fun onBackPressed() = closeActivityAction().invoke()
    override fun onPause() { findViewById<PlayerField>(R.id.player_top).stopTimer(); findViewById<PlayerField>(R.id.player_bottom).stopTimer(); super.onPause() }

    fun startClock(lastMoveTime: String?, isProfile: Boolean) {
        if (lastMoveTime != null && !isGameFinished()) {
            // timeOut is the allowance per move, taken from the meta time limit.
            val timeOut = limitMillis(onlineGame.meta!!.timeLimit)
            // Time left is the deadline minus now. With lastMoveTime 1,000,000, now 1,030,000 and
            // a 60,000 ms limit, 30,000 ms remain. Zero or less runs the timeout of the player to move at once.
            val timeLeft = lastMoveTime.toLong() - System.currentTimeMillis() + timeOut
            if (timeLeft > 0) updateTimers(timeLeft, timeOut) else (if (onlineGame.game.playerTurn == getUsername()) createOpponentTimeoutAction() else createTimeoutAction()).invoke()
        }
    }

    private fun removeFriendGame() {
        // Only the local user's copy of the game node is removed. The history entry is written on
        // a background thread, with the result given from this side through isProfileLoaded.
        mRootRef.child("usernames").child(getUsername().lowercase()).child(getUserId2()).child("friend-node").child("friendGames").child(opponentName).removeValue()
        runInBackground { addGameToHistory(PastGame(opponentName, getDateString(), currentState.gameEndReason, currentState.winner!!.toResult(isProfileLoaded()))) }
    }

    private fun finishGame() {
        if (!isGameFinished()) {
            // The listener is detached first, so later snapshots can't act on a game that is being
            // ended.
            setFriendListenerEnabled(false)
            endFriendGame(currentState.winner!!, currentState.gameEndReason)
            removeFriendGame()
        }
    }

    // Writes the new game state to both players' friend-game nodes
    private fun pushGameState() {
        // onlineGame.game is replaced before the write so that later startClock and
        // restoreGameState calls use the new state.
        val newGame = buildOnlineGame(); onlineGame.game = newGame
        // A single updateChildren call writes both paths, so both players' nodes get the same game
        // object.
        mRootRef.child("usernames").updateChildren(HashMap<String, Any>().apply {
            this["${opponentName.lowercase()}/${getFriendValue(opponentName)}/friend-node/friendGames/${getUsername()}/game"] = newGame
            this["${getUsername().lowercase()}/${getUserId2()}/friend-node/friendGames/$opponentName/game"] = newGame
            // Moving while the opponent's draw offer is pending clears askDraw on both nodes. The
            // listener then sees "" and resets both offer flags.
            if (isOpponentOfferedDraw) { this["${getUsername().lowercase()}/${getUserId2()}/friend-node/friendGames/$opponentName/askDraw"] = ""; this["${opponentName.lowercase()}/${getFriendValue(opponentName)}/friend-node/friendGames/${getUsername()}/askDraw"] = "" }
        })
        setIsOfferDraw(false); setTurnIndicator(isMyTurn())
    }

    /**
     * opponentName is set only when onCreate ran its setup, and setFriendListenerEnabled needs it
     * to build the path.
     */
    override fun onDestroy() { if (::opponentName.isInitialized) setFriendListenerEnabled(false); super.onDestroy() }

    fun setupFriendListener() { friendListener = object : ChildEventListener {
        // Changed children are live updates and are animated and notified. Added children, which
        // also arrive for each existing child when the listener is attached, are applied quietly.
        override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) { onSnapshotReceived(snapshot, true) }
        override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) { onSnapshotReceived(snapshot, false) }
        override fun onChildRemoved(snapshot: DataSnapshot) {}; override fun onCancelled(error: DatabaseError) {}; override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}
    }; setFriendListenerEnabled(true) }

    private fun setupMenu() { findViewById<MenuField>(R.id.menu_game).bindButtons(closeActivityAction(), null, createResignAction(), null, { openSettingsDialog(false, true, false, true, true, false) { refreshPieces(currentState); findViewById<PlayerField>(R.id.player_top).capture.setPieceImages("Chess", getChessPieces()); findViewById<PlayerField>(R.id.player_bottom).capture.setPieceImages("Chess", getChessPieces()) }.invoke() }, null, createChatDialogAction()) }
    fun setFriendListenerEnabled(enabled: Boolean) {
        // The path is rebuilt on each call from the same names, so detaching targets the same
        // location the listener was attached to. Attaching also shows the loading dialog again
        // until a game snapshot arrives.
        val path: Query = mRootRef.child("usernames").child(getUsername().lowercase()).child(getUserId2()).child("friend-node").child("friendGames").child(opponentName)
        friendListener?.let { if (enabled) { loadingDialog?.show(); path.addChildEventListener(it) } else path.removeEventListener(it) }
    }

    fun onSnapshotReceived(snapshot: DataSnapshot, changed: Boolean) {
        // A game snapshot whose lastMove equals lastMoveString is this device's own write and is
        // skipped. Otherwise it is applied and the loading dialog is dismissed.
        if (snapshot.key == "game") snapshot.getValue(OnlineGame::class.java)?.takeIf { it.lastMove != lastMoveString }?.let { applyRemoteGame(it, changed); loadingDialog?.takeIf { dialog -> dialog.isShowing }?.dismiss() }
        // Every other child except meta is read as a string and routed by its key.
        if (snapshot.key != "game" && snapshot.key != "meta") snapshot.getValue(String::class.java)?.let { handleRemoteChild(snapshot.key.toString(), it, changed) }
    }

    fun applyRemoteGame(game: OnlineGame, animate: Boolean) {
        // The previous move's highlights and check marks are cleared before the new state is
        // drawn.
        lastMove?.let { getSquare(it.fromY, it.fromX).background = null; getSquare(it.toY, it.toX).background = null }
        clearCheckHighlights(); val move = game.lastMove.parseMove()
        // When parseMove returns null there is nothing to animate or highlight, so refreshMoves
        // runs instead.
        if (animate && move != null) {
            animateRemoteMove(game.lastMove) {
                currentState.loadFromGame(game); resetBoardViews(); getSquare(move.fromY, move.fromX).setBorder(6, R.color.orange)
                // isLight is set from the colour of the piece now on the target square.
                getSquare(move.toY, move.toX).setBorder(6, R.color.orange); isLight = currentState.isBlackPiece(currentState.board[move.toY][move.toX]); lastMove = move
                startClock(game.lastMoveTime, iAmProfile()); setTurnIndicator(isMyTurn()); refreshPieces(currentState); onlineGame.game = game
                // A loaded winner ends the game through onTurnAdvance, which onCreate sets to
                // finishGame.
                highlightChecks(); if (currentState.winner != null) onTurnAdvance()
            }
        } else { currentState.loadFromGame(game)
            move?.let { getSquare(it.fromY, it.fromX).setBorder(6, R.color.orange); getSquare(it.toY, it.toX).setBorder(6, R.color.orange); isLight = currentState.isBlackPiece(currentState.board[it.toY][it.toX]); lastMove = it } ?: currentState.refreshMoves()
            startClock(game.lastMoveTime, iAmProfile()); setTurnIndicator(isMyTurn()); refreshPieces(currentState); onlineGame.game = game
            if (currentState.winner != null) onTurnAdvance()
        }
    }

    /**
     * notify comes from the changed flag, so chat loaded on the first attach doesn't alert. Draw
     * and resign handling ignore it.
     */
    fun handleRemoteChild(key: String, data: String, notify: Boolean) { when (key) {
        "askDraw" -> handleDrawOffer(data); "p1chat" -> onP1ChatReceived(opponentName, data, notify); "p2chat" -> onP2ChatReceived(opponentName, data, notify); "resign" -> handleResign(data)
    }}
}
