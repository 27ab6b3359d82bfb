/*
 * Binds Video items as upcoming-program cards with an inline AliyunHomePlayerView preview. The
 * full convert fills the time, texts, covers and subscribe state. It then starts playback only
 * when both the item's isPlay flag and the adapter-wide isVisibles are true, and pauses the player
 * otherwise. The payload convert only rewrites the share count, so a playing row is not restarted.
 * Clicks on the player are passed to the adapter's item-child click listener, and LoadMoreModule
 * lets the list page in more items.
 */
package tv.amm.app.ui.adapter

import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.aliyun.player.source.UrlSource
import com.aliyun.vodplayerview.widget.AliyunHomePlayerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import tv.amm.app.R
import tv.amm.app.data.entity.Video
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl
import tv.amm.app.util.TimeUtil

class HomeNoticeAdapter :
    BaseQuickAdapter<Video, BaseViewHolder>(R.layout.item_home_notice), LoadMoreModule {

    /**
     * Adapter-wide gate for playback: while it is false, every bind pauses its player whatever
     * each item's isPlay says.
     */
    var isVisibles = false

    override fun convert(holder: BaseViewHolder, item: Video) {
        holder.getView<TextView>(R.id.tv_time).apply {
            // Uses the same day-offset phrasing as the reservation list: 0 is today, 1 is a full
            // date, 2 is tomorrow, and anything else is blank.
            when (item.dayWeek) {
                0 -> {
                    text =
                        "${context.getString(R.string.subscribe_today)} ${TimeUtil.formatYearsString(item.airTime, "HH:mm")}"
                }
                1 -> {
                    text = "${TimeUtil.formatTimeString(item.airTime, "MM/dd HH:mm")}"
                }
                2 -> {
                    text =
                        "${context.getString(R.string.subscribe_tomorrow)} ${TimeUtil.formatYearsString(item.airTime, "HH:mm")}"
                }
                else -> {
                    text = ""
                }
            }
        }
        GlideApp.with(context)
            .load(imageUrl(item.cover))
            .placeholder(R.drawable.icon_amm_cover_rectangle_default)
            .into(holder.getView<ImageView>(R.id.iv_cover))
        GlideApp.with(context)
            .load(imageUrl(item.cover))
            .placeholder(R.drawable.icon_amm_cover_rectangle_default)
            .into(holder.getView<ImageView>(R.id.coverImg))
        holder.getView<TextView>(R.id.ht_name).text = item.title
        holder.getView<TextView>(R.id.introduction).apply {
            // Hidden when synopsis is null or empty.
            visibility = if (item.synopsis?.isNotEmpty() == true) View.VISIBLE else View.GONE
            text = context.getString(R.string.sign, item.synopsis)
        }
        holder.getView<TextView>(R.id.type).apply {
            visibility = if (item.playerType == null) View.GONE else View.VISIBLE
            text = context.getString(R.string.add_type) + item.playerType
        }
        holder.getView<TextView>(R.id.tv_operation).apply {
            text =
                context.getString(if (item.reservation) R.string.already_subscribe else R.string.subscribe)
            setTextColor(
                ContextCompat.getColor(
                    context,
                    if (item.reservation) R.color.color9 else R.color.bg_selected
                )
            )
        }
        holder.getView<TextView>(R.id.tv_reserve).text =
            "${item.reservationNums} ${context.getString(R.string.people_subscribe)}"
        holder.getView<TextView>(R.id.tv_share).text = item.shareNum_2

        val loading = holder.getView<ImageView>(R.id.loading)
        loading.visibility = View.GONE
        // The static cover sits over the player and is hidden only for the row marked to play.
        holder.getView<ImageView>(R.id.coverImg).visibility = if (item.isPlay) View.GONE else View.VISIBLE
        val player = holder.getView<AliyunHomePlayerView>(R.id.player)
        player.setCirclePlay(true)
        player.setmOnPlayerViewClickListener {
            // layoutPosition is read at click time, so the listener reports the row's current
            // position even after the list shifts.
            getOnItemChildClickListener()?.onItemChildClick(this, player, holder.layoutPosition)
        }
        if (item.isPlay && isVisibles) {
            loading.visibility = View.VISIBLE
            // The loading view's background must be an AnimationDrawable, or this cast throws.
            val loadingAnim = loading.background as AnimationDrawable
            if (!loadingAnim.isRunning) {
                loadingAnim.start()
            }
            val urlSource = UrlSource()
            urlSource.setUri(item.playAddress)
            player.setLocalSource(urlSource)
            player.setOnPreparedListener {
                // Both flags are read again when preparation finishes, because the row or the
                // whole list may have stopped playing in the meantime; in that case the player is
                // paused instead of started.
                if (item.isPlay && isVisibles) {
                    loading.visibility = View.GONE
                    (loading.background as AnimationDrawable).stop()
                    player.start()
                } else {
                    player.pause()
                }
            }
        } else {
            player.pause()
        }
    }

    /** A change with a payload (a share) only rewrites the share count, so a playing row keeps playing. */
    override fun convert(holder: BaseViewHolder, item: Video, payloads: List<Any>) {
        holder.getView<TextView>(R.id.tv_share).text = item.shareNum_2
    }

}
