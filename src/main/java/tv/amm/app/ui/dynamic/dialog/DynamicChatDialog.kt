/*
 * A bottom popup for writing a comment or a reply on a dynamic post. The soft keyboard opens on
 * the input when the popup shows and closes when it is dismissed. On send, blank text is rejected.
 * Otherwise the mentioned user ids are joined with commas and posted as a sticky SendCommentEvent,
 * together with the commentType, commentId and replyId given to the constructor, and the popup
 * then clears and dismisses itself. setAtFriend adds an @ mention span to the input, but only for
 * a user who is not already mentioned.
 */
package tv.amm.app.ui.dynamic.dialog

import android.content.Context
import android.widget.ImageView
import com.hjq.shape.view.ShapeTextView
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.KeyboardUtils
import org.greenrobot.eventbus.EventBus
import tv.amm.app.R
import tv.amm.app.data.entity.User
import tv.amm.app.data.event.EmptyEvent
import tv.amm.app.data.event.SendCommentEvent
import tv.amm.app.util.MyToast
import tv.amm.app.widget.MsgEditText

/**
 * description ：评论弹窗
 */
class DynamicChatDialog(
    context: Context,
    val commentType: Int,
    val commentId: String? = null,
    val replyId: Long? = null,
    val replyName: String? = null,
) : BottomPopupView(context) {

    override fun onShow() {
        super.onShow()
        KeyboardUtils.showSoftInput(findViewById<MsgEditText>(R.id.etChat))
    }

    override fun onDismiss() {
        super.onDismiss()
        KeyboardUtils.hideSoftInput(findViewById<MsgEditText>(R.id.etChat))
    }

    override fun onCreate() {
        super.onCreate()
        // The default hint is replaced only when a reply name is given; null, empty or
        // whitespace-only names keep the layout's hint.
        if (replyName.isNullOrBlank().not()) {
            findViewById<MsgEditText>(R.id.etChat).hint = String.format(context.getString(R.string.reply_sb), replyName)
        }
        findViewById<ImageView>(R.id.imgAt).setOnClickListener {
            // The @ button only posts a sticky EmptyEvent and leaves the popup open.
            EventBus.getDefault().postSticky(EmptyEvent())
        }
        findViewById<ShapeTextView>(R.id.tvSend).setOnClickListener {
            val etChat = findViewById<MsgEditText>(R.id.etChat)
            if (etChat.text.toString().isBlank()) {
                MyToast.show(context.getString(R.string.empty_content))
                return@setOnClickListener
            }
            // Joins the ids with commas and no trailing separator. For example, ["a","b","c"]
            // becomes "a,b,c", and an empty list gives "".
            val buffer = StringBuffer()
            if (etChat.userIdList.isNotEmpty()) {
                etChat.userIdList.forEachIndexed { index, s ->
                    buffer.append(s)
                    if (index != etChat.userIdList.size - 1) buffer.append(",")
                }
            }
            EventBus.getDefault()
                .postSticky(SendCommentEvent(etChat.text.toString(), buffer.toString(), commentType, commentId, replyId))
            // The input is cleared before dismiss, so a later showing of this same popup starts
            // empty.
            etChat.setText("")
            etChat.clearFocus()
            dismiss()
        }
    }

    fun setAtFriend(user: User) {
        val etChat = findViewById<MsgEditText>(R.id.etChat)
        // Both branches add the span when the account is not yet in userIdList. An account that is
        // already present only shows a toast and adds nothing.
        if (etChat.userIdList.isEmpty()) {
            etChat.addAtSpan("@", user.nickname, user.account)
        } else {
            if (etChat.userIdList.contains(user.account)) {
                MyToast.show(context.getString(R.string.notify_repeat_tip))
            } else {
                etChat.addAtSpan("@", user.nickname, user.account)
            }
        }
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_dynamic_chat

    /**
     * These values are passed unchanged as the commentType in SendCommentEvent.
     */
    companion object {
        const val COMMENT_TYPE_NORMAL = 1
        const val COMMENT_TYPE_REPLY = 2
        const val COMMENT_TYPE_OTHER = 3
    }
}
