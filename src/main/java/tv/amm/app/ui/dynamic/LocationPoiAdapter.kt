/*
 * Binds location points as single text rows showing the address. Every row except the first gets a
 * location icon at the start, and rows whose itemSelected is true get a check mark at the end.
 */
package tv.amm.app.ui.dynamic

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import tv.amm.app.R
import tv.amm.app.data.entity.LocationPoiBean

class LocationPoiAdapter : BaseQuickAdapter<LocationPoiBean, BaseViewHolder>(
    R.layout.item_one_text,
), LoadMoreModule {


    override fun convert(holder: BaseViewHolder, item: LocationPoiBean) {
        item.apply {
            val tv = holder.getView<TextView>(R.id.textView)
            tv.text = address
            // Row 0 gets no start icon and every later row gets the location pin. This depends on
            // layout position, not on the item.
            val option = if(holder.layoutPosition==0){
                null
            }else{
                ContextCompat.getDrawable(
                    context,
                    R.drawable.icon_community_publish_location_default
                )
            }
            // Both branches set all four drawables, so a recycled row that was checked loses its
            // check mark when rebound as unselected.
            if (itemSelected){
                tv.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    option,
                    null,
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.icon_mine_language_check_default
                    ),
                    null
                )
            }else{
                tv.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    option,
                    null,
                    null,
                    null
                )
            }

        }
    }

}
