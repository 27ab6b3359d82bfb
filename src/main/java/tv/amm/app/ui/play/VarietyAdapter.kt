/*
 * Binds each Drama to a variety row of R.layout.item_variety, showing the explain text, the title,
 * a cover from cover.imageUrl() and hotNum, plus a play marker. The focused entry shows the
 * running anim_playing background; the others show icon_anthology_play1, and any old animation on
 * them is stopped.
 */
package tv.amm.app.ui.play

import android.graphics.drawable.AnimationDrawable

import tv.amm.app.R
import tv.amm.app.base.RecyclerViewHolder
import tv.amm.app.base.SingleAdapter
import tv.amm.app.data.entity.Drama
import tv.amm.app.network.imageUrl

internal class VarietyAdapter(private val items: ArrayList<Drama>) : SingleAdapter<Drama>(items, R.layout.item_variety) {
    override fun bind(holder: RecyclerViewHolder, data: Drama, position: Int) {
        holder.setText(R.id.current, data.explain)
        holder.loadImage(
            R.id.isOpen,
            if (data.focus) R.drawable.icon_live else R.drawable.icon_anthology_play1
        )
        val view = holder.getImageView(R.id.isOpen)
        view?.apply {
            if (data.focus) {
                setImageResource(0)
                setBackgroundResource(R.drawable.anim_playing)
                // The cast requires anim_playing to be an animation-list drawable; the background
                // is read back after setBackgroundResource, so the started instance belongs to
                // this view.
                val animationDrawable = background as AnimationDrawable
                if (!animationDrawable.isRunning) animationDrawable.start()
            } else {
                setImageResource(R.drawable.icon_anthology_play1)
                background?.let {
                    (it as AnimationDrawable).stop()
                    setBackgroundResource(0)
                }
            }
        }
        holder.loadImage(
            R.id.cover,
            data.cover.imageUrl(),
            R.drawable.icon_amm_cover_rectangle_default
        )
        holder.setText(R.id.title, data.title)
        // A missing hotNum is shown as "0".
        holder.setText(R.id.interactive, data.hotNum ?: "0")
    }
}
