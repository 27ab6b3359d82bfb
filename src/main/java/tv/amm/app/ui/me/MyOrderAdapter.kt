/*
 * Fills one `item_my_order` row per `VideoOrderBean`: the title, the price in the `pay_price`
 * format, the validity and payment times as "yyyy/MM/dd HH:mm" strings, and the cover image.
 * Implementing `LoadMoreModule` gives the adapter the `loadMoreModule` that the order screen uses
 * for paging.
 */
package tv.amm.app.ui.me

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import tv.amm.app.R
import tv.amm.app.data.entity.VideoOrderBean
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl
import tv.amm.app.util.TimeUtil

open class MyOrderAdapter : BaseQuickAdapter<VideoOrderBean, BaseViewHolder>(R.layout.item_my_order), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: VideoOrderBean) {
        holder.setText(R.id.tvTitle, item.playerName)
            .setText(R.id.tvTotal, String.format(context.getString(R.string.pay_price), item.payDiamond))
        // validity and addTime are parsed with toLong, so a non-numeric value throws here. When
        // that happens, a time view that could not be filled is left blank.
        holder.setText(R.id.tvTime, "")
            .setText(R.id.tvPayTime, "")
        // Both times are set in one chain with validity first, so a non-numeric validity also
        // leaves the payment time blank, even when `addTime` is numeric.
        try {
            holder.setText(
                R.id.tvTime, String.format(
                    context.getString(R.string.limit_time), TimeUtil.formatAddString(
                        item.validity.toLong(), "yyyy/MM/dd HH:mm"
                    )
                )
            )
                .setText(
                    R.id.tvPayTime, String.format(
                        context.getString(R.string.pay_time), TimeUtil.formatAddString(
                            item.addTime.toLong(), "yyyy/MM/dd HH:mm"
                        )
                    )
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The default cover shows until the image loads. It is centre-cropped to fill `imgOrder`.
        GlideApp.with(context)
            .load(item.cover.imageUrl())
            .placeholder(R.drawable.icon_amm_cover_rectangle_default)
            .centerCrop()
            .into(holder.getView<ImageView>(R.id.imgOrder))
    }
}
