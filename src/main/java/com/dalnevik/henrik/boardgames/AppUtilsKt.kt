/*
 * Top-level helpers shared across the app: view borders and visibility, profanity checks and
 * masking, email and password checks, one-shot Firebase reads, and conversion between game state
 * and compact strings. A board travels as a 64-character string read row by row into an 8x8 char
 * grid and back. A move travels as four single-digit characters in the order fromY, fromX, toY,
 * toX, so boardToString undoes toBoardGrid and moveToString undoes parseMove. A game outcome goes
 * from Winner through toResult to a GameResult, which then picks the label and color shown.
 */
@file:JvmName("AppUtilsKt")
package com.dalnevik.henrik.boardgames

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.mukesh.countrypicker.CountryPicker
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.Query
import com.dalnevik.henrik.boardgames.Checkers.MoveSequence
import com.dalnevik.henrik.boardgames.Helpclasses.GameResult
import com.dalnevik.henrik.boardgames.Helpclasses.Move
import com.dalnevik.henrik.boardgames.Helpclasses.Winner
import com.dalnevik.henrik.checkers.R
import java.util.Locale

fun View.setBorder(
    strokeWidth: Int = 0,
    strokeColor: Int = R.color.transparent,
    cornerRadius: Int = 0,
    backgroundColor: Int? = null
) {
    // Colors are resource ids, resolved through the view's context. If the context is null, the
    // drawable is set with no stroke, radius or fill. With backgroundColor left null, the fill
    // stays unset and only the border is drawn.
    val drawable = GradientDrawable().apply {
        context?.let {
            setStroke(strokeWidth, ContextCompat.getColor(it, strokeColor))
            setCornerRadius(cornerRadius.toFloat())
            backgroundColor?.let { color -> setColor(ContextCompat.getColor(context, color)) }
        }
    }
    background = drawable
}

/**
 * GONE drops the view from layout, unlike setVisibleOrHidden below, which keeps its space.
 */
fun View.setVisibleOrGone(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
/**
 * Gives Java callers a static form that takes the view as its first argument and forwards to the
 * extension above.
 */
@JvmName("setVisibleOrGoneOf")
fun setVisibleOrGone(view: View, visible: Boolean) = view.setVisibleOrGone(visible)


fun String.maskWithStars() : String{

        // One star per character, so the length stays the same: "abc" becomes "***", and an empty
        // string stays empty.
        return this.map { "*" }.joinToString("")
    }
    fun String.containsProfanity() : Boolean{
        // Lowercases with the default locale, then looks for each term anywhere in the text, so a
        // term inside a longer word also counts. This inline list is separate from
        // getProfanityList.
        val text = this.lowercase(Locale.getDefault())
        if(text.contains("fuck") || text.contains("cunt") || text.contains("nigger") || text.contains("anal") || text.contains("kuk") ||
            text.contains("pussy") || text.contains("penis") || text.contains("whore") || text.contains("hitler") || text.contains("nazi") ||
            text.contains("porn") || text.contains("cock") || text.contains("n1gger") || text.contains("hate") || text.contains("bitch")){
            return true
        }
        return false
    }

    fun isValidPasswordLength(password : String) : Boolean{
        // Checks length only, inclusive at both ends: 6 characters pass and 20 fail.
        return password.length in 6..19
    }
    fun String.toBoardGrid(): Array<Array<Char>> {
            // Needs at least 64 characters, which fill the grid row by row, so character i*8+j
            // lands at row i, column j. A shorter string throws once indexing runs past its end,
            // and characters past 64 are ignored.
            val boardGrid = Array(8) { Array(8) { '0' } }
            var count = 0
            for (i in 0 until 8) {
                for (j in 0 until 8) {
                    boardGrid[i][j] = this[count++]

                }
            }
            return boardGrid
    }
fun String.parseMove(): Move?{
    // Reads the first four characters as single digits: "2334" gives Move(2, 3, 3, 4). A non-digit
    // throws NumberFormatException.
    val fy = this[0].toString()
    val fx = this[1].toString()
    val ty = this[2].toString()
    val tx = this[3].toString()
    // All four zero is read as no move, and null is returned for it.
    if(fy == "0" && fx == "0" && ty == "0" && tx == "0"){
        return null
    }
    return Move(fy.toInt(), fx.toInt(), ty.toInt(), tx.toInt())
}
fun String.parseMoves() : MoveSequence{
    val movesList = ArrayList<Move>()
    // Only whole groups of four are read and leftover characters are dropped, so "233445560"
    // yields two moves.
    val length = this.length / 4
    var rest = this
    for(i in 0 until length){
        val fromY = rest[0].toString().toInt()
        val fromX = rest[1].toString().toInt()
        val toY = rest[2].toString().toInt()
        val toX = rest[3].toString().toInt()
        val move = Move(fromY, fromX, toY, toX)
        movesList.add(move)
        // Drops the four consumed characters. On the last group rest is left as is, and the loop
        // ends anyway.
        if(rest.length > 4){
            rest = rest.substring(4)
        }
    }
    return MoveSequence(movesList)
}
     fun String.censorProfanity() : String{
        var censoredText : String = this
        // Splits on single spaces, so punctuation stays part of a word and "hate." is masked as
        // "*****".
        val wordsInText = this.split(" ")
        getProfanityList().forEach {p ->
            var censoredTemp : String = censoredText
            wordsInText.forEach {
                if (it.lowercase(Locale.getDefault()).contains(p)){
                    censoredTemp = censoredTemp.replace(it, it.maskWithStars())
                }
            }
            censoredText = censoredTemp
        }
        return censoredText
    }
     /**
      * Relaunches with the same intent, so its extras carry over to the new instance.
      */
     fun Activity.restartActivity() {
        val intent = intent  // get current intent
        startActivity(intent) // start the activity with the same intent
        finish()  // finish the old instance of the activity
        overridePendingTransition(0,0)// no transition animation
    }

fun GameResult.resultText(): String{
    // Any result other than WIN or LOSE reads as a draw.
    return when(this){
        GameResult.WIN ->{
            "You won"
        }
        GameResult.LOSE ->{
            "You lost"
        }
        else ->{
            "Draw"
        }
    }
}
fun View.setVisibleOrHidden(visible: Boolean) {
    // INVISIBLE hides the view but keeps its layout space.
    this.visibility = if (visible) View.VISIBLE else View.INVISIBLE
}
// to check whether email is valid
fun isValidEmail(email: CharSequence): Boolean {
    // The emptiness check runs first, so an empty value is rejected before the pattern is tried.
    return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email)
        .matches()
}
/**
 * action runs once, with the current data. A cancellation is dropped without calling action.
 */
fun Query.observeValue(action: (DataSnapshot) -> Unit) {
    // A single-value listener delivers once and then detaches, so action does not run again on
    // later changes.
    this.addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            action(dataSnapshot)
        }
        override fun onCancelled(databaseError: DatabaseError) {
        }
    })
}

fun ImageView.fadeOutAndClear() {
    // Fades to transparent over 500 ms. When the fade ends, the image is cleared and alpha is set
    // back to 1, so the next image set on the view shows at full opacity.
    this.animate()
        .alpha(0f)
        .setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                this@fadeOutAndClear.apply {
                    setImageResource(android.R.color.transparent)
                    alpha = 1f
                }
            }

            override fun onAnimationStart(animation: Animator) {}
        })
        .setDuration(500)
}



fun EditText.afterTextChanged(action: () -> Unit) {
    this.addTextChangedListener(object : TextWatcher {
        // The action gets no text, so callers read the field themselves. It runs after every
        // change, including changes made in code.
        override fun afterTextChanged(editable: Editable) = action()
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    })
}
fun getProfanityList(): ArrayList<String> {

    // Builds a new list on each call. The terms are lowercase to match the lowercased words in
    // censorProfanity.
    val set = ArrayList<String>()
    set.add("fuck")
    set.add("fuk")
    set.add("sex")
    set.add("dick")
    set.add("cunt")
    set.add("nigger")
    set.add("anal")
    set.add("kuk")
    set.add("pussy")
    set.add("penis")
    set.add("whore")
    set.add("hitler")
    set.add("nazi")
    set.add("porn")
    set.add("cock")
    set.add("n1gger")
    set.add("hate")
    set.add("bitch")
    set.add("rape")

    return set
}
fun String.getAvatarDrawable(): Int {
    // "default" and any unknown name both map to the generic profile drawable.
    return when (this) {
        "boy" -> R.drawable.ic_avatarnew_boy
        "avatar" -> R.drawable.ic_avatarnew_avatar
        "girl" -> R.drawable.ic_avatarnew_girl
        "alien" -> R.drawable.ic_avatarnew_alien
        "clown" -> R.drawable.ic_avatarnew_clown
        "ghost" -> R.drawable.ic_avatarnew_ghost
        "ninja" -> R.drawable.ic_avatarnew_ninja
        "robot" -> R.drawable.ic_avatarnew_robot
        "santa" -> R.drawable.ic_avatarnew_santa
        "india" -> R.drawable.ic_avatarnew_india
        "king" -> R.drawable.ic_avatarnew_king
        "old" -> R.drawable.ic_avatarnew_old
        "viking" -> R.drawable.ic_avatarnew_viking
        "pirate" -> R.drawable.ic_avatarnew_pirate
        "pumpkin" -> R.drawable.ic_avatarnew_pumpkin
        "default" -> R.drawable.ic_profile
        else -> R.drawable.ic_profile // fallback for unknown names
    }
}
fun String.getCountryFlagRes(context: Context): Int {
    // Builds a picker on each call. The code is looked up as given, and if that finds no flag the
    // US flag is used. If neither lookup finds a flag, 0 is returned.
    val picker = CountryPicker.Builder().with(context).build()
    // Look up the given value, then fall back to US
    val flagRes = (picker.getCountryByISO(this)?.flag
    ?: picker.getCountryByISO("US")?.flag)
    return flagRes ?: 0
}
fun Array<Array<Char>>.boardToString(): String{
    // Reads the grid row by row into a 64-character string, which toBoardGrid turns back into the
    // same grid. The grid must be at least 8 by 8.
    var boardToString : String = ""
    for (i in 0 until 8){
        for (j in 0 until 8){
            boardToString = boardToString + this[i][j].toString()
        }
    }
    return boardToString
}
fun Move.moveToString(): String{
    var moveToString = ""
    // Joins the four numbers with no separator: Move(2, 3, 3, 4) gives "2334". Only single-digit
    // coordinates read back correctly through parseMove.
    moveToString = moveToString+ fromY.toString() + fromX.toString()+ toY.toString() + toX.toString()
    return moveToString
}
fun View.setCircleBorder(
    strokeWidth: Int = 0,
    strokeColor: Int = R.color.transparent,
    backgroundColor: Int? = null
) {
    val drawable = GradientDrawable().apply {
        // With an OVAL shape the background is a circle only when the view is square, and no
        // corner radius is used.
        shape = GradientDrawable.OVAL
        context?.let {
            setStroke(strokeWidth, ContextCompat.getColor(it, strokeColor))
            backgroundColor?.let { color -> setColor(ContextCompat.getColor(context, color)) }
        }
    }
    background = drawable
}
fun GameResult.getResultColor(): Int {
    // Uses the same split as resultText: anything other than WIN or LOSE gets the draw color.
    return when (this) {
        GameResult.WIN -> {
            R.color.green_profile
        }
        GameResult.LOSE -> {
            R.color.red
        }
        else -> {
            R.color.light_orange
        }
    }
}
/**
 * Static form for Java callers, forwarding to the extension below.
 */
@JvmName("toResultOf")
fun toResult(winner: Winner, aiRedPlayer: Boolean) = winner.toResult(aiRedPlayer)
fun Winner.toResult(aiRedPlayer: Boolean): GameResult{
    // Turns the winning side into this player's result. PLAYER1 winning is a WIN only when
    // aiRedPlayer is false, and PLAYER2 winning is a WIN only when it is true. So with aiRedPlayer
    // true, PLAYER1 gives LOSE and PLAYER2 gives WIN.
    return when(this){
        Winner.DRAW ->{
            GameResult.DRAW
        }
        Winner.PLAYER1->{
            if(!aiRedPlayer){
                GameResult.WIN
            }else{
                GameResult.LOSE
            }
        }
        Winner.PLAYER2->{
            if(aiRedPlayer){
                GameResult.WIN
            }else{
                GameResult.LOSE
            }
        }
    }
}
