/*
 * A RecyclerView holder that caches child views by id and sets text, visibility and images through
 * them, loading URL images into the cached ImageViews with Glide.
 */
package tv.amm.app.base

import android.content.Context
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import tv.amm.app.glide.GlideApp

class RecyclerViewHolder : RecyclerView.ViewHolder {

    lateinit var context: Context

    private lateinit var views: SparseArray<View>

    constructor(mView: View) : super(mView)
    /**
     * Only this constructor sets context and the view cache, and every lookup and image method
     * needs both.
     */
    constructor(context: Context, mView: View) : this(mView) {
        this.context = context
        views = SparseArray()
    }


    // Looks the view up once and caches it by id
    private fun findViewById(id: Int): View? {
        var v = views[id]
        if (v == null) {
            v = itemView.findViewById(id)
            // An id missing from the item view stores null, so it is searched for again on the
            // next call.
            views.put(id, v)
        }
        return v
    }

    fun <T : View> getView(resId: Int): T? = findViewById(resId) as T?

    fun getTextView(resId: Int): TextView? = findViewById(resId) as TextView?

    fun setText(resId: Int, text: String?) {
        // A null text keeps whatever text the row already shows, which may be left over from a
        // recycled item.
        if (text == null) return
        getTextView(resId)?.text = text
    }


    fun setVisible(resId: Int, show: Boolean) {
        getView<View>(resId)?.visibility = if (show) View.VISIBLE else View.GONE
    }


    fun getImageView(resId: Int): ImageView? = findViewById(resId) as ImageView?


    fun loadImage(resId: Int, uri: String?, placeRes: Int = -1) {
        if (uri == null) return
        getImageView(resId)?.run {
            // A placeRes of -1 means no placeholder is set.
            if (placeRes == -1) GlideApp.with(this@RecyclerViewHolder.context)
                .load(uri)
                .into(this)
            else GlideApp.with(this@RecyclerViewHolder.context)
                .load(uri)
                .placeholder(placeRes)
                .into(this)
        }
    }

    /**
     * A two-argument call with a non-null String picks this overload, which scales the image to
     * 300 by 300.
     */
    fun loadImage(resId: Int,uri: String )
    {
        getImageView(resId)?.run {
            GlideApp.with(this@RecyclerViewHolder.context)
                .load(uri)
                .override(300,300)
                .into(this)
        }
    }

    /**
     * Sets a local drawable directly, without Glide.
     */
    fun loadImage(resId: Int,drawableId:Int)
    {
        getImageView(resId)?.run {
            setImageResource(drawableId)
        }
    }
}
