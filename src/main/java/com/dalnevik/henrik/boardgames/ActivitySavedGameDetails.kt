/*
 * Replays a saved board game one move at a time. onCreate reads the saved game and its list
 * position from the intent, sizes cells from the screen width, fills both player fields and wires
 * the back, delete, next and previous buttons. It then builds an 8x8 grid of cells and draws the
 * first stored board. moveIndex is the shared cursor: showNextMove and showPreviousMove keep it
 * within the turn list and redraw through showCurrentMove, which picks the checkers or chess
 * renderer by the current game name. Both renderers read cells back out of the built grid and push
 * per-side piece counts to the player fields.
 */
package com.dalnevik.henrik.boardgames

import android.os.Bundle
import android.util.DisplayMetrics
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dalnevik.henrik.boardgames.Chess.ChessCell
import com.dalnevik.henrik.boardgames.Helpclasses.ActivePlayerNew
import com.dalnevik.henrik.boardgames.Helpclasses.BoardState
import com.dalnevik.henrik.boardgames.Helpclasses.GameResult
import com.dalnevik.henrik.boardgames.Helpclasses.PlayerField
import com.dalnevik.henrik.boardgames.Helpclasses.SavedGame
import com.dalnevik.henrik.checkers.R
import java.io.IOException

class ActivitySavedGameDetails : ActivityBaseNew() {
    lateinit var game: SavedGame
    private var cellSize = 0
    /**
     * Zero-based index into game.turnList of the board being shown; it starts at 0 and is only
     * moved by showNextMove and showPreviousMove.
     */
    private var moveIndex = 0
    var beigeColor = 0
        private set
    var transparentColor = 0
        private set
    /**
     * Set once from the turn list size; when it is 0 neither showNextMove nor showPreviousMove
     * passes its guard, so nothing is drawn.
     */
    private var moveCount = 0

    /**
     * Callbacks that do nothing, handed to setupPlayer for the opponent and for the local player.
     */
    private object OpponentNoOpCallback : () -> Unit {
        override fun invoke() {}
    }

    private object MeNoOpCallback : () -> Unit {
        override fun invoke() {}
    }

    /**
     * WIN and LOSE each get their own title; any other result value falls to the else branch and
     * shows DRAW.
     */
    fun showResult(result: GameResult) {
        when (result) {
            GameResult.WIN -> findViewById<TextView>(ViewIds.txt_saved_game_title).text =
                "YOU WON"
            GameResult.LOSE -> findViewById<TextView>(ViewIds.txt_saved_game_title).text =
                "YOU LOST"
            else -> findViewById<TextView>(ViewIds.txt_saved_game_title).text =
                "DRAW"
        }
    }


    /**
     * True when x and y differ in parity, e.g. (0,1) gives true and (2,4) gives false; it drives
     * the two-colour board pattern.
     */
    fun hasDifferentParity(x: Int, y: Int): Boolean {
        return if (y % 2 == 0)
            x % 2 != 0
        else
            x % 2 == 0
    }

    /**
     * Shows the one-based move number, so moveIndex 4 displays "Move #5".
     */
    fun showCurrentMove() {
        if (getCurrentGameInfo().gameName == "Checkers") {
            showCheckersState(game.turnList[moveIndex])
        } else {
            showChessState(game.turnList[moveIndex])
        }

        findViewById<TextView>(ViewIds.txt_move_counter).text = "Move #${moveIndex + 1}"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (checkSavedState(savedInstanceState)) {
            setContentView(R.layout.activity_saved_game_details)
            beigeColor = ContextCompat.getColor(this, R.color.beige)
            transparentColor = ContextCompat.getColor(this, R.color.transparent)
            // The extras must hold a SavedGame, an Int and a String, or these casts throw.
            game = intent.getSerializableExtra("game") as SavedGame
            moveCount = game.turnList.size
            val position = intent.getSerializableExtra("gamePosition") as Int
            val origin = intent.getSerializableExtra("origin") as String
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            // One eighth of the screen width in pixels, e.g. 1080 px gives 135; buildBoard uses it
            // as each cell's height.
            cellSize = (displayMetrics.widthPixels) / 8
            showPlayers(game.opponent, game.finished)

            findViewById<ImageButton>(ViewIds.btn_back).setOnClickListener { onBackPressed() }

            findViewById<ImageButton>(ViewIds.btn_delete_game).setOnClickListener {
                // Reloads the stored list, drops the matching entry, writes the rest back and then
                // finishes.
                val games = loadRequestList("saved_games_key2").toMutableList()
                // position is the index among the stored games of the current game, as the saved
                // games screen lists them, so it is counted within those.
                games.remove(games.filter { it.gameId == getCurrentGameInfo().gameName }[position])
                try {
                    // Clearing the file instead of writing an empty list; an IOException is only
                    // printed, and the activity finishes in either case.
                    if (games.isEmpty())
                        clearFile("saved_games_key2", this)
                    else
                        writeRequestList(this, "saved_games_key2", games)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                finish()
            }
            // When opened from the stats screen, the delete button is hidden.
            if (origin == "stats")
                setVisibleOrGone(findViewById<ImageButton>(ViewIds.btn_delete_game), false)

            showResult(game.gameResult)

            // With no turns the grid is never built, so no renderer may run; the moveCount guards
            // in the next and previous handlers ensure this.
            if (game.turnList.isEmpty()) {
                findViewById<TextView>(ViewIds.txt_move_counter).text = "No moves to show"
            } else {
                val grid = findViewById<LinearLayout>(ViewIds.ll_saved_game_grid)

                // Eight rows and eight columns with the parity colours, a padding of 6 on both
                // cell images, and the rotation applied when the game is finished.
                buildBoard(
                    grid,
                    8,
                    8,
                    createCellColorChooser(),
                    6,
                    true
                )

                if (getCurrentGameInfo().gameName == "Checkers") {
                    showCheckersState(game.turnList[moveIndex])
                } else {
                    showChessState(game.turnList[moveIndex])
                }
                // Matches moveIndex 0 at start.
                findViewById<TextView>(ViewIds.txt_move_counter).text = "Move #1"
            }

            findViewById<ImageView>(ViewIds.img_next).setOnClickListener {
                showNextMove()
            }

            findViewById<ImageView>(ViewIds.img_prev).setOnClickListener {
                showPreviousMove()
            }
        }
    }

    /**
     * Maps a cell to a colour, e.g. (0,0) gives beige and (0,1) gives transparent.
     */
    fun createCellColorChooser(): (Int, Int) -> Int =
        { x, y -> if (hasDifferentParity(x, y)) transparentColor else beigeColor }

    fun showNextMove() {
        // Stops at the last turn, e.g. with 10 turns the index tops out at 9.
        if (moveIndex < moveCount - 1) {
            moveIndex += 1
            showCurrentMove()
        }
    }

    fun showPreviousMove() {
        if (moveIndex > 0) {
            moveIndex -= 1
            showCurrentMove()
        }
    }

    /**
     * For each cell this sets the piece image on the back layer. It marks the square in
     * state.position with the king_checked image on the front layer and gives the move's from and
     * to squares the last-move background. While doing so it tallies the non-king pieces by
     * character.
     */
    fun showChessState(state: BoardState) {
        var blackPawns = 0
        var blackHorses = 0
        var blackRunners = 0
        var blackTowers = 0
        var blackQueens = 0
        var whitePawns = 0
        var whiteTowers = 0
        var whiteHorses = 0
        var whiteRunners = 0
        var whiteQueens = 0
        for (i in 0..7) {
            for (j in 0..7) {
                val char = state.board[i][j]
                getCell(i, j).back.setImageResource(getPieceDrawable(state.board[i][j]))

                val position = state.position
                val frontResource: Int
                // position.first is compared with the row i and position.second with the column j.
                if (position != null && position.first == i && position.second == j) {
                    frontResource = R.drawable.king_checked
                } else {
                    frontResource = R.drawable.background_cell_checkers_transparent
                }
                val move = state.move
                val backgroundResource: Int
                // fromY and toY are compared with the row i, fromX and toX with the column j.
                if (move != null && move.fromY == i && move.fromX == j) {
                    backgroundResource = R.drawable.background_last_move
                } else if (move != null && move.toY == i && move.toX == j) {
                    backgroundResource = R.drawable.background_last_move
                } else {
                    backgroundResource = R.drawable.background_cell_checkers_transparent
                }

                getCell(i, j).front.setImageResource(frontResource)

                getCell(i, j).front.background = ContextCompat.getDrawable(this, backgroundResource)

                // The king characters 'h' and 'y' and the empty marker are not counted and fall to
                // the else branch.
                when (char) {
                    'q' -> whitePawns += 1
                    'r' -> whiteRunners += 1
                    's' -> blackTowers += 1
                    't' -> whiteQueens += 1
                    'w' -> whiteTowers += 1
                    'e' -> whiteHorses += 1
                    //Blacks
                    'a' -> blackPawns += 1
                    'f' -> blackRunners += 1
                    'g' -> blackQueens += 1
                    'd' -> blackHorses += 1

                    else -> {

                    }
                }
            }
        }
        // Under the finished flag the black totals go to the opponent's field and the white totals
        // to mine; otherwise the two swap.
        if (game.finished) {
            findViewById<PlayerField>(ViewIds.player_opponent).capture.setCaptureAmountsChess(
                blackPawns,
                blackTowers,
                blackHorses,
                blackRunners,
                blackQueens
            )


            findViewById<PlayerField>(ViewIds.player_me).capture
                .setCaptureAmountsChess(whitePawns, whiteTowers, whiteHorses, whiteRunners, whiteQueens)

        } else {
            findViewById<PlayerField>(ViewIds.player_me).capture
                .setCaptureAmountsChess(blackPawns, blackTowers, blackHorses, blackRunners, blackQueens)

            findViewById<PlayerField>(ViewIds.player_opponent).capture.setCaptureAmountsChess(
                whitePawns,
                whiteTowers,
                whiteHorses,
                whiteRunners,
                whiteQueens
            )
        }
    }

    fun showPlayers(opponent: ActivePlayerNew, finished: Boolean) {
        // Rebuilds the opponent with the points turned into a string. The flag passed to
        // setupPlayer is finished for the opponent and its negation for the local player.
        val formattedPoints = opponent.points.toString()

        val formattedOpponent = ActivePlayerNew(
            opponent.userId,
            formattedPoints,
            opponent.avatar,
            opponent.country
        )
        findViewById<PlayerField>(ViewIds.player_opponent).setupPlayer(
            formattedOpponent,
            finished,
            OpponentNoOpCallback
        )
        findViewById<PlayerField>(ViewIds.player_me).setupPlayer(
            getActivePlayer(),
            !finished, MeNoOpCallback
        )
    }

    /**
     * Every character other than '0' counts as a piece: 'q' and 'w' count as white, and any other
     * character counts as black.
     */
    fun showCheckersState(state: BoardState) {
        var whitePieces = 0
        var blackPieces = 0
        for (i in 0..7) {
            for (j in 0..7) {
                val char = state.board[i][j]
                if (char != '0')
                    if (isWhitePiece(char))
                        whitePieces += 1
                    else
                        blackPieces += 1
                getCell(i, j).back.setImageResource(getPieceDrawable(state.board[i][j]))
            }
        }
        // The saved flag finished picks the side, as for chess. When set the opponent field shows
        // black and mine white; otherwise they swap.
        if (game.finished) {
            findViewById<PlayerField>(ViewIds.player_opponent).capture.setCaptureAmountsCheckers(
                blackPieces
            )
            findViewById<PlayerField>(ViewIds.player_me).capture.setCaptureAmountsCheckers(
                whitePieces
            )
        } else {
            findViewById<PlayerField>(ViewIds.player_opponent).capture.setCaptureAmountsCheckers(
                whitePieces
            )
            findViewById<PlayerField>(ViewIds.player_me).capture.setCaptureAmountsCheckers(
                blackPieces
            )
        }

    }

    /**
     * Any character not listed, including '0', returns the transparent colour resource, which
     * leaves the square showing no piece.
     */
    fun getPieceDrawable(char: Char): Int {
        if (getCurrentGameInfo().gameName == "Checkers") {
            when (char) {
                'a' -> return R.drawable.ic_disc_black
                's' -> return R.drawable.ic_disc_black_king
                'q' -> return R.drawable.ic_disc_default
                'w' -> return R.drawable.ic_disc_default_king
                else -> return R.color.transparent

            }
        } else {
            when (char) {
                'a' -> return R.drawable.ic_black_pawn
                'h' -> return R.drawable.ic_black_king
                'd' -> return R.drawable.ic_black_horse
                'f' -> return R.drawable.ic_black_runner
                's' -> return R.drawable.ic_black_tower
                'g' -> return R.drawable.ic_black_queen
                'y' -> return R.drawable.ic_white_king
                'e' -> return R.drawable.ic_white_horse
                'r' -> return R.drawable.ic_white_runner
                'q' -> return R.drawable.ic_white_pawn
                't' -> return R.drawable.ic_white_queen
                'w' -> return R.drawable.ic_white_tower
                else -> return R.color.transparent
            }
        }
    }

    /**
     * Fills grid with rows of cells, where x is the row index and y the column, matching how
     * getCell reads them back. Each cell takes an equal weight of its row's width, and its height
     * is set from cellSize.
     */
    fun buildBoard(
        grid: LinearLayout, rows: Int, columns: Int,
        colorChooser: ((Int, Int) -> Int)?,
        padding: Int?, withPiece: Boolean
    ) {
        for (x in 0 until rows) {
            val row = LinearLayout(this)
            row.orientation = LinearLayout.HORIZONTAL
            row.weightSum = columns.toFloat()
            for (y in 0 until columns) {
                val cell = ChessCell(this)
                val params = LinearLayout.LayoutParams(
                    grid.resources.getDimensionPixelSize(R.dimen.my_value),
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1f
                )
                // Replaces the MATCH_PARENT height given above with the computed cell size.
                params.height = cellSize
                if (padding != null) {
                    cell.back.setPadding(padding, padding, padding, padding)
                    cell.front.setPadding(padding, padding, padding, padding)
                }
                cell.layoutParams = params
                if (colorChooser != null) {
                    cell.setBackgroundColor(colorChooser.invoke(x, y))
                }
                // The third argument is true only for games that are not finished.
                cell.setCoordinates(x, y, !game.finished)
                if (withPiece) {
                    // Each cell's layers and labels are turned by 180° here, and the whole grid is
                    // turned by 180° below. The board is flipped, while each cell's own content
                    // ends up upright again (180 + 180).
                    if (game.finished) {
                        cell.front.rotation = 180f
                        cell.back.rotation = 180f
                        cell.digit.rotation = 180f
                        cell.letter.rotation = 180f
                    }
                }
                row.addView(cell)
            }
            grid.addView(row)
        }
        if (withPiece) {
            if (game.finished) {
                grid.rotation = 180f
            }
        }

    }

    /**
     * x selects the row and y the column; the casts rely on the grid having been filled by
     * buildBoard.
     */
    fun getCell(x: Int, y: Int): ChessCell {
        val row = findViewById<LinearLayout>(ViewIds.ll_saved_game_grid).getChildAt(x) as LinearLayout
        return row.getChildAt(y) as ChessCell
    }

    /**
     * Only the two checkers white codes count as white.
     */
    fun isWhitePiece(char: Char): Boolean = char == 'q' || char == 'w'
}
