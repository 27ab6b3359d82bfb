/*
 * Shows a list of Drama items as rows with score, cover, title, notice and paid label, and passes
 * each tap to the observer with the row position and item. setData swaps in a new list and redraws
 * every row. A row whose item has focus set plays a looping frame animation and gets a highlighted
 * title. Other rows stop any leftover animation and hide the status icon.
 */
package tv.amm.app.ui.play

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import tv.amm.app.R
import tv.amm.app.data.entity.Drama
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl
import tv.amm.app.widget.AngryImageView

class SeriesAdapter(val context: Context, val observer: (Int, Drama) -> Unit) :
    RecyclerView.Adapter<SeriesAdapter.HomeViewHolder>() {
    var list = ArrayList<Drama>()
    /**
     * Keeps the caller's list itself, so later changes to it appear only after another notify
     * call.
     */
    fun setData(list: ArrayList<Drama>) {
        this.list = list
        notifyDataSetChanged()
    }

    class HomeViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val score: TextView = mView.findViewById(R.id.score)
        val status: ImageView = mView.findViewById(R.id.status)
        val title: TextView = mView.findViewById(R.id.title)
        val cover: AngryImageView = mView.findViewById(R.id.cover)
        val notice: TextView = mView.findViewById(R.id.notice)
        /** 付费标签 */
        val tvPaidLabel: TextView = mView.findViewById(R.id.tvLabel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeViewHolder {
        return HomeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_select_series, parent, false))
    }

    override fun onBindViewHolder(holder: HomeViewHolder, p: Int) {
        val position = p
        val data = list[position]
        // A null explain shows "0.0" instead.
        holder.score.text = if (data?.explain != null) {
            data.explain
        } else "0.0"
        // The listener captures the position at bind time along with the item.
        holder.itemView.setOnClickListener { observer(position, data) }
        // The notice shows for every sourceType except 1.
        holder.notice.visibility = if (data.sourceType != 1) View.VISIBLE else View.GONE
        // A ticketPrice of 0 or below hides the label; 5 would show it.
        holder.tvPaidLabel.visibility = if (data.ticketPrice <= 0) View.GONE else View.VISIBLE
        GlideApp.with(context).load(imageUrl(data?.cover)).placeholder(R.drawable.icon_amm_cover_rectangle_default).into(holder.cover)
        holder.title.text = data.title
        if (data.focus) {
            holder.status.visibility = View.VISIBLE
            // Clears the icon so the animation, drawn as background, is not covered.
            holder.status.setImageResource(0)
            holder.status.setBackgroundResource(R.drawable.anim_playing)
            // The cast only works while anim_playing inflates to an AnimationDrawable. The
            // isRunning check stops a rebind from restarting a running animation.
            val frameAnimation: AnimationDrawable = holder.status.background as AnimationDrawable
            if (!frameAnimation.isRunning) frameAnimation.start()
            holder.title.setTextColor(context.resources!!.getColor(R.color.bg_selected))
        } else {
            // Both branches set the colour because holders are recycled, and a row once bound as
            // focused would otherwise keep the highlight.
            holder.title.setTextColor(context.resources!!.getColor(R.color.white))
            holder.status.setImageResource(R.drawable.icon_live)
            // Only rows last bound as focused have a background, so this stops and clears their
            // animation.
            if (holder.status.background != null) {
                (holder.status.background as AnimationDrawable).stop()
                holder.status.setBackgroundResource(0)
            }
            holder.status.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun getItemViewType(position: Int): Int {
        // Gives every row the same view type, so all rows share one layout.
        return super.getItemViewType(position)
    }
}
