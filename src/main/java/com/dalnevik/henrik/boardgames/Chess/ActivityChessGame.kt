// Base of the chess screens (CPU, two players, online, friend game, spectator): draws the 8x8
// board of a ChessBoard, takes taps on it, plays moves with sound, marks, captures and pawn
// promotion, records them for the saved game, and calls back the screen after each move.
package com.dalnevik.henrik.boardgames.Chess

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dalnevik.henrik.boardgames.ActivityGameNew
import com.dalnevik.henrik.boardgames.Helpclasses.BoardInfo
import com.dalnevik.henrik.boardgames.Helpclasses.BoardState
import com.dalnevik.henrik.boardgames.Helpclasses.Move
import com.dalnevik.henrik.boardgames.Helpclasses.PlayerField
import com.dalnevik.henrik.boardgames.moveToString
import com.dalnevik.henrik.boardgames.parseMove
import com.dalnevik.henrik.checkers.R
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

open class ActivityChessGame : ActivityGameNew() {
    /**
     * The live position; undo swaps in a copy, so a reference kept elsewhere stops following the
     * game.
     */
    var currentState = ChessBoard()
    /**
     * Set before onMoveStart runs; undo puts back the value saved with the restored position.
     */
    var lastMove: Move? = null
    var promotionPiece: Char? = null
    // called before a move is applied (lastMove already set), after it, and when it ends the game
    var onMoveStart: () -> Unit = {}
    var onMoveEnd: () -> Unit = {}
    var onTurnAdvance: () -> Unit = {}
    /**
     * When off, setupBoard hides every rank digit and file letter as it builds the grid.
     */
    var showLabels = false
    var recordHistory = true
    private var restoreState = true
    private var turnActive = true
    private var locked = false
    /**
     * Set by a tap just before makeMove and reset only once the move is applied, so it survives
     * the round trip through the promotion dialog.
     */
    private var localMove = false
    /**
     * The move text plus any promotion letter, waiting for sendPendingMove.
     */
    private var pendingMove: String? = null
    private var selected: Pair<Int, Int>? = null
    /**
     * One entry per move made: the position, the turn flag and lastMove as they were just before
     * it.
     */
    private val undoStates = ArrayList<Triple<ChessBoard, Boolean, Move?>>()

    var isLight: Boolean
        get() = isSwapSides()
        set(white) = setSwapSides(white)
    /**
     * With isProfileLoaded false it is this side's turn when white moves, and with it true when
     * black moves.
     */
    fun isMyTurn(): Boolean = isWhiteTurn() != isProfileLoaded()
    fun isMyTurnOnline(): Boolean = isMyTurn()

    fun setTurnActive(active: Boolean) { turnActive = active }
    fun setMoveLocked(moveLocked: Boolean) { turnActive = !moveLocked }
    // online: taps move only this player's colour
    fun setLocked(ownColourOnly: Boolean) { locked = ownColourOnly }
    // with false setupBoard keeps the state (filled from a game node) instead of the start position
    fun setRestoreState(restore: Boolean) { restoreState = restore }
    // a spectator gets no input
    fun setControlsVisibility(visibility: Int) = setTurnActive(visibility == View.VISIBLE)
    fun setChatEnabled(enabled: Boolean) = findViewById<View>(R.id.cl_chat).setVisibility(if (enabled) View.VISIBLE else View.GONE)
    /**
     * The bottom field gets myTurn and the top one its opposite; taps follow the same flag.
     */
    fun setTurnIndicator(myTurn: Boolean) {
        findViewById<PlayerField>(R.id.player_bottom).setTurn(myTurn)
        findViewById<PlayerField>(R.id.player_top).setTurn(!myTurn)
        setTurnActive(myTurn)
    }

    fun getStartState(): ChessBoard = ChessBoard().apply { resetBoard() }

    open fun `_$_findCachedViewById`(id: Int): View? = findViewById(id)

    // names the screens call ActivityGameNew's helpers by
    fun getSquare(row: Int, column: Int): View = getCellFront(row, column)
    fun getSquareView(row: Int, column: Int): View = getCellFront(row, column)
    fun iAmProfile(): Boolean = isProfileLoaded()
    fun isGameFinished(): Boolean = isGameOver()
    val isOpponentOfferedDraw: Boolean get() = isDrawRequested()
    fun setOfferedDraw(offered: Boolean) = setDrawOffered(offered)
    fun setIsOfferDraw(requested: Boolean) = setDrawRequested(requested)
    fun sendPlayerChat(sender: String, text: String) = addChatMessage(sender, text)
    val chatText: TextView get() = txtChatWindow

    // resigning a friend game resets the win streak, as every loss does
    fun registerLoss() = setIntPref("gameStreak", 0)

    fun setupBoard() {
        if (restoreState) currentState.resetBoard()
        val light = ContextCompat.getColor(this, R.color.beige)
        val dark = ContextCompat.getColor(this, R.color.transparent)
        findViewById<LinearLayout>(R.id.ll_grid).createChessGrid(8, 8, { row, column -> onCellClick(row, column) },
            { row, column -> if ((row + column) % 2 == 0) light else dark }, getBoardPixelSize() / 10, true)
        if (!showLabels) forEachCell { _, _, cell -> cell.digit.visibility = View.GONE; cell.letter.visibility = View.GONE }
        refreshPieces(currentState)
    }

    private fun forEachCell(action: (Int, Int, ChessCell) -> Unit) {
        for (row in 0..7) for (column in 0..7) action(row, column, getChessCell(row, column))
    }

    // pieces, the check mark and the move help of the selected piece; nothing before setupBoard
    fun refreshPieces(state: ChessBoard) {
        // Before setupBoard the grid has no cells, so nothing is drawn.
        if (findViewById<LinearLayout>(R.id.ll_grid).childCount == 0) return
        // Any non-empty piece set name picks the retro images; kings have one image either way.
        val retro = getChessPieces() != ""
        // Targets show only while a piece is selected and move help is on.
        val targets = selected?.takeIf { isShowPossibleMoves() }?.let { from -> legalMoves(from).map { Pair(it.toY, it.toX) } } ?: emptyList()
        forEachCell { row, column, cell ->
            cell.back.setImageResource(pieceDrawable(state.board[row][column], retro))
            cell.front.setImageResource(when {
                // The check mark wins over a target marker on the same square.
                state.checkSquare == Pair(row, column) -> R.drawable.king_checked
                Pair(row, column) in targets -> R.drawable.background_circle_green
                else -> R.drawable.background_cell_checkers_transparent
            })
        }
        updateCaptures(state)
    }

    // each field counts the pieces its player took: the white player's field the black pieces
    private fun updateCaptures(state: ChessBoard) {
        val pieces = state.board.flatten()
        // These are counts of pieces still on the board, per type in pieceDrawable's order pawn,
        // tower, horse, runner, queen; kings are not counted.
        val black = "asdfg".map { letter -> pieces.count { it == letter } }
        val white = "qwert".map { letter -> pieces.count { it == letter } }
        val top = findViewById<PlayerField>(R.id.player_top).capture
        val bottom = findViewById<PlayerField>(R.id.player_bottom).capture
        (if (isProfileLoaded()) top else bottom).setCaptureCounts(black[0], black[1], black[2], black[3], black[4])
        (if (isProfileLoaded()) bottom else top).setCaptureCounts(white[0], white[1], white[2], white[3], white[4])
    }

    /**
     * Maps board letters to images: q w e r t y are white and a s d f g h black, each in the order
     * pawn, tower, horse, runner, queen, king. Any other character gets 0, which means no image.
     */
    private fun pieceDrawable(piece: Char, retro: Boolean): Int = when (piece) {
        'q' -> if (retro) R.drawable.ic_white_pawn_retro2 else R.drawable.ic_white_pawn
        'w' -> if (retro) R.drawable.ic_white_tower_retro2 else R.drawable.ic_white_tower
        'e' -> if (retro) R.drawable.ic_white_horse_retro2 else R.drawable.ic_white_horse
        'r' -> if (retro) R.drawable.ic_white_runner_retro2 else R.drawable.ic_white_runner
        't' -> if (retro) R.drawable.ic_white_queen_retro2 else R.drawable.ic_white_queen
        'y' -> R.drawable.ic_white_king
        'a' -> if (retro) R.drawable.ic_black_pawn_retro2 else R.drawable.ic_black_pawn
        's' -> if (retro) R.drawable.ic_black_tower_retro2 else R.drawable.ic_black_tower
        'd' -> if (retro) R.drawable.ic_black_horse_retro2 else R.drawable.ic_black_horse
        'f' -> if (retro) R.drawable.ic_black_runner_retro2 else R.drawable.ic_black_runner
        'g' -> if (retro) R.drawable.ic_black_queen_retro2 else R.drawable.ic_black_queen
        'h' -> R.drawable.ic_black_king
        else -> 0
    }

    /**
     * Only isValid moves of the side to move are offered, whatever the colour of the piece at
     * from.
     */
    private fun legalMoves(from: Pair<Int, Int>): List<Move> =
        (if (isWhiteTurn()) currentState.whiteMoves else currentState.blackMoves)
            .filter { it.isValid && it.fromY == from.first && it.fromX == from.second }

    // a tap on a piece of the side to move selects it, a tap on one of its targets moves it
    private fun onCellClick(row: Int, column: Int) {
        if (!turnActive || isGameOver() || currentState.winner != null) return
        val piece = currentState.board[row][column]
        val own = if (isWhiteTurn()) currentState.isWhitePiece(piece) else currentState.isBlackPiece(piece)
        val from = selected
        // Every tap clears the selection first, so a tap with no move to make deselects.
        selected = null
        // Tapping another own piece reselects rather than moves; when locked, own pieces are
        // selectable only on this player's turn.
        if (own && (!locked || isMyTurn())) selected = Pair(row, column)
        else if (from != null && legalMoves(from).any { it.toY == row && it.toX == column }) {
            localMove = true
            // No promotion is passed here, so a pawn reaching the last row goes through the
            // dialog.
            makeMove(Move(from.first, from.second, row, column))
            return
        }
        refreshPieces(currentState)
    }

    // a pawn reaching the last row without a promotion piece asks for one first
    fun makeMove(move: Move, promotion: Char? = null, delay: Long = 0L) {
        // The delayed call is posted without the delay, so it runs once after it.
        if (delay > 0) { Handler(Looper.getMainLooper()).postDelayed({ makeMove(move, promotion) }, delay); return }
        val token = currentState.board[move.fromY][move.fromX]
        // White pawns ('q') promote on row 0 and black ones ('a') on row 7; the dialog calls back
        // with the chosen piece, which then passes this check.
        if (promotion == null && ((token == 'q' && move.toY == 0) || (token == 'a' && move.toY == 7))) {
            showPromotionDialog(token == 'q', { makeMove(move, it) }, getChessPieces())
            return
        }
        // Saved before anything changes, so undo returns to exactly this position, turn and last
        // move.
        undoStates.add(Triple(copyOf(currentState), isWhiteTurn(), lastMove))
        resetBoardViews()
        selected = null
        lastMove = move
        promotionPiece = promotion
        // Received moves leave pendingMove null, so sendPendingMove never sends them back.
        pendingMove = if (localMove) move.moveToString() + (promotion?.toString() ?: "") else null
        localMove = false
        // The flag flips before onMoveStart, so screens already see the side now to move.
        setSwapSides(!isSwapSides())
        onMoveStart()
        currentState.makeMove(move, false, promotion)
        playMoveSound()
        if (recordHistory) addGameState(BoardState(currentState.copyBoard(), move, currentState.checkSquare))
        refreshPieces(currentState)
        // Added after refreshPieces, which sets only front images, so these backgrounds stay until
        // resetBoardViews.
        if (isShowLastMove()) {
            getCellFront(move.fromY, move.fromX).setBackgroundResource(R.drawable.background_last_move)
            getCellFront(move.toY, move.toX).setBackgroundResource(R.drawable.background_last_move)
        }
        if (currentState.winner != null) onTurnAdvance() else onMoveEnd()
    }

    // sends this player's last move to the online opponent, once
    fun sendPendingMove() {
        pendingMove?.let { sendGameUpdate(BoardInfo(null, it, null)) }
        pendingMove = null
    }

    fun createUndoAction(): () -> Unit = { undo(1) }
    fun createUndoTwiceAction(): () -> Unit = { undo(2) }

    private fun undo(plies: Int) {
        // Needs a saved position for every ply taken back; undo(2) after a single move does
        // nothing.
        if (!turnActive || isGameOver() || undoStates.size < plies) return
        // With saved [s0, s1, s2], undo(2) drops s2 and restores s1, the position before the last
        // two moves.
        repeat(plies - 1) { undoStates.removeAt(undoStates.size - 1) }
        val (state, white, move) = undoStates.removeAt(undoStates.size - 1)
        currentState = state
        setSwapSides(white)
        lastMove = move
        selected = null
        resetBoardViews()
        refreshPieces(currentState)
        // Screens are told through the same callback as after an ordinary move.
        onMoveEnd()
    }

    // a full copy (castling flags and counters too) to go back to on undo
    private fun copyOf(state: ChessBoard): ChessBoard {
        val bytes = ByteArrayOutputStream()
        // Java serialization copies the whole object graph, so ChessBoard and everything it holds
        // must be Serializable or writeObject throws.
        ObjectOutputStream(bytes).use { it.writeObject(state) }
        return ObjectInputStream(ByteArrayInputStream(bytes.toByteArray())).use { it.readObject() as ChessBoard }
    }

    // clears last-move and check marks from every square
    fun resetBoardViews() {
        if (findViewById<LinearLayout>(R.id.ll_grid).childCount == 0) return
        // Backgrounds carry the last-move marks and images carry the check and target marks; both
        // are cleared.
        forEachCell { _, _, cell -> cell.front.background = null; cell.front.setImageResource(R.drawable.background_cell_checkers_transparent) }
    }

    fun clearCheckHighlights() = resetBoardViews()

    fun highlightChecks() {
        currentState.checkSquare?.let { getCellFront(it.first, it.second).setImageResource(R.drawable.king_checked) }
    }

    // slides the piece of a received move from its square to the target, then runs action
    fun animateRemoteMove(moveCode: String, action: () -> Unit) {
        // A code that does not parse skips the animation but still runs action.
        val move = moveCode.parseMove() ?: return action()
        val image = findViewById<ImageView>(R.id.img_animation)
        // Global rects made relative to the image's parent give the right start and end wherever
        // the cells lie on screen.
        val from = Rect(); val to = Rect(); val parent = Rect()
        getChessCell(move.fromY, move.fromX).getGlobalVisibleRect(from)
        getChessCell(move.toY, move.toX).getGlobalVisibleRect(to)
        (image.parent as View).getGlobalVisibleRect(parent)
        image.setImageDrawable(getChessCell(move.fromY, move.fromX).back.drawable)
        // The source square is emptied first so the piece does not show twice during the slide.
        getChessCell(move.fromY, move.fromX).back.setImageDrawable(null)
        image.x = (from.left - parent.left).toFloat(); image.y = (from.top - parent.top).toFloat()
        image.visibility = View.VISIBLE
        image.animate().x((to.left - parent.left).toFloat()).y((to.top - parent.top).toFloat()).setDuration(300)
            .withEndAction { image.visibility = View.GONE; action() }.start()
    }
}
