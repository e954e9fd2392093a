/*
 * Runs an online checkers match on top of the shared checkers activity. Moves made locally are
 * logged and sent to the opponent as a board update. Digit strings received from the opponent are
 * parsed into moves and replayed on the local board. onCreate wires things in order: it validates
 * saved state, builds the menu, starts listening for remote updates, turns on move logging and
 * then starts the game. onTurnEnd then locks or unlocks input depending on whose turn it is, and
 * onMoveEnd sends any pending log and ends the game.
 */
package com.dalnevik.henrik.boardgames.Checkers

import android.os.Bundle
import com.dalnevik.henrik.boardgames.boardToString
import com.dalnevik.henrik.boardgames.ViewIds
import com.dalnevik.henrik.boardgames.Helpclasses.BoardInfo
import com.dalnevik.henrik.boardgames.Helpclasses.MenuField
import com.dalnevik.henrik.boardgames.Helpclasses.Move
import com.dalnevik.henrik.boardgames.Helpclasses.PlayerField

class CheckersOnline : ActivityCheckersGame() {

    // Parses the received moves, four digits per move, and applies them to the board
    private fun applyMoves(moves : String) {
        // Any non-digit character rejects the whole string, so a malformed update changes nothing.
        if(moves.any { it !in '0'..'9' })
            return
        val moveList = ArrayList<Move>()
        var movesLeft = moves
        // Each pass reads the next four digits as fromY, fromX, toY, toX. For example, "52635274"
        // gives Move(5,2,6,3) and then Move(5,2,7,4). Trailing digits beyond a multiple of four
        // are ignored.
        for(i in 0 until moves.length / 4) {
            val fromY = Integer.parseInt(movesLeft[0].toString())
            val fromX = Integer.parseInt(movesLeft[1].toString())
            val toY = Integer.parseInt(movesLeft[2].toString())
            val toX = Integer.parseInt(movesLeft[3].toString())
            val move = Move(fromY, fromX, toY, toX)
            moveList.add(move)
            if(movesLeft.length > 4)
                movesLeft = movesLeft.substring(4)
        }
        // The sequence is applied to the game state before playMoveSequence shows it, so the model
        // already holds the new position.
        state.applySequence(state, MoveSequence(moveList), false)
        playMoveSequence(MoveSequence(moveList))
    }

    // Sends the logged moves and clears the log
    private fun sendState() {
        sendGameUpdate(createBoardInfo(moveLog))
        // Clearing the log means the next update carries only the moves made since this send.
        moveLog = ""
    }

    // The board itself is only included when shouldSendBoard() is true
    fun createBoardInfo(lastMove: String) : BoardInfo {
        return if(shouldSendBoard())
            BoardInfo(state.getBoard().boardToString(), lastMove, null)
        else
            BoardInfo(null, lastMove, null)
    }

    fun remoteMoveListener(): (String) -> Unit {
        return { move: String -> applyMoves(move) }
    }

    override fun onBackPressed() { backOrFinishAction().invoke() }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        if(!checkSavedState(savedInstanceState))
            return

        setupMenu()
        updateTimers(50000, 50000)

        if(!isProfileLoaded())
            loadProfile()
        else
            showProfile()

        listenForGameUpdates(remoteMoveListener())

        logMoves = true

        showCoordinates = true

        startGame()

        onMoveEnd = {

            if(!isLocalPlayerTurn())
                sendState()

            setInputEnabled(false)

            endGame(state.getWinner()!!, state.getEndReason())
        }

        onTurnEnd = {

            updateTimers(50000, 50000)

            if (isLocalPlayerTurn()) {
                findViewById<PlayerField>(ViewIds.player_top).finishFirstMove()
                // Capture state is reset before the mandatory moves are recomputed, so the local
                // player's options reflect the new position.
                isCapturing = false
                mustMoveFrom.clear()
                updateMustMoves()
                setInputEnabled(true)
            }
            else {
                findViewById<PlayerField>(ViewIds.player_bottom).finishFirstMove()
                setInputEnabled(false)
                sendState()
            }
        }
    }

    private fun setupMenu() {

        setBoardSize(getBoardSize())

        val menu = findViewById<MenuField>(ViewIds.menu_game)
        val backClick = backOrFinishAction()
        val addFriendClick = addFriendAction()
        val chatClick = chatDialogAction()
        val settingsClick = {

            openSettingsDialog(
                showShowLastMove = true,
                showShowTime = true
            ).invoke()
        }

        menu.bindButtons(backClick, addFriendClick, null, null, settingsClick, null, chatClick)
    }


}
