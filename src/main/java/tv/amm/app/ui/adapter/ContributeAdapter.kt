/*
 * Binds a ranked list of User rows: each row gets a verification badge chosen from identify.type,
 * an avatar loaded through GlideApp, the nickname and a thousands-formatted consumeNum. The rank
 * column depends on the adapter-wide isAudienceSelected flag and on the row's position. When the
 * flag is set, the rank and count are hidden. Otherwise the first three positions get a medal
 * image if their consumeNum is above zero, and every other row shows its one-based position as
 * text. Changing isAudienceSelected only affects rows bound afterwards, so the caller has to
 * refresh the list itself.
 */
package tv.amm.app.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import tv.amm.app.R
import tv.amm.app.data.entity.User
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl
import tv.amm.app.util.StringUtil

class ContributeAdapter :
    BaseQuickAdapter<User, BaseViewHolder>(R.layout.item_contribute) {
    var isAudienceSelected = false

    override fun convert(holder: BaseViewHolder, data: User) {
        holder.setImageResource(
            R.id.iconSignInLiveOnlineUserList,
            when (data.identify?.type) {
                1 -> {
                    R.drawable.icon_live_head_v_personal
                }
                2 -> {
                    R.drawable.icon_live_head_v_company
                }
                else -> {
                    // Resource id 0 clears the badge, so a recycled row that showed a badge for
                    // type 1 or 2 loses it for any other or null type.
                    0
                }
            }
        )
        GlideApp.with(holder.getView<ImageView>(R.id.userLogo))
            .load(imageUrl(data.avatar))
            .override(300, 300)
            .placeholder(R.drawable.head_default)
            .into(holder.getView(R.id.userLogo))
        holder.setText(R.id.userName, data.nickname)
        // A null consumeNum is shown as 0.
        holder.setText(R.id.count, StringUtil.formatThousand(data.consumeNum ?: 0))
        if (isAudienceSelected) {
            holder.getView<ImageView>(R.id.sort_icon).setImageResource(0)
            holder.setGone(R.id.sortTxt, true)
            holder.setGone(R.id.count, true)
            holder.setGone(R.id.sort_icon, true)
            return
        }
        // Rows are recycled, so the count is made visible again here after an earlier bind in
        // audience mode may have hidden it.
        holder.setVisible(R.id.count, true)
        when (holder.position) {
            0 -> {
                // A top-three row only gets its medal with a positive consumeNum; with 0 or null
                // it falls back to the numbered text, so position 0 then shows "1".
                if ((data.consumeNum ?: 0) > 0) {
                    holder.getView<ImageView>(R.id.sort_icon).setImageResource(R.drawable.icon_live_detai_contributionl_rank_first_selected)
                    holder.setGone(R.id.sortTxt, true)
                    holder.setGone(R.id.sort_icon, false)
                } else {
                    holder.setGone(R.id.sortTxt, false)
                    holder.setGone(R.id.sort_icon, true)
                    holder.getView<ImageView>(R.id.sort_icon).setImageResource(0)
                    holder.setText(R.id.sortTxt, (holder.position + 1).toString())
                }
            }
            1 -> {
                if ((data.consumeNum ?: 0) > 0) {
                    holder.getView<ImageView>(R.id.sort_icon).setImageResource(R.drawable.icon_live_detail_contribution_rank_second_selected)
                    holder.setGone(R.id.sortTxt, true)
                    holder.setGone(R.id.sort_icon, false)
                } else {
                    holder.setGone(R.id.sortTxt, false)
                    holder.setGone(R.id.sort_icon, true)
                    holder.getView<ImageView>(R.id.sort_icon).setImageResource(0)
                    holder.setText(R.id.sortTxt, (holder.position + 1).toString())
                }
            }
            2 -> {
                if ((data.consumeNum ?: 0) > 0) {
                    holder.getView<ImageView>(R.id.sort_icon).setImageResource(R.drawable.icon_live_detail_contribution_rank_third_selected)
                    holder.setGone(R.id.sortTxt, true)
                    holder.setGone(R.id.sort_icon, false)
                } else {
                    holder.setGone(R.id.sortTxt, false)
                    holder.setGone(R.id.sort_icon, false)
                    holder.getView<ImageView>(R.id.sort_icon).setImageResource(0)
                    holder.setText(R.id.sortTxt, (holder.position + 1).toString())
                }
            }
            else -> {
                // From position 3 on, the rank is always text: position 3 shows "4".
                holder.setGone(R.id.sortTxt, false)
                holder.setGone(R.id.sort_icon, true)
                holder.getView<ImageView>(R.id.sort_icon).setImageResource(0)
                holder.setText(R.id.sortTxt, (holder.position + 1).toString())
            }
        }
    }

}
