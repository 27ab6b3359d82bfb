/*
 * Binds each Drama to a row of R.layout.item_drama_info that shows its title and synopsis, with a
 * playing indicator on the focused entry.
 */
package tv.amm.app.ui.play

import android.graphics.drawable.AnimationDrawable

import tv.amm.app.R
import tv.amm.app.base.RecyclerViewHolder
import tv.amm.app.base.SingleAdapter
import tv.amm.app.data.entity.Drama

internal class DramaInfoAdapter(private val items: ArrayList<Drama>) :
    SingleAdapter<Drama>(items, R.layout.item_drama_info) {

    override fun bind(holder: RecyclerViewHolder, data: Drama, position: Int) {
        holder.setText(R.id.title, data.title)
        holder.setText(R.id.info, data.synopsis)
        holder.loadImage(R.id.isOpen, if (data.focus) R.drawable.icon_live else 0)
        val view = holder.getImageView(R.id.isOpen)
        view?.apply {
            if (data.focus) {
                setImageResource(0)
                setBackgroundResource(R.drawable.anim_playing)
                val animationDrawable = background as AnimationDrawable
                if (!animationDrawable.isRunning) animationDrawable.start()
            } else {
                // For an unfocused row, any background left from an earlier focused bind of this
                // recycled view is stopped and removed, so the animation does not carry over to
                // another entry.
                setImageResource(0)
                background?.let {
                    (it as AnimationDrawable).stop()
                    setBackgroundResource(0)
                }
            }
        }
    }

}
