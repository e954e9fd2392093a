/*
 * Shows avatar skins in a RecyclerView, one row per AvatarItem; a locked row is dimmed and
 * labelled with its requirement. bindSkin unlocks a row when the player's experience level reaches
 * levelNeeded. It also unlocks the row when the item has a mission point requirement and the
 * stored missionPoints pref reaches it. A tap runs the reload callback with the skin id and then
 * dismisses the dialog, both read from the companion that the constructor fills.
 */
package com.dalnevik.henrik.boardgames.Helpclasses

import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalnevik.henrik.boardgames.ActivityBaseNew
import com.dalnevik.henrik.boardgames.ViewIds
import com.dalnevik.henrik.checkers.R

/**
 * action and dialog go into the companion, so the newest adapter's pair serves every listener.
 */
class SkinsAdapter(private val skinsList: ArrayList<AvatarItem>, action: (String) -> Unit,  dialog: Dialog)
    : RecyclerView.Adapter<SkinsAdapter.SkinViewHolder>() {

    class SkinViewHolder(v: View): RecyclerView.ViewHolder(v) {
        val context = v.context

        fun bindSkin(name: String, imageResource: Int, levelNeeded: Int, missionReq: Int?) {
            itemView.findViewById<ImageView>(ViewIds.img_skin).setImageResource(imageResource)
            itemView.findViewById<TextView>(ViewIds.txt_skin).text = name
            val mPoints = (context as ActivityBaseNew).getIntPref("missionPoints")
            // Either condition unlocks the row. With levelNeeded 5, level 3, missionReq 10 and 12
            // points, the row is clickable; with missionReq null, only the level counts.
            val clickable = (((context as ActivityBaseNew).getExpLevel() >= levelNeeded) || (missionReq != null && mPoints >= missionReq))
            // When an item has a mission requirement, the locked label shows that requirement
            // instead of the level.
            val levelText = if(missionReq != null) "$missionReq mission points" else "Level $levelNeeded+"

            // Rows named "placeholder" skip the lock handling, show no text and take no taps.
            if(name != "placeholder") {
                itemView.isClickable = clickable
                itemView.isFocusable = clickable
                itemView.isEnabled = clickable

                if(clickable) {
                    itemView.findViewById<ImageView>(ViewIds.img_skin).alpha = 1f
                    itemView.findViewById<TextView>(ViewIds.txt_skin).text = ""
                } else {
                    itemView.findViewById<ImageView>(ViewIds.img_skin).alpha = .4f
                    itemView.findViewById<TextView>(ViewIds.txt_skin).text = levelText
                }
            } else {
                itemView.isEnabled = false
                itemView.findViewById<ImageView>(ViewIds.img_skin).alpha = 1f
                itemView.findViewById<TextView>(ViewIds.txt_skin).text = ""
            }

            // setOnClickListener marks the view clickable again, so isEnabled false is what keeps
            // locked and placeholder rows from firing it. It is set on every bind because holders
            // are recycled.
            itemView.setOnClickListener(SkinClickListener(name))
        }

        /**
         * Reads reload and dialog from the companion at tap time, so it uses the pair from
         * whichever adapter was constructed last. The skin is reloaded before the dialog closes.
         */
        private class SkinClickListener(private val name: String): View.OnClickListener {
            override fun onClick(view: View) {
                reload(name)
                dialog.dismiss()
            }
        }
    }

    override fun onBindViewHolder(holder: SkinViewHolder, position: Int) {
        // The item's id is passed as the name, which is compared with "placeholder" and handed to
        // reload on tap.
        holder.bindSkin(skinsList[position].id, skinsList[position].imageResource, skinsList[position].levelNeeded, skinsList[position].missionPoints)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkinViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_skin, parent, false)

        return SkinViewHolder(view)
    }

    override fun getItemCount(): Int {
        return skinsList.size
    }

    companion object {
        // Kept static so the click listeners can reach them without an adapter reference
        lateinit var reload: (String) -> Unit
        lateinit var dialog: Dialog
    }

    init {
        SkinsAdapter.reload = action
        SkinsAdapter.dialog = dialog
    }
}
