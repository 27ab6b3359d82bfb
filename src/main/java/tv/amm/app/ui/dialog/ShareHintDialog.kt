/*
 * Shows a centered confirmation dialog before a ShareBean is sent to one friend or a group of
 * friends. doBusiness picks a layout: the single-friend row with avatar, name and a type-prefixed
 * title when isOne is true or friendList has exactly one entry, otherwise a six-column grid of
 * avatars. The send button passes the outcome to the callback stored by setOnClickListener, and
 * then the dialog closes.
 */
package tv.amm.app.ui.dialog

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.arjinmc.recyclerviewdecoration.RecyclerViewGridSpaceItemDecoration
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import de.hdodenhof.circleimageview.CircleImageView

import tv.amm.app.R
import tv.amm.app.data.entity.Friend
import tv.amm.app.data.entity.ShareBean
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl
import tv.amm.app.widget.BaseCenterDialog

class ShareHintDialog(
    context: Activity, val isOne: Boolean, var friend: Friend?, val share: ShareBean,
    val friendList: ArrayList<Friend>?
) : BaseCenterDialog(context) {

    private var onClick: ((Int, Friend?, List<Friend>?) -> Unit)? = null

    override fun doBusiness() {
        // The plural title is used only for a group share whose list is null or does not have
        // exactly one entry, so a one-element list reads like a single send.
        findViewById<TextView>(R.id.tvTitle).text = if (!isOne) {
            if (friendList == null || friendList.size != 1)
                context.getString(R.string.send_much)
            else
                context.getString(R.string.send_to)
        } else
            context.getString(R.string.send_to)
        findViewById<LinearLayout>(R.id.one_ly).visibility = if (isOne || friendList?.size == 1) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(R.id.hdRecycler).visibility = if (isOne || friendList?.size == 1) View.GONE else View.VISIBLE
        if (isOne || friendList?.size == 1) {
            setOneView()
        } else {
            setManyView()
        }
        findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.send).setOnClickListener {
            // The callback receives code 0 with the friend for a single share and code 1 with the
            // whole list otherwise, including a one-element list shown in the single layout.
            if (isOne) {
                onClick?.invoke(0, friend, null)
            } else {
                onClick?.invoke(1, null, friendList)
            }
            dismiss()
        }
    }

    /**
     * When no friend was passed in, the first list entry is used, so friend and friendList must
     * not both be null.
     */
    fun setOneView() {
        if (friend == null) {
            friend = friendList!![0]
        }
        GlideApp.with(findViewById<CircleImageView>(R.id.head)).load(imageUrl(friend!!.avatar)).placeholder(R.drawable.head_default)
            .into(findViewById<CircleImageView>(R.id.head))
        findViewById<TextView>(R.id.name).text = friend!!.nickname
        // For example, a "live" share titled "Show" shows the live label in brackets followed by
        // "Show"; any type other than live or dynamic gets the demand label.
        findViewById<TextView>(R.id.content).text = when (share.type) {
            "live" -> "【${context.getString(R.string.live)}】" + share.shareTitle
            "dynamic" -> "【${context.getString(R.string.dynamic)}】" + share.shareTitle
            else -> "【${context.getString(R.string.demand)}】" + share.shareTitle
        }
    }

    fun setManyView() {
        val hdRecycler = findViewById<RecyclerView>(R.id.hdRecycler)
        hdRecycler.addItemDecoration(
            RecyclerViewGridSpaceItemDecoration.Builder(hdRecycler.context)
                .marginVertical(ConvertUtils.dp2px(6f))
                .marginHorizontal(ConvertUtils.dp2px(6f))
                .create()
        )
        hdRecycler.layoutManager = GridLayoutManager(hdRecycler.context, 6)
        val adapter = ItemAdapter()
        adapter.setList(friendList)
        hdRecycler.adapter = adapter
        var types = R.string.live
        // Unlike the single view, only "live" gets its own label here; every other type, dynamic
        // included, gets the demand label.
        if (share.type != "live") {
            types = R.string.demand
        }
        findViewById<TextView>(R.id.content).text = "【${context.getString(types)}】" + share.shareTitle
    }

    /**
     * Replaces any earlier callback; if none is set when send is tapped, the dialog just closes.
     */
    fun setOnClickListener(onClick: ((Int, Friend?, List<Friend>?) -> Unit)?) {
        this.onClick = onClick
    }

    override fun contentView() = R.layout.dialog_share_hint

    private inner class ItemAdapter : BaseQuickAdapter<Friend, BaseViewHolder>(R.layout.share_hint_item) {

        /**
         * Grid cells show only the avatar, with the default head image used as the placeholder.
         */
        override fun convert(holder: BaseViewHolder, item: Friend) {
            GlideApp.with(context).load(imageUrl(item.avatar)).placeholder(R.drawable.head_default)
                .into(holder.getView<ImageView>(R.id.icon))
        }
    }
}
