package tv.amm.app.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import tv.amm.app.R

/**
 * A one-row footer put after a list with ConcatAdapter and fed the list's LoadState:
 * Loading shows the spinner, End shows "no more", Success shows nothing.
 */
class BottomAdapter : ListAdapter<LoadState, BottomHolder>(object : DiffUtil.ItemCallback<LoadState>() {
    // There is only ever the one footer row, so any two states are the same item.
    override fun areItemsTheSame(oldItem: LoadState, newItem: LoadState) = true

    override fun areContentsTheSame(oldItem: LoadState, newItem: LoadState) = oldItem == newItem
}) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BottomHolder =
        BottomHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_bottom, parent, false))

    override fun onBindViewHolder(holder: BottomHolder, position: Int) {
        val state = getItem(position)
        val lp = holder.itemView.layoutParams
        lp.height = if (state == LoadState.Success) 0 else ViewGroup.LayoutParams.WRAP_CONTENT
        holder.itemView.layoutParams = lp
        holder.loading.visibility = if (state == LoadState.Loading) View.VISIBLE else View.GONE
        holder.tips.text = when (state) {
            LoadState.Loading -> holder.itemView.context.getString(R.string.loading)
            LoadState.End -> holder.itemView.context.getString(R.string.load_end)
            else -> ""
        }
    }
}
