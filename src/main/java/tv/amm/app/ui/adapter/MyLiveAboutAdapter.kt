/*
 * Lists the live programs the user has reserved, with an edit mode for selecting rows. convert
 * binds the square cover, host avatar, paid badge, a relative start-time label, host name, title
 * and a channel line. It then styles the row by reservationStatus: 0 is upcoming, 1 has started,
 * and 2 uses a fail icon with the operation label hidden. Here isEdit affects only the selection
 * checkbox. The operation label's visibility depends on reservationStatus alone.
 */
package tv.amm.app.ui.adapter

import android.view.View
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

class MyLiveAboutAdapter :
    BaseQuickAdapter<ProgramBean, BaseViewHolder>(R.layout.item_my_live_about), LoadMoreModule {

    /**
     * convert reads this flag for every row, so rows already on screen only show a new value once
     * they are rebound.
     */
    var isEdit = false

    fun setIsEdit(isEdit: Boolean) {
        this.isEdit = isEdit
    }

    override fun convert(holder: BaseViewHolder, item: ProgramBean) {
        val ivChoice = holder.getView<ImageView>(R.id.iv_choice)
        ivChoice.visibility = if (isEdit) View.VISIBLE else View.GONE
        ivChoice.setImageResource(if (item.isChoice) R.drawable.icon_mine_checkbox_selected else R.drawable.icon_mine_checkbox_default)
        val ivCover = holder.getView<RoundedImageView>(R.id.iv_cover)
        val url = imageUrl(item.liveCover)
        GlideApp.with(ivCover).load(url).placeholder(R.drawable.icon_amm_cover_square_default).into(ivCover)
        val ivHeadImg = holder.getView<RoundedImageView>(R.id.iv_headImg)
        val headImg = imageUrl(item.avatar)
        GlideApp.with(ivHeadImg).load(headImg).placeholder(R.drawable.head_default).into(ivHeadImg)
        // setGone(true) hides the view, so the pay badge is hidden only when ticketPrice is
        // exactly 0.
        holder.setGone(R.id.iv_pay,item.ticketPrice == 0)
        val tvTime = holder.getView<TextView>(R.id.tv_time)
        // This uses the same dayWeek mapping as the video list, applied to reservationStartTime: 0
        // today, 1 month/day, 2 tomorrow, and blank otherwise.
        tvTime.text = when(item.dayWeek){
            0 -> "${tvTime.context.getString(R.string.subscribe_today)} ${TimeUtil.formatYearsString(item.reservationStartTime, "HH:mm")}"
            1 -> TimeUtil.formatTimeString(item.reservationStartTime, "MM/dd HH:mm").toString()
            2 -> "${tvTime.context.getString(R.string.subscribe_tomorrow)} ${TimeUtil.formatYearsString(item.reservationStartTime, "HH:mm")}"
            else -> ""
        }
        val tvName = holder.getView<TextView>(R.id.tv_name)
        tvName.text = item.nickname
        val tvTitle = holder.getView<TextView>(com.aliyun.vodplayer.R.id.tv_title)
        tvTitle.text = item.liveTitle
        val tvLiveMame = holder.getView<TextView>(R.id.tv_livename)
        // The topic is appended after a space when present. For example, liveCodeName "A1" with
        // topicName "Music" gives "A1 Music", while a null or empty topic leaves just "A1".
        val text = if (item.topicName.isNullOrEmpty()) item.liveCodeName else "${item.liveCodeName} ${item.topicName}"
        tvLiveMame.text = text
        // Statuses 0 and 1 set the operation label to VISIBLE explicitly because status 2 sets it
        // to GONE, and recycled holders would otherwise keep it hidden.
        when(item.reservationStatus){
            0 -> {
                holder.getView<ImageView>(R.id.iv_state).setImageResource(R.drawable.icon_mine_program_time_selected)
                val tvTimeType = holder.getView<TextView>(R.id.tv_time)
                tvTimeType.setTextColor(ContextCompat.getColor(tvTimeType.context,R.color.bg_selected))
                holder.getView<TextView>(R.id.tv_tionnum).text = "${item.reservationNum_2} ${context.getString(R.string.people_subscribe)}"
                val tvOperation = holder.getView<TextView>(R.id.tv_operation)
                tvOperation.visibility = View.VISIBLE
                // For upcoming items the label always reads already-subscribed in color9, whatever
                // the item's fields hold.
                tvOperation.text = tvOperation.context.getString(R.string.already_subscribe)
                tvOperation.setTextColor(ContextCompat.getColor(tvOperation.context,R.color.color9))
            }
            1 -> {
                holder.getView<ImageView>(R.id.iv_state).setImageResource(R.drawable.icon_mine_program_time_start_default)
                val tvTimeType = holder.getView<TextView>(R.id.tv_time)
                tvTimeType.setTextColor(ContextCompat.getColor(tvTimeType.context,R.color.reservation1))
                // Started programs count realAudience_2 viewers, not reservations.
                holder.getView<TextView>(R.id.tv_tionnum).text = "${item.realAudience_2} ${context.getString(R.string.people_watch)}"
                val tvOperation = holder.getView<TextView>(R.id.tv_operation)
                tvOperation.visibility = View.VISIBLE
                tvOperation.text = tvOperation.context.getString(R.string.go_watch)
                tvOperation.setTextColor(ContextCompat.getColor(tvOperation.context,R.color.bg_selected))
            }
            // Status 2 still shows the reservation count, with the fail icon and the reservation2
            // colour.
            2 -> {
                holder.getView<ImageView>(R.id.iv_state).setImageResource(R.drawable.icon_mine_program_time_fail_default)
                val tvTimeType = holder.getView<TextView>(R.id.tv_time)
                tvTimeType.setTextColor(ContextCompat.getColor(tvTimeType.context,R.color.reservation2))
                holder.getView<TextView>(R.id.tv_tionnum).text = "${item.reservationNum_2} ${context.getString(R.string.people_subscribe)}"
                val tvOperation = holder.getView<TextView>(R.id.tv_operation)
                tvOperation.visibility = View.GONE
            }
        }
    }
}
