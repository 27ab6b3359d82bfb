/*
 * Binds Video items from a profile's live list into one of two card layouts, picked by the view
 * type each item reports (0 horizontal, 1 regular), and supports paged loading through
 * LoadMoreModule. Each convert call sets every toggled view in both directions because holders are
 * recycled. The operate icon and audience count appear only when the adapter's account equals
 * Sp.account, so the caller must set account before rows bind. Clicks on the operate view reach
 * the host through the adapter's child-click listener.
 */
package tv.amm.app.ui.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView

import tv.amm.app.R
import tv.amm.app.data.entity.Video
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl
import tv.amm.app.util.Sp
import tv.amm.app.util.StringUtil

/**
 * account is compared with Sp.account on every bind, so changing it only affects rows bound
 * afterwards; call a notify method to refresh rows already on screen.
 */
class ProfileLiveAdapter(var account: String = "") : BaseMultiItemQuickAdapter<Video, BaseViewHolder>(null), LoadMoreModule {

    /**
     * Both layouts are registered against the same view ids, because convert looks them up without
     * checking which layout is in use.
     */
    init {
        addItemType(0, R.layout.item_art_horizontal)
        addItemType(1, R.layout.item_art)
        addChildClickViewIds(R.id.operate)
    }

    override fun convert(holder: BaseViewHolder, item: Video) {

        val cover = holder.getView<RoundedImageView>(R.id.iv_cover)
        GlideApp.with(cover)
            .load(item.cover.imageUrl())
            .placeholder(R.drawable.icon_amm_cover_rectangle_default)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .centerCrop()
            .dontAnimate()
            .into(cover)


        // authState 0 shows the "more" icon and any other value shows the private icon.
        holder.getView<ImageView>(R.id.operate).apply {
            visibility = if (account == Sp.account) View.VISIBLE else View.GONE
            setImageResource(if (item.authState == 0) R.drawable.icon_mine_live_list_more_default else R.drawable.icon_mine_live_list_private_default)
        }

        holder.getView<ImageView>(R.id.iv_merge).apply {
            visibility = if (item.dataType == "private") View.VISIBLE else View.GONE
        }

        val paid = holder.getView<TextView>(R.id.tv_paid)
        val topSign = holder.getView<TextView>(R.id.topSign)

        // Paid and pinned badges are chosen together because each layout has a combined "_5_2"
        // style for when both show. For example, ticketPrice 5 and top true shows both with the
        // _5_2 backgrounds, while ticketPrice 5 and top false shows only the paid badge in the _5
        // style. A negative price matches no priced branch and falls to else, which hides both.
        when {
            item.ticketPrice > 0 && item.top -> {
                paid.visibility = View.VISIBLE
                topSign.visibility = View.VISIBLE
                paid.setBackgroundResource(R.drawable.drawable_live_paid_5_2)
                topSign.setBackgroundResource(R.drawable.drawable_live_to_top_5_2)
            }
            item.ticketPrice > 0 && !item.top -> {
                paid.visibility = View.VISIBLE
                topSign.visibility = View.GONE
                paid.setBackgroundResource(R.drawable.drawable_live_paid_5)
            }
            item.ticketPrice == 0 && item.top -> {
                paid.visibility = View.GONE
                topSign.visibility = View.VISIBLE
                topSign.setBackgroundResource(R.drawable.drawable_live_to_top_5)
            }
            else -> {
                paid.visibility = View.GONE
                topSign.visibility = View.GONE
            }
        }

        holder.getView<TextView>(R.id.selectionNum).apply {
             // A null explain passes null to formatThousand rather than a number.
             text = StringUtil.formatThousand(item.explain?.toLong())
        }

        holder.getView<TextView>(R.id.audienceTotal).apply {
            text = StringUtil.formatThousand(item.realAudienceTotal.toLong())
            visibility = if (account == Sp.account) View.VISIBLE else View.GONE
        }

        holder.getView<TextView>(R.id.title).apply {
            text = item.title
        }

        //直播中
        val liveLayout = holder.getView<FrameLayout>(R.id.liveLayout)
        val liveIcon = holder.getView<ImageView>(R.id.roundIcon)
        // Only state 1 counts as live; every other state hides the live badge.
        when (item.state) {
            1 -> {
                liveIcon.setImageResource(R.drawable.icon_live_listl_live)
                liveLayout.visibility = View.VISIBLE
            }
            else -> {
                liveLayout.visibility = View.GONE
            }
        }
    }

}
