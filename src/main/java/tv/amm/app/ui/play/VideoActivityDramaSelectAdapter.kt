/*
 * Binds one episode cell in the drama picker: the tally as its number, a frame animation on the
 * status icon for the focused episode, and a fixed-size container whose background marks focus.
 * Each bind sets both the focused and the unfocused look, so a recycled view does not keep the
 * previous item's state.
 */
package tv.amm.app.ui.play

import android.graphics.drawable.AnimationDrawable
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import tv.amm.app.R
import tv.amm.app.base.RecyclerViewHolder
import tv.amm.app.base.SingleAdapter
import tv.amm.app.data.entity.Drama

internal class VideoActivityDramaSelectAdapter(list: ArrayList<Drama>) : SingleAdapter<Drama>(list, R.layout.item_drama) {
    override fun bind(holder: RecyclerViewHolder, data: Drama, position: Int) {
        holder.setText(R.id.title, "${data.tally}")
        holder.loadImage(R.id.status, if (data.focus) R.drawable.icon_live else 0)
        val img = holder.getImageView(R.id.status)
        if (img != null) {
            if (data.focus) {
                img.setImageResource(0)
                // The cast on the next line holds because the background was just set from
                // anim_playing.
                img.setBackgroundResource(R.drawable.anim_playing)
                val frameAnima = img.background as AnimationDrawable
                if (!frameAnima.isRunning)
                    frameAnima.start()
            } else {
                img.setImageResource(0)
                // A recycled cell that was focused before still holds the running animation, so it
                // is stopped before the background is cleared. The cast assumes anim_playing is
                // the only background this code sets.
                if (img.background != null) {
                    (img.background as AnimationDrawable).stop()
                    img.setBackgroundResource(0)
                }
            }
        }
        val container = holder.getView(R.id.container) as RelativeLayout?
        val params = GridLayoutManager.LayoutParams(180, 180)
        params.bottomMargin = 20
        container?.layoutParams = params

        container?.setBackgroundResource(if (data.focus) R.drawable.drawable_drama_full else R.drawable.drawable_drama_full_un)

    }

}
