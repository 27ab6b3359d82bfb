/*
 * Binds a list of users with avatar, nickname, gender icon and account id, plus a switch showing
 * their live-reminder setting. Switch changes go to a SwitchCheckListener together with the row
 * position, and taps on the status view go through the base adapter's child-click events.
 */
package tv.amm.app.ui.dynamic

import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import tv.amm.app.R
import tv.amm.app.data.entity.User
import tv.amm.app.network.imageUrl
import tv.amm.app.util.ImageLoader
import tv.amm.app.widget.SwitchButton

class LiveRemindAdapter : BaseQuickAdapter<User, BaseViewHolder>(
    R.layout.item_live_remind,
), LoadMoreModule {
    /**
     * Stays null until setOnSwitchCheckListener is called, and switch changes are dropped until
     * then.
     */
    private var listener: SwitchCheckListener? = null

    init {
        // Taps on tvStatus are delivered through the base adapter's child-click listener rather
        // than handled here.
        addChildClickViewIds(R.id.tvStatus)
    }

    override fun convert(holder: BaseViewHolder, item: User) {
        item.apply {
            ImageLoader.loadHeadImage(context, imageUrl(avatar), holder.getView<ImageView>(R.id.imgHead))
            val tvNickname = holder.getView<TextView>(R.id.tvNickname)
            val tvAmmId = holder.getView<TextView>(R.id.tvAmmId)
            tvNickname.text = nickname
            // Only sex 2 gets the girl icon; every other value gets the boy icon.
            if(sex==2){
                tvAmmId.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    ContextCompat.getDrawable(context, R.drawable.icon_mine_girl_default),
                    null,
                    null,
                    null
                )
            }else{
                tvAmmId.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    ContextCompat.getDrawable(context, R.drawable.icon_mine_boy_default),
                    null,
                    null,
                    null
                )
            }
            tvAmmId.text =  String.format("AMM ID:%s", account)

            val toggleButton = holder.getView<SwitchButton>(R.id.live_switch)
            // The switch is on only when liveRemind equals 1.
            toggleButton.setChecked(liveRemind==1, false)
            // The listener is replaced on every bind, so a recycled row reports its current
            // layoutPosition rather than the one it was first bound at.
            toggleButton.setOnCheckedChangeListener { v, isChecked ->
               listener?.onCheck(holder.layoutPosition,isChecked)
            }

        }
    }

    fun setOnSwitchCheckListener(listener: SwitchCheckListener) {
        this.listener = listener
    }

    interface SwitchCheckListener {
        fun onCheck(position: Int, isCheck: Boolean)
    }
}
