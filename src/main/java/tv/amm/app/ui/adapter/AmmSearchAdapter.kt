/*
 * Binds Friend items into a list with two row layouts chosen by item type. Type 0 is a full row
 * with a checkbox, avatar, name and badge, and type 1 is a name-only row. One isEdit flag controls
 * the checkbox on all full rows, and setIsEdit redraws the whole list when it changes.
 */
package tv.amm.app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import tv.amm.app.R
import tv.amm.app.data.entity.Friend
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl

class AmmSearchAdapter : BaseMultiItemQuickAdapter<Friend, BaseViewHolder>(null) {
    // when true the selection checkbox is hidden
    var isEdit = false

    init {
        addItemType(0, R.layout.item_friend)
        addItemType(1, R.layout.item_friend_lin)
        addChildClickViewIds(R.id.cl_root)
        // Starts true, so checkboxes stay hidden until setIsEdit(false) is called.
        isEdit = true
    }

    fun setIsEdit(isShow: Boolean) {
        isEdit = isShow
        // Every visible full row depends on isEdit, so the whole list is rebound rather than a
        // single item.
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: Friend) {
        when (holder.itemViewType) {
            0 -> {
                holder.getView<ImageView>(R.id.checkbox)
                        .run {
                            visibility = if (isEdit) View.GONE else View.VISIBLE
                            // The icon comes from each item's isSelected, so it follows the data
                            // whenever a row is rebound.
                            setImageResource(if (item.isSelected) R.drawable.icon_mine_checkbox_selected else R.drawable.icon_mine_checkbox_default)
                        }
                GlideApp.with(context)
                        .load(item.avatar.imageUrl())
                        .placeholder(R.drawable.head_default)
                        .into(holder.getView<ImageView>(R.id.iv_head))
                holder.getView<TextView>(R.id.tv_name).text = item.nickname

                holder.getView<ImageView>(R.id.iconSignInFriend).run {
                    when (item.identify?.type) {
                        1 -> setImageResource(R.drawable.icon_live_head_v_personal)
                        2 -> setImageResource(R.drawable.icon_live_head_v_company)
                        else -> setImageResource(0)
                    }
                }
            }
            1 -> {
                holder.getView<TextView>(R.id.tv_name).text = item.nickname
            }
        }
    }
}
