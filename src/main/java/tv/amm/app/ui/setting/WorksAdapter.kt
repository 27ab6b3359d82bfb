/*
 * Binds Drama items into item_works rows for a load-more capable list, loading each cover through
 * Glide with a placeholder. An item's focus flag switches the status icon between an animated
 * "playing" background with a highlighted title and a static live icon with a white title.
 */
package tv.amm.app.ui.setting

import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import tv.amm.app.R
import tv.amm.app.data.entity.Drama
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl

class WorksAdapter :
    BaseQuickAdapter<Drama, BaseViewHolder>(R.layout.item_works), LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: Drama) {
        // A null or blank explain becomes an empty string, so a recycled row never keeps the
        // previous item's author text.
        holder.setText(R.id.tvAuthor, if (item.explain?.isNotBlank() == true) item.explain else "")
            .setText(R.id.title, item.title)
            .setText(R.id.tvSubTitle, item.subtitle)
        GlideApp.with(context).load(imageUrl(item.cover)).placeholder(R.drawable.icon_amm_cover_rectangle_default).into(holder.getView(R.id.image))
        val onAir = holder.getView<ImageView>(R.id.iv_status)
        onAir.visibility = if (item.focus) View.VISIBLE else View.GONE
        if(item.focus) {
            // The foreground image is cleared so the animated background shows through. The
            // animation is started only when it is not already running, so rebinding does not
            // restart it.
            onAir.setImageResource(0)
            onAir.setBackgroundResource(R.drawable.anim_playing)
            val anim = onAir.background as AnimationDrawable
            if (!anim.isRunning) anim.start()
            holder.setTextColor(R.id.title,context.getResources().getColor(R.color.bg_selected))
        } else {
            onAir.setImageResource(R.drawable.icon_live)
            // A recycled row may still carry the animation from a focused item, so it is stopped
            // and the background removed before the static icon is shown.
            if (onAir.background != null) {
                (onAir.background as AnimationDrawable).stop()
                onAir.setBackgroundResource(0)
            }
            holder.setTextColor(R.id.title,context.getResources().getColor(R.color.white))
        }
    }
}
