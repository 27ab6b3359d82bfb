/*
 * Binds ProgramBean items as scheduled live-program cards: cover and host avatar through GlideApp,
 * a start time phrased from dayWeek, title, channel name, reservation count and a subscribe
 * button. The button is hidden when the program's account matches the signed-in Sp.account;
 * otherwise its text and colour follow isReservation. LoadMoreModule lets the list page in more
 * items.
 */
package tv.amm.app.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import tv.amm.app.R
import tv.amm.app.data.entity.ProgramBean
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl
import tv.amm.app.util.Sp
import tv.amm.app.util.TimeUtil

/**
 * 直播预约列表
 */
class HomeAboutAdapter :
    BaseQuickAdapter<ProgramBean, BaseViewHolder>(R.layout.item_my_live_about),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: ProgramBean) {
        GlideApp.with(holder.getView<RoundedImageView>(R.id.img_cover))
            .load(imageUrl(item.liveCover))
            .placeholder(R.drawable.icon_amm_cover_square_default)
            .into(holder.getView<RoundedImageView>(R.id.img_cover))
        GlideApp.with(holder.getView<RoundedImageView>(R.id.coverImg))
            .load(imageUrl(item.avatar))
            .placeholder(R.drawable.head_default)
            .into(holder.getView<RoundedImageView>(R.id.coverImg))
        // The charge label is hidden only for a ticketPrice of exactly 0.
        holder.setGone(R.id.tv_charge, item.ticketPrice == 0)
        holder.getView<TextView>(R.id.tv_time).apply {
            // dayWeek 0 gives the today label plus HH:mm, 2 gives the tomorrow label plus HH:mm, 1
            // gives a full MM/dd HH:mm date, and any other value gives an empty string.
            text = when (item.dayWeek) {
                0 -> "${context.getString(R.string.subscribe_today)} ${
                    TimeUtil.formatYearsString(
                        item.reservationStartTime,
                        "HH:mm"
                    )
                }"
                1 -> "${
                    TimeUtil.formatTimeString(item.reservationStartTime, "MM/dd HH:mm")
                }"
                2 -> "${context.getString(R.string.subscribe_tomorrow)} ${
                    TimeUtil.formatYearsString(
                        item.reservationStartTime,
                        "HH:mm"
                    )
                }"
                else -> ""
            }
        }
        holder.getView<TextView>(R.id.tv_gold_conis).text = item.nickname
        holder.getView<TextView>(R.id.tv_title).text = item.liveTitle
        // With liveCodeName "A1" and topicName "News" the label reads "A1 News"; a null or empty
        // topic leaves just "A1".
        holder.getView<TextView>(R.id.tv_livename).text =
            if (item.topicName.isNullOrEmpty()) item.liveCodeName else "${item.liveCodeName} ${item.topicName}"
        holder.getView<ImageView>(R.id.iv_state)
            .setImageResource(R.drawable.icon_mine_program_time_default)
        holder.getView<TextView>(R.id.tv_time).apply {
            setTextColor(ContextCompat.getColor(context, R.color.color9))
        }
        holder.getView<TextView>(R.id.tv_tionnum).text =
            "${item.reservationNum_2} ${context.getString(R.string.people_subscribe)}"
        // Rows whose account equals the signed-in account get no subscribe button.
        if (item.account == Sp.account) {
            holder.setGone(R.id.tv_operation, true)
        } else {
            holder.setGone(R.id.tv_operation, false)
            holder.getView<TextView>(R.id.tv_operation).apply {
                // Only isReservation == 1 counts as subscribed; any other value shows the
                // highlighted subscribe text.
                if (item.isReservation == 1) {
                    text = context.getString(R.string.already_subscribe)
                    setTextColor(ContextCompat.getColor(context, R.color.color9))
                } else {
                    text = context.getString(R.string.subscribe)
                    setTextColor(ContextCompat.getColor(context, R.color.bg_selected))
                }
            }
        }
    }

}
