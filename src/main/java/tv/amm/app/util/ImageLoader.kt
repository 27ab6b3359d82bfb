/*
 * Wraps the app's Glide requests: a plain load, a head load that shows a default picture while
 * loading and on error, and loads that report their outcome through a ResultListener. toGlide
 * adapts that listener to Glide's RequestListener, and both of its callbacks return false so that
 * Glide still sets the image or the error drawable itself.
 */
package tv.amm.app.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import tv.amm.app.R

object ImageLoader {

    interface ResultListener {
        fun success()
        fun fail()
    }

    fun loadHeadImage(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context).load(url)
            .placeholder(R.drawable.head_default)
            .error(R.drawable.head_default)
            .into(imageView)
    }

    fun loadImage(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    fun loadImageWithListener(context: Context, url: String?, imageView: ImageView, listener: ResultListener) {
        Glide.with(context).load(url).listener(toGlide(listener)).into(imageView)
    }

    /** radius is in dp; the image is cropped to the view before the corners are rounded. */
    fun loadRadiusImage(context: Context, url: String?, radius: Int, imageView: ImageView, listener: ResultListener) {
        // RoundedCorners takes pixels, not dp, so a radius of 8 at density 3 becomes 24. A radius
        // of 0 is raised to 1, because RoundedCorners rejects a radius below 1.
        Glide.with(context).load(url)
            .transform(CenterCrop(), RoundedCorners(DisplayUtil.dp2px(context, radius.toFloat()).coerceAtLeast(1)))
            .listener(toGlide(listener))
            .into(imageView)
    }

    private fun toGlide(listener: ResultListener) = object : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean
        ): Boolean {
            listener.fail()
            // Returning false lets Glide go on to show the error drawable, if one is set.
            return false
        }

        override fun onResourceReady(
            resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            listener.success()
            return false
        }
    }
}
