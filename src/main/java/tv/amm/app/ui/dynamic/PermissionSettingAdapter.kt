/*
 * Binds each DynamicPermissionBean to a one-text row, showing its name and marking a selected row
 * with a check drawable at the end of the text; load-more support comes from LoadMoreModule.
 */
package tv.amm.app.ui.dynamic

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import tv.amm.app.R
import tv.amm.app.data.entity.DynamicPermissionBean

class PermissionSettingAdapter : BaseQuickAdapter<DynamicPermissionBean, BaseViewHolder>(R.layout.item_one_text), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: DynamicPermissionBean) {
        val textView = holder.getView<TextView>(R.id.textView)
        textView.text = item.name

        if (item.itemSelected) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                ContextCompat.getDrawable(context, R.drawable.icon_mine_language_check_default), null)
        } else {
            // All drawables are cleared because rows are recycled; without this a row that was
            // once selected would keep its check mark.
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
        }
    }
}
