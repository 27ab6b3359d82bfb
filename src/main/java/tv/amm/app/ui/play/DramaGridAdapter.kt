/*
 * Binds each Drama to a grid cell of R.layout.item_drama, showing its tally number and marking the
 * focused entry with a running frame animation and a highlighted background. Each bind also reads
 * the cell's layout params and stores them in videoFragment.layoutSelectParams. It then sets their
 * height from videoFragment.height, so every cell takes the height the fragment holds.
 */
package tv.amm.app.ui.play

import android.graphics.drawable.AnimationDrawable
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager

import tv.amm.app.R
import tv.amm.app.base.RecyclerViewHolder
import tv.amm.app.base.SingleAdapter
import tv.amm.app.data.entity.Drama

internal class DramaGridAdapter(private val items: ArrayList<Drama>, private val videoFragment: VideoFragment) :
    SingleAdapter<Drama>(items, R.layout.item_drama) {

    override fun bind(holder: RecyclerViewHolder, data: Drama, position: Int) {
        holder.setText(R.id.current, data.tally.toString())
        // For a focused entry, the icon loaded here is replaced at once by setImageResource(0)
        // below, so the visible marker is the animated background.
        holder.loadImage(R.id.isOpen, if (data.focus) R.drawable.icon_live else 0)
        val view = holder.getImageView(R.id.isOpen)
        view?.apply {
            if (data.focus) {
                setImageResource(0)
                setBackgroundResource(R.drawable.anim_playing)
                val animationDrawable = background as AnimationDrawable
                if (!animationDrawable.isRunning) animationDrawable.start()
            } else {
                setImageResource(0)
                background?.let {
                    (it as AnimationDrawable).stop()
                    setBackgroundResource(0)
                }
            }
        }

        val layout = holder.getView(R.id.layout) as RelativeLayout?
        videoFragment.layoutSelectParams = layout?.layoutParams as GridLayoutManager.LayoutParams
        videoFragment.layoutSelectParams?.height = videoFragment.height
        layout.layoutParams = videoFragment.layoutSelectParams
        layout.setBackgroundResource(if (data.focus) R.drawable.drawable_drama else R.drawable.drawable_drama_un)
    }

}
