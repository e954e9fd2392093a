/*
 * Holds one chess position as an 8x8 grid of piece characters, with '0' for an empty square, and
 * builds both sides' move lists from it. makeMove is the main entry point. It applies castling
 * rook shifts and en passant removal through applySpecialMoveRules, then places the piece or a
 * promotion character. Unless boardOnly is set, it records lastMove, calls refreshMoves to rebuild
 * whiteMoves, blackMoves and the check flags, and runs the draw and checkmate tests that fill
 * winner and gameEndReason. refreshMoves collects each piece's moves from the per-direction
 * generators and marks each move's isValid by replaying it on a snapshot in isSafeAfterMove.
 * Castling flags, the fifty-move counter and the repetition string persist between moves; the
 * castling flags are only ever switched on.
 */
package com.dalnevik.henrik.boardgames.Chess

import com.dalnevik.henrik.boardgames.Helpclasses.Move
import com.dalnevik.henrik.boardgames.Helpclasses.OnlineGame
import com.dalnevik.henrik.boardgames.Helpclasses.Winner
import com.dalnevik.henrik.boardgames.moveToString
import com.dalnevik.henrik.boardgames.parseMove
import com.dalnevik.henrik.boardgames.toBoardGrid
import java.io.Serializable
import kotlin.math.abs

/**
 * Implements java.io.Serializable, so Move, Winner and every other field type must also be
 * serializable for an instance to be written out.
 */
class ChessBoard(): Serializable {

    /**
     * Indexed board[row][col]. Row 0 holds black's back row and row 7 holds white's. The secondary
     * constructor and loadFromGame replace the whole array.
     */
    var board : Array<Array<Char>>
    /**
     * Most bounds checks and loops below use the literals 7 and 8 rather than this field, so
     * changing it alone does not resize the game.
     */
    private var boardSize = 8
    /**
     * Stays null while play continues; checkCheckmate does nothing once any result has been set.
     */
    var winner : Winner? = null
        private set
    /**
     * Counts plies since the last pawn move or capture; makeMove resets it to 0 on either, and 100
     * plies (fifty moves per side) ends the game as a draw.
     */
    var fiftyMoveCount = 0
        private set
    /**
     * The six castling flags below are turned on by applySpecialMoveRules or
     * restoreCastlingRights. refreshMoves only offers a castling move while the matching king flag
     * and rook flag are both false.
     */
    var whiteKingMoved = false
        private set
    var whiteQueenRookMoved = false
        private set
    var whiteKingRookMoved = false
        private set
    var blackKingMoved = false
        private set
    var blackQueenRookMoved = false
        private set
    var blackKingRookMoved = false
        private set
    /**
     * The starting value has zero row distance, so isLastMoveDoubleStep is false and no en passant
     * is offered before a real move is recorded. For example, on a reset board (1,1) holds 'a', a
     * pawn, but 1 - 1 = 0 is not 2.
     */
    private var lastMove = Move(1,1,1,1)
    /**
     * Holds every generated move, including ones whose isValid is false, so callers must filter on
     * isValid. Castling and en passant entries are appended without setting isValid and keep
     * Move's default.
     */
    val whiteMoves = ArrayList<Move>()
    val blackMoves = ArrayList<Move>()
    /**
     * Set by refreshMoves when any generated white move lands on the square holding 'h';
     * whiteInCheck works the same way with black moves and 'y'.
     */
    var blackInCheck = false
        private set
    var whiteInCheck = false
        private set
    /**
     * Newest move first, cut to 48 characters by addMoveToHistory and emptied on every capture.
     */
    var lastTwelveMoves = ""
        private set
    var gameEndReason = ""
        private set
    /**
     * Every non-empty square character found by the last refreshMoves, duplicates included; only
     * checkInsufficientMaterial reads it.
     */
    private var pieces = ArrayList<Char>()
    /**
     * (row, col) of the king that was found in check, or null; when both kings are attacked, the
     * black king's square can be overwritten by the white king's.
     */
    var checkSquare : Pair<Int, Int>? = null
        private set

    /**
     * A board built with no arguments is all '0' and has no moves until resetBoard or loadFromGame
     * fills it.
     */
    init {
        board = Array(boardSize) { Array(boardSize) { '0' } }

    }
    /**
     * Keeps the passed array itself, so the caller must hand over a grid it no longer needs.
     * Castling flags, counters, history and move lists start at their defaults, so the new board
     * only mirrors piece placement, the last move and the check square.
     */
    constructor(table : Array<Array<Char>>, latestMove : Move, checkSquare : Pair<Int, Int>?) : this() {

        board = table
        lastMove = latestMove
        this.checkSquare = checkSquare
    }
    /**
     * The exact comparison works because makeMove adds one ply at a time and calls this after each
     * increment, so it fires on the ply that reaches 100.
     */
    private fun checkFiftyMoveRule() {
        if (fiftyMoveCount == 100) {

            setGameOver(Winner.DRAW, "Draw by 50 move rule")
        }
    }

    /**
     * Reads pieces, so it must run after refreshMoves. The branches are: size 4 is king plus
     * bishop each ('y','h','r','f'), a draw only when both bishops stand on the same square
     * colour; size 3 is both kings and one of 'r', 'f', 'd' or 'e'; size 2 is the two kings alone.
     */
    private fun checkInsufficientMaterial() {
        if (pieces.size == 4 && pieces.containsAll(listOf('y', 'h', 'r', 'f'))) {
            // findPiece returns the first match in row-major order. Because the list has exactly
            // four entries and containsAll holds, each bishop character occurs once here.
            val whiteBishop = findPiece('r')
            // Example: a white bishop on (7,2) gives y = 2, which is even, so the result is 7 % 2
            // != 0, which is true. Only equality with the black bishop's result matters.
            val whiteBishopLight = isLightSquare(whiteBishop.first, whiteBishop.second)
            val blackBishop = findPiece('f')
            if (whiteBishopLight == isLightSquare(blackBishop.first, blackBishop.second)) {

                setGameOver(Winner.DRAW, "Draw by insufficient material")
            }
        } else if (pieces.size == 3 && (pieces.containsAll(listOf('y', 'h', 'r')) || pieces.containsAll(
                listOf('y', 'h', 'f')
            ) || pieces.containsAll(listOf('y', 'h', 'd')) || pieces.containsAll(listOf('y', 'h', 'e')))
        ) {
            setGameOver(Winner.DRAW, "Draw by insufficient material")
        } else if (pieces.size == 2) {
            setGameOver(Winner.DRAW, "Draw by insufficient material")
        }
    }

    /**
     * Sliding generator shared by the 's'/'w' pieces and the queens. It walks toward row 0, adds
     * empty squares, adds the first enemy square as a capture and stops, and leaves out a square
     * held by its own side. Example: from row 4 with rows 3 and 2 empty and an enemy on row 1, it
     * yields rows 3, 2 and 1.
     */
    fun generateMovesUp(row: Int, col: Int): ArrayList<Move> {
        val moves = ArrayList<Move>()
        var i = row - 1
        val piece = board[row][col]
        // On row 0 there is no square above, so the empty list is returned.
        if (i >= 0) {
            // An enemy directly adjacent is the only reachable square in this direction.
            if (isWhitePiece(piece) && isBlackPiece(board[i][col]) || isBlackPiece(piece) && isWhitePiece(
                    board[i][col]
                )
            ) {
                moves.add(Move(row, col, i, col))
                return moves
            } else {
                // The loop ends at the first occupied square; if that square holds a friendly
                // piece, it is not added.
                while (i >= 0 && board[i][col] == '0') {
                    moves.add(Move(row, col, i, col))
                    // Looks one square ahead so that an enemy just past an empty run is added as a
                    // capture before returning.
                    if (i != 0) {
                        if (isWhitePiece(piece) && isBlackPiece(board[i - 1][col]) || isBlackPiece(piece) && isWhitePiece(
                                board[i - 1][col]
                            )
                        ) {
                            moves.add(Move(row, col, i - 1, col))
                            return moves
                        }
                    }
                    i--
                }
            }
        }
        return moves
    }

    /**
     * Reads a string of piece characters. 'y' anywhere marks all three white flags as moved;
     * otherwise 'z' marks only the white queen-side rook and 'x' only the king-side one. 'h', 'c'
     * and 'v' do the same for black. Null changes nothing, and flags are never cleared here.
     */
    fun restoreCastlingRights(piecesMoved: String?) {
        if (piecesMoved != null) {
            if (piecesMoved.contains("y")) {
                whiteKingMoved = true
                whiteQueenRookMoved = true
                whiteKingRookMoved = true
            } else {
                if (piecesMoved.contains("z")) {
                    whiteQueenRookMoved = true
                }
                if (piecesMoved.contains("x")) {
                    whiteKingRookMoved = true
                }
            }
            if (piecesMoved.contains("h")) {
                blackKingMoved = true
                blackQueenRookMoved = true
                blackKingRookMoved = true
            } else {
                if (piecesMoved.contains("c")) {
                    blackQueenRookMoved = true
                }
                if (piecesMoved.contains("v")) {
                    blackKingRookMoved = true
                }
            }
        }
    }

    /**
     * These six characters are black; isWhitePiece lists the other six. '0' and any unknown
     * character belong to neither side.
     */
    fun isBlackPiece(piece: Char): Boolean {
        return piece == 'a' || piece == 's' || piece == 'd' || piece == 'f' || piece == 'g' || piece == 'h'
    }

    /**
     * Row 1 is the black pawns' start row; requiring row 1 keeps row + 2 on the board, and both
     * squares in between must be empty.
     */
    fun canPawnDoubleStepDown(row: Int, col: Int): Boolean {
        return row == 1 && isBlackPiece(board[row][col]) && board[row + 1][col] == '0' && board[row + 2][col] == '0'
    }


    /**
     * Only black pawns capture downward; the check on the mover's colour makes the helper false
     * for white pawns.
     */
    fun canCaptureDownLeft(row: Int, col: Int): Boolean {
        return (col > 0 && row < boardSize-1) && isBlackPiece(board[row][col]) && isWhitePiece(board[row + 1][col - 1])
    }

    /**
     * White pawn capture toward row 0; the bounds test keeps row - 1 and col + 1 on the board.
     */
    fun canCaptureUpRight(row: Int, col: Int): Boolean {
        return (col <  boardSize - 1 && row > 0) && isWhitePiece(board[row][col]) && isBlackPiece(board[row - 1][col + 1])
    }

    /**
     * Two rows down, one column left: row < 6 keeps row + 2 within 7. The target may be empty or
     * hold an enemy, but not a piece of the mover's own side.
     */
    fun canKnightMoveDownLeft(row: Int, col: Int): Boolean {
        return row < 6 && col > 0 && (isWhitePiece(board[row][col]) && !isWhitePiece(board[row + 2][col - 1]) || isBlackPiece(
            board[row][col]
        ) && !isBlackPiece(board[row + 2][col - 1]))
    }

    /**
     * Looks only at distance, not at piece type; refreshMoves pairs it with isPawn before offering
     * en passant.
     */
    fun isLastMoveDoubleStep(): Boolean {
        return abs(lastMove.toY - lastMove.fromY) == 2
    }


    /**
     * Rebuilds both move lists, the check flags, checkSquare and pieces from the current grid. It
     * must run after every board change before the lists are read. Castling and en passant are
     * added after the scan because they depend on the finished lists and on lastMove.
     */
    fun refreshMoves() {
        whiteMoves.clear()
        blackMoves.clear()
        blackInCheck = false
        whiteInCheck = false
        checkSquare = null
        pieces.clear()
        for (i in 0..7) {
            for (j in 0..7) {
                val current = board[i][j]
                if (current != '0') {
                    pieces.add(current)
                }
                if (isWhitePiece(current)) {

                    val toAdd = generateMovesForPiece(i, j)

                    for (move in toAdd) {
                        // Each move gets its own copy because isSafeAfterMove writes the move into
                        // the grid it is given.
                        val newState = snapshot()
                        val safe = isSafeAfterMove(newState,move,true)
                        move.isValid = safe
                        whiteMoves.add(move)
                        // Check is read from generated moves: any white move that reaches the 'h'
                        // square means black is attacked. Only the first such move sets
                        // checkSquare.
                        if (!blackInCheck) {
                            if (board[move.toY][move.toX] == 'h') {
                                blackInCheck = true
                                checkSquare = Pair(move.toY, move.toX)
                            }
                        }
                    }
                } else if (isBlackPiece(current)) {

                     val toAdd = generateMovesForPiece(i, j)
                    for (move in toAdd) {
                        val newState = snapshot()
                        val safe = isSafeAfterMove(newState,move,false)
                        move.isValid = safe
                        blackMoves.add(move)

                        if (!whiteInCheck) {
                            if (board[move.toY][move.toX] == 'y') {
                                whiteInCheck = true
                                checkSquare = Pair(move.toY, move.toX)

                            }
                        }

                    }

                }
            }
        }
        // White queen-side castling needs the king on (7,4), the rook 'w' on (7,0), columns 1 to 3
        // empty, unmoved flags and white not in check. It is refused when any black move, valid or
        // not, targets (7,2) or (7,3).
        if (!whiteInCheck && !whiteQueenRookMoved && !whiteKingMoved && board[7][4] == 'y' && (board[7][1]) == '0'
            && (board[7][2]) == '0' && (board[7][3]) == '0' && (board[7][0]) == 'w'
        ) {
            // blackMoves is complete here because the scan over all 64 squares has finished.
            val cantCastle = blackMoves.any{it.toY == 7 && (it. toX == 3 || it.toX == 2)}
            if (!cantCastle) {
                whiteMoves.add(Move(7, 4, 7, 2))
            }
        }
        // White king-side castling: king on (7,4), rook on (7,7), columns 5 and 6 empty, and no
        // black move aimed at either of them.
        if (!whiteInCheck && !whiteKingRookMoved && !whiteKingMoved && board[7][4] == 'y' && (board[7][5]) == '0'
            && (board[7][7]) == 'w' && (board[7][6]) == '0'
        ) {
            val cantCastle = blackMoves.any{it.toY == 7 && (it. toX == 5 || it.toX == 6)}

            if (!cantCastle) {
                whiteMoves.add(Move(7, 4, 7, 6))
            }
        }

        // Black castling repeats the white tests on row 0 and checks against whiteMoves, which by
        // now also holds any white castling moves just added.
        if (!blackInCheck && !blackKingRookMoved && !blackKingMoved && board[0][4] == 'h' && (board[0][5]) == '0'
            && (board[0][7]) == 's' && (board[0][6]) == '0'
        ) {
            val cantCastle = whiteMoves.any{it.toY == 0 && (it. toX == 5 || it.toX == 6)}

            if (!cantCastle) {
                blackMoves.add(Move(0, 4, 0, 6))
            }
        }
        if (!blackInCheck && !blackQueenRookMoved && !blackKingMoved && board[0][4] == 'h' && (board[0][3]) == '0'
            && (board[0][1]) == '0' && (board[0][2]) == '0' && (board[0][0]) == 's'
        ) {
            val cantCastle = whiteMoves.any{it.toY == 0 && (it. toX == 3 || it.toX == 2)}

            if (!cantCastle) {
                blackMoves.add(Move(0, 4, 0, 2))
            }
        }
        //add en passant moves
        val lastMovePiece = board[lastMove.toY][lastMove.toX]
        if (isPawn(lastMovePiece) && isLastMoveDoubleStep()) {
            if (isWhitePiece(lastMovePiece)) {
                if (lastMove.toX > 0 && board[lastMove.toY][lastMove.toX-1] == 'a') {
                    val move = Move(lastMove.toY, lastMove.toX - 1, lastMove.toY + 1, lastMove.toX)
                    // isLegalMove takes the side from the piece on the from square, so the boolean
                    // passed does not change the result. The copy's lastMove becomes this one-row
                    // move, so its own refreshMoves offers no en passant and does not recurse.
                    val safe = isLegalMove(move,true)
                    if (safe) {
                        blackMoves.add(move)
                    }

                }
                if (lastMove.toX < 7 && board[lastMove.toY][lastMove.toX + 1] == 'a') {
                    val move = Move(lastMove.toY, lastMove.toX + 1, lastMove.toY + 1, lastMove.toX)
                    val safe = isLegalMove(move,true)
                    if (safe) {
                        blackMoves.add(move)
                    }
                }
            } else {
                // Mirror case: a black pawn has just moved two rows, and a white pawn 'q' beside
                // it captures toward row 0.
                if (lastMove.toX > 0 && board[lastMove.toY][lastMove.toX-1] == 'q') {
                    val move = Move(lastMove.toY, lastMove.toX - 1, lastMove.toY - 1, lastMove.toX)
                    val safe = isLegalMove(move,true)
                    if (safe) {
                        whiteMoves.add(move)
                    }
                }
                if (lastMove.toX < 7 && board[lastMove.toY][lastMove.toX + 1] == 'q') {
                    val move = Move(lastMove.toY, lastMove.toX + 1, lastMove.toY - 1, lastMove.toX)
                    val safe = isLegalMove(move,true)
                    if (safe) {
                        whiteMoves.add(move)
                    }
                }
            }

        }


    }


    // white pawn is q, black p is a. White is on row 6-7.
    // black knight is d, white knight is e.
    fun resetBoard() {
        // Only rows 0, 1, 6 and 7 are written, so rows 2 to 5 keep whatever they held. The
        // back-row setSquare calls sit inside the loop and repeat on every pass with the same
        // result.
        for (i in 0 until boardSize) {
            for (j in 0 until boardSize) {
                if (i == 1) {
                    board[i][j] = 'a';
                } else if (i == boardSize - 2) {
                    board[i][j] = 'q';
                }
                // Back rows, left to right: white w, e, r, t, y, r, e, w on row 7 and black s, d,
                // f, g, h, f, d, s on row 0.
                setSquare(7,0,'w')
                setSquare(7,1,'e')
                setSquare(7,2,'r')
                setSquare(7,3,'t')
                setSquare(7,4,'y')
                setSquare(7,5,'r')
                setSquare(7,6,'e')
                setSquare(7,7,'w')
                setSquare(0,0,'s')
                setSquare(0,1,'d')
                setSquare(0,2,'f')
                setSquare(0,3,'g')
                setSquare(0,4,'h')
                setSquare(0,5,'f')
                setSquare(0,6,'d')
                setSquare(0,7,'s')


            }
        }
        // Builds the move lists at once so the starting position can be played without another
        // call.
        refreshMoves()
    }

    /**
     * Here x is the row and y the column, the reverse of the names in isLightSquare. The walk
     * toward row 7 and column 7 follows the same stop-at-piece rule as generateMovesUp.
     */
    fun generateMovesDownRight(row: Int, col: Int): ArrayList<Move> {
        val moves = ArrayList<Move>()
        var x = row + 1
        var y = col + 1
        val piece = board[row][col]
        if (x <= 7 && y <= 7) {
            if (isWhitePiece(piece) && isBlackPiece(board[x][y]) || isBlackPiece(piece) && isWhitePiece(
                    board[x][y]
                )
            ) {
                moves.add(Move(row, col, x, y))
                return moves
            } else {
                while (x <= 7 && y <= 7 && board[x][y] == '0') {
                    moves.add(Move(row, col, x, y))
                    // Both coordinates must have room for one more step before the look-ahead
                    // square is read.
                    if (x != 7 && y != 7) {
                        if (isWhitePiece(piece) && isBlackPiece(board[x + 1][y + 1]) || isBlackPiece(piece) && isWhitePiece(
                                board[x + 1][y + 1]
                            )
                        ) {
                            moves.add(Move(row, col, x + 1, y + 1))
                            return moves
                        }

                    }
                    x++
                    y++
                }
            }

        }
        return moves
    }

    /**
     * Diagonal toward row 7 and column 0; x is the row and y the column.
     */
    fun generateMovesDownLeft(row: Int, col: Int): ArrayList<Move> {
        val moves = ArrayList<Move>()
        var x = row + 1
        var y = col - 1
        val piece = board[row][col]
        if (x <= 7 && y >= 0) {
            if (isWhitePiece(piece) && isBlackPiece(board[x][y]) || isBlackPiece(piece) && isWhitePiece(
                    board[x][y]
                )
            ) {
                moves.add(Move(row, col, x, y))
                return moves
            } else {
                while (x <= 7 && y >= 0 && board[x][y] == '0') {
                    moves.add(Move(row, col, x, y))
                    if (x != 7 && y != 0) {
                        if (isWhitePiece(piece) && isBlackPiece(board[x + 1][y - 1]) || isBlackPiece(piece) && isWhitePiece(
                                board[x + 1][y - 1]
                            )
                        ) {
                            moves.add(Move(row, col, x + 1, y - 1))
                            return moves
                        }

                    }
                    x++
                    y--
                }
            }

        }
        return moves
    }

    /**
     * One row down, two columns left: col > 1 keeps col - 2 at 0 or more.
     */
    fun canKnightMoveLeftDown(row: Int, col: Int): Boolean {
        return row < 7 && col > 1 && (isWhitePiece(board[row][col]) && !isWhitePiece(board[row + 1][col - 2]) || isBlackPiece(
            board[row][col]
        ) && !isBlackPiece(board[row + 1][col - 2]))
    }

    /**
     * One row up, two columns left.
     */
    fun canKnightMoveLeftUp(row: Int, col: Int): Boolean {
        return row > 0 && col > 1 && (isWhitePiece(board[row][col]) && !isWhitePiece(board[row - 1][col - 2]) || isBlackPiece(
            board[row][col]
        ) && !isBlackPiece(board[row - 1][col - 2]))
    }

    /**
     * One row down, two columns right: col < 6 keeps col + 2 within 7.
     */
    fun canKnightMoveRightDown(row: Int, col: Int): Boolean {
        return row < 7 && col < 6 && (isWhitePiece(board[row][col]) && !isWhitePiece(board[row + 1][col + 2]) || isBlackPiece(
            board[row][col]
        ) && !isBlackPiece(board[row + 1][col + 2]))
    }
    /**
     * One row up, two columns right.
     */
    fun canKnightMoveRightUp(row: Int, col: Int): Boolean {
        return row > 0 && col < 6 && (isWhitePiece(board[row][col]) && !isWhitePiece(board[row - 1][col + 2]) || isBlackPiece(
            board[row][col]
        ) && !isBlackPiece(board[row - 1][col + 2]))
    }

    /**
     * Two rows up, one column left: row > 1 keeps row - 2 at 0 or more.
     */
    fun canKnightMoveUpLeft(row : Int, col : Int): Boolean {
        return row > 1 && col > 0 && (isWhitePiece(board[row][col]) && !isWhitePiece(board[row - 2][col - 1]) || isBlackPiece(
            board[row][col]
        ) && !isBlackPiece(board[row - 2][col - 1]))
    }

    /**
     * Two rows up, one column right.
     */
    fun canKnightMoveUpRight(row: Int, col: Int): Boolean {
        return row >1 && col < boardSize - 1 && (isWhitePiece(board[row][col]) && !isWhitePiece(board[row - 2][col + 1]) || isBlackPiece(
            board[row][col]
        ) && !isBlackPiece(board[row - 2][col + 1]))
    }
    /**
     * One step to each of the eight neighbours, on any square not held by the king's own side.
     * Whether a step walks into an attack is left to isSafeAfterMove through isValid in
     * refreshMoves, and castling is added separately there.
     */
    fun generateKingMoves(row: Int, col: Int): ArrayList<Move> {
        val newList = ArrayList<Move>()
        //king is special because it only can move one step
        if (row > 0 && (isBlackPiece(board[row][col]) && !isBlackPiece(board[row - 1][col]) || isWhitePiece(
                board[row][col]
            ) && !isWhitePiece(board[row - 1][col]))
        ) {
            newList.add(Move(row, col, row - 1, col))
        }
        //down
        if (row < 7 && (isBlackPiece(board[row][col]) && !isBlackPiece(board[row + 1][col]) || isWhitePiece(
                board[row][col]
            ) && !isWhitePiece(board[row + 1][col]))
        ) {
            newList.add(Move(row, col, row + 1, col))
        }

        //left
        if (col > 0 && (isBlackPiece(board[row][col]) && !isBlackPiece(board[row][col - 1]) || isWhitePiece(
                board[row][col]
            ) && !isWhitePiece(board[row][col - 1]))
        ) {

            newList.add(Move(row, col, row, col - 1))
        }

        //right
        if (col < 7 && (isBlackPiece(board[row][col]) && !isBlackPiece(board[row][col + 1]) || isWhitePiece(
                board[row][col]
            ) && !isWhitePiece(board[row][col + 1]))
        ) {

            newList.add(Move(row, col, row, col + 1))
        }


        // Up-left diagonal step.
        if (row > 0 && col > 0 && (isBlackPiece(board[row][col]) && !isBlackPiece(board[row - 1][col - 1]) || isWhitePiece(
                board[row][col]
            ) && !isWhitePiece(board[row - 1][col - 1]))
        ) {

            newList.add(Move(row, col, row - 1, col - 1))
        }
        //go up right
        if (row > 0 && col < 7 && (isBlackPiece(board[row][col]) && !isBlackPiece(board[row - 1][col + 1]) || isWhitePiece(
                board[row][col]
            ) && !isWhitePiece(board[row - 1][col + 1]))
        ) {
            newList.add(Move(row, col, row - 1, col + 1))
        }
        //go down right
        if (row < 7 && col < 7 && (isBlackPiece(board[row][col]) && !isBlackPiece(board[row + 1][col + 1]) || isWhitePiece(
                board[row][col]
            ) && !isWhitePiece(board[row + 1][col + 1]))
        ) {
            newList.add(Move(row, col, row + 1, col + 1))
        }

        //go down left
        if (row < 7 && col > 0 && (isBlackPiece(board[row][col]) && !isBlackPiece(board[row + 1][col - 1]) || isWhitePiece(
                board[row][col]
            ) && !isWhitePiece(board[row + 1][col - 1]))
        ) {

            newList.add(Move(row, col, row + 1, col - 1))
        }
        return newList
    }

    /**
     * Chooses the generators by character; any character not listed, including '0', yields an
     * empty list. Pawns run all eight pawn helpers because each helper checks the pawn's colour
     * itself, so only white's upward moves and black's downward moves pass.
     */
    fun generateMovesForPiece(row: Int, col: Int): ArrayList<Move> {
        val newList = ArrayList<Move>()
        val token = board[row][col]
        if (token == 'q' || token == 'a') {
            if (canCaptureDownRight(row, col)) {
                newList.add(Move(row, col, row + 1, col + 1))
            }
            if (canCaptureUpLeft(row, col)) {
                newList.add(Move(row, col, row - 1, col - 1))
            }
            if (canCaptureUpRight(row, col)) {
                newList.add(Move(row, col, row - 1, col + 1))
            }
            if (canCaptureDownLeft(row, col)) {
                newList.add(Move(row, col, row + 1, col - 1))
            }
            if (canPawnStepUp(row, col)) {
                newList.add(Move(row, col, row - 1, col))
            }
            if (canPawnStepDown(row,col)) {
                newList.add(Move(row, col, row + 1, col))
            }
            if (canPawnDoubleStepUp(row, col)) {
                newList.add(Move(row, col, row - 2, col))
            }
            if (canPawnDoubleStepDown(row,col)) {
                newList.add(Move(row, col, row + 2, col))
            }
        } else if (token == 'd' || token == 'e') {
            //knight
            if (canKnightMoveUpLeft(row, col)) {
                newList.add(Move(row, col, row - 2, col - 1))
            }
            if (canKnightMoveUpRight(row, col)) {
                newList.add(Move(row, col, row - 2, col + 1))
            }
            if (canKnightMoveDownLeft(row, col)) {
                newList.add(Move(row, col, row + 2, col - 1))
            }
            if (canKnightMoveDownRight(row, col)) {
                newList.add(Move(row, col, row + 2, col + 1))
            }
            if (canKnightMoveRightUp(row,col)) {
                newList.add(Move(row, col, row - 1, col + 2))
            }
            if (canKnightMoveRightDown(row, col)) {
                newList.add(Move(row, col, row + 1, col + 2))
            }
            if (canKnightMoveLeftUp(row,col)) {
                newList.add(Move(row, col, row - 1, col - 2))
            }
            if (canKnightMoveLeftDown(row,col)) {
                newList.add(Move(row, col, row + 1, col - 2))
            }
        } else if (token == 's' || token == 'w') {
            newList.addAll(generateMovesDown(row, col))
            newList.addAll(generateMovesUp(row, col))
            newList.addAll(generateMovesLeft(row, col))
            newList.addAll(generateMovesRight(row, col))

        } else if (token == 'f' || token == 'r') {
            //bishop
            newList.addAll(generateMovesUpRight(row, col))

            newList.addAll(generateMovesUpLeft(row, col))

            newList.addAll(generateMovesDownLeft(row, col))

            newList.addAll(generateMovesDownRight(row, col))
        } else if (token == 'g' || token == 't') {
            //queen
            newList.addAll(generateMovesUpRight(row, col))

            newList.addAll(generateMovesUpLeft(row, col))

            newList.addAll(generateMovesDownLeft(row, col))

            newList.addAll(generateMovesDownRight(row, col))
            newList.addAll(generateMovesDown(row, col))

            newList.addAll(generateMovesUp(row, col))

            newList.addAll(generateMovesLeft(row, col))

            newList.addAll(generateMovesRight(row, col))
        } else if (token == 'y' || token == 'h') {
            //king


            newList.addAll(generateKingMoves(row,col))

        }
        return newList
    }

    /**
     * Callers pass (row, col). Example: (0,5) has y = 5, which is odd, so the result is 0 % 2 ==
     * 0, which is true. Only two results are ever compared with each other, so the parity pattern
     * just has to be used consistently.
     */
    fun isLightSquare(x : Int, y : Int): Boolean {

            if (y % 2 == 0) {
                return x % 2 != 0
            } else {
                return x % 2 == 0
            }
        }

    /**
     * Returns the first match in row-major order. (0,0) is also returned when the piece is absent,
     * so that result cannot be told apart from a piece actually standing on (0,0).
     */
    fun findPiece(piece : Char): Pair<Int,Int> {
        for (i in 0 until boardSize) {
            for (j in 0 until boardSize) {
                if (board[i][j] == piece) {
                    return Pair(i,j)
                }
            }
        }
        return Pair(0,0)
    }

    /**
     * Straight walk toward row 7 with the same stop-at-piece and capture-then-return rule as
     * generateMovesUp.
     */
    fun generateMovesDown(row: Int, col: Int): ArrayList<Move> {
        val moves = ArrayList<Move>()
        var i = row + 1
        var j = col
        val piece = board[row][col]
        if (i <= 7) {
            if (isWhitePiece(piece) && isBlackPiece(board[i][j]) || isBlackPiece(piece) && isWhitePiece(
                    board[i][j]
                )
            ) {
                moves.add(Move(row, col, i, j))
                return moves
            } else {
                while (i <= 7 && board[i][j] == '0') {
                    moves.add(Move(row, col, i, j))
                    if (i != 7) {
                        if (isWhitePiece(piece) && isBlackPiece(board[i + 1][col]) || isBlackPiece(piece) && isWhitePiece(
                                board[i + 1][col]
                            )
                        ) {
                            moves.add(Move(row, col, i + 1, j))
                            return moves
                        }

                    }

                    i++

                }

            }

        }
        return moves
    }

    /**
     * Straight walk toward column 0 along the same row.
     */
    fun generateMovesLeft(row: Int, col: Int): ArrayList<Move> {
        val moves = ArrayList<Move>()
        val i = row

        var j = col - 1
        val piece = board[row][col]
        if (j >= 0) {
            if (isWhitePiece(piece) && isBlackPiece(board[i][j]) || isBlackPiece(piece) && isWhitePiece(
                    board[i][j]
                )
            ) {
                moves.add(Move(row, col, i, j))
                return moves
            } else {
                while (j >= 0 && board[i][j] == '0') {
                    moves.add(Move(row, col, i, j))
                    if (j != 0) {
                        if (isWhitePiece(piece) && isBlackPiece(board[i][j - 1]) || isBlackPiece(piece) && isWhitePiece(
                                board[i][j - 1]
                            )
                        ) {
                            moves.add(Move(row, col, i, j - 1))
                            return moves
                        }
                    }
                    j--

                }
            }

        }
        return moves
    }

    /**
     * Runs after refreshMoves in makeMove and looks only at the side about to move, that is, the
     * side opposite the piece just moved. It returns without a result when either king is
     * attacked, leaving that case to checkCheckmate.
     */
    private fun checkStalemate(movedPiece: Char) {
        if (whiteInCheck || blackInCheck) {
            return
        }
        val stalemate = when {
            isWhitePiece(movedPiece) -> blackMoves.none { it.isValid }
            isBlackPiece(movedPiece) -> whiteMoves.none { it.isValid }
            else -> return
        }
        if (stalemate) {
            setGameOver(Winner.DRAW, "Stalemate!")
        }
    }

    /**
     * Rebuilds state from a stored game in this order: grid, fifty-move counter, castling flags,
     * repetition history, then the stored last move. A 4-character last move is played plainly; a
     * 5-character one carries a promotion character at index 4. makeMove then rebuilds the move
     * lists and runs the end-of-game checks.
     */
    fun loadFromGame(game: OnlineGame) {
        board = game.board.toBoardGrid()
        game.fiftyMoveCounter?.let { fiftyMoveCount = it.toInt() }
        restoreCastlingRights(game.piecesMoved)
        game.lastTwelveMoves?.let { setLastTwelveMoves(it) }

        if (game.lastMove.length == 4) {
            game.lastMove.parseMove()?.let { makeMove(it) }
        } else if (game.lastMove.length == 5) {
            game.lastMove.parseMove()?.let { makeMove(it, character = game.lastMove[4]) }
        }
    }

    fun setLastTwelveMoves(moves : String) {
        lastTwelveMoves = moves
    }

    /**
     * Searches only blackMoves and compares the four coordinates, ignoring isValid, so a move
     * flagged unsafe still counts as contained.
     */
    fun containsMove(move : Move): Boolean {
        for (moves in blackMoves) {
            if (moves.fromY == move.fromY && moves.fromX == move.fromX && moves.toY == move.toY && moves.toX == move.toX) {
                return true
            }
        }
        return false
    }

    /**
     * White pawn single step toward row 0 onto an empty square; captures come from the separate
     * diagonal helpers.
     */
    fun canPawnStepUp(row : Int, col : Int): Boolean {
        return row > 0 && isWhitePiece(board[row][col]) && board[row - 1][col] == '0'
    }

    /**
     * Row 6 is the white pawns' start row; both squares ahead must be empty.
     */
    fun canPawnDoubleStepUp(row: Int, col: Int): Boolean {
        return row == 6 && isWhitePiece(board[row][col]) && board[row - 1][col] == '0' && board[row - 2][col] == '0'
    }



    /**
     * White pawn capture up-left; both bounds keep the diagonal square on the board.
     */
    fun canCaptureUpLeft(row: Int, col: Int): Boolean {
        return (col > 0 && row>0) && isWhitePiece(board[row][col]) && isBlackPiece(board[row - 1][col - 1])
    }

    /**
     * Black pawn capture down-right.
     */
    fun canCaptureDownRight(row: Int, col: Int): Boolean {
        return (col < boardSize - 1 && row < boardSize-1) && isBlackPiece(board[row][col]) && isWhitePiece(
            board[row + 1][col + 1]
        )
    }

    /**
     * Black pawn single step toward row 7 onto an empty square.
     */
    fun canPawnStepDown(row: Int, col: Int): Boolean {
        return row < boardSize - 1 && isBlackPiece(board[row][col]) && board[row + 1][col] == '0'
    }

    /**
     * Returns a new grid, so later changes to it do not reach board.
     */
    fun copyBoard() : Array<Array<Char>> {
        return Array(8) { row -> Array(8) { col -> board[row][col]} }
    }

    /**
     * Copies the grid square by square so that moves tried on the copy leave this board untouched.
     * lastMove is passed as the same object, and flags and counters start fresh on the copy.
     */
    fun snapshot(): ChessBoard {
        val copiedBoard = Array(boardSize) { row ->
            Array(boardSize) { col -> board[row][col] }
        }
        return ChessBoard(copiedBoard, lastMove, checkSquare)
    }

    /**
     * Order matters. applySpecialMoveRules must read the from square before it is cleared, and the
     * capture test comes after any en passant removal. With boardOnly set, only the grid changes.
     * A promoting move needs character: with null, the destination keeps its earlier contents
     * while the pawn's square is still cleared.
     */
    fun makeMove(currentMove: Move, boardOnly: Boolean = false, character : Char? = null) {
        val fromRow = currentMove.fromY
        val fromCol = currentMove.fromX
        val toRow = currentMove.toY
        val toCol = currentMove.toX
        val token = board[fromRow][fromCol]
        applySpecialMoveRules(currentMove)
        // Looks only at the destination square, so an en passant capture, whose destination is
        // empty, counts as a quiet pawn move.
        val captured =
            isWhitePiece(board[toRow][toCol]) || isBlackPiece(board[toRow][toCol])
        if (captured) {
            // After a capture, no earlier position can recur, so the repetition history starts
            // over.
            lastTwelveMoves= ""
        }
        board[fromRow][fromCol] = '0'
        // A white pawn reaching row 0 or a black pawn reaching row 7 is replaced by the supplied
        // character instead of the pawn.
        if (toRow == 0 && (token == 'q')) {
            if (character != null) {
                board[toRow][toCol] = character
            }
        } else if (toRow == 7 && token == 'a') {
            if (character != null) {
                board[toRow][toCol] = character
            }

        } else {
            board[toRow][toCol] = token
        }
        if (!boardOnly) {
            lastMove = currentMove
            refreshMoves()
            // Quiet moves go into the history and the repetition test; the fifty-move counter
            // resets only for pawn moves.
            if (!captured) {
                addMoveToHistory(currentMove)
                checkRepetitionDraw()
                if (isPawn(token)) {
                    fiftyMoveCount = 0
                } else {
                    fiftyMoveCount++
                }
                checkFiftyMoveRule()
            } else {

                fiftyMoveCount = 0
            }
            // Stalemate and material draws run before checkCheckmate, and a result set by them
            // makes checkCheckmate return early.
            checkStalemate(token)
            checkInsufficientMaterial()
            checkCheckmate(token)
        }
    }



    /**
     * Two rows down, one column right.
     */
    fun canKnightMoveDownRight(row: Int, col: Int): Boolean {
        return row < 6 && col < boardSize - 1 && (isWhitePiece(board[row][col]) && !isWhitePiece(board[row + 2][col + 1]) || isBlackPiece(
            board[row][col]
        ) && !isBlackPiece(board[row + 2][col + 1]))
    }

    /**
     * Must be called before the piece leaves its from square. Rook flags are keyed on the rook's
     * starting corner; only one branch can apply, since a move has one origin. A king on column 4
     * moving to column 2 or 6 is treated as castling and its rook is moved here; makeMove then
     * moves the king itself.
     */
    fun applySpecialMoveRules(currentMove: Move) {
        if (!whiteQueenRookMoved && currentMove.fromY == 7 && currentMove.fromX == 0) {
            whiteQueenRookMoved = true
        } else if (!whiteKingRookMoved && currentMove.fromY == 7 && currentMove.fromX == 7) {
            whiteKingRookMoved = true
        } else if (!blackQueenRookMoved && currentMove.fromY == 0 && currentMove.fromX == 0) {
            blackQueenRookMoved = true
        } else if (!blackKingRookMoved && currentMove.fromY == 0 && currentMove.fromX == 7) {
            blackKingRookMoved = true
        }
        if (board[currentMove.fromY][currentMove.fromX] == 'h' && currentMove.fromX == 4 && currentMove.toX == 2) {
            setSquare(0,0,'0')
            setSquare(0,3,'s')
            blackKingMoved = true
        } else if (board[currentMove.fromY][currentMove.fromX] == 'h' && currentMove.fromX == 4 && currentMove.toX == 6) {
            setSquare(0,7,'0')
            setSquare(0,5,'s')
            blackKingMoved = true
        } else if (board[currentMove.fromY][currentMove.fromX] == 'y' && currentMove.fromX == 4 && currentMove.toX == 6) {
            setSquare(7,7,'0')
            setSquare(7,5,'w')
            whiteKingMoved = true
        } else if (board[currentMove.fromY][currentMove.fromX] == 'y' && currentMove.fromX == 4 && currentMove.toX == 2) {
            setSquare(7,0,'0')
            setSquare(7,3,'w')
            whiteKingMoved = true
        } else if (board[currentMove.fromY][currentMove.fromX] == 'y') {
            whiteKingMoved = true
        } else if (board[currentMove.fromY][currentMove.fromX] == 'h') {
            blackKingMoved = true
        }
        val currentPiece = board[currentMove.fromY][currentMove.fromX]
        //let's do En passant, en passant
        if (isPawn(currentPiece)) {
            if (isWhitePiece(currentPiece)) {
                if (currentMove.fromX != currentMove.toX && board[currentMove.toY][currentMove.toX] == '0') {
                    board[currentMove.toY + 1][currentMove.toX] = '0'
                }
            } else {
                if (currentMove.fromX != currentMove.toX && board[currentMove.toY][currentMove.toX] == '0') {
                    board[currentMove.toY - 1][currentMove.toX] = '0'
                }
            }
        }
    }

    /**
     * 'q' is the white pawn and 'a' the black pawn.
     */
    fun isPawn(piece: Char): Boolean {
        return piece == 'q' || piece == 'a'
    }

    fun isWhitePiece(piece: Char): Boolean {
        return piece == 'q' || piece == 'w' || piece == 'e' || piece == 'r' || piece == 't' || piece == 'y'
    }


    /**
     * Straight walk toward column 7 along the same row.
     */
    fun generateMovesRight(row: Int, col: Int): ArrayList<Move> {
        val moves = ArrayList<Move>()
        val i = row
        var j = col + 1
        val piece = board[row][col]
        if (j <= 7) {
            if (isWhitePiece(piece) && isBlackPiece(board[i][j]) || isBlackPiece(piece) && isWhitePiece(
                    board[i][j]
                )
            ) {
                moves.add(Move(row, col, i, j))
                return moves
            } else {
                while (j <= 7 && board[i][j] == '0') {
                    moves.add(Move(row, col, i, j))
                    if (j != 7) {
                        if (isWhitePiece(piece) && isBlackPiece(board[i][j + 1]) || isBlackPiece(piece) && isWhitePiece(
                                board[i][j + 1]
                            )
                        ) {
                            moves.add(Move(row, col, i, j + 1))
                            return moves
                        }

                    }
                    j += 1

                }

            }

        }
        return moves
    }

    /**
     * Diagonal toward row 0 and column 7.
     */
    fun generateMovesUpRight(row: Int, col: Int): ArrayList<Move> {
        val moves = ArrayList<Move>()
        var i = row - 1
        var j = col + 1
        val piece = board[row][col]
        if (i >= 0 && j <= 7) {
            if (isWhitePiece(piece) && isBlackPiece(board[i][j]) || isBlackPiece(piece) && isWhitePiece(
                    board[i][j]
                )
            ) {
                moves.add(Move(row, col, i, j))
                return moves
            } else {
                while (i >= 0 && j <= 7 && board[i][j] == '0') {
                    moves.add(Move(row, col, i, j))
                    if (i != 0 && j != 7) {
                        if (isWhitePiece(piece) && isBlackPiece(board[i - 1][j + 1]) || isBlackPiece(piece) && isWhitePiece(
                                board[i - 1][j + 1]
                            )
                        ) {
                            moves.add(Move(row, col, i - 1, j + 1))
                            return moves
                        }

                    }
                    i--
                    j += 1

                }
            }

        }
        return moves
    }

    /**
     * Diagonal toward row 0 and column 0.
     */
    fun generateMovesUpLeft(row: Int, col: Int): ArrayList<Move> {
        val moves = ArrayList<Move>()
        var i = row - 1
        var j = col - 1
        val piece = board[row][col]
        if (i >= 0 && j >= 0) {
            if (isWhitePiece(piece) && isBlackPiece(board[i][j]) || isBlackPiece(piece) && isWhitePiece(
                    board[i][j]
                )
            ) {
                moves.add(Move(row, col, i, j))
                return moves
            } else {
                while (i >= 0 && j >= 0 && board[i][j] == '0') {
                    moves.add(Move(row, col, i, j))
                    if (i != 0 && j != 0) {
                        if (isWhitePiece(piece) && isBlackPiece(board[i - 1][j - 1]) || isBlackPiece(piece) && isWhitePiece(
                                board[i - 1][j - 1]
                            )
                        ) {
                            moves.add(Move(row, col, i - 1, j - 1))
                            return moves
                        }

                    }
                    i--
                    j--

                }
            }

        }
        return moves
    }

    /**
     * Changes state.board, so callers pass a throwaway snapshot. The move is applied as a plain
     * piece transfer, without castling rook shifts or en passant removal. The method returns false
     * as soon as any enemy pseudo-move lands on the mover's king.
     */
    fun isSafeAfterMove(state: ChessBoard, move: Move, whiteToMove: Boolean): Boolean {
        val fromY = move.fromY
        val fromX = move.fromX
        val toY = move.toY
        val toX = move.toX

        // Simulate the move on the temporary board
        val piece = state.board[fromY][fromX]
        // The from square is cleared before the destination is written; for a move onto its own
        // square, the piece is put back.
        state.board[fromY][fromX] = '0'
        state.board[toY][toX] = piece
        
        // Check if any enemy piece can now attack the king
        for (i in 0 until boardSize) {
            for (j in 0 until boardSize) {
                // Only enemy pieces are scanned; generateMovesForPiece runs on the copy so that it
                // sees the simulated position.
                if (whiteToMove && isBlackPiece(state.board[i][j])) {
                    // Check if this black piece can attack the white king
                    val enemyMoves = state.generateMovesForPiece(i, j)
                    for (enemyMove in enemyMoves) {
                        if (state.board[enemyMove.toY][enemyMove.toX] == 'y') {
                            // King can be captured
                            return false
                        }
                    }
                } else if (!whiteToMove && isWhitePiece(state.board[i][j])) {
                    // Check if this white piece can attack the black king
                    val enemyMoves = state.generateMovesForPiece(i, j)
                    for (enemyMove in enemyMoves) {
                        if (state.board[enemyMove.toY][enemyMove.toX] == 'h') {
                            // King can be captured
                            return false
                        }
                    }
                }
            }
        }
        return true // move does not expose king
    }

    /**
     * x is the row and y the column, matching board[row][col].
     */
    fun setSquare(x : Int, y : Int, piece : Char) {
        board[x][y] = piece
    }

    /**
     * Overwrites any earlier result, so the last call wins.
     */
    fun setGameOver(gameWinner: Winner, reason: String) {
        winner = gameWinner
        gameEndReason = reason
    }

    fun isLegalMove(move: Move, blackToMove: Boolean): Boolean {
        // Plays the move on a copy and rejects it if the mover's own king is then in check.
        if (isWhitePiece(board[move.fromY][move.fromX])) {
            // Runs a full makeMove on the copy, including its refreshMoves and end-of-game checks,
            // and then reads only the copy's check flag for the mover.
            val board = snapshot()
            board.makeMove(move)
            if (board.whiteInCheck) {
                return false
            }
        } else if (isBlackPiece(board[move.fromY][move.fromX])) {
            val board = snapshot()
            board.makeMove(move)
            if (board.blackInCheck) {
                return false
            }
        }
        return true
    }

    fun addMoveToHistory(move: Move) {
        // Prepends the newest move; the substring keeps the first 48 characters, so the oldest
        // entries are dropped.
        lastTwelveMoves = move.moveToString() + lastTwelveMoves
        if (lastTwelveMoves.length > 48) {
            lastTwelveMoves = lastTwelveMoves.substring(0, 48)
        }
    }

    /**
     * This runs only once the history is full. The string is split into three 16-character blocks
     * of four moves each, and the whole blocks are compared. When all three
     * match, the same four-move cycle has been played three times.
     */
    fun checkRepetitionDraw() {
        if (lastTwelveMoves.length == 48) {
            val firstBlock = lastTwelveMoves.substring(0,16)
            val secondBlock = lastTwelveMoves.substring(16,32)
            val thirdBlock = lastTwelveMoves.substring(32,48)
            // Repetition is only seen when all three blocks are identical character for character,
            // starting from the newest move.
            if (firstBlock == secondBlock && firstBlock == thirdBlock) {
                setGameOver(Winner.DRAW, "Draw by repetition")
            }
        }
    }

    /**
     * Any winner already set, including a stalemate draw, makes this return at once. What remains
     * is the side to move having no valid move while in check. A black mover leaving white with
     * none gives PLAYER2; a white mover leaving black with none gives PLAYER1.
     */
    fun checkCheckmate(movedPiece: Char) {
        if (winner != null) {
            return
        }
        if (isBlackPiece(movedPiece)) {
            val mateB = whiteMoves.none { it.isValid }
            if (mateB) {
                setGameOver(Winner.PLAYER2, "Checkmate!")
                return
            }
        }
        if (isWhitePiece(movedPiece)) {

            val mateA = blackMoves.none { it.isValid }
            if (mateA) {
                setGameOver(Winner.PLAYER1, "Checkmate!")
            }
        }

    }

}
