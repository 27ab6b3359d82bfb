/*
 * Binds User rows in a list where each row has a swipe menu: it loads the avatar, shows the
 * nickname, and marks the row with a check icon when isSelected is true. Taps go to one registered
 * OnItemClickListener. A tap on the content area calls itemClick, and a tap on the delete view
 * calls itemViewClick. Both pass the holder's layoutPosition, and the delete tap then closes the
 * swipe menu.
 */
package tv.amm.app.ui.dynamic

import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout
import tv.amm.app.R
import tv.amm.app.data.entity.User
import tv.amm.app.network.imageUrl
import tv.amm.app.util.ImageLoader

class ChangeAccountAdapter : BaseQuickAdapter<User, BaseViewHolder>(R.layout.item_user_info) ,
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: User) {
        ImageLoader.loadHeadImage(context, item.avatar.imageUrl(), holder.getView(R.id.img_1))
        val tvName = holder.getView<TextView>(R.id.tvNickname)
        tvName.text = item.nickname
        if (item.isSelected) {
            tvName.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null, null,
                ContextCompat.getDrawable(context, R.drawable.icon_mine_language_check_default), null
            )
        } else {
            // Rows are recycled, so the drawables are cleared here; without this, an unselected
            // row could keep the check icon from an earlier binding.
            tvName.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                null,
                null
            )
        }
        // The listener is looked up only when the tap happens, so a listener set after binding
        // still receives taps; with no listener the tap only resets the menu.
        holder.getView<TextView>(R.id.imgDelete).setOnClickListener {
            if(itemClick != null){
                itemClick!!.itemViewClick(holder.layoutPosition)
            }
            // Runs whether or not a listener exists, so the row always slides back closed after a
            // delete tap.
            holder.getView<EasySwipeMenuLayout>(R.id.es).resetStatus()
        }
        holder.getView<RelativeLayout>(R.id.content).setOnClickListener {
            if(itemClick != null){
                itemClick!!.itemClick(holder.layoutPosition)
            }
        }


    }

    /**
     * Only one listener is held; each call to setOnItemClickListener replaces the previous one.
     */
    private var itemClick : OnItemClickListener?  = null

    interface OnItemClickListener{

        fun itemClick(position : Int)

        fun itemViewClick(position : Int)

    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener){
        itemClick = onItemClickListener
    }

}
