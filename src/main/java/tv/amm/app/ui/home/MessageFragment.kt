package tv.amm.app.ui.home

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.ContextMenu
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dylanc.longan.toast
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMConversationListener
import com.tencent.imsdk.v2.V2TIMConversationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback

import tv.amm.app.R
import tv.amm.app.base.BaseAdapter
import tv.amm.app.base.BaseFragment
import tv.amm.app.base.RecyclerViewHolder
import tv.amm.app.base.SingleAdapter
import tv.amm.app.config.Constants
import tv.amm.app.data.vm.MessageViewModel
import tv.amm.app.im.IMTool
import tv.amm.app.network.cutoutView
import tv.amm.app.network.imageUrl
import tv.amm.app.network.loadMore
import tv.amm.app.router.UriParser
import tv.amm.app.tag.GlobalVar
import tv.amm.app.ui.chat.ChatActivity
import tv.amm.app.ui.chat.FriendActivity
import tv.amm.app.ui.dialog.ConfirmDialog
import tv.amm.app.ui.dialog.TipsDialog
import tv.amm.app.ui.main.MainActivity
import tv.amm.app.util.MyLog
import tv.amm.app.util.Sp
import tv.amm.app.util.TimeUtil
import tv.amm.app.util.fastClick

/**
 * One shared instance is handed out through the companion, so list state and the registered
 * listener outlive any single host screen.
 */
class MessageFragment : BaseFragment<MessageViewModel>() {
    companion object {
        private val messageFragment = MessageFragment()
        val instance: MessageFragment
            get() = messageFragment
    }

    override fun getLayout() = R.layout.fragment_messages
    lateinit var msgAdapter: BaseAdapter<V2TIMConversation>
    lateinit var act: Activity
    private lateinit var conversationListener: V2TIMConversationListener

    var messages = ArrayList<V2TIMConversation>()
    val topMessages = ArrayList<V2TIMConversation>()
    val normalMessages = ArrayList<V2TIMConversation>()
    private var nextSeq: Long = -1
    /**
     * Starts true so load-more stays blocked until the first page from loadData has returned.
     */
    private var isLoading = true
    var needTop = true

    override fun initView(view: View) {
        act = requireActivity()
        // Inside MainActivity the header is adjusted for the display cutout. In any other host the
        // top styling and margins are dropped, "more" is hidden and the friend icon takes its
        // place at the end.
        if (requireContext() is MainActivity) {
            cutoutView(requireView().findViewById<RelativeLayout>(R.id.ry_head))
        } else {
            requireView().findViewById<LinearLayout>(R.id.ly_parent).setBackgroundResource(R.drawable.drawable_bg_top)
            requireView().findViewById<LinearLayout>(R.id.ly_msg).setBackgroundResource(0)
            val recyclerLP = requireView().findViewById<RecyclerView>(R.id.recycler).layoutParams as LinearLayout.LayoutParams
            recyclerLP.topMargin = 0

            val headLP = requireView().findViewById<RelativeLayout>(R.id.ry_head).layoutParams as LinearLayout.LayoutParams
            headLP.topMargin = 0

            requireView().findViewById<ImageView>(R.id.more).visibility = View.GONE
            val friendLP = requireView().findViewById<ImageView>(R.id.friend).layoutParams as RelativeLayout.LayoutParams
            friendLP.addRule(RelativeLayout.ALIGN_PARENT_END)
        }

        // An empty listener makes the root clickable, so taps on blank space are consumed here and
        // do not reach views underneath.
        requireView().findViewById<LinearLayout>(R.id.ly_parent).setOnClickListener(View.OnClickListener { })
        registerForContextMenu(requireView().findViewById(R.id.recycler))
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = msgAdapter
        requireView().findViewById<RecyclerView>(R.id.recycler).loadMore {
            // nextSeq of -1 means the server reported the list finished. The isLoading guard stops
            // repeated scroll events from requesting the same page twice.
            if (nextSeq != -1L && !isLoading) {
                isLoading = true
                loadMessages(nextSeq)
            }
        }
        V2TIMManager.getConversationManager().addConversationListener(conversationListener)
        requireView().findViewById<ImageView>(R.id.friend).fastClick {
            startActivity(Intent(context, FriendActivity::class.java))
        }
        requireView().findViewById<ImageView>(R.id.more).setOnClickListener {
            if (dialog == null) {
                dialog = ManageMsgDialog(requireContext()) { v ->
                    when (v) {
                        1 // 忽略未读
                        -> confirm(0)
                        2 // 清空消息
                        -> confirm(1)
                    }
                }
            }
            dialog?.show()
        }

        // A pending open-chat request is handled once. The flag and the URI are reset so the chat
        // does not reopen on the next initView. parse must return a map here or this throws.
        if (Constants.isOpenMessage) {
            val map = UriParser.parse(Constants.openMessage)!!
            val objUserId = map["objUserId"]
            val nick = map["nick"]
            val intent = Intent(context, ChatActivity::class.java)
            intent.putExtra("objUserId", objUserId)
            intent.putExtra("nick", nick)
            startActivity(intent)
            Constants.isOpenMessage = false
            Constants.openMessage = ""
        }
    }

    override fun args() {
        super.args()

        val adapter: SingleAdapter<V2TIMConversation> = object : SingleAdapter<V2TIMConversation>(messages) {
            override fun bind(holder: RecyclerViewHolder, v: V2TIMConversation, position: Int) {
                holder.loadImage(R.id.img, imageUrl(v.faceUrl), R.drawable.head_default)
                holder.setText(R.id.name, v.showName)

                // The text chosen here can still be overridden below by the revoked-message
                // notice.
                v.lastMessage?.let { last ->
                    when (last.elemType) {
                        V2TIMMessage.V2TIM_ELEM_TYPE_TEXT -> {
                            holder.setText(R.id.msg, v.lastMessage?.textElem?.text)
                        }

                        V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM -> {
                            val message = mViewModel.parseMessage(v.lastMessage.customElem.data)
                            when (message?.type) {
                                0 -> holder.setText(R.id.msg, message.msg)
                                1 -> holder.setText(R.id.msg, getString(R.string.type_msg_gift))
                                // Shared content shows as a bracketed kind label followed by the
                                // share title. Any type other than "dynamic" or "live" gets the
                                // demand label.
                                2 -> holder.setText(
                                    R.id.msg,
                                    "【${when (message.shareBean?.type) {
                                        "dynamic" -> holder.context.getString(R.string.dynamic)
                                        "live" -> holder.context.getString(R.string.live)
                                        else -> holder.context.getString(R.string.demand)
                                    }}】${message.shareBean?.shareTitle} "
                                )

                                3, 4, 5, 6, 7 -> holder.setText(R.id.msg, message.text)
                                else -> holder.setText(R.id.msg, "")
                            }
                        }

                        V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE -> {
                            holder.setText(R.id.msg, getString(R.string.type_msg_image))
                        }

                        else -> holder.setText(R.id.msg, "")
                    }
                }

                if (v.lastMessage?.status == V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED) {
                    holder.setText(
                        R.id.msg,
                        if (v.lastMessage.isSelf) {
                            getString(R.string.me_withdraw_tips)
                        } else {
                            getString(R.string.obj_withdraw_tips)
                        }
                    )
                }

                // The IM timestamp is in seconds; formatChatTime is given milliseconds.
                holder.setText(tv.amm.cpp.R.id.time, v.lastMessage?.let { last -> TimeUtil.formatChatTime(last.timestamp * 1000) } ?: "")

                (holder.getTextView(R.id.un_read))?.let { unRead ->
                    if (v.unreadCount == 0) {
                        unRead.visibility = View.GONE
                    } else {
                        unRead.visibility = View.VISIBLE
                        // The badge is capped, so 150 unread shows "99+".
                        unRead.text = if (v.unreadCount > 99) "99+" else v.unreadCount.toString()
                    }
                }

                (holder.getTextView(R.id.msg))?.let { msg ->
                    val customElem = v.lastMessage?.customElem
                    val data = customElem?.data
                    val chatMessage = mViewModel.parseMessage(data)
                    // Gift messages (type 1) that are still unread are drawn in the highlight
                    // colour. Everything else uses grey.
                    if (chatMessage?.type == 1 && v.unreadCount > 0) {
                        msg.setTextColor(resources.getColor(R.color.bg_selected))
                    } else {
                        msg.setTextColor(Color.parseColor("#9A9A9A"))
                    }
                }


                // The pin flag lives in Sp under "TP_" plus the conversation ID. The same key is
                // read in msgUpdate, the pin toggle and deleteMsg.
                val isTop = Sp.getBool("TP_" + v.conversationID)
                holder.itemView.setBackgroundResource(if (isTop) R.color.msg_top else 0)

                holder.itemView.isLongClickable = true
                // Saves the pressed row and whether the menu should offer pin or unpin. For the
                // fixed accounts getisOfficial is false, so this returns true and consumes the
                // press, and no context menu appears.
                holder.itemView.setOnLongClickListener {
                    contextPosition = position
                    needTop = !Sp.getBool("TP_" + v.conversationID)
                    !getisOfficial(v.userID)
                }
            }

            override fun resId(viewType: Int) = R.layout.item_messages
        }
        adapter.click { v, _ ->
            V2TIMManager.getMessageManager().markC2CMessageAsRead(v.userID, object : V2TIMCallback {
                override fun onSuccess() {}
                override fun onError(code: Int, desc: String?) {}
            })
            // These fixed account IDs open dedicated screens instead of a chat. If no moduleName
            // is parsed, toString passes the text "null".
            when (v.userID) {
                "45d28ac045f59313e2a2c5b5de7fe7c3", "1c24e2ff8220ce25787c228675e5c1da" -> {
                    val moduleName = mViewModel.parseMessage(v.lastMessage?.customElem?.data)?.moduleName
                    val intent = Intent(context, MessageDetailActivity::class.java)
                    intent.putExtra("moduleName", moduleName.toString())
                    startActivity(intent)

                }

                "7b9db4ea4953f9b5aac0653a16021d8b", "2ab5e8cea5e00466a79628a1ae2fe92b" -> {
                    startActivity(Intent(context, FollowMessageActivity::class.java))
                }

                else -> {
                    val intent = Intent(context, ChatActivity::class.java)
                    intent.putExtra("objUserId", v.userID)
                    intent.putExtra("nick", v.showName)
                    startActivity(intent)
                }
            }
        }
        msgAdapter = adapter
        conversationListener = object : V2TIMConversationListener() {
            override fun onSyncServerStart() {
                super.onSyncServerStart()
            }

            override fun onSyncServerFinish() {
                super.onSyncServerFinish()
            }

            override fun onSyncServerFailed() {
                super.onSyncServerFailed()
            }

            // Conversations arriving as a non-ArrayList list are ignored.
            override fun onNewConversation(conversationList: List<V2TIMConversation>) {
                super.onNewConversation(conversationList)
                if (conversationList is ArrayList) {
                    msgUpdate(conversationList, true)
                }
            }

            override fun onConversationChanged(conversationList: List<V2TIMConversation>?) {
                super.onConversationChanged(conversationList)
                msgUpdate(conversationList, true)
            }
        }
    }

    /**
     * Merges incoming conversations into the pinned and normal lists by conversationID, replacing
     * entries in place. A conversation not yet present is added only if it has no groupID. With a
     * null list it only re-sorts and rebuilds messages.
     */
    private fun msgUpdate(msgList: List<V2TIMConversation>?, needSort: Boolean) {
        msgList?.forEach {
            topMessages.indexOfFirst { top ->
                it.conversationID == top.conversationID
            }.takeIf { pos ->
                pos != -1
            }?.also { index ->
                topMessages[index] = it
                return@forEach
            }

            normalMessages.indexOfFirst { normal ->
                it.conversationID == normal.conversationID
            }.takeIf { pos ->
                pos != -1
            }?.also { index ->
                normalMessages[index] = it
                return@forEach
            }

            if (it.groupID == null) {
                if (Sp.getBool("TP_" + it.conversationID)) {
                    topMessages.add(it)
                } else {
                    normalMessages.add(it)
                }
                return@forEach
            }
        }

        // The lambda parameters are swapped, so this sorts by orderKey descending: keys 5, 9, 7
        // come out 9, 7, 5.
        val comparator = Comparator<V2TIMConversation> { o2, o1 -> o1.orderKey.compareTo(o2.orderKey) }

        // Pinned entries are always re-sorted. Normal entries are re-sorted only when needSort is
        // set.
        if (topMessages.isNotEmpty()) {
            topMessages.sortWith(comparator)
        }

        if (needSort && normalMessages.isNotEmpty()) {
            normalMessages.sortWith(comparator)
        }

        // Rebuilt as pinned first, then normal.
        messages.clear()
        messages.addAll(topMessages)
        messages.addAll(normalMessages)

        // Entries for which getisOfficial is true are moved to the front in their existing order.
        // This leaves the fixed accounts at the end of the list.
        ArrayList<V2TIMConversation>().run {
            messages.forEach {
                if (!getisOfficial(it.userID)) {
                    add(it)
                }
            }
            if (this.isNotEmpty()) {
                messages.removeAll(this)
                messages.addAll(0, this)
            }
        }
        mViewModel.run {
            unreadCount = 0
            messages.forEach {
                unreadCount += it.unreadCount
            }
            // A zero total is not pushed from here. onResume and deleteMsg push it
            // unconditionally.
            if (unreadCount != 0) {
                updateUnreadCount(unreadCount)
            }
        }
        msgAdapter.notifyDataSetChanged()
        showEmpty(messages.size == 0)
    }

    var contextPosition = -1

    override fun loadData() {
        loadMessages(0)
    }

    private fun loadMessages(seq: Long) {
        // Requests pages of up to 100 conversations starting at seq. 0 starts from the beginning.
        V2TIMManager.getConversationManager().getConversationList(seq, 100, object : V2TIMValueCallback<V2TIMConversationResult> {
            override fun onSuccess(v2TIMConversationResult: V2TIMConversationResult) {
                msgUpdate(v2TIMConversationResult.conversationList, true)
                if (!v2TIMConversationResult.isFinished) {
                    nextSeq = v2TIMConversationResult.nextSeq
                } else nextSeq = -1
                isLoading = false
            }

            override fun onError(code: Int, desc: String?) {
                isLoading = false
            }
        })
    }

    override fun liveData() {
        // Any login status change empties the lists. A reload happens only when the status is 1.
        GlobalVar.imLoginStatus.observe(this, Observer<Int?> {
            messages.clear()
            topMessages.clear()
            normalMessages.clear()
            msgAdapter.notifyDataSetChanged()
            nextSeq = 0
            if (it == 1) {
                loadData()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        MyLog.d(this, "onResume ${act is MainActivity}")
        // Reloads only when hosted in MainActivity and the list is empty or GlobalVar.lived is
        // set. The flag is cleared once the lists are reset.
        if ((messages.size == 0 || GlobalVar.lived) && act is MainActivity) {
            if (GlobalVar.lived) {
                messages.clear()
                topMessages.clear()
                normalMessages.clear()
                msgAdapter.notifyDataSetChanged()
                GlobalVar.lived = false
            }
            V2TIMManager.getConversationManager().addConversationListener(conversationListener)
            loadData()
        }
        if (messages.size != 0) {
            mViewModel.run {
                unreadCount = 0
                messages.forEach {
                    unreadCount += it.unreadCount
                }
                updateUnreadCount(unreadCount)
            }
        }
    }


    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        // The menu is built fresh each time. Its pin label follows needTop as captured on the long
        // press.
        menu.clear()
        super.onCreateContextMenu(menu, v, menuInfo)
        // These item IDs must match the cases in onContextItemSelected.
        menu.add(Menu.FIRST, 65670, 0, if (needTop) R.string.top else R.string.un_top)
        menu.add(Menu.FIRST, 65552, 0, R.string.delete)
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        // contextPosition comes from the last long press in bind.
        val v = messages[contextPosition]
        when (item.itemId) {
            65552 -> {
                // Deleting is refused for the two fixed accounts that open MessageDetailActivity.
                if (v?.userID == "45d28ac045f59313e2a2c5b5de7fe7c3" || v.userID == "1c24e2ff8220ce25787c228675e5c1da") {
                    toast(getString(R.string.delete_message_error))
                    return true
                }
                TipsDialog.Builder(requireContext())
                    .title("")
                    .message(getString(R.string.delete_message_tips))
                    .setNegativeButton(getString(R.string.cancel), {}, ContextCompat.getColor(requireContext(), R.color.color9))
                    .setPositiveButton(getString(R.string.delete), {
                        deleteMsg()
                    }, ContextCompat.getColor(requireContext(), R.color.red))
                    .build().show()
            }

            65670 -> {
                // The flag is persisted before the entry moves between lists. msgUpdate(null,
                // true) then re-sorts and rebuilds without new data.
                Sp.putBool("TP_" + v?.conversationID, needTop)
                if (needTop) {
                    normalMessages.remove(v)
                    topMessages.add(v)
                } else {
                    topMessages.remove(v)
                    normalMessages.add(v)
                }
                msgUpdate(null, true)
            }
        }
        return super.onContextItemSelected(item)
    }

    private fun deleteMsg() {
        // The conversation ID is taken when the delete starts. The callback reads the pin flag
        // when it runs, to work out which list the entry is removed from.
        val deletedId = messages[contextPosition].conversationID
        IMTool.deleteConversation(deletedId) {
            if (Sp.getBool("TP_" + deletedId)) {
                topMessages.removeAll { c -> c.conversationID == deletedId }
            } else {
                normalMessages.removeAll { c -> c.conversationID == deletedId }
            }
            messages.removeAll { c -> c.conversationID == deletedId }
            mViewModel.run {
                unreadCount = 0
                messages.forEach {
                    unreadCount += it.unreadCount
                }
                updateUnreadCount(unreadCount)
            }
            msgAdapter.notifyDataSetChanged()
        }
    }

    var dialog: ManageMsgDialog? = null
    var confirmDialog: ConfirmDialog? = null
    internal fun confirm(type: Int) {
        if (confirmDialog == null) {
            confirmDialog = ConfirmDialog.Builder(requireContext()).build()
        }
        confirmDialog?.show()
        // Type 0 marks every conversation read, and type 1 deletes them all.
        confirmDialog?.attachBuilder()?.message(getString(if (type == 0) R.string.ignore_msg else R.string.clean_msg))
            ?.setPositive {
                when (type) {
                    0 -> {
                        for (conversation in messages) {
                            V2TIMManager.getMessageManager().markC2CMessageAsRead(
                                conversation.userID,
                                object : V2TIMCallback {
                                    // Every successful mark-read resets the lists and reloads from
                                    // the first page.
                                    override fun onSuccess() {
                                        messages.clear()
                                        topMessages.clear()
                                        normalMessages.clear()
                                        msgAdapter.notifyDataSetChanged()
                                        nextSeq = 0
                                        mViewModel.updateUnreadCount(0)
                                        loadData()
                                    }

                                    override fun onError(code: Int, desc: String?) {}
                                })
                        }
                    }

                    1 -> {
                        for (conversation in messages) {
                            // Deletions are fired without waiting for their results. The local
                            // lists and the global unread count are cleared straight away.
                            IMTool.deleteConversation(conversation.conversationID) {}
                        }
                        GlobalVar.unreadCount.value = 0
                        messages.clear()
                        topMessages.clear()
                        normalMessages.clear()
                        msgAdapter.notifyDataSetChanged()
                        showEmpty(true)
                    }
                }
            }
    }

    fun cleanMessages() {
        messages.clear()
        topMessages.clear()
        normalMessages.clear()
    }

    // true when the user is not one of the fixed special accounts
    internal fun getisOfficial(objUserId: String): Boolean {
        return (objUserId != "7b9db4ea4953f9b5aac0653a16021d8b" &&
                objUserId != "9bbc4d2d5248064cd25c97feea4eb7eb"
                && objUserId != "111"
                && objUserId != "2ab5e8cea5e00466a79628a1ae2fe92b")

    }

    /**
     * Unregisters the listener and drops the manage dialog. Without this the shared instance keeps
     * receiving conversation updates.
     */
    fun destroy() {
        MyLog.d(this, "destroy ${act is MainActivity}")
        V2TIMManager.getConversationManager().removeConversationListener(conversationListener)
        dialog?.dismiss()
        dialog = null
    }
}
