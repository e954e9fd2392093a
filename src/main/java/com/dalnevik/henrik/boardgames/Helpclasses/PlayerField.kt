/*
 * Builds one player's panel in the game screen, with name, flag, avatar, points, captured pieces
 * and a turn clock. setupPlayer or setupCpu fills the panel first. startOpponentTimer then runs a
 * one-second CountDownTimer that rewrites the mm:ss text, its colour and the first-move countdown,
 * while an ObjectAnimator drains the progress bar over the same span. When the timer ends it calls
 * onTimeRanOut. stopTimer, showTimeState and setGameOver halt the clock and set the panel's
 * opacity, and several methods cast the host context to ActivityGameNew or ActivityBaseNew.
 */
package com.dalnevik.henrik.boardgames.Helpclasses

import android.animation.ObjectAnimator
import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.dalnevik.henrik.boardgames.ActivityBaseNew
import com.dalnevik.henrik.boardgames.ActivityGameNew
import com.dalnevik.henrik.boardgames.getAvatarDrawable
import com.dalnevik.henrik.boardgames.getCountryFlagRes
import com.dalnevik.henrik.boardgames.setVisibleOrGone
import com.dalnevik.henrik.checkers.R

import android.view.View

import java.util.concurrent.TimeUnit

class PlayerField: ConstraintLayout {

    /**
     * Set by startTimeBarAnimation and cancelled by resetTimeBar, stopTimer and the next
     * startTimeBarAnimation, so only one bar animation runs at a time.
     */
    var animation: ObjectAnimator? = null
    var playedFirstMove = false
    var timer: CountDownTimer? = null
    /**
     * Guards onFinish: stopTimer clears it, so a timer that finishes after being stopped does not
     * call onTimeRanOut.
     */
    var timerRunning: Boolean = false
    var thisIsMe = false
    var player1turn = true
    var whiteColor: Int = 0
    var redColor: Int = 0
    var orangeColor: Int = 0
    var greenColor: Int = 0
    /**
     * Assigned only in setupPlayer; if a timer finishes before setupPlayer has run, reading it
     * throws UninitializedPropertyAccessException.
     */
    lateinit var onTimeRanOut: () -> Unit

    // views of view_playerfield, under the names the code uses
    private val txt_time: TextView get() = findViewById(R.id.txt_time)
    private val pb_time: ProgressBar get() = findViewById(R.id.pb_time)
    private val txt_first_move: TextView get() = findViewById(R.id.txt_first_move)
    private val v_game_over: View get() = findViewById(R.id.v_game_over)
    private val txt_name: TextView get() = findViewById(R.id.txt_name)
    private val img_flag: ImageView get() = findViewById(R.id.img_flag)
    private val img_avatar: ImageView get() = findViewById(R.id.img_avatar)
    private val txt_points: TextView get() = findViewById(R.id.txt_points)
    private val view_capture: CaptureView get() = findViewById(R.id.view_capture)
    private val ll_friend_request: View get() = findViewById(R.id.ll_friend_request)
    private val img_friend_accept: View get() = findViewById(R.id.img_friend_accept)
    private val img_friend_deny: View get() = findViewById(R.id.img_friend_deny)

    @JvmOverloads
    constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    ) : super(context, attrs, defStyleAttr) {
        // Attaches the layout's children to this view, which the findViewById getters above depend
        // on.
        inflate(context, R.layout.view_playerfield, this)
        whiteColor = ContextCompat.getColor(context, R.color.white)
        redColor = ContextCompat.getColor(context, R.color.red)
        orangeColor = ContextCompat.getColor(context, R.color.orange)
        greenColor = ContextCompat.getColor(context, R.color.green)

    }

    // Extra time added to the clock when this field is not the local player
    fun getOpponentExtraTime(): Long {
        return if (thisIsMe) 0
        else 4000
    }

    fun startOpponentTimer(initialTime: Long, isFirstMove: Boolean) {
        // Before the first move the clock is a fixed 30000 ms, so the opponent gets 34000 ms and
        // the local player 30000 ms; afterwards an initialTime of 60000 gives the opponent 64000
        // ms.
        var time = if (playedFirstMove) initialTime + getOpponentExtraTime() else 30000 + getOpponentExtraTime()
        setTurn(true)
        // The text clock shows only on the first move and the progress bar only otherwise, and the
        // bar animation starts only in the second case.
        setVisibleOrGone(txt_time, isFirstMove)
        setVisibleOrGone(pb_time, !isFirstMove)
        if (!isFirstMove) startTimeBarAnimation(time)
        if (!playedFirstMove) {
            setVisibleOrGone(txt_first_move, true)
            setFirstTimeInText(30000)
        }
        // Cancels any earlier timer so two countdowns never tick on the same field.
        timer?.cancel()
        timerRunning = true
        timer = object : CountDownTimer(time, 1000) {
            override fun onFinish() {
                if (timerRunning) onTimeRanOut()
            }

            override fun onTick(millisUntilFinished: Long) {
                // Colour bands by remaining time: 10000 ms or less is red and plays the clock
                // sound for the local player, up to 30000 ms is orange, anything more is green, so
                // 25000 ms shows orange.
                if (millisUntilFinished <= 10000) {
                    txt_time.setTextColor(redColor)
                    if (thisIsMe) {
                        ((context as ActivityGameNew).playSound("clock"))
                    }
                }
                else if (millisUntilFinished <= 30000) txt_time.setTextColor(orangeColor)
                else txt_time.setTextColor(greenColor)
                setTimeInText(millisUntilFinished)
                if (!playedFirstMove) setFirstTimeInText(millisUntilFinished)
                (context as ActivityGameNew).updateNoInternetView()
            }
        }
        timer?.start()
    }

    /**
     * Calling this again has no effect, because the flag is checked first.
     */
    fun finishFirstMove() {
        if (!playedFirstMove) {
            setVisibleOrGone(txt_first_move, false)
            playedFirstMove = true
        }
    }

    fun resetTimeBar() {
        setVisibleOrGone(pb_time, false)
        if (animation != null) {
            if (animation!!.isRunning) {
                // Drops the listeners before cancelling so that none of them react to the
                // cancellation.
                animation!!.removeAllListeners()
                animation!!.cancel()
            }
        }
        // Puts the bar back to the 1000 that startTimeBarAnimation starts from.
        pb_time.progress = 1000
    }

    fun stopTimer() {
        timer?.cancel()
        animation?.cancel()
        timerRunning = false
        // Resets the clock colour that onTick changed.
        txt_time.setTextColor(whiteColor)
    }

    fun setFirstTimeInText(millisUntilFinished: Long) {
        // Integer division drops the remainder, so 29999 ms reads as 29 seconds.
        val text = (millisUntilFinished/1000).toString() + " seconds to make first move"
        txt_first_move.text = text
    }

    fun setGameOver(result: GameResult) {
        stopTimer()
        setVisibleOrGone(txt_first_move, false)
        setVisibleOrGone(pb_time, false)
        // Puts every view back at full opacity, whichever side had the turn.
        setTurn(true)
        when (result) {
            GameResult.WIN -> v_game_over.background = ContextCompat.getDrawable(context, R.drawable.background_game_win)
            GameResult.LOSE -> v_game_over.background = ContextCompat.getDrawable(context, R.drawable.background_game_lose)
            else -> v_game_over.background = ContextCompat.getDrawable(context, R.drawable.background_game_draw)
        }
    }

    fun setTimeInText(millis: Long) {
        // Whole minutes first, then the seconds left over: 125000 ms gives 2 minutes and 125 − 120
        // = 5 seconds, shown as "02:05".
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis) -
                TimeUnit.MINUTES.toSeconds(minutes)

        val timeString = String.format("%02d:%02d", minutes, seconds)
        txt_time.text = "" + timeString
    }

    fun setTurn(active: Boolean) {
        // Fields without the turn are dimmed to 40 % opacity.
        val turnAlpha = if (active) 1f else 0.4f
        txt_name.alpha = turnAlpha
        pb_time.alpha = turnAlpha
        img_flag.alpha = turnAlpha
        txt_time.alpha = turnAlpha
        img_avatar.alpha = turnAlpha
        txt_points.alpha = turnAlpha
    }

    fun setupPlayer(player: ActivePlayerNew, thisPlayerToTheRight: Boolean, timeRanOutAction: () -> Unit, styleId: String = "", thisIsMe: Boolean = false, playedFirstMove: Boolean = false) {
        this.thisIsMe = thisIsMe
        this.playedFirstMove = playedFirstMove
        this.onTimeRanOut = timeRanOutAction
        txt_name.text = player.userId
        // An empty points string leaves the earlier text unchanged.
        if (player.points != "") txt_points.text = "(" + player.points + ")"
        img_flag.setImageResource(player.country.getCountryFlagRes(context))
        img_avatar.setImageResource(player.avatar.getAvatarDrawable())
        view_capture.setPlayerOne(thisPlayerToTheRight)
        view_capture.setPieceImages((context as ActivityBaseNew).getCurrentGameInfo().id, styleId)
        // The field on the right starts as the active one.
        setTurn(thisPlayerToTheRight)
    }

    fun setupCpu(thisCpuToTheRight: Boolean, styleId: String = "") {
        txt_name.text = "CPU"
        // Shows the difficulty value where a human player's points would go.
        txt_points.text = "(" + (context as ActivityGameNew).getDifficultyValue() + ")"
        setVisibleOrGone(img_flag, false)
        img_avatar.setImageResource(R.drawable.ic_cpu)
        view_capture.setPlayerOne(thisCpuToTheRight)
        view_capture.setPieceImages((context as ActivityGameNew).getCurrentGameInfo().id, styleId)
        // The CPU field always starts dimmed.
        setTurn(false)
    }

    val capture: CaptureView get() {
        return view_capture
    }

    fun hideFriendRequest() {
        setVisibleOrGone(ll_friend_request, false)
    }

    fun showFriendRequest(uid: String) {
        setVisibleOrGone(ll_friend_request, true)
        // Each call replaces the earlier listeners, so accept and deny act on the latest uid.
        // Accepting calls acceptFriend and then hides the row.
        img_friend_accept.setOnClickListener {
            (context as ActivityGameNew).acceptFriend(uid)
            hideFriendRequest()
        }
        img_friend_deny.setOnClickListener { hideFriendRequest() }
    }

    /**
     * Shows a still clock for the side that is waiting: it dims the field, stops any running
     * countdown and writes initialTime as mm:ss.
     */
    fun showTimeState(initialTime: Long, isFirstMove: Boolean) {
        setTurn(false)
        setVisibleOrGone(txt_time, isFirstMove)
        setVisibleOrGone(pb_time, !isFirstMove)
        if (!isFirstMove) resetTimeBar()
        stopTimer()
        setTimeInText(initialTime)
    }

    fun startTimeBarAnimation(time: Long) {
        setVisibleOrGone(pb_time, true)
        if (animation != null) {
            if (animation!!.isRunning) {
                animation!!.removeAllListeners()
                animation!!.cancel()
            }
        }
        // Animates progress from 1000 down to 0 over the whole turn time. With
        // DecelerateInterpolator the bar empties fastest at the start.
        animation = ObjectAnimator.ofInt(pb_time, "progress", 1000, 0)
        pb_time.progress = 1000
        animation?.duration = time
        animation?.interpolator = DecelerateInterpolator()
        animation?.start()
    }
}
