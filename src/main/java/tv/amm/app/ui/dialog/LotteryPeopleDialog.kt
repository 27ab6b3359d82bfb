/*
 * Shows a lottery result popup built on XPopup's CenterPopupView. onCreate puts the participant
 * count, draw time and diamond prize into formatted strings, then binds the given users to a
 * vertical list. Each row shows an avatar, nickname and account, with a divider under every row
 * except the last.
 */
package tv.amm.app.ui.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.shape.view.ShapeTextView
import com.lxj.xpopup.core.CenterPopupView
import tv.amm.app.R
import tv.amm.app.data.entity.User
import tv.amm.app.network.imageUrl
import tv.amm.app.util.ImageLoader
import tv.amm.app.util.TimeUtil

/**
 * All four values are read only in onCreate: list is handed to the adapter there, and peopleNumber
 * and diamonds are shown as plain digits inside their format strings.
 */
class LotteryPeopleDialog(
    context: Context,
    var list: ArrayList<User>?,
    var peopleNumber: Int,
    var drawDate: Long,
    var diamonds: Int
) : CenterPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_lottery_list
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tvLotteryNumber).text =
            String.format(
                context.getString(R.string.lottery_number),
                peopleNumber.toString()
            )
        findViewById<ShapeTextView>(R.id.tvLotteryTime).text =
            String.format(
                context.getString(R.string.lottery_time),
                TimeUtil.formatAddString(drawDate)
            )
        findViewById<ShapeTextView>(R.id.tvPrize).text =
            String.format(context.getString(R.string.x_diamonds), diamonds.toString())
        val adapter = LotteryAdapter()
        findViewById<RecyclerView>(R.id.rvLotteryList).apply {
            layoutManager = LinearLayoutManager(context)
            setAdapter(adapter)
        }
        adapter.setList(list)
    }


    inner class LotteryAdapter : BaseQuickAdapter<User, BaseViewHolder>(R.layout.item_lottery_user) {
        override fun convert(holder: BaseViewHolder, item: User) {
            ImageLoader.loadHeadImage(context, item.avatar.imageUrl(), holder.getView(R.id.imgAvatar))
            holder.setText(R.id.tvNickname, item.nickname)
                .setText(R.id.tvAmmId, String.format(context.getString(R.string.amm_id_value), item.account))
                .setVisible(R.id.line, holder.layoutPosition != data.size - 1)
        }
    }

    companion object {
    }
}
