/*
 * Binds each Drama to a movie series row of R.layout.item_movie_series: the title, subtitle,
 * explain and synopsis texts, a cover loaded from cover.imageUrl() with a default placeholder, and
 * a play marker. The focused entry shows the running anim_playing background, and the others show
 * icon_anthology_play1.
 */
package tv.amm.app.ui.play

import android.graphics.drawable.AnimationDrawable

import tv.amm.app.R
import tv.amm.app.base.RecyclerViewHolder
import tv.amm.app.base.SingleAdapter
import tv.amm.app.data.entity.Drama
import tv.amm.app.network.imageUrl

internal class MovieSeriesAdapter(private val items: ArrayList<Drama>) : SingleAdapter<Drama>(items, R.layout.item_movie_series) {
    override fun bind(holder: RecyclerViewHolder, data: Drama, position: Int) {
        holder.setText(R.id.title, data.title)
        holder.setText(R.id.sub, data.subtitle)
        holder.setText(R.id.actor, data.explain)
        holder.setText(R.id.interactive, data.synopsis)
        holder.loadImage(
            R.id.cover,
            data.cover.imageUrl(),
            R.drawable.icon_amm_cover_rectangle_default
        )
        holder.loadImage(
            R.id.isOpen,
            if (data.focus) R.drawable.icon_live else R.drawable.icon_anthology_play1
        )
        val view = holder.getImageView(R.id.isOpen)
        view?.apply {
            if (data.focus) {
                setImageResource(0)
                setBackgroundResource(R.drawable.anim_playing)
                val animationDrawable = background as AnimationDrawable
                if (!animationDrawable.isRunning) animationDrawable.start()
            } else {
                // Unlike the drama adapters, unfocused rows keep a static play icon, while any
                // animated background left from an earlier bind of this recycled view is stopped
                // and cleared.
                setImageResource(R.drawable.icon_anthology_play1)
                background?.let {
                    (it as AnimationDrawable).stop()
                    setBackgroundResource(0)
                }
            }
        }
    }
}
