/*
 * Shows data, the caller's own list and not a copy, as picture cells. An extra add cell appears
 * only while data.size is below selectMax. Clicks and long clicks reach the listeners with the
 * holder's position at the time of the click. remove changes only data, so the caller must notify
 * the adapter afterwards.
 */
package tv.amm.app.ui.dynamic

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.luck.picture.lib.entity.LocalMedia
import tv.amm.app.R
import tv.amm.app.ui.dynamic.listener.OnItemLongClickListener

/**
 * The picked pictures or video of a new post in a grid, followed by an add cell (view type 1)
 * while fewer than selectMax are picked.
 */
class GridImageAdapter(context: Context, val data: ArrayList<LocalMedia>) :
    RecyclerView.Adapter<GridImageAdapter.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    /**
     * The cap on picked items; when it is reached, the add cell disappears.
     */
    var selectMax = 9
        private set
    private var listener: OnItemClickListener? = null
    private var longClickListener: OnItemLongClickListener? = null

    fun setSelectMax(selectMax: Int) {
        this.selectMax = selectMax
    }

    fun remove(position: Int) {
        // Out-of-range positions are ignored.
        if (position in data.indices) data.removeAt(position)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun setItemLongClickListener(listener: OnItemLongClickListener) {
        longClickListener = listener
    }

    /**
     * With selectMax 9, three picks give 4 cells (three pictures and the add cell), and nine picks
     * give 9 cells.
     */
    override fun getItemCount(): Int = if (data.size < selectMax) data.size + 1 else data.size

    /**
     * Only the position just past data can be the add cell, and getItemCount includes that
     * position only below the cap.
     */
    override fun getItemViewType(position: Int): Int = if (position == data.size) TYPE_ADD else TYPE_PICTURE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(inflater.inflate(R.layout.item_grid_image, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_ADD) {
            // The add cell shows a fixed drawable and opens the picker; its long click is cleared
            // because a recycled holder may still carry a picture's listener.
            holder.image.setImageResource(R.drawable.bg_dark_r4)
            holder.itemView.setOnClickListener { listener?.openPicture() }
            holder.itemView.setOnLongClickListener(null)
            return
        }
        val media = data[position]
        Glide.with(holder.itemView).load(media.availablePath).centerCrop().into(holder.image)
        // absoluteAdapterPosition is read at click time, so it stays correct after items move or
        // are removed.
        holder.itemView.setOnClickListener { v -> listener?.onItemClick(v, holder.absoluteAdapterPosition) }
        holder.itemView.setOnLongClickListener { v ->
            longClickListener?.onItemLongClick(holder, holder.absoluteAdapterPosition, v)
            // Returning true consumes the long click, so no plain click follows it.
            true
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.fiv)
    }

    interface OnItemClickListener {
        fun onItemClick(v: View?, position: Int)
        fun openPicture()
    }

    companion object {
        const val TYPE_PICTURE = 0
        const val TYPE_ADD = 1
    }
}
