/*
 * Binds a user's list of dynamic posts to rows, showing time, view/like/comment counts, city,
 * review status, rich text with clickable friend names, and either one sized image or a nine-image
 * grid. For each row, convert fills the counters, calls setTextContent for the text, sets the
 * status and like row from examine, then picks the media path by typeCode and metaValue. A video
 * post or a single photo goes through measureSingleImage, which sizes the view from a "size=W*H"
 * suffix on the URL before loading it. Several photos go to initGridView, which builds a grid
 * adapter whose taps open a detail screen only for approved posts.
 */
package tv.amm.app.ui.dynamic.adapter

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.aliyun.svideo.common.utils.DensityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dylanc.longan.startActivity
import com.google.gson.reflect.TypeToken
import com.hjq.shape.view.ShapeTextView
import com.lzy.ninegrid.ImageInfo
import com.lzy.ninegrid.NineGridView

import org.json.JSONObject

import tv.amm.app.R
import tv.amm.app.data.entity.Dynamic
import tv.amm.app.data.entity.PhotoUrl
import tv.amm.app.data.entity.User
import tv.amm.app.network.imageUrl
import tv.amm.app.ui.dynamic.DynamicPictureDetailActivity
import tv.amm.app.ui.dynamic.DynamicVideoDetailActivity
import tv.amm.app.ui.setting.ProfileActivity
import tv.amm.app.util.ImageLoader
import tv.amm.app.util.Sp
import tv.amm.app.util.StringUtil
import tv.amm.app.util.TimeUtil
import tv.amm.app.widget.TagTextView

/**
 * BaseQuickAdapter inflates item_my_dynamic for every row, and LoadMoreModule adds its load-more
 * support to the list.
 */
class MyDynamicAdapter : BaseQuickAdapter<Dynamic, BaseViewHolder>(R.layout.item_my_dynamic), LoadMoreModule {
    init {
        // These ids are registered so the adapter's child click listener gets taps on the menu,
        // like icon, like count, comment count and status label; the adapter itself handles none
        // of them.
        addChildClickViewIds(R.id.imgMenu, R.id.imgLike, R.id.tvLike, R.id.tvComment,R.id.tvStatus)
    }

    override fun convert(holder: BaseViewHolder, item: Dynamic) {
        // The raw addTime is first rewritten by TimeUtil.formatAddString so that it can be parsed
        // with the "yyyy/MM/dd HH:mm" pattern into milliseconds.
        val createTime = TimeUtils.string2Millis(
            TimeUtil.formatAddString(item.addTime),
            "yyyy/MM/dd HH:mm"
        )
        // A like or comment count of zero shows an empty label rather than "0"; the view count
        // always shows, followed by its suffix.
        holder.setText(R.id.tvTime, TimeUtil.formatSpecificTime(createTime, false))
            .setText(R.id.tvLook, String.format("%s看过", StringUtil.formatThousand(item.readNum)))
            .setText(R.id.tvLike, if (item.likeNum != 0L) StringUtil.formatThousand(item.likeNum) else "")
            .setText(R.id.tvComment,
                if (item.commentNum != 0L) StringUtil.formatThousand(item.commentNum) else ""
            )

        // 文字内容
        setTextContent(item, holder)

        // 城市
        holder.getView<TextView>(R.id.tvPlace).let {
            // The city label is capped at half the app's screen width. A "·" separator is added
            // after the city name, and the label is hidden when the city is null or blank.
            it.maxWidth = ScreenUtils.getAppScreenWidth() / 2
            it.text = String.format("%s·", item.city)
            it.visibility = if (item.city.isNullOrBlank()) View.GONE else View.VISIBLE
        }
        //动态发布状态
        val examine = item.examine
        //点赞和评论的
        val tvStatus = holder.getView<ShapeTextView>(R.id.tvStatus)
        val imgLike = holder.getView<ImageView>(R.id.imgLike)
        val mLikeAndCommentLayout = holder.getView<LinearLayout>(R.id.likeAndCommentLayout)
        // Status 0 hides the like/comment row and shows the pending label, plain, so a row reused
        // from a failed one loses that icon and tint. Status 2 shows the failed-review label with
        // its icon and red tint. Any other status shows the like/comment row.
        if (examine==0){
            mLikeAndCommentLayout.visibility=View.GONE
            tvStatus.visibility=View.VISIBLE
            tvStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,null,null)
            tvStatus.text=context.getString(R.string.examing)
            tvStatus.shapeDrawableBuilder.setSolidColor(Color.TRANSPARENT).intoBackground()
        }else{


        when(examine){
            2->{//审核不通过
                mLikeAndCommentLayout.visibility=View.GONE
                tvStatus.visibility=View.VISIBLE
                tvStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,
                    ContextCompat.getDrawable(context,R.drawable.icon_community_list_audit_failed_default),null)
                tvStatus.text=context.getString(R.string.exam_fail)
                tvStatus.shapeDrawableBuilder.setSolidColor(Color.parseColor("#40FF0000")).intoBackground()
            }
            else->{
                mLikeAndCommentLayout.visibility=View.VISIBLE
                tvStatus.visibility=View.GONE
                // Only rows shown as normal pick a like icon, chosen from whether the current user
                // has liked the post.
                if (item.like){
                    imgLike.setBackgroundResource(R.drawable.like40px_00001)
                }else{
                    imgLike.setBackgroundResource(R.drawable.icon_mine_community_like_default)
                }
            }

        }
 }

        // 内容(type:image, video)
        val nineGridView = holder.getView<NineGridView>(R.id.nineGridView)
        val rlSingleImage = holder.getView<RelativeLayout>(R.id.singleImageLayout)
        val tvVideoIcon = holder.getView<ImageView>(R.id.videoTypeIcon)
        val imgMenu = holder.getView<ImageView>(R.id.imgMenu)
        // The menu icon is shown only when the post's account equals the account stored in Sp, so
        // users get a menu only on their own posts.
        if(item.account == Sp.account){
            imgMenu.visibility= View.VISIBLE
        }else{
            imgMenu.visibility= View.GONE
        }
        // Video rows show the cover in the single-image layout with a play icon. Other rows use
        // metaValue: when it is non-blank it goes to initGridView, otherwise both media views are
        // hidden.
        if (item.typeCode == "video"){
            rlSingleImage.visibility= View.VISIBLE
            tvVideoIcon.visibility= View.VISIBLE
            nineGridView.visibility= View.GONE
            measureSingleImage(holder, item.cover)
        } else {
            tvVideoIcon.visibility= View.GONE
            if (item.metaValue?.isNotBlank() == true){
                rlSingleImage.visibility= View.GONE
                initGridView(holder, item, item.metaValue)
            } else {
                nineGridView.visibility= View.GONE
                rlSingleImage.visibility= View.GONE
            }
        }
    }

    /**
     * item.content must be a JSON object. Its optional "content" key gives the text (empty if
     * missing), and its optional "user" key holds a JSON array parsed into the friends that the
     * text mentions.
     */
    private fun setTextContent(item:Dynamic, holder:BaseViewHolder) {
        // 文本内容
        val jsonObject = JSONObject(item.content)
        val conId = if (jsonObject.has("content")) jsonObject.getString("content") else ""
        var friends: ArrayList<User> = arrayListOf()
        if (jsonObject.has("user")) {
            friends = GsonUtils.fromJson(
                jsonObject.getString("user"),
                object : TypeToken<List<User>>() {}.type
            )
        }
        val tagText = holder.getView<TagTextView>(R.id.tagText)
        // The LinkMovementMethod is needed for the UsernameClickSpan instances set below to
        // receive taps.
        tagText.movementMethod = LinkMovementMethod.getInstance()

        // Pinned posts get a "top" tag through setContentAndTag. This branch always shows the
        // view.
        if (item.myTop == 1) {
            // 置顶
            tagText.visibility = View.VISIBLE
            if (jsonObject.has("user")) {
                tagText.setContentAndTag(
                    context,
                    conId,
                    arrayListOf(context.getString(R.string.top)),
                    friends
                )
            } else {
                tagText.setContentAndTag(
                    context,
                    conId,
                    arrayListOf(context.getString(R.string.top)),
                    null
                )
            }
        } else {
            // Posts that are not pinned hide the view when there is no text. If there is a "user"
            // list, the mentioned nicknames become clickable spans.
            if (conId.isBlank()) {
                tagText.visibility = View.GONE
            } else {
                tagText.visibility = View.VISIBLE
            }
            if (jsonObject.has("user")) {
                tagText.text = getTextSpan(conId, friends)
            } else {
                tagText.text = conId
            }
        }
    }

    /**
     * The layout params are cast to LinearLayout.LayoutParams, so the view must sit in a
     * LinearLayout. The right margin is fixed at 10dp and the bottom margin at 0.
     */
    private fun setImageMargin(view: View, leftMargin: Int, topMargin: Int) {
        val lpHeadImg = view.layoutParams as LinearLayout.LayoutParams
        lpHeadImg.setMargins(leftMargin, topMargin, DensityUtils.dip2px(context, 10f), 0)
        view.layoutParams = lpHeadImg
    }

    private fun getTextSpan(tag: String, userList:List<User>): SpannableStringBuilder {
        val builder = SpannableStringBuilder(tag)
        for (friend in userList) {
            var index = tag.indexOf(friend.nickName)
            // When the nickname is not found, the span starts at 0. Its end is clamped to the text
            // length so setSpan never goes past the text.
            if (index < 0) index = 0
            builder.setSpan(UsernameClickSpan(friend.account), index, minOf(index + friend.nickName.length, tag.length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        return builder
    }

    /**
     * Tapping a mention opens ProfileActivity with the friend's account under the extra "account".
     * This happens only when the adapter's context is an Activity.
     */
    inner class UsernameClickSpan(val account: String): ClickableSpan() {
        override fun onClick(widget: View) {
            if (context is Activity)
                (context as Activity).startActivity(
                    Intent(context, ProfileActivity::class.java).putExtra("account", account)
                )
        }

        /**
         * Draws the mention in orange with no underline. On Android Q and later the underline
         * colour is also set to transparent.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#FF6F00")
            ds.isUnderlineText = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ds.underlineColor = Color.TRANSPARENT
        }
    }

    /**
     * The work is posted to the image view's queue so it runs after the view is attached. The
     * layout params are then changed in place, before the image is loaded.
     */
    private fun measureSingleImage(holder: BaseViewHolder, imageUrl: String) {
        val singleImage = holder.getView<ImageView>(R.id.imgSingle)
        singleImage.post {
            if (imageUrl.contains("size")) {
                // Everything after "size=" up to the end of the URL is taken as "W*H". For
                // example, "...size=600*900" gives w=600 and h=900.
                val size = imageUrl.substring(imageUrl.indexOf("size=") + 5, imageUrl.length)
                if (size.contains("*")) {
                    val s = size.split("*")
                    if (s.isNotEmpty()) {
                        val width = s[0]
                        val height = s[1]
                        if (width.isNotBlank() && height.isNotBlank()) {
                            val w = width.toInt()
                            val h = height.toInt()
                            // p is width over height. maxWidth is one third of the screen width
                            // minus 20dp; with a 1080px screen and 20dp equal to 60px, maxWidth is
                            // 340.
                            val p = w / h.toDouble()
                            val maxWidth = (ScreenUtils.getAppScreenWidth() - DensityUtils.dip2px(context, 20f)) / 3
                            when {
                                p < 0 -> {
                                    singleImage.layoutParams.width = h / 3
                                    singleImage.layoutParams.height = maxWidth * 2 + 10 + 7
                                }
                                // The when takes the first range that matches, so p=1.0 lands
                                // here. For 600*900, p≈0.667, the height is 340*2+7=687 and the
                                // width is 687*0.667≈458.
                                p in 0.0..1.0 -> {
                                    singleImage.layoutParams.height = maxWidth * 2 + 7
                                    singleImage.layoutParams.width = (singleImage.layoutParams.height * p).toInt()
                                }
                                // For a wide image such as 1200*600 (p=2), the width is
                                // 340*2+17=697 and the height is 697/2≈348.
                                p in 1.0..3.0 -> {
                                    singleImage.layoutParams.width = maxWidth * 2 + 10 + 7
                                    singleImage.layoutParams.height = (singleImage.layoutParams.width / p).toInt()
                                }
                                else -> {
                                    // Images wider than three to one fill the screen width minus
                                    // 20px, with the height fixed at maxWidth.
                                    singleImage.layoutParams.width = ScreenUtils.getAppScreenWidth() - 20
                                    singleImage.layoutParams.height = maxWidth
                                }
                            }

                            // Only a failed load changes the view, setting FIT_CENTER; a
                            // successful load leaves the scale type as it is.
                            ImageLoader.loadImageWithListener(context, imageUrl(imageUrl), singleImage, object :
                                ImageLoader.ResultListener {
                                override fun success() {
                                }

                                override fun fail() {
                                    singleImage.scaleType = ImageView.ScaleType.FIT_CENTER
                                }
                            })

                            Log.e("loggg", "pos = ${holder.layoutPosition}  --- width = ${width.toInt()}   height = ${height.toInt()}")
                        }

                    }
                }
            } else {
                ImageLoader.loadImageWithListener(context, imageUrl(imageUrl), singleImage, object :
                    ImageLoader.ResultListener {
                    override fun success() {
                    }

                    override fun fail() {
                        singleImage.scaleType = ImageView.ScaleType.FIT_CENTER
                    }
                })
            }
        }
    }
    /**
     * The nineGridView and gridView variables both look up the same view. If metaValue contains
     * "[", it is read as a JSON list of PhotoUrl; otherwise the whole string is used as one image
     * URL.
     */
    private fun initGridView(holder: BaseViewHolder, item: Dynamic, photoPhotoUrl: String?) {
        val imageInfoList = ArrayList<ImageInfo>()
        val nineGridView = holder.getView<NineGridView>(R.id.nineGridView)
        val gridView = holder.getView<NineGridView>(R.id.nineGridView)
        val rlSingleImage = holder.getView<RelativeLayout>(R.id.singleImageLayout)
        if (photoPhotoUrl.toString().contains("[")) {
            val imgList: List<PhotoUrl> = GsonUtils.fromJson(
                photoPhotoUrl,
                object : TypeToken<List<PhotoUrl>>() {}.type
            )
            // A list with a single photo is shown in the single-image layout instead of the grid.
            // measureSingleImage is posted on that layout, and then posts again on the image view.
            if (imgList.size == 1) {
                rlSingleImage.post { measureSingleImage(holder, imgList[0].url) }
                gridView.visibility = View.GONE
                rlSingleImage.visibility = View.VISIBLE
                return
            }
            // Each photo uses the same resolved URL for both the thumbnail and the full-size
            // image.
            for (pic: PhotoUrl in imgList) {
                val imageInfo = ImageInfo()
                imageInfo.setThumbnailUrl(imageUrl(pic.url))
                imageInfo.setBigImageUrl(imageUrl(pic.url))
                imageInfoList.add(imageInfo)
            }

            val customerAdapter =
                CustomerNineGridViewAdapter(context, imageInfoList, true)
            customerAdapter.setOnItemCustomClick {
                // Grid taps do nothing unless examine is 1. Image posts open the picture detail
                // screen and video posts open the video detail screen, each passing dynamicId
                // under the extra "id".
                if (item.examine != 1) return@setOnItemCustomClick//仅审核通过可进入详情
                if (item.typeCode == "image") {
                    val intent = Intent(context, DynamicPictureDetailActivity::class.java).apply {
                        putExtra("id", item.dynamicId)
                    }
                    startActivity(intent)
                } else if (item.typeCode == "video") {
                    val intent = Intent(context, DynamicVideoDetailActivity::class.java).apply {
                        putExtra("id", item.dynamicId)
                    }
                    startActivity(intent)
                }
            }
            nineGridView.setAdapter(customerAdapter)
        } else {
            // The non-list branch hides the grid and sizes the single image from the raw string,
            // including any "size=" suffix it carries.
            gridView.visibility = View.GONE
            rlSingleImage.visibility = View.VISIBLE
            measureSingleImage(holder, photoPhotoUrl.toString())
        }
    }
}
