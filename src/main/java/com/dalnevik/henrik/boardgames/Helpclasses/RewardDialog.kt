/*
 * Builds a custom dialog for game results, confirmations and plain messages by inflating one
 * layout into this view and placing the view inside a Dialog. Each show* method only fills in and
 * reveals parts of that shared layout. Calling show() then opens the dialog. showReward stores
 * from, to, bonus and nextLevel in fields and makes the rewards row visible. show() sees that row
 * and runs the level progress animation, which may unlock an avatar for the level reached. A
 * dismiss action can be attached; it runs once and is then cleared.
 */
package com.dalnevik.henrik.boardgames.Helpclasses

import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

import com.dalnevik.henrik.boardgames.CancelButtonListener
import com.dalnevik.henrik.boardgames.setVisibleOrGone
import com.dalnevik.henrik.checkers.R
import com.plattysoft.leonids.ParticleSystem

/**
 * The context must be an Activity, because show() and showReward cast it to one and would throw a
 * ClassCastException otherwise.
 */
class RewardDialog constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    internal var context: Context = context

    /**
     * This is assigned in init after the layout is inflated, and every method that opens, closes
     * or listens for dismissal goes through it.
     */
    private val dialog: Dialog

    // views of dialog_new, under the names the code uses
    private val llReward: LinearLayout get() = findViewById(R.id.llReward)
    /**
     * Each of these getters calls findViewById on every access. They work only because init has
     * already inflated the layout into this view.
     */
    private val imgReward: ImageView get() = findViewById(R.id.imgReward)
    private val txtNewSkin: TextView get() = findViewById(R.id.txtNewSkin)
    private val checkbox_save_game: CheckBox get() = findViewById(R.id.checkbox_save_game)
    private val ll_rewards: LinearLayout get() = findViewById(R.id.ll_rewards)
    private val ll_game_summary: LinearLayout get() = findViewById(R.id.ll_game_summary)
    private val txtTitle: TextView get() = findViewById(R.id.txtTitle)
    private val txtMessage: TextView get() = findViewById(R.id.txtMessage)
    private val txtSubMessage: TextView get() = findViewById(R.id.txtSubMessage)
    private val btnNegative: Button get() = findViewById(R.id.btnNegative)
    private val btnPositive: Button get() = findViewById(R.id.btnPositive)
    private val txt_reward: TextView get() = findViewById(R.id.txt_reward)
    private val llButtons: LinearLayout get() = findViewById(R.id.llButtons)
    private val imgLeftCrown: ImageView get() = findViewById(R.id.imgLeftCrown)
    private val imgRightCrown: ImageView get() = findViewById(R.id.imgRightCrown)
    private val txtFrontMsg: TextView get() = findViewById(R.id.txtFrontMsg)
    private val ll_double_points: LinearLayout get() = findViewById(R.id.ll_double_points)
    private val txt_double_points_number: TextView get() = findViewById(R.id.txt_double_points_number)
    private val txt_dailybonus: TextView get() = findViewById(R.id.txt_dailybonus)
    private val txt_nextLevel: TextView get() = findViewById(R.id.txt_nextLevel)
    private val pb_reward: ProgressBar get() = findViewById(R.id.pb_reward)

    /**
     * With a null action the click does nothing, and it does not dismiss the dialog either.
     */
    private class ActionClickListener(private val action: (() -> Unit)?) : View.OnClickListener {
        override fun onClick(v: View?) {
            action?.invoke()
        }
    }
    /**
     * Replaces the dismiss listener with an empty one, so a later dismissal runs nothing.
     */
    fun resetDismissListener() {
        dialog.setOnDismissListener { }
    }

    init {
        // Inflating into this before building the Dialog means the dialog's content view already
        // holds every child the getters look up.
        LayoutInflater.from(context).inflate(R.layout.dialog_new, this)

        dialog = Dialog(context, R.style.DialogStyle).apply {
            setContentView(this@RewardDialog)
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            window?.setBackgroundDrawableResource(android.R.color.transparent)
        }
    }

    /**
     * The level passed in is the nextLevel field. The avatar text is set for every level, but the
     * reward row only becomes visible for the eleven listed levels. For example, level 3 leaves
     * llReward as it was, while level 10 shows the pirate image.
     */
    private fun setReward(level: Int) {
        txtNewSkin.text = "You have unlocked a new avatar"
        when (level) {
            2 ->
            {
                llReward.setVisibleOrGone(true)
                imgReward.setImageResource(R.drawable.ic_avatarnew_avatar)
            }
            5 ->
            {
                llReward.setVisibleOrGone(true)
                imgReward.setImageResource(R.drawable.ic_avatarnew_india)
            }
            6 ->
            {
                llReward.setVisibleOrGone(true)
                imgReward.setImageResource(R.drawable.ic_avatarnew_clown)
            }
            7 ->
            {
                llReward.setVisibleOrGone(true)
                imgReward.setImageResource(R.drawable.ic_avatarnew_old)
            }
            8 ->
            {
                llReward.setVisibleOrGone(true)
                imgReward.setImageResource(R.drawable.ic_avatarnew_santa)
            }
            10 ->
            {
                llReward.setVisibleOrGone(true)
                imgReward.setImageResource(R.drawable.ic_avatarnew_pirate)
            }
            12 ->
            {
                llReward.setVisibleOrGone(true)
                imgReward.setImageResource(R.drawable.ic_avatarnew_pumpkin)
            }
            14 ->
            {
                llReward.setVisibleOrGone(true)
                imgReward.setImageResource(R.drawable.ic_avatarnew_alien)
            }
            16 ->
            {
                llReward.setVisibleOrGone(true)
                imgReward.setImageResource(R.drawable.ic_avatarnew_ninja)
            }
            20 ->
            {
                llReward.setVisibleOrGone(true)
                imgReward.setImageResource(R.drawable.ic_avatarnew_robot)
            }
            25 ->
            {
                llReward.setVisibleOrGone(true)
                imgReward.setImageResource(R.drawable.ic_avatarnew_king)
            }
        }
    }

    fun isSaveGameChecked(): Boolean {
        // This is true only when the box is ticked.
        return checkbox_save_game?.isChecked == true
    }

    fun show() {
        // The dialog is not shown while the activity is finishing, but the progress step below
        // still runs.
        if (!(context as Activity).isFinishing) dialog.show()
        // Only showReward makes ll_rewards visible, so the progress animation runs only for reward
        // dialogs. It uses the values showReward stored, which means showReward must be called
        // before show().
        if (ll_rewards.visibility == View.VISIBLE) updateLevelProgress(from, to, bonus)
    }

    internal var from: Int = 0
    internal var to: Int = 0
    internal var bonus: Int = 0
    internal var extraExp: Int = 0
    internal var nextLevel: Int = 0

    fun setupGameSummaryToggle() {
        // Makes the whole summary row a toggle, so tapping anywhere on it flips the save checkbox.
        ll_game_summary?.setVisibleOrGone(true)
        ll_game_summary?.setOnClickListener {
            checkbox_save_game.isChecked = !checkbox_save_game.isChecked}
    }

    fun setTitleColor(color: Int) {
        // The title glows in the same colour through a shadow of radius 15. showConfirm,
        // showMessage and showReward all reset the shadow to light orange, so this glow lasts only
        // if it is called after them.
        txtTitle.setTextColor(color)
        txtTitle.setShadowLayer(15f, 0f, 0f, color)
    }

    fun dismiss() {
        dialog.dismiss()
    }

    fun showDialog() = show()
    fun setOnDismiss(action: () -> Unit) = setOnDismissAction(action)

    fun showConfirm(title: String, message: String?, subMessage: String?, negativeBtnText: String?, positiveBtnText: String?, action: (() -> Unit)?) {
        // A null subMessage leaves that view as it was, while a null message hides its view
        // explicitly.
        subMessage?.let {
            txtSubMessage.setVisibleOrGone(true)
            txtSubMessage.text = it
        }
        message?.let {
            txtMessage.setVisibleOrGone(true)
            txtMessage.text = it
        } ?: run {
            txtMessage.setVisibleOrGone(false)
        }

        btnNegative.text = negativeBtnText
        btnNegative.setOnClickListener(CancelButtonListener(dialog))

        btnPositive.text = positiveBtnText
        // The positive button runs the caller's action but does not close the dialog itself.
        btnPositive.setOnClickListener(ActionClickListener(action))

        txtTitle.text = title
        txtTitle.setShadowLayer(15f, 0f, 0f, ContextCompat.getColor(context, R.color.light_orange))
    }

    fun showMessage(title: String, message: String, subMessage: String?) {
        txtTitle.text = title
        txtMessage.text = message
        subMessage?.let {
            txtSubMessage.setVisibleOrGone(true)
            txtSubMessage.text = it
        }

        // Only a single OK button remains, and it closes the dialog.
        btnNegative.setVisibleOrGone(false)

        btnPositive.apply {
            text = context.getString(R.string.ok)
            setOnClickListener {
                dialog.dismiss()
            }
        }
        txtTitle.setShadowLayer(15f, 0f, 0f, ContextCompat.getColor(context, R.color.light_orange))
    }

    fun showReward(
        title: String, subMessage: String? = null, message: String? = null, frontMessage: String,
        color: Int, crown: Int? = null, from: Int, to: Int, extraExp: Int, bonus: Int,
        nextLevel: Int, showStars: Boolean, rewardExp: Int? = null
    ) {
        this.from = from
        this.to = to
        this.extraExp = extraExp
        this.bonus = bonus
        this.nextLevel = nextLevel
        // The reward text appears only when rewardExp is given, for example 30 gives "Game reward:
        // +30 EXP".
        rewardExp?.let {
            txt_reward.setVisibleOrGone(true)
            txt_reward.text = "Game reward: +$rewardExp EXP"
        }
        llButtons.setVisibleOrGone(true)
        txtMessage.text = message
        subMessage?.let {
            txtSubMessage.setVisibleOrGone(true)
            txtSubMessage.text = subMessage
        }
        imgLeftCrown.setVisibleOrGone(true)
        imgRightCrown.setVisibleOrGone(true)
        crown?.let {
            imgLeftCrown.setImageResource(it)
            imgRightCrown.setImageResource(it)
        }
        btnNegative.setVisibleOrGone(false)

        btnPositive.apply {
            text = context.getString(R.string.ok)
            this.setVisibleOrGone(true)
            setOnClickListener {
                dialog.dismiss()
            }
        }

        ll_rewards.setVisibleOrGone(true)
        // The alpha goes from 0.1 to 1 over 400 ms after a 200 ms delay, then reverses forever, so
        // the front message blinks until the view is gone.
        var anim: AlphaAnimation = AlphaAnimation(0.1f, 1f)
        anim.duration = 400
        anim.startOffset = 200
        anim.repeatMode = Animation.REVERSE
        anim.repeatCount = Animation.INFINITE
        txtFrontMsg.visibility = View.VISIBLE
        txtFrontMsg.text = frontMessage
        txtFrontMsg.setTextColor(color)
        txtFrontMsg.startAnimation(anim)

        txtTitle.text = title
        txtTitle.setShadowLayer(15f, 0f, 0f, ContextCompat.getColor(context, R.color.light_orange))
        // After 350 ms a Leonids particle system with room for 50 stars, each living 2500 ms,
        // fires a single burst of 45 stars from the title view.
        if (showStars) Handler().postDelayed({
            val emitter = ParticleSystem(context as Activity, 50, R.drawable.ic_star_small, 2500)
            emitter.setSpeedRange(0.2f, 0.5f)
            emitter.oneShot(txtTitle, 45)
        }, 350)
    }

    fun showDoublePoints(doubled: kotlin.Double) {
        ll_double_points?.setVisibleOrGone(true)
        // The Double is formatted as Kotlin prints it, so 15.0 shows as "+15.0".
        txt_double_points_number.text = "+${doubled}"
    }

    fun setOnDismissAction(action: () -> Unit) {
        // The action runs on the first dismissal only, because the listener then replaces itself
        // with an empty one.
        dialog.setOnDismissListener {
            action()
            resetDismissListener()
        }
    }

    /**
     * For example, from 300 and to 450 is not a level up, so the text reads Level plus nextLevel
     * and the bar moves from 300 to 450 over 3 seconds with an easing curve.
     */
    private fun updateLevelProgress(from: Int, to: Int, bonus: Int) {
        var to = to
        if (bonus > 0) {
            txt_dailybonus.setVisibleOrGone(true)
            txt_dailybonus.text = context.getString(R.string.daily_game_bonus) + "$bonus EXP"
        }
        // A drop in value or a value of exactly 1000 counts as a level up. For example, from 700
        // and to 200 shows the level-up text, checks nextLevel for an avatar, blinks the label,
        // and runs the bar from 700 to 1000.
        if (to < from || to == 1000) {
            txt_nextLevel.text = context.getString(R.string.level_up)
            setReward(nextLevel)
            var anim: AlphaAnimation = AlphaAnimation(0.1f, 1f)
            anim.duration = 400
            anim.startOffset = 200
            anim.repeatMode = Animation.REVERSE
            anim.repeatCount = Animation.INFINITE
            txt_nextLevel.startAnimation(anim)
            // On level up the progress bar runs to its end
            to = 1000
        } else {
            txt_nextLevel.text = context.getString(R.string.level) + " ${nextLevel}"
        }

        // Zero for both values hides the rewards row with no animation. This check can only pass
        // when there was no level up, since a level up sets to to 1000.
        if (from == 0 && to == 0) {
            ll_rewards.setVisibleOrGone(false)
        } else {

            // ObjectAnimator sets the bar's progress property by reflection, moving it from the
            // start value to the end value.
            ObjectAnimator.ofInt(pb_reward, "progress", from, to).apply {
                interpolator = FastOutSlowInInterpolator()
                duration = 3000L
                start()
            }
        }
    }
}
