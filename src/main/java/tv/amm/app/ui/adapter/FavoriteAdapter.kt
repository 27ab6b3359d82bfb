/*
 * Binds saved CommentHistory items as cards with cover, title and remarks, plus a selection
 * checkbox that is shown only while the adapter is in edit mode.
 */
package tv.amm.app.ui.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import tv.amm.app.R
import tv.amm.app.data.entity.CommentHistory
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl

class FavoriteAdapter :
    BaseQuickAdapter<CommentHistory, BaseViewHolder>(R.layout.item_favorite) {
    var isEdit = false

    override fun convert(holder: BaseViewHolder, item: CommentHistory) {
        holder.setText(R.id.v_time, item.remarks)
        GlideApp.with(context).load(imageUrl(item.cover))
            .placeholder(R.drawable.icon_amm_cover_rectangle_default)
            .into(holder.getView(R.id.coverImg))
        holder.setText(R.id.title, item.title)
        holder.getView<ImageView>(R.id.selectIsframe).apply {
            visibility = if (isEdit) View.VISIBLE else View.GONE
            setImageResource(if (item.select) R.drawable.icon_login_checkbox_selected else R.drawable.icon_login_checkbox_default)
        }
        // With a null ticketPrice the charge label's visibility is not touched; otherwise the
        // label shows only for prices above 0.
        item.ticketPrice?.let {
            holder.setVisible(
                R.id.ht_charge,
                it > 0
            )
        }
    }

    /**
     * Rebinds every row so each checkbox follows the new mode at once.
     */
    fun setIsEdit(edit: Boolean) {
        this.isEdit = edit
        notifyDataSetChanged()
    }
}
