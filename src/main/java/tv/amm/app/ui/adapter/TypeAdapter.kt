/*
 * Binds each LiveType into an item_live_type row, styling it by its focus flag: focused rows get
 * the selected text color, a visible icon and the selected background, while others get the
 * default color, a hidden icon and the plain background.
 */
package tv.amm.app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import tv.amm.app.R
import tv.amm.app.data.entity.LiveType

class TypeAdapter : BaseQuickAdapter<LiveType, BaseViewHolder>(R.layout.item_live_type), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: LiveType) {
        val textView = holder.getView<TextView>(R.id.name)
        textView.text = item.liveName
        textView.setTextColor(ContextCompat.getColor(textView.context, if (item.focus) R.color.bg_selected else R.color.viode_type))
        // The icon id comes from the tv.amm.cpp R class rather than the app's R. Every attribute
        // is set in both states, so a recycled row never keeps the previous item's look.
        holder.getView<ImageView>(tv.amm.cpp.R.id.icon).visibility = if (item.focus) View.VISIBLE else View.GONE
        holder.getView<ConstraintLayout>(R.id.ly_type).setBackgroundResource(if (item.focus) R.drawable.shape_viode_type_xz else R.drawable.shape_viode_type_mr)
    }
}
