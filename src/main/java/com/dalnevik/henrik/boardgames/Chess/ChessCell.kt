// One square of a chess board built in code: the piece image (back), an overlay for marks such
// as check (front), and the rank digit and file letter shown along the board's edges.
package com.dalnevik.henrik.boardgames.Chess

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

class ChessCell(context: Context) : FrameLayout(context) {
    /**
     * The piece image, added first so it lies under front.
     */
    val back = ImageView(context)
    /**
     * An overlay for the check, target and last-move marks, drawn above the piece.
     */
    val front = ImageView(context)
    /**
     * The rank digit sits in the top-left corner and the file letter below it in the bottom-right.
     */
    val digit = label(Gravity.TOP or Gravity.START)
    val letter = label(Gravity.BOTTOM or Gravity.END)

    init {
        addView(back, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(front, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(digit)
        addView(letter)
    }

    /**
     * Small grey text whose layout gravity picks its corner of the cell.
     */
    private fun label(gravity: Int) = TextView(context).apply {
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity)
        textSize = 9f
        setTextColor(Color.GRAY)
        setPadding(3, 0, 3, 0)
    }

    /**
     * Row 0 is black's back rank (rank 8) and column 0 file a. With whiteBelow the digits run down
     * column 0 and the letters along row 7; otherwise the board is shown turned, so they go on
     * column 7 and row 0, which then lie on the left and at the bottom.
     */
    fun setCell(row: Int, column: Int, whiteBelow: Boolean) {
        // Row 0, column 7 gives the digit 8 and the letter h.
        digit.text = (8 - row).toString()
        letter.text = ('a' + column).toString()
        // Each label shows on one edge only, and every other cell hides it.
        digit.visibility = if (column == (if (whiteBelow) 0 else 7)) View.VISIBLE else View.GONE
        letter.visibility = if (row == (if (whiteBelow) 7 else 0)) View.VISIBLE else View.GONE
    }

    /**
     * Another name for setCell.
     */
    fun setCoordinates(row: Int, column: Int, whiteBelow: Boolean) = setCell(row, column, whiteBelow)
}
