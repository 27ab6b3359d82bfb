/*
 * A Glide listener for a share card's cover that makes the row's ll_cover visible once the
 * drawable is ready. Both callbacks return false, so Glide still sets the image or handles the
 * failure on the target itself.
 */
package tv.amm.app.ui.chat

import android.graphics.drawable.Drawable

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import tv.amm.app.R
import tv.amm.app.base.RecyclerViewHolder

class ShareCoverListener(private val holder: RecyclerViewHolder) : RequestListener<Drawable> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean = false

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        // A failed load leaves ll_cover hidden.
        holder.setVisible(R.id.ll_cover, true)
        return false
    }
}
