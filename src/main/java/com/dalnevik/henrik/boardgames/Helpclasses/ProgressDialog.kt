/*
 * Builds a progress dialog whose content is this inflated layout: a disc image, a title and a
 * button row. The disc animation is made once in init and restarted on each show, which first
 * takes the disc image from the hosting ActivityBaseNew's current game. dismiss stops the
 * animation and closes the dialog only if it is showing. The view properties are getters that look
 * the view up on every access, so they depend on the inflation done in init.
 */
package com.dalnevik.henrik.boardgames.Helpclasses

import android.app.Dialog
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dalnevik.henrik.boardgames.ActivityBaseNew
import com.dalnevik.henrik.boardgames.setVisibleOrGone
import com.dalnevik.henrik.checkers.R

class ProgressDialog constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr){
    /**
     * Set in init. It moves the disc 100 pixels down over 600 ms, then back, repeating without end
     * until clearAnimation.
     */
    internal var anim: Animation

    private val dialog: Dialog

    val isShowing get() = dialog.isShowing

    private val imgProgressDisc: ImageView get() = findViewById(R.id.imgProgressDisc)
    private val txtDialogTitle: TextView get() = findViewById(R.id.txtDialogTitle)
    private val btnNegative: Button get() = findViewById(R.id.btnNegative)
    private val llButtons: LinearLayout get() = findViewById(R.id.llButtons)

    init{
        LayoutInflater.from(context).inflate(R.layout.view_progressdialog, this)
        dialog = Dialog(context, R.style.DialogStyle)
        // This view becomes the dialog's own content, so the view lookups such as
        // imgProgressDisc resolve inside this inflated layout.
        dialog.setContentView(this)
        // A transparent window background, so only the layout's own drawing shows around the
        // content.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        val anim = TranslateAnimation(
            0f,
            0f,
            0f,
            100f
        )
        anim.duration = 600
        anim.repeatMode = Animation.REVERSE
        anim.repeatCount = Animation.INFINITE
        this.anim = anim
    }

    fun show(){
        // Requires the context to be an ActivityBaseNew; any other context throws on this cast.
        val currentGame : GameInfo = (context as ActivityBaseNew).getCurrentGameInfo()
        imgProgressDisc.setImageResource(currentGame.discImage)
        imgProgressDisc.startAnimation(anim)
        dialog.show()
    }
    fun dismiss(){
        imgProgressDisc?.clearAnimation()
        // Dismiss is skipped when the dialog is not showing, and any exception it throws is
        // swallowed. Calling dismiss on a dialog that is already closed therefore only clears the
        // animation.
        if(isShowing){
            try{
                dialog.dismiss()
            }
            catch(e: Exception){}
        }

    }

    fun hideButtons(){
        if(llButtons != null){
            setVisibleOrGone(llButtons, false)
        }
    }

    fun showFindingOpponent(onCancel:(() -> Unit)?){
        // Back presses cannot close the dialog. The Cancel button only runs onCancel and never
        // dismisses by itself, so with a null onCancel the button does nothing.
        setCancelable(false)
        txtDialogTitle?.text = "Finding opponent.."
        btnNegative?.text = "Cancel"
        btnNegative?.setOnClickListener { onCancel?.invoke() }
    }

    fun setTitle(text: String){
        txtDialogTitle.text = text
    }

    fun setCancelable(cancelable: Boolean){
        dialog.setCancelable(cancelable)
    }
}
