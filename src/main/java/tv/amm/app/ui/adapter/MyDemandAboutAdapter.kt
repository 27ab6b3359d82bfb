/*
 * Lists subscribed video programs and has an edit mode for selecting rows. convert fills in the
 * cover, a relative air-time label, the title, an optional synopsis and an optional type. It then
 * styles the row by reservationStatus: 0 is upcoming, with a subscriber count and a subscribe
 * label; 1 has started, with an audience count and a watch action. isEdit, set through setIsEdit,
 * shows the selection checkbox and hides the operation label. Rows already on screen only change
 * when they are bound again.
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
import tv.amm.app.data.entity.Video
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl
import tv.amm.app.util.TimeUtil

class MyDemandAboutAdapter :
    BaseQuickAdapter<Video, BaseViewHolder>(R.layout.item_my_demand_about), LoadMoreModule {

    /**
     * convert reads this flag for every row. After setIsEdit, the list has to be rebound (for
     * example with notifyDataSetChanged) before visible rows show the change.
     */
    var isEdit = false

    fun setIsEdit(isEdit: Boolean) {
        this.isEdit = isEdit
    }

    override fun convert(holder: BaseViewHolder, item: Video) {
        val ivChoice = holder.getView<ImageView>(R.id.iv_choice)
        ivChoice.visibility = if (isEdit) View.VISIBLE else View.GONE
        // The item's isChoice holds the selection, and the adapter only draws it.
        ivChoice.setImageResource(if (item.isChoice) R.drawable.icon_mine_checkbox_selected else R.drawable.icon_mine_checkbox_default)
        val ivCover = holder.getView<RoundedImageView>(R.id.iv_cover)
        val url = imageUrl(item.cover)
        GlideApp.with(ivCover).load(url).placeholder(R.drawable.icon_amm_cover_rectangle_default).into(ivCover)
        val tvTime = holder.getView<TextView>(R.id.tv_time)
        // dayWeek picks the label: 0 gives the today label plus the time, 1 gives month/day and
        // time, 2 gives the tomorrow label plus the time, and any other value gives blank text.
        // For example, dayWeek 2 with an air time of 20:30 shows the tomorrow string followed by
        // "20:30".
        tvTime.text = when(item.dayWeek){
            0 -> "${tvTime.context.getString(R.string.subscribe_today)} ${TimeUtil.formatYearsString(item.airTime, "HH:mm")}"

            1 -> TimeUtil.formatTimeString(item.airTime, "MM/dd HH:mm").toString()
            2 -> "${tvTime.context.getString(R.string.subscribe_tomorrow)} ${TimeUtil.formatYearsString(item.airTime, "HH:mm")}"
            else -> ""
        }
        // This id comes from the player library's R class, so the item layout must declare the
        // view under that id.
        val tvTitle = holder.getView<TextView>(com.aliyun.vodplayer.R.id.tv_title)
        tvTitle.text = item.title
        val introduction = holder.getView<TextView>(R.id.introduction)
        // A null or empty synopsis hides the line, but the formatted text is still assigned.
        introduction.visibility = if (item.synopsis.isNullOrEmpty()) View.GONE else View.VISIBLE
        introduction.text = introduction.context.getString(R.string.sign,item.synopsis)
        val type = holder.getView<TextView>(R.id.type)
        // The type line is shown only when playerType is non-null, and its text is the add_type
        // label followed by the type.
        type.visibility = if (item.playerType == null) View.GONE else View.VISIBLE
        type.text = type.context.getString(R.string.add_type) + item.playerType

        // A reservationStatus other than 0 or 1 changes none of the state icon, time colour, count
        // or operation label. Those views keep whatever the recycled holder showed last.
        when(item.reservationStatus){
            0 -> {
                holder.getView<ImageView>(R.id.iv_state).setImageResource(R.drawable.icon_mine_program_time_selected)
                val tvTitleType =holder.getView<TextView>(R.id.tv_time)
                tvTitleType.setTextColor(ContextCompat.getColor(tvTitleType.context,R.color.bg_selected))
                holder.getView<TextView>(R.id.tv_tionnum).text = "${item.reservationNums} ${context.getString(R.string.people_subscribe)}"
                val tvOperation = holder.getView<TextView>(R.id.tv_operation)
                tvOperation.visibility = if (isEdit) View.GONE else View.VISIBLE
                // The item's reservation flag chooses between the already-subscribed label in
                // color9 and the subscribe label in the accent colour.
                tvOperation.text = tvOperation.context.getString(if (item.reservation) R.string.already_subscribe else R.string.subscribe)
                tvOperation.setTextColor(if (item.reservation) ContextCompat.getColor(tvOperation.context,R.color.color9) else ContextCompat.getColor(tvOperation.context,R.color.bg_selected))
            }
            1 -> {
                holder.getView<ImageView>(R.id.iv_state).setImageResource(R.drawable.icon_mine_program_time_start_default)
                val tvTimeType = holder.getView<TextView>(R.id.tv_time)
                tvTimeType.setTextColor(ContextCompat.getColor(tvTimeType.context,R.color.reservation1))
                // Started programs show realAudienceTotal_2 followed by the people_watch string.
                holder.getView<TextView>(R.id.tv_tionnum).text = "${item.realAudienceTotal_2} ${context.getString(R.string.people_watch)}"
                val tvOperation = holder.getView<TextView>(R.id.tv_operation)
                tvOperation.visibility = if (isEdit) View.GONE else View.VISIBLE
                tvOperation.text = tvOperation.context.getString(R.string.go_watch)
                tvOperation.setTextColor(ContextCompat.getColor(tvOperation.context,R.color.bg_selected))
            }
        }
    }
}
