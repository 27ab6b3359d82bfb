package tv.amm.app.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo
import tv.amm.app.R

/** The cast devices found by browsing, one name a row. */
class ProjectAdapter : BaseQuickAdapter<LelinkServiceInfo, BaseViewHolder>(R.layout.item_one_text) {
    override fun convert(holder: BaseViewHolder, item: LelinkServiceInfo) {
        holder.setText(R.id.textView, item.name)
    }
}
