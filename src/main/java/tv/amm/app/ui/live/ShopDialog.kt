/*
 * Collects a product listing in a bottom dialog and passes it to observer. Tapping the cover opens
 * a one-image Matisse picker on the given fragment, and setCover shows the chosen image and stores
 * its path in url. Publish succeeds only after setCover has stored a non-blank url and price, name
 * and link are filled in; it then sends a Shopping and dismisses. Otherwise it shows a toast and
 * the dialog stays open.
 */
package tv.amm.app.ui.live

import android.content.Context
import android.content.pm.ActivityInfo
import androidx.fragment.app.Fragment
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.filter.Filter
import kotlinx.android.synthetic.main.dialog_shop.*
import tv.amm.app.R
import tv.amm.app.data.entity.Shopping
import tv.amm.app.glide.GlideApp
import tv.amm.app.impl.GifSizeFilter
import tv.amm.app.network.imageUrl
import tv.amm.app.util.MyToast
import tv.amm.app.widget.BaseBottomDialog

class ShopDialog(context: Context, val fragment: Fragment, val observer: (Shopping) -> Unit) : BaseBottomDialog(context) {
    /**
     * Null until setCover runs; publish treats null or blank as a missing cover.
     */
    var url: String? = null

    override fun doBusiness() {
        cover.setOnClickListener {
            // The chosen image comes back through the fragment's activity result under request
            // code 0x328, so the result handler has to match that code.
            Matisse.from(fragment)
                    .choose(MimeType.ofImage())
                    .theme(R.style.Matisse_Dracula)
                    .countable(true)
                    .maxSelectable(1)
                    .addFilter(GifSizeFilter(320, 320, 5 * Filter.K * Filter.K)).restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED).thumbnailScale(0.85f)
                    .imageEngine(GlideEngine())
                    .showPreview(false)
                    .forResult(0x328)
        }
        publish.setOnClickListener {
            // The local copy lets Kotlin smart-cast the mutable property to non-null for the
            // checks below.
            val url = url
            if (!(url != null && url.isNotBlank() && price.text.toString().isNotBlank() && name.text.toString().isNotBlank() && this.link.text.toString().isNotBlank())) {
                MyToast.show(context.getString(R.string.complete_info))
                return@setOnClickListener
            }
            observer(Shopping(goodsCover = this.url, goodsName = name.text.toString(), goodsPrice = price.text.toString(), goodsUrl = this.link.text.toString()))
            dismiss()
        }
        back.setOnClickListener {
            dismiss()
        }
    }

    fun setCover(url: String) {
        GlideApp.with(context)
                .load(imageUrl(url))
                .into(cover)

        this.url = url
    }

    override fun contentView(): Int {
        return R.layout.dialog_shop
    }
}
