/*
 * Shows a bottom dialog listing users for a live room, where each row's button sends a cancel
 * request and removes that user on success. The caller calls show(type, liveId, isAnchor), which
 * stores the mode and then resets the list, the empty views and the title. The caller then passes
 * rows to setData, which appends them and switches to an empty view if none arrived. Row clicks
 * launch requests in the given scope. For types 0 and 1, a non-null reply is forwarded to observer
 * before the row is dropped.
 */
package tv.amm.app.ui.live

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import tv.amm.app.R
import tv.amm.app.base.RecyclerViewHolder
import tv.amm.app.base.SingleAdapter
import tv.amm.app.data.entity.ServerMsg
import tv.amm.app.data.entity.User
import tv.amm.app.network.api
import tv.amm.app.network.fetchBase
import tv.amm.app.network.fetchObj
import tv.amm.app.network.imageUrl
import tv.amm.app.util.MyToast
import tv.amm.app.util.StringUtil
import tv.amm.app.util.fastClick
import tv.amm.app.widget.BaseBottomDialog

/**
 * scope runs every network request, and observer receives the server reply from manager and ban
 * requests only.
 */
class ListDialog(
    context: Context,
    val scope: CoroutineScope,
    val observer: (ServerMsg) -> Unit
) :
    BaseBottomDialog(context) {

    var isAnchor = false
    /**
     * Selects the title, the request and which empty view appears, and is read again on each
     * click.
     */
    var type = 0
    /**
     * Sent with manager and ban requests; the unblock request takes only the account.
     */
    var liveId = ""

    override fun contentView(): Int {
        return R.layout.dialog_list
    }

    override fun doBusiness() {
        findViewById<ImageView>(R.id.back).setOnClickListener { dismiss() }
        // The adapter shares list, so every add, clear or remove on list is followed by
        // notifyDataSetChanged.
        adapter = object : SingleAdapter<User>(list, R.layout.item_panel) {
            override fun bind(holder: RecyclerViewHolder, data: User, position: Int) {
                holder.loadImage(R.id.head, imageUrl(data.avatar), R.drawable.head_default)
                // Passes 8 as the length limit for the nickname.
                holder.setText(R.id.name, StringUtil.omit(data.nickname, 8))
                // Every row's button cancels (opType false). The reply removes the row's user, so
                // an earlier removal does not shift it.
                holder.getView<View>(R.id.operate)?.run {
                    (this as TextView).text = this@ListDialog.context.getString(R.string.cancel_operate)
                    fastClick {
                        operate(data.account, false, data)
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.recycler).run {
            layoutManager = LinearLayoutManager(this@ListDialog.context)
            adapter = this@ListDialog.adapter
        }
    }

    /**
     * Fields are set before show() because show() reads type to pick the title.
     */
    fun show(type: Int, liveId: String, isAnchor: Boolean) {
        this.isAnchor = isAnchor
        this.liveId = liveId
        this.type = type
        show()
    }

    lateinit var adapter: SingleAdapter<User>
    val list = ArrayList<User>()

    /**
     * The user object is removed from list by equals, so the row goes away even if the list has
     * changed since binding.
     */
    private fun operate(account: String, opType: Boolean, user: User) {
        scope.launch {
            // 0: managers, 1: bans, 2: black list
            when (type) {
                0 -> {
                    fetchObj<ServerMsg>({ api.liveManager(account, opType, liveId) }) {
                        operateResult(opType, this@ListDialog, user, it)
                    }
                }

                1 -> {
                    fetchObj<ServerMsg>({ api.liveBanPost(account, opType, liveId) }) {
                        operateResult(opType, this@ListDialog, user, it)
                    }
                }

                2 -> {
                    // Unlike types 0 and 1, this path shows its own toast and never notifies
                    // observer.
                    fetchBase({ api.unblock(account) }) {
                        if (it != null) {
                            MyToast.show(context.getString(R.string.cancel_success))
                            list.remove(user)
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends rather than replaces, so it relies on show() having cleared list; an empty list
     * after appending hides the recycler and shows ly_empty for type 0, or iv_empty for types 1
     * and 2.
     */
    fun setData(data: ArrayList<User>) {
        list.addAll(data)
        adapter.notifyDataSetChanged()
        if (list.size == 0) {
            if (type == 0) {
                findViewById<LinearLayout>(R.id.ly_empty).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.iv_empty).visibility = View.VISIBLE
            }
            findViewById<RecyclerView>(R.id.recycler).visibility = View.GONE
        }
    }

    override fun show() {
        super.show()
        // A reopened dialog starts with no rows and with both empty views hidden again, undoing
        // any earlier empty state.
        list.clear()
        adapter.notifyDataSetChanged()
        findViewById<LinearLayout>(R.id.ly_empty).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_empty).visibility = View.GONE
        findViewById<RecyclerView>(R.id.recycler).visibility = View.VISIBLE
        findViewById<TextView>(R.id.title).text = context.getString(
            when (type) {
                0 -> R.string.managers
                1 -> R.string.bans
                else -> R.string.black_list
            }
        )
    }


    companion object {
        /**
         * Shared result handler for managers and bans; the toast appears only for a cancel (opType
         * false), and observer is called before the row is removed.
         */
        private fun operateResult(
            opType: Boolean,
            d: ListDialog,
            user: User,
            it: ServerMsg?
        ) {
            if (it != null) {
                if (!opType) {
                    MyToast.show(d.context.getString(R.string.cancel_success))
                }
                d.observer.invoke(it)
                d.list.remove(user)
                d.adapter.notifyDataSetChanged()
            }
        }
    }
}
