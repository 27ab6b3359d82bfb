/*
 * Binds each User to a row of a paged list that supports load-more: the avatar, the nickname, a
 * gender icon beside the account ID, and a status button whose label and background depend on
 * whether the user is a manager. The status button is registered for child clicks, so the listener
 * attached to this adapter decides what a tap on it does.
 */
package tv.amm.app.ui.dynamic

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.shape.view.ShapeTextView

import tv.amm.app.R
import tv.amm.app.data.entity.User
import tv.amm.app.network.imageUrl
import tv.amm.app.util.ImageLoader

class MyAdministratorAdapter  : BaseQuickAdapter<User, BaseViewHolder>(R.layout.item_my_administrator), LoadMoreModule{

    init {
        // Taps on tvStatus go to the adapter's child-click listener rather than to its item-click
        // listener.
        addChildClickViewIds(R.id.tvStatus)
    }

    override fun convert(holder: BaseViewHolder, item: User) {
        ImageLoader.loadHeadImage(context,imageUrl(item.avatar),holder.getView<ImageView>(R.id.ivhead))
        val nickname = holder.getView<TextView>(R.id.tvNickname)
        val ammId = holder.getView<TextView>(R.id.tvAmmId)
        val status = holder.getView<ShapeTextView>(R.id.tvStatus)
        nickname.text = item.nickname
        // Only sex value 2 shows the girl icon; every other value, including 0 or an unexpected
        // one, shows the boy icon.
        when(item.sex) {
            2 -> {
                ammId.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(context,
                    R.drawable.icon_mine_girl_default),null,null,null)
            }
            else -> {
                ammId.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(context,
                    R.drawable.icon_mine_boy_default),null,null,null)
            }
        }
        // For example, account "12345" is shown as "AMM ID:12345".
        ammId.text = "AMM ID:%s".format(item.account)
        // Both branches set the label, the stroke and the fill, so a recycled holder does not keep
        // the previous user's button style.
        if (item.isManager) {
            status.shapeDrawableBuilder.setStrokeColor(ContextCompat.getColor(context,R.color.white))
                .setSolidColor(Color.TRANSPARENT).intoBackground()
            status.text = context.getString(R.string.remove)
        } else {
            status.text = context.getString(R.string.set_manager)
            // Non-managers get an invisible stroke and a three-stop orange gradient fill.
            status.shapeDrawableBuilder.setStrokeColor(ContextCompat.getColor(context,R.color.transparent))
                .setSolidGradientColors(
                    Color.parseColor("#FF6300"),
                    Color.parseColor("#FF6F00"),
                    Color.parseColor("#FF9D00"),
                ).intoBackground()
        }
    }
}
