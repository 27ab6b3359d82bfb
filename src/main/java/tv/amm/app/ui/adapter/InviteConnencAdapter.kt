/*
 * Binds each User row of an invite list: the avatar loads through Glide with a default head
 * placeholder, the nickname is copied as is, and the invite label is restyled from two integer
 * flags. LoadMoreModule lets the host attach paging to this list.
 */
package tv.amm.app.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import tv.amm.app.R
import tv.amm.app.data.entity.User
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl

class InviteConnencAdapter :
    BaseQuickAdapter<User, BaseViewHolder>(R.layout.item_invite_connect), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: User) {
        val avatar = holder.getView<ImageView>(R.id.avatar)
        GlideApp.with(context).load(imageUrl(item.avatar)).placeholder(R.drawable.head_default)
            .into(avatar)
        val nickname = holder.getView<TextView>(R.id.nickname)
        nickname.text = item.nickname

        val inviteTxt = holder.getView<TextView>(R.id.invite)
        // alreadyConnect is checked before inviteConnect, so a user with both flags at 1 shows
        // invite_lx. The two grey branches share color9 and shape_high, and only the fallback gets
        // white text on the ff6f00 shape. Every branch sets text, color and background, so a
        // recycled view never keeps an earlier row's styling.
        if (item.alreadyConnect==1){
            inviteTxt.text = inviteTxt.context.getString(R.string.invite_lx)
            inviteTxt.setTextColor(ContextCompat.getColor(inviteTxt.context, R.color.color9))
            inviteTxt.background = ContextCompat.getDrawable(inviteTxt.context, R.drawable.shape_high)
        }else if (item.inviteConnect==1){
            inviteTxt.text = inviteTxt.context.getString(R.string.invite_al)
            inviteTxt.setTextColor(ContextCompat.getColor(inviteTxt.context, R.color.color9))
            inviteTxt.background = ContextCompat.getDrawable(inviteTxt.context, R.drawable.shape_high)
        }else{
            inviteTxt.text = inviteTxt.context.getString(R.string.invite)
            inviteTxt.setTextColor(ContextCompat.getColor(inviteTxt.context, R.color.white))
            inviteTxt.background = ContextCompat.getDrawable(inviteTxt.context, R.drawable.shape_ff6f00_21)
        }
    }
}
