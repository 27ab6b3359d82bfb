/*
 * Binds ProgramBean rows for a list of scheduled programs with paged loading. Each row shows a
 * cover, a time label chosen by dayWeek, a title, the live code name and topic, and a set of
 * action buttons. reservationStatus selects the status icon, the time colour, the people count and
 * which buttons are visible. Visibility is set through setGone, where false means visible and true
 * means gone.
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
import tv.amm.app.util.TimeUtil

class ProgramAdapter : BaseQuickAdapter<ProgramBean, BaseViewHolder>(R.layout.item_program, null),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: ProgramBean) {
        GlideApp.with(holder.getView<RoundedImageView>(R.id.iv_cover))
            .load(item.liveCover.imageUrl())
            .placeholder(R.drawable.icon_amm_cover_square_default)
            .into(holder.getView(R.id.iv_cover))
        // The paid marker shows for any ticketPrice other than 0.
        holder.setGone(R.id.iv_paid, item.ticketPrice == 0)
        val view = holder.getView<TextView>(R.id.tv_time)
        // dayWeek 0 gives the "today" string plus HH:mm and 2 gives the "tomorrow" string plus
        // HH:mm. 1 gives a full MM/dd HH:mm date, and any other value leaves the label empty.
        view.text = when (item.dayWeek) {
            0 -> StringBuilder(view.context.getString(R.string.subscribe_today)).apply {
                append(" ")
                append(
                    TimeUtil.formatYearsString(
                        item.reservationStartTime,
                        "HH:mm"
                    )
                )
            }.toString()
            1 -> StringBuilder().apply {
                append(
                    TimeUtil.formatTimeString(
                        item.reservationStartTime,
                        "MM/dd HH:mm"
                    )?.toString()
                )
            }.toString()
            2 -> StringBuilder(view.context.getString(R.string.subscribe_tomorrow)).apply {
                append(" ")
                append(
                    TimeUtil.formatYearsString(
                        item.reservationStartTime,
                        "HH:mm"
                    )
                )
            }.toString()
            else -> ""
        }
        holder.getView<TextView>(R.id.tv_title).text = item.liveTitle
        // isHide 0 offers the hide action; any other value offers the cancel-hide action.
        holder.getView<TextView>(R.id.btn_hide).text = if (item.isHide == 0)
            context.getString(R.string.live_private)
        else
            context.getString(R.string.cancel_hide)

        // A null or empty topicName shows the code name alone; otherwise the topic follows after a
        // space.
        holder.getView<TextView>(R.id.tv_livename).text =
            (if (item.topicName.isNullOrEmpty()) {
                item.liveCodeName
            } else {
                item.liveCodeName + " " + item.topicName
            })

        // Status 0 uses the selected colour and the subscriber count, and shows edit, open, hide
        // and the hidden flag. Status 1 uses the audience count and shows hide, the hidden flag
        // and record. Status 2 uses the subscriber count and shows only the hidden flag and the
        // again button.
        when (item.reservationStatus) {
            0 -> {
                holder.getView<ImageView>(R.id.iv_state)
                    .setImageResource(R.drawable.icon_mine_program_time_selected)
                holder.getView<TextView>(R.id.tv_time).setTextColor(
                    ContextCompat.getColor(
                        holder.getView<TextView>(R.id.tv_time).context,
                        R.color.bg_selected
                    )
                )
                holder.getView<TextView>(R.id.tv_tionnum).text =
                    item.reservationNum_2.toString() + " " + context.getString(
                        R.string.people_subscribe
                    )
                holder.setGone(R.id.btn_edit, false)
                holder.setGone(R.id.tv_is_hide, false)
                holder.setGone(R.id.btn_open, false)
                holder.setGone(R.id.btn_hide, false)
                holder.setGone(R.id.btn_record, true)
                holder.setGone(R.id.btn_again, true)
            }
            1 -> {
                holder.getView<ImageView>(R.id.iv_state)
                    .setImageResource(R.drawable.icon_mine_program_time_start_default)
                holder.getView<TextView>(R.id.tv_time).setTextColor(
                    ContextCompat.getColor(
                        holder.getView<TextView>(R.id.tv_time).context,
                        R.color.reservation1
                    )
                )
                holder.getView<TextView>(R.id.tv_tionnum).text =
                    item.realAudience_2.toString() + " " + context.getString(R.string.people_watch)
                holder.setGone(R.id.btn_hide, false)
                holder.setGone(R.id.tv_is_hide, false)
                holder.setGone(R.id.btn_record, false)
                holder.setGone(R.id.btn_edit, true)
                holder.setGone(R.id.btn_open, true)
                holder.setGone(R.id.btn_again, true)
            }
            2 -> {
                holder.getView<ImageView>(R.id.iv_state)
                    .setImageResource(R.drawable.icon_mine_program_time_fail_default)
                holder.getView<TextView>(R.id.tv_time).setTextColor(
                    ContextCompat.getColor(
                        holder.getView<TextView>(R.id.tv_time).context,
                        R.color.reservation2
                    )
                )
                holder.getView<TextView>(R.id.tv_tionnum).text =
                    item.reservationNum_2.toString() + " " + context.getString(R.string.people_subscribe)
                holder.setGone(R.id.tv_is_hide, false)
                holder.setGone(R.id.btn_again, false)
                holder.setGone(R.id.btn_hide, true)
                holder.setGone(R.id.btn_record, true)
                holder.setGone(R.id.btn_edit, true)
                holder.setGone(R.id.btn_open, true)
            }
        }
    }

}
