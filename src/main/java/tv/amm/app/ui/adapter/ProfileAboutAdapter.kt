/*
 * Lists a profile's live programs with one fixed state style for every row. convert binds the
 * cover, paid badge, relative start-time label, title and channel line. It then shows the
 * subscriber count and a subscribe label that follows isReservation. The label is hidden when the
 * program's account matches the signed-in account read from Sp.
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

class ProfileAboutAdapter :
    BaseQuickAdapter<ProgramBean, BaseViewHolder>(R.layout.item_profile_about), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: ProgramBean) {
        val ivCover = holder.getView<RoundedImageView>(R.id.iv_cover)
        val url = imageUrl(item.liveCover)
        GlideApp.with(ivCover).load(url).placeholder(R.drawable.icon_amm_cover_square_default).into(ivCover)
        holder.setGone(R.id.iv_pay,item.ticketPrice == 0)
        val tvTime = holder.getView<TextView>(R.id.tv_time)
        // Mapping: dayWeek 0 gives the today label plus the time, 1 gives month/day and time, 2
        // gives the tomorrow label plus the time, and anything else gives blank text.
        tvTime.text = when(item.dayWeek){
            0 -> "${tvTime.context.getString(R.string.subscribe_today)} ${TimeUtil.formatYearsString(item.reservationStartTime, "HH:mm")}"

            1 -> TimeUtil.formatTimeString(item.reservationStartTime, "MM/dd HH:mm").toString()
            2 -> "${tvTime.context.getString(R.string.subscribe_tomorrow)} ${TimeUtil.formatYearsString(item.reservationStartTime, "HH:mm")}"
            else -> ""
        }
        val tvTitle = holder.getView<TextView>(com.aliyun.vodplayer.R.id.tv_title)
        tvTitle.text = item.liveTitle
        val tvLiveMame = holder.getView<TextView>(R.id.tv_livename)
        tvLiveMame.text = if (item.topicName.isNullOrEmpty()) item.liveCodeName else "${item.liveCodeName} ${item.topicName}"
        // reservationStatus is not consulted here. Every row gets the default icon and a color9
        // time.
        holder.getView<ImageView>(R.id.iv_state).setImageResource(R.drawable.icon_mine_program_time_default)
        val tvTimeType = holder.getView<TextView>(R.id.tv_time)
        tvTimeType.setTextColor(ContextCompat.getColor(tvTimeType.context,R.color.color9))
        holder.getView<TextView>(R.id.tv_tionnum).text = "${item.reservationNum_2} ${context.getString(R.string.people_subscribe)}"
        // The current user's own programs show no operation label.
        if (item.account == Sp.account){
            holder.setGone(R.id.tv_operation,true)
        } else {
            // The label is made visible explicitly because a recycled holder may have been hidden
            // for an own program.
            holder.setGone(R.id.tv_operation,false)
            // Only 1 counts as subscribed. Any other value shows the subscribe label in the accent
            // colour.
            if (item.isReservation == 1){
                val tvOperation = holder.getView<TextView>(R.id.tv_operation)
                tvOperation.text = tvOperation.context.getString(R.string.already_subscribe)
                tvOperation.setTextColor(ContextCompat.getColor(tvOperation.context,R.color.color9))
            } else {
                val tvOperation = holder.getView<TextView>(R.id.tv_operation)
                tvOperation.text = tvOperation.context.getString(R.string.subscribe)
                tvOperation.setTextColor(ContextCompat.getColor(tvOperation.context,R.color.bg_selected))
            }
        }
    }
}
