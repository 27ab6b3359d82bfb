/*
 * Binds Drama items as selectable clip cards, loading the cover through Glide and marking the
 * focused item. A focused item gets the selected title colour, a visible selection indicator and a
 * started frame animation. Unfocused items get a white title and a hidden indicator.
 */
package tv.amm.app.ui.adapter

import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import tv.amm.app.R
import tv.amm.app.data.entity.Drama
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl

class TidbitsAdapter : BaseQuickAdapter<Drama, BaseViewHolder>(R.layout.item_select_tidbits, null) {

    override fun convert(holder: BaseViewHolder, item: Drama) {
        GlideApp.with(context)
            .load(item.cover.imageUrl())
            .placeholder(R.drawable.icon_amm_cover_rectangle_default)
            .into(holder.getView<ImageView>(R.id.iv_cover))

        holder.getView<TextView>(R.id.title).apply {
            text = item.title
            setTextColor(
                if (item.focus)
                    ContextCompat.getColor(context, R.color.bg_selected)
                else ContextCompat.getColor(context, R.color.white)
            )
        }

        val select = holder.getView<ImageView>(R.id.select)
        select.visibility = if (item.focus) View.VISIBLE else View.GONE
        if (item.focus) {
            // The cast requires the select view's background in item_select_tidbits to be an
            // AnimationDrawable. The isRunning check keeps a rebind from restarting an animation
            // that is already playing.
            val animationDrawable = select.background as AnimationDrawable
            if (!animationDrawable.isRunning) {
                animationDrawable.start()
            }
        }
    }

}
