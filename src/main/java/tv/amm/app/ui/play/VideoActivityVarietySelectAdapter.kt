/*
 * Binds one variety-episode row: the explain text, a playing animation on the status icon for the
 * focused item, then the cover, title and hot count. The status icon's image and background are
 * reset on each bind, so recycled rows drop an old animation.
 */
package tv.amm.app.ui.play

import android.graphics.drawable.AnimationDrawable
import tv.amm.app.R
import tv.amm.app.base.RecyclerViewHolder
import tv.amm.app.base.SingleAdapter
import tv.amm.app.data.entity.Drama
import tv.amm.app.network.imageUrl

internal class VideoActivityVarietySelectAdapter(list: ArrayList<Drama>) : SingleAdapter<Drama>(list, R.layout.item_variety) {
    override fun bind(holder: RecyclerViewHolder, data: Drama, position: Int) {

        holder.setText(R.id.current, data.explain)
        holder.loadImage(R.id.status, if (data.focus) R.drawable.icon_live else 0)
        val img = holder.getImageView(R.id.status)
        if (img != null) {
            if (data.focus) {
                // The cast on the next line holds because the background was just set from
                // anim_playing.
                img.setImageResource(0)
                img.setBackgroundResource(R.drawable.anim_playing)
                val frameAnima = img.background as AnimationDrawable
                if (!frameAnima.isRunning)
                    frameAnima.start()
            } else {
                img.setImageResource(0)
                // A recycled row that was focused before is stopped and cleared here. The cast
                // assumes anim_playing is the only background this code sets.
                if (img.background != null) {
                    (img.background as AnimationDrawable).stop()
                    img.setBackgroundResource(0)
                }
            }
        }

        // The cover is a relative path made into a full URL by imageUrl.
        holder.loadImage(R.id.cover, imageUrl(data.cover))
        holder.setText(R.id.title, data.title)
        // A missing hot count is shown as "0".
        holder.setText(R.id.remark, data.hotNum ?: "0")

    }

}
