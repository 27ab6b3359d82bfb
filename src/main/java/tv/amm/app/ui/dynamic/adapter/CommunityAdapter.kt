/*
 * Binds community feed posts to list rows. Each post body arrives as a JSON string and is parsed
 * for its text. The post time is turned into display text. A post under review shows a reviewing
 * label; any other post shows its like state and like count. The cover area is sized from
 * dimensions encoded in the cover URL before the cover is loaded. Taps on the menu and like views
 * are registered in init, so the hosting screen handles them through the adapter's child click
 * listener.
 */
package tv.amm.app.ui.dynamic.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.aliyun.svideo.common.utils.DensityUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import org.json.JSONObject
import tv.amm.app.R
import tv.amm.app.data.entity.Dynamic
import tv.amm.app.network.imageUrl
import tv.amm.app.util.ImageLoader
import tv.amm.app.util.StringUtil
import tv.amm.app.util.TimeUtil

class CommunityAdapter : BaseQuickAdapter<Dynamic, BaseViewHolder>(R.layout.item_dynamic),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: Dynamic) {
        //这里拿到的是json字符串，需要解析
        val jsonObject = JSONObject(item.content)
        // Stays empty when the JSON has no content key, which hides the description view below;
        // JSONObject throws if item.content is not valid JSON.
        var content = ""
        //判断json中是否存在content这个key
        if (jsonObject.has("content")) {
            //json中存在content获取content的value
            content = jsonObject.getString("content")
        }

        //毫秒级
        val millis = TimeUtils.string2Millis(TimeUtil.formatAddString(item.addTime), "yyyy/MM/dd HH:mm")
        // addTime is normalized by formatAddString, parsed with the yyyy/MM/dd HH:mm pattern into
        // epoch milliseconds, and then formatted for display.
        val timeTrans = TimeUtil.formatSpecificTime(millis, false)

        // The city label is hidden when the city is null or blank; the video tag shows only when
        // typeCode is exactly "video".
        holder.setText(R.id.tvToCity, item.city)
                .setVisible(R.id.tvToCity, !item.city.isNullOrBlank())
                .setText(R.id.tvTime, timeTrans)
                .setVisible(R.id.tvVideoTag, item.typeCode == "video")
                .setText(R.id.tvName, item.nickname)

        val tvDesc = holder.getView<TextView>(R.id.tvDesc)
        if (content.isNullOrBlank()) {
            tvDesc.visibility = View.GONE
        } else {
            tvDesc.visibility = View.VISIBLE
            tvDesc.text = content
        }
        val examine = item.examine
        val tvLikeOrStatus = holder.getView<TextView>(R.id.tvLikeOrStatus)
        val ivLike = holder.getView<ImageView>(R.id.ivLike)
        // An examine value of 0 hides the like icon and puts the reviewing text where the count
        // would be; any other value shows the liked or default icon and a thousand-formatted like
        // count.
        if (examine == 0) {
            ivLike.visibility = View.GONE
            tvLikeOrStatus.setText(R.string.examing)
        } else {
            ivLike.visibility = View.VISIBLE
            if (item.like) {
                ivLike.setBackgroundResource(R.drawable.icon_community_like_selected)
            } else {
                ivLike.setBackgroundResource(R.drawable.icon_community_like_default)
            }
            tvLikeOrStatus.text = StringUtil.formatThousand(item.likeNum)
        }
        val cover = item.cover
        val coverImg = holder.getView<ImageView>(R.id.imgCover)
        val imgLayout = holder.getView<RelativeLayout>(R.id.imgLayout)
        // The layout's original height is cached as a view tag on the first bind, so a recycled
        // row can be reset to it before a new cover size is applied; without this a row sized for
        // one cover would keep that height.
        val defaultHeight = imgLayout.getTag(R.id.imgLayout) as? Int
            ?: imgLayout.layoutParams.height.also { imgLayout.setTag(R.id.imgLayout, it) }
        // Sizing and image loading are posted to the cover view's message queue, so they run after
        // this bind returns rather than inside it.
        coverImg.post {
            imgLayout.layoutParams.height = defaultHeight
            if (cover.contains("size")) {
                // Takes everything after "size=" as the size text. A cover ending in size=1080*720
                // gives width 1080 and height 720, so the landscape branch sets 174dp; 720*1280
                // gives 244dp.
                val coverSize = cover.substring(cover.indexOf("size=") + 5, cover.length)
                if (coverSize.contains("*")) {
                    val split = coverSize.split("*")
                    if (split.isNotEmpty()) {
                        val width = split[0]
                        val heigth = split[1]
                        if (!width.isNullOrBlank() && !heigth.isNullOrBlank()) {
                            if (width.toInt() >= heigth.toInt()) {
                                // -1 is MATCH_PARENT, so the cover area fills the row width in
                                // both branches.
                                imgLayout.layoutParams.width = -1
                                imgLayout.layoutParams.height = DensityUtils.dip2px(context, 174f)
                            } else {
                                imgLayout.layoutParams.width = -1
                                imgLayout.layoutParams.height = DensityUtils.dip2px(context, 244f)
                            }
                        }
                    }
                }
            }
            // Loads with a corner radius of 4. On success the image is center-cropped to fill the
            // view; on failure it is fit whole inside the view instead.
            ImageLoader.loadRadiusImage(context, imageUrl(item.cover), 4, holder.getView(R.id.imgCover), object : ImageLoader.ResultListener {
                override fun success() {
                    holder.getView<ImageView>(R.id.imgCover).scaleType = ImageView.ScaleType.CENTER_CROP
                }

                override fun fail() {
                    holder.getView<ImageView>(R.id.imgCover).scaleType = ImageView.ScaleType.FIT_CENTER
                }
            })
        }
        ImageLoader.loadHeadImage(context, imageUrl(item.avatar), holder.getView(R.id.civHeader))
    }

    /**
     * Taps on the menu and like views go to the item child click listener, not the item click
     * listener.
     */
    init {
        // 声明 click 事件的监听
        addChildClickViewIds(R.id.imgMenu, R.id.likeLayout)
    }

}
