/*
 * Turns chat messages into list rows. itemType picks one of nine view types from the withdrawal
 * flags, the element type, the custom payload type and whether the sender is the local account.
 * resId maps that type to a layout, and bind fills the layout. bind parses the message once
 * through the fragment's view model and then takes one of three paths: a withdraw notice, a share
 * card, or a shared path for text, picture and gift rows. Each long-press handler stores msgText
 * and operatePosition on the fragment before it calls showPop, so the popup acts on the pressed
 * row.
 */
package tv.amm.app.ui.chat

import android.content.Intent
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.tencent.imsdk.v2.V2TIMMessage

import java.io.Serializable

import tv.amm.app.R
import tv.amm.app.base.MultipleAdapter
import tv.amm.app.base.RecyclerViewHolder
import tv.amm.app.data.entity.ChatIM
import tv.amm.app.network.imageUrl
import tv.amm.app.router.Router
import tv.amm.app.ui.setting.ProfileActivity
import tv.amm.app.util.Sp
import tv.amm.app.util.TimeUtil

class ChatMessageAdapter(private val chatFragment: ChatFragment, list: ArrayList<ChatIM>) :
    MultipleAdapter<ChatIM>(list) {

    /**
     * View type codes 0 to 8. itemType returns them and resId maps them to layouts, so the two
     * must change together. Only ME_TEXT has a setter, and that setter is private.
     */
    var ME_TEXT: Int = 0
        private set
    val OBJ_TEXT: Int = 1
    val ME_PIC: Int = 2
    val OBJ_PIC: Int = 3
    val ME_GIFT: Int = 4
    val OBJ_GIFT: Int = 5
    val WITHDRAW: Int = 6
    val ME_SHRE: Int = 7
    val OBJ_SHRE: Int = 8



    override fun bind(holder: RecyclerViewHolder, data: ChatIM, position: Int) {

        // Parsed once per bind and may be null, so every later use goes through a safe call.
        val message = chatFragment.mViewModel.parseMsg(data)
        //撤回消息
        if (getItemViewType(position) == WITHDRAW) {
            // Withdrawn rows show only a notice that depends on isSelf. Other views and listeners
            // are not touched here.
            holder.setText(
                R.id.msg,
                if (data.timMessage.isSelf) chatFragment.getString(R.string.me_withdraw_tips) else chatFragment.getString(
                    R.string.obj_withdraw_tips
                )
            )
        } else {
            //分享
            if (getItemViewType(position) == ME_SHRE || getItemViewType(position) == OBJ_SHRE) {
                holder.getTextView(tv.amm.cpp.R.id.time)?.apply {
                    // The timestamp is in seconds. It is multiplied by 1000 for formatting, and
                    // the gap test below compares seconds with 600. Example: the previous row is
                    // at 1000 and this one at 1500, so the gap is 500 and the label is hidden. At
                    // 1700 the gap is 700 and the label is shown. The first row always shows its
                    // time.
                    text = TimeUtil.formatChatTime(data.timMessage.timestamp.times(1000))
                    visibility = if (position != 0 && list[position].timMessage.timestamp - list[
                            position - 1
                        ].timMessage.timestamp < 10 * 60
                    ) View.GONE else View.VISIBLE
                }
                holder.loadImage(
                    R.id.head,
                    imageUrl(if (data.timMessage.isSelf) Sp.avatar else chatFragment.objHead),
                    R.drawable.head_default
                )
                holder.setText(tv.amm.cpp.R.id.title, message?.shareBean?.shareTitle)
                holder.setText(tv.amm.cpp.R.id.content, message?.shareBean?.shareContent)
                // Reset to hidden on every bind because rows are recycled. ShareCoverListener
                // shows it again only when the cover load succeeds.
                holder.setVisible(R.id.ll_cover, false)
                // The cover is decoded at 300x300. The share layouts must contain share_cover, or
                // the non-null assertion throws.
                Glide.with(context)
                    .load(message?.shareBean?.shareCover)
                    .override(300, 300)
                    .placeholder(R.drawable.icon_message_chat_share_cover_square_default)
                    .addListener(ShareCoverListener(holder))
                    .into(holder.getImageView(R.id.share_cover)!!)
                //跳转个人主页
                holder.getView<View>(R.id.head)?.setOnClickListener {
                    // If the sender matches objUserId, the profile opens with the view model's
                    // user account, and nothing happens when that account is null. Any other
                    // sender opens the profile with Sp.account.
                    if (chatFragment.objUserId == data.timMessage.sender) {
                        chatFragment.mViewModel.user?.account?.let {
                            chatFragment.startActivity(
                                Intent(chatFragment.context, ProfileActivity::class.java)
                                    .putExtra("account", it as Serializable)
                            )
                        }
                    } else {
                        chatFragment.startActivity(
                            Intent(chatFragment.context, ProfileActivity::class.java)
                                .putExtra("account", Sp.account as Serializable?)
                        )
                    }
                }
                //长按删除
                holder.getView<View>(R.id.ly_share)?.setOnLongClickListener {
                    chatFragment.run {
                        // Prefers the SDK text element and falls back to the parsed msg.
                        msgText = data.timMessage.textElem?.text ?: message?.msg
                        operatePosition = position
                        ///  复制 删除 发送状态
                        showPop(it, data.timMessage.isSelf, false)
                    }
                    true
                }

                //打开分享页面
                holder.getView<View>(R.id.ly_share)?.setOnClickListener {
                    // Nothing happens when jumpAddress is null. A "private" share first asks for a
                    // password with the objectId, and any other share is routed directly.
                    message?.shareBean?.jumpAddress?.let { it ->
                        if(message?.shareBean?.dataType == "private"){
                            chatFragment.showPasswordDialog(it,
                                message?.shareBean?.objectId.toString()
                            )
                        }else {
                            Router.go(it, context)
                        }
                    }
                }
                val live = holder.getView(R.id.ly_anchor) as ConstraintLayout?
                if (message?.shareBean?.type == "live") {
                    live?.visibility = View.VISIBLE
                    holder.setText(R.id.anchor_name, message?.shareBean?.nickName)
                    holder.loadImage(
                        R.id.anchor_head,
                        imageUrl(message?.shareBean?.avatar),
                        R.drawable.head_default
                    )
                } else {
                    live?.visibility = View.GONE
                }

            } else {
                //文本消息
                holder.getView<View>(R.id.msg)?.setOnLongClickListener {
                    chatFragment.run {
                        msgText = data.timMessage.textElem?.text ?: message?.msg
                        operatePosition = position
                        ///  复制 删除 发送状态
                        showPop(it, false, false)
                    }
                    true
                }
                //图片消息
                holder.getView<View>(R.id.pic)?.setOnLongClickListener {
                    chatFragment.run {
                        msgText = data.timMessage.textElem?.text ?: message?.msg
                        operatePosition = position
                        ///  复制 删除 发送状态
                        showPop(it, data.timMessage.isSelf, false)
                    }
                    true
                }

                holder.loadImage(
                    R.id.head,
                    imageUrl(if (data.timMessage.isSelf) Sp.avatar else chatFragment.objHead),
                    R.drawable.head_default
                )

                // message.text is used only when both the text element and the parsed msg are
                // blank.
                if (data.timMessage.textElem?.text.isNullOrBlank() && message?.msg.isNullOrBlank()) {
                    holder.setText(R.id.msg, message?.text)
                } else {
                    holder.setText(R.id.msg, data.timMessage.textElem?.text ?: message?.msg)
                }

                // The picture is loaded by the view model, which receives the view type.
                chatFragment.mViewModel.loadImage(data, holder.itemViewType, holder.getImageView(R.id.pic))
                holder.setText(R.id.nick_name, data.timMessage.nickName)
                holder.setText(
                    R.id.gift_name, chatFragment.getString(
                        R.string.chat_gift,
                        message?.gift?.giftName
                    )
                )
                holder.setText(
                    R.id.price,
                    chatFragment.getString(R.string.chat_gift_price, message?.gift?.giftPrice?.toString())
                )
                //发送消息状态
                (holder.getView(R.id.error) as ImageView?)?.apply {
                    // The icon shows only when status is neither 1 nor 2, and either status is 3
                    // or data.status is nonzero. Example: status 3 shows it. Status 0 with
                    // data.status 0 hides it. Status 2 hides it even when data.status is nonzero.
                    val isFailed = data.timMessage.status == 1 || data.timMessage.status == 2
                    val isUnRead = (data.timMessage.status == 3 || data.status != 0)
                    this.visibility = if (isFailed.not() && isUnRead) View.VISIBLE else View.GONE
                }
                // Set after the earlier msg listener. A view keeps one long-click listener, so
                // this one stays in effect and passes isSelf and true to showPop.
                holder.getView<View>(R.id.msg)?.setOnLongClickListener {
                    chatFragment.run {
                        msgText = data.timMessage.textElem?.text ?: message?.msg
                        operatePosition = position
                        ///  复制 删除 发送状态
                        showPop(it, data.timMessage.isSelf, true)
                    }
                    true
                }
                // Same profile rule as the share branch: a match on objUserId opens the view
                // model's account, and anything else opens Sp.account.
                holder.getView<View>(R.id.head)?.setOnClickListener {
                    if (chatFragment.objUserId == data.timMessage.sender) {
                        chatFragment.mViewModel.user?.account?.let {
                            chatFragment.startActivity(
                                Intent(chatFragment.context, ProfileActivity::class.java)
                                    .putExtra("account", it as Serializable)
                            )
                        }
                    } else {
                        chatFragment.startActivity(
                            Intent(chatFragment.context, ProfileActivity::class.java)
                                .putExtra("account", Sp.account as Serializable?)
                        )
                    }
                }
                // Same ten-minute rule as the share branch, applied to text, picture and gift
                // rows.
                holder.getTextView(tv.amm.cpp.R.id.time)?.apply {
                    text = TimeUtil.formatChatTime(data.timMessage.timestamp.times(1000))
                    visibility = if (position != 0 && list[position].timMessage.timestamp - list[
                            position - 1
                        ].timMessage.timestamp < 10 * 60
                    ) View.GONE else View.VISIBLE
                }
            }
        }




    }

    /**
     * Any unknown type falls back to the other side's text layout.
     */
    override fun resId(viewType: Int): Int = when (viewType) {
        ME_TEXT -> R.layout.item_msg_me
        OBJ_TEXT -> R.layout.item_msg_obj
        ME_PIC -> R.layout.item_pic_msg_me
        OBJ_PIC -> R.layout.item_pic_msg_obj
        ME_GIFT -> R.layout.item_gift_msg_me
        OBJ_GIFT -> R.layout.item_gift_msg_obj
        WITHDRAW -> R.layout.item_msg_withdraw
        ME_SHRE -> R.layout.item_msg_share_me
        OBJ_SHRE -> R.layout.item_msg_share_obj
        else -> R.layout.item_msg_obj
    }

    /**
     * Withdrawal wins over every element type. It applies when status is 6 or when the local
     * iswithdraw flag is set.
     */
    override fun itemType(position: Int): Int = if (list[position].timMessage.status == 6 || list[position].iswithdraw) {
        WITHDRAW
    } else when (list[position].timMessage.elemType) {
        // The side is chosen by comparing the sender with Sp.timAccount, while bind picks avatars
        // by isSelf.
        V2TIMMessage.V2TIM_ELEM_TYPE_TEXT -> if (list[position].timMessage.sender == Sp.timAccount) {

            ME_TEXT

        } else {

            OBJ_TEXT

        }
        V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE -> if (list[position].timMessage.sender == Sp.timAccount) {

            ME_PIC

        } else {

            OBJ_PIC
        }
        //注意自定义礼物 自定义消息  需要处理各自消息
        V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM -> {
            //判断是什么消息
            val msg =
                chatFragment.mViewModel.parseMessage(list[position].timMessage.customElem.data)

            // Type 0 maps to text, 1 to gift and 2 to share. Any other type, or a null parse,
            // falls back to text.
            when (msg?.type) {
                //文本消息
                0 -> {
                    if (list[position].timMessage.sender == Sp.timAccount) {

                        ME_TEXT

                    } else {

                        OBJ_TEXT
                    }
                }
                //礼物消息
                1 -> {
                    if (list[position].timMessage.sender == Sp.timAccount) {

                        ME_GIFT

                    } else {

                        OBJ_GIFT
                    }
                }
                //分享消息
                2 -> {
                    if (list[position].timMessage.sender == Sp.timAccount) {

                        ME_SHRE

                    } else {

                        OBJ_SHRE
                    }
                }
                else -> {
                    if (list[position].timMessage.sender == Sp.timAccount) {

                        ME_TEXT

                    } else {

                        OBJ_TEXT
                    }
                }
            }
        }

        else -> if (list[position].timMessage.sender == Sp.timAccount) {

            ME_TEXT

        } else {

            OBJ_TEXT

        }
    }
}
