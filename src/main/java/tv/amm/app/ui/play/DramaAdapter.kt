/*
 * Shows a list of episode buttons, each labelled with its tally number. The focused episode gets a
 * playing animation and a highlighted background. The list is replaced through setData, and cp
 * holds the index of the item last marked as focused. A tap reports the episode to the observer,
 * moves the focus from cp to the tapped row and rebinds all rows. Each row also shows a notice
 * unless sourceType is 1, and a paid label when ticketPrice is above zero.
 */
package tv.amm.app.ui.play

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import tv.amm.app.R
import tv.amm.app.data.entity.Drama

class DramaAdapter(
    val context: Context,
    val observer: (Int, Drama) -> Unit
) : RecyclerView.Adapter<DramaAdapter.HomeViewHolder>() {
    class HomeViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val digital: TextView = mView.findViewById(R.id.digital)
        val status: ImageView = mView.findViewById(R.id.status)
        val notice: TextView = mView.findViewById(R.id.notice)
        val tvPaidLabel: TextView = mView.findViewById(R.id.tvPaidLabel)
        val drama_parent: ConstraintLayout = mView.findViewById(R.id.drama_parent)
    }

    var list: ArrayList<Drama> = ArrayList()
    /**
     * cp starts at 0 and must stay a valid index of list, because a tap reads list[cp] before it
     * moves the focus.
     */
    var cp = 0
    /**
     * Only the reference is replaced and cp is left as it was, so focus flags must already be set
     * inside the new list.
     */
    fun setData(list: ArrayList<Drama>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeViewHolder {
        val view = LayoutInflater.from(context!!).inflate(R.layout.item_select_drama, parent, false)
        return HomeViewHolder(view)
    }

    override fun onBindViewHolder(holder: HomeViewHolder, position: Int) {
        val drama = list[position]
        holder.digital.text = drama.tally.toString()

        // Example: with cp = 0, a tap on position 3 sends (3, drama) to the observer, clears
        // list[0].focus, sets list[3].focus and makes cp 3. position is captured when the row is
        // bound, which is still correct here because every tap rebinds all rows.
        holder.itemView.setOnClickListener {
            observer(position, drama)
            list[cp].focus = false
            list[position].focus = true
            cp = position

            notifyDataSetChanged()

        }
        holder.notice.visibility = if (drama.sourceType == 1) View.GONE else View.VISIBLE
        holder.tvPaidLabel.visibility = if (drama.ticketPrice > 0) View.VISIBLE else View.GONE
        holder.status.visibility =
            if (drama.focus) View.VISIBLE else View.GONE
        // A focused row puts the anim_playing drawable in the background and starts it if it is
        // not already running. An unfocused row shows the still icon and stops and removes any
        // background, because a recycled holder may still carry a running animation. The cast
        // assumes anim_playing is the only background set on status.
        if (drama.focus) {
            holder.status.setImageResource(0)
            holder.status.setBackgroundResource(R.drawable.anim_playing)

            val animationDrawable = holder.status.background as AnimationDrawable
            if (!animationDrawable.isRunning) {
                animationDrawable.start()
            }
        } else {
            holder.status.setImageResource(R.drawable.icon_live)
            holder.status.background?.run {
                (this as AnimationDrawable).stop()
                holder.status.setBackgroundResource(0)
            }
        }

        holder.drama_parent.background =
            context.getDrawable(if (drama.focus) R.drawable.drawable_drama else R.drawable.drawable_drama_un)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Returns the base class's value, so every row uses the one item_select_drama layout.
     */
    override fun getItemViewType(position: Int): Int {

        return super.getItemViewType(position)
    }

}
