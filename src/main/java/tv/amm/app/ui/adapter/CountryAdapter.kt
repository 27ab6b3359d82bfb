/*
 * Shows each CountryEntity's name in one of three translations, with an arrow or check icon at the
 * right of the row. The translation index comes from the stored LANGUAGE setting, or from the
 * device locale when none is stored, and it is read again on every bind.
 */
package tv.amm.app.ui.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import tv.amm.app.R
import tv.amm.app.data.entity.CountryEntity
import tv.amm.app.util.Sp

class CountryAdapter : BaseQuickAdapter<CountryEntity, BaseViewHolder>(R.layout.item_country_list) {

    override fun convert(holder: BaseViewHolder, data: CountryEntity) {
        // -1 means no language has been stored; 0 picks title, 1 picks zh_HK and 2 picks en_US.
        val language = Sp.getInt("LANGUAGE", -1)
        if (language == -1) {
            var country = context.resources.configuration.locale.language//返回值评分别为 zh en
            val countryCode = context.resources.configuration.locale.country
            // Locale zh-CN maps to 0, zh with any other country (for example zh-TW) maps to 1, and
            // any non-Chinese language maps to 2.
            val languageNumber = if (country == "zh") {
                if (countryCode == "CN") 0 else 1
            } else 2
            when (languageNumber) {
                0 -> {
                    holder.setText(R.id.tvCountryName, data.title)
                }
                1 -> {
                    holder.setText(R.id.tvCountryName, data.zh_HK)
                }
                2 -> {
                    holder.setText(R.id.tvCountryName, data.en_US)
                }
            }
        } else {
            when (language) {
                0 -> {
                    holder.setText(R.id.tvCountryName, data.title)
                }
                1 -> {
                    holder.setText(R.id.tvCountryName, data.zh_HK)
                }
                2 -> {
                    holder.setText(R.id.tvCountryName, data.en_US)
                }
            }
        }


        // 设置内容显示与隐藏
        val imageView = holder.getView<ImageView>(R.id.iconRight)
        // The arrow appears only for entries that have children and a level below 3; a selected
        // entry forces the icon visible and swaps in the check image.
        imageView.visibility =
            if (!data.children.isNullOrEmpty() && data.level < 3) View.VISIBLE else View.GONE
        if (data.itemIsSelected) {
            imageView.visibility = View.VISIBLE
            imageView.setImageResource(R.drawable.icon_download_complete)
        } else {
            imageView.setImageResource(R.drawable.icon_enter_white)
        }
    }
}
