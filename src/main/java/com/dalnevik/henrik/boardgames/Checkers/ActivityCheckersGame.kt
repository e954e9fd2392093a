/*
 * Plays checkers turns on the view grid. A tap goes through onCellClick to playStep, which plays
 * one step and narrows options to the rest of the sequences that began with that step. From there
 * it passes through playSteps and animateStep to finishTurn once nothing is left. performMove and
 * playMoveSequence send whole sequences down the same playSteps and finishTurn path, and the
 * second only animates a position that state already holds. selected, options, isCapturing,
 * mustMoveFrom and turnSteps belong to the turn under way, and finishTurn clears them; each step
 * raises isAnimating for 700 ms, and taps and undo wait until it drops.
 */
package com.dalnevik.henrik.boardgames.Checkers

import android.graphics.Color
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.dalnevik.henrik.boardgames.ActivityGameNew
import com.dalnevik.henrik.boardgames.Helpclasses.BoardState
import com.dalnevik.henrik.boardgames.Helpclasses.Move
import com.dalnevik.henrik.boardgames.boardToString
import com.dalnevik.henrik.boardgames.moveToString
import com.dalnevik.henrik.boardgames.setVisibleOrGone
import com.dalnevik.henrik.checkers.R

/**
 * Base of the checkers screens (CheckersCPU, CheckersMultiplayer, CheckersOnline, CheckersFriendGame).
 * It draws the board from state, lets the side to move pick a piece and play it (a capture chain
 * one tap per jump), animates every step on img_animation with the move sound, marks the pieces
 * that must capture and records each finished turn in the game history. Whose turn it is lives in
 * ActivityGameNew's swapSides flag (true = white to move), which is what updateTimers reads.
 * onTurnEnd runs after every turn; when a turn ends the game, onMoveEnd runs instead.
 */
open class ActivityCheckersGame : ActivityGameNew() {
    /**
     * The position every step is played on; startGame creates it and undo replaces it, so nothing
     * may read it before startGame.
     */
    lateinit var state: CheckersState
    var onMoveEnd: () -> Unit = {}
    var onTurnEnd: () -> Unit = {}
    /**
     * True while a step animation runs; taps and undo are ignored until onAnimationEnd clears it.
     */
    var isAnimating = false
    // a capture chain is under way: only the capturing piece may go on
    var isCapturing = false
    // the online screens turn the board for player 2 (createGrid's rotateToWhite)
    var showCoordinates = false
    // with logMoves every step played here is added to moveLog, four digits a step, for sending
    var logMoves = false
    var moveLog = ""
    // the board as it was when the last turn played here began
    var lastStateText = ""
    // with move help on, a selected piece shows where it can go
    var showHints = true
    var pendingSequence: MoveSequence? = null
    /**
     * The (row, column) pairs marked green; during a capture chain it holds only the jumping
     * piece.
     */
    val mustMoveFrom = ArrayList<Pair<Int, Int>>()
    /**
     * Copies of state taken at the first step of each tapped turn, newest at index 0, which is the
     * one undo removes.
     */
    val turnList: MutableList<CheckersState> = ArrayList()
    val clearColor = Color.TRANSPARENT
    private var inputEnabled = true
    private var selected: Pair<Int, Int>? = null
    // what is left of each sequence the side to move may still play this turn
    private var options: List<MoveSequence> = emptyList()
    // the steps of the turn being played by tapping, marked when it ends
    private val turnSteps = ArrayList<Move>()

    open fun `_$_findCachedViewById`(viewId: Int): View = findViewById(viewId)

    fun setPlayerTurn(whiteToMove: Boolean) = setSwapSides(whiteToMove)
    /**
     * True when exactly one of the two flags holds: with isProfileLoaded false the local side is
     * white, and with it true the local side is black.
     */
    fun isLocalPlayerTurn(): Boolean = isWhiteTurn() != isProfileLoaded()
    fun setInputEnabled(enabled: Boolean) { inputEnabled = enabled }
    // every update sent carries the whole board as well (the receiver marks isBoardReceived)
    fun shouldSendBoard(): Boolean = true

    // online start: both fields get their players, then the host waits for the guest (loadProfile)
    // or the guest announces itself (showProfile)
    fun loadProfile() { setupPlayers(getOpponent()); showOpponentConnecting() }
    fun showProfile() { setupPlayers(getOpponent()); onOpponentConnected() }

    fun startGame() {
        // A fresh position with the forced-capture setting; unplayable squares are beige and cell
        // padding is a tenth of getBoardPixelSize().
        state = CheckersState(isForcedCapture())
        state.setupBoard()
        findViewById<LinearLayout>(R.id.ll_grid).createGrid(8, 8, { row, column -> onCellClick(row, column) },
            { row, column -> if (state.isPlayableSquare(row, column)) R.color.transparent else R.color.beige },
            padding = getBoardPixelSize() / 10, backgroundColor = R.color.darkGray, rotateToWhite = showCoordinates)
        drawBoard(state)
        // Taps open only if the local side moves first, and the green marks go on after the grid
        // is drawn.
        setInputEnabled(isLocalPlayerTurn())
        updateMustMoves()
    }

    // the pieces of state; with "Show last move" on, lastMoves is highlighted
    fun drawBoard(state: CheckersState, lastMoves: MoveSequence? = null) {
        // Every cell is rewritten from state, so squares blanked by animateStep end up showing
        // what state holds.
        for (row in 0..7) for (column in 0..7) getCell(row, column).setImageResource(state.getPieceDrawable(state.board[row][column]))
        if (lastMoves != null && isShowLastMove()) selectMove(lastMoves)
    }

    fun resetTileColors() {
        for (row in 0..7) for (column in 0..7) if (state.isPlayableSquare(row, column)) getCell(row, column).background = null
    }

    fun setCurrentMustMovesColor(color: Int) {
        for ((row, column) in mustMoveFrom) getCell(row, column).setBackgroundColor(color)
    }

    // marks the pieces that must capture (forced captures only), or the piece in a capture chain
    fun updateMustMoves() {
        // During a chain, playStep has set the list to the moving piece; recomputing it from all
        // jumps would mark other pieces.
        if (!isCapturing) {
            mustMoveFrom.clear()
            // distinct keeps one mark for a piece that starts several jump sequences; without
            // forced capture nothing is marked.
            if (isForcedCapture()) mustMoveFrom.addAll(currentJumps().map { Pair(it.moves[0].fromY, it.moves[0].fromX) }.distinct())
        }
        setCurrentMustMovesColor(ContextCompat.getColor(this, R.color.green))
    }

    fun selectMove(sequence: MoveSequence) {
        pendingSequence = sequence
        for ((row, column) in getHighlightedCells()) getCell(row, column).setBackgroundColor(ContextCompat.getColor(this, R.color.light_orange))
    }

    // the squares of the sequence last selected or shown
    fun getHighlightedCells(): List<Pair<Int, Int>> =
        pendingSequence?.moves?.flatMap { listOf(Pair(it.fromY, it.fromX), Pair(it.toY, it.toX)) } ?: emptyList()

    // plays a whole sequence for the side to move (the computer's turn)
    fun performMove(sequence: MoveSequence) {
        lastStateText = state.board.boardToString()
        // apply is true because state does not hold this sequence yet; an empty sequence reaches
        // finishTurn at once with a null last move.
        playSteps(sequence.moves, true) { finishTurn(sequence.moves.lastOrNull(), sequence) }
    }

    // shows a sequence of the opponent's that is already applied to state
    fun playMoveSequence(sequence: MoveSequence) {
        // apply is false because state already holds the result; an empty sequence is ignored and
        // the turn does not pass.
        if (sequence.moves.isNotEmpty()) playSteps(sequence.moves, false) { finishTurn(sequence.moves.last(), sequence) }
    }

    fun removeCapturedPiece(move: Move) {
        // Only a jump covers two rows, and its captured piece sits halfway: from (2, 1) to (4, 3)
        // the image at (3, 2) is cleared. Only the view changes here, not state.
        if (Math.abs(move.toY - move.fromY) == 2) getCell((move.fromY + move.toY) / 2, (move.fromX + move.toX) / 2).setImageResource(0)
    }

    // undo: back to the start of the last turn played by tapping (the computer's turns are not
    // recorded, so against it the human, white, is to move again)
    fun createUndoAction(): () -> Unit = {
        if (inputEnabled && !isAnimating && !isGameOver() && turnList.isNotEmpty()) {
            // In the middle of a chain the turn has not passed yet, so the side to move stays the
            // same.
            if (!isCapturing && this !is CheckersCPU) setPlayerTurn(!isWhiteTurn())
            state = turnList.removeAt(0)
            state.updateMoves()
            isCapturing = false
            selected = null
            pendingSequence = null
            resetTileColors()
            drawBoard(state)
            onTurnEnd()
        }
    }

    private fun currentJumps(): List<MoveSequence> = if (isWhiteTurn()) state.whiteJumps else state.blackJumps

    /**
     * Without forced capture, jumps and plain moves are offered together; with it, plain moves
     * count only when no jump exists.
     */
    private fun legalSequences(): List<MoveSequence> {
        val jumps = currentJumps()
        return if (isForcedCapture() && jumps.isNotEmpty()) jumps else jumps + (if (isWhiteTurn()) state.whiteMoves else state.blackMoves)
    }

    private fun onCellClick(row: Int, column: Int) {
        if (!inputEnabled || isAnimating || isGameOver()) return
        if (!isCapturing) options = legalSequences()
        val step = options.map { it.moves[0] }.firstOrNull { Pair(it.fromY, it.fromX) == selected && it.toY == row && it.toX == column }
        if (step != null) return playStep(step)
        // During a chain any tap that is not a next step is ignored, so the selection cannot leave
        // the jumping piece.
        if (isCapturing) return
        selected = Pair(row, column).takeIf { cell -> options.any { Pair(it.moves[0].fromY, it.moves[0].fromX) == cell } }
        showSelection()
    }

    private fun showSelection() {
        resetTileColors()
        updateMustMoves()
        val cell = selected ?: return
        getCell(cell.first, cell.second).setBackgroundColor(ContextCompat.getColor(this, R.color.light_orange))
        if (showHints && isShowPossibleMoves()) for (sequence in options) {
            val move = sequence.moves[0]
            if (Pair(move.fromY, move.fromX) == cell) getCell(move.toY, move.toX).setBackgroundColor(ContextCompat.getColor(this, R.color.lightBlue))
        }
    }

    // one step of the local player; a capture chain waits for the next tap
    private fun playStep(move: Move) {
        if (!isCapturing) {
            // Saved only at the first step of a turn, so an undo from inside a chain still returns
            // to the turn's start.
            turnList.add(0, state.copy())
            lastStateText = state.board.boardToString()
            turnSteps.clear()
        }
        turnSteps.add(move)
        // With options A→B→C, A→B→D and A→E, playing A→B leaves B→C and B→D and the chain goes on,
        // while playing A→E leaves nothing and the turn ends. Steps are compared by their
        // moveToString text.
        val rest = options.filter { it.moves.size > 1 && it.moves[0].moveToString() == move.moveToString() }.map { MoveSequence(ArrayList(it.moves.drop(1))) }
        resetTileColors()
        playSteps(listOf(move), true) {
            options = rest
            isCapturing = rest.isNotEmpty()
            if (isCapturing) {
                mustMoveFrom.clear()
                mustMoveFrom.add(Pair(move.toY, move.toX))
                selected = mustMoveFrom[0]
                showSelection()
            } else finishTurn(move, MoveSequence(ArrayList(turnSteps)))
        }
    }

    // animates the steps one after another; with apply each step is also played on state
    private fun playSteps(moves: List<Move>, apply: Boolean, done: () -> Unit) {
        // An empty list ends the recursion, so done runs once, after the last step.
        if (moves.isEmpty()) return done()
        val move = moves[0]
        val last = moves.last()
        // When state already holds the sequence, its starting square is empty, so the piece is
        // read from the square where the whole sequence ends.
        val piece = state.getPieceDrawable(if (apply) state.board[move.fromY][move.fromX] else state.board[last.toY][last.toX])
        animateStep(move, piece) {
            if (apply) {
                state.applyMove(move, false)
                if (logMoves) moveLog += move.moveToString()
                drawBoard(state)
            }
            playSteps(moves.drop(1), apply, done)
        }
    }

    private fun animateStep(move: Move, piece: Int, done: () -> Unit) {
        val image = findViewById<ImageView>(R.id.img_animation)
        val size = getBoardPixelSize().toFloat()
        val turned = showCoordinates && isProfileLoaded()
        // Converts a board index to pixels; when turned, index 2 with a getBoardPixelSize() of 100
        // gives 500.
        fun at(index: Int) = (if (turned) 7 - index else index) * size
        isAnimating = true
        getCell(move.fromY, move.fromX).setImageResource(0)
        removeCapturedPiece(move)
        image.setImageResource(piece)
        image.setVisibleOrGone(true)
        image.x = at(move.fromX)
        image.y = findViewById<LinearLayout>(R.id.ll_grid).y + at(move.fromY)
        val animation = TranslateAnimation(0f, at(move.toX) - at(move.fromX), 0f, at(move.toY) - at(move.fromY))
        animation.duration = 700
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationRepeat(animation: Animation?) {}
            // isAnimating drops before done runs, so the next playSteps call can raise it again
            // for the following step.
            override fun onAnimationEnd(animation: Animation?) {
                image.setVisibleOrGone(false)
                playSound("move")
                isAnimating = false
                done()
            }
        })
        image.startAnimation(animation)
    }

    // the turn passes to the other side, is recorded, and the screen is told
    private fun finishTurn(lastMove: Move?, shown: MoveSequence?) {
        isCapturing = false
        selected = null
        options = emptyList()
        mustMoveFrom.clear()
        setPlayerTurn(!isWhiteTurn())
        resetTileColors()
        drawBoard(state, shown)
        addGameState(BoardState(state.copyBoard(), lastMove, null))
        if (state.winner != null) onMoveEnd() else onTurnEnd()
    }
}
