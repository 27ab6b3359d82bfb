/*
 * Creates each page's ImageView when the pager asks for it. The view itself is returned as the
 * page key, so isViewFromObject compares by identity and destroyItem removes that same view.
 */
package tv.amm.app.widget.images

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide

import tv.amm.app.data.entity.PhotoUrl

/**
 * One full-screen picture per page: the held bitmap if there is one, else the url loaded with
 * Glide. Tapping a picture closes the viewer.
 */
class ImagePagerAdapter(private val context: Context, private val list: List<PhotoUrl>) : PagerAdapter() {

    override fun getCount(): Int = list.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val photo = list[position]
        val image = ImageView(context).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            // The viewer is closed only when the context is an Activity; with any other context a
            // tap does nothing.
            setOnClickListener { (context as? Activity)?.finish() }
        }
        val bitmap = photo.bitmap
        // A bitmap that is already held takes precedence, and Glide loads the url asynchronously
        // only when there is none.
        if (bitmap != null) {
            image.setImageBitmap(bitmap)
        } else {
            Glide.with(context).load(photo.url).into(image)
        }
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
