/*
 * Shows a bottom-sheet dialog that sends the current live stream, video, dynamic post or plain
 * link to WhatsApp, Facebook, WeChat, Line, the system chooser or the clipboard, and also offers
 * collect, report and cancel actions. Callers open it through one of the show overloads or
 * shareDynamic; each one calls show() and then fills the share fields, type, objectId or liveId.
 * The click handlers set up in doBusiness read those fields only when a row is tapped. Each share
 * tap notifies menuClickListener with 0, logs Firebase and AppsFlyer events, runs the action
 * chosen by the element's tag, and then calls onShareListener. The collect state is shared with
 * VideoViewModel through starState, which the dialog reads to pick the icon and flips on each
 * toggle.
 */
package tv.amm.app.ui.play

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.appsflyer.AppsFlyerLib
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.logEvent
import java.io.Serializable
import java.util.HashMap
import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.base.RecyclerViewHolder
import tv.amm.app.base.SingleAdapter
import tv.amm.app.config.URL
import tv.amm.app.data.entity.Video
import tv.amm.app.data.entity.VideoDetailVo
import tv.amm.app.data.vm.VideoViewModel
import tv.amm.app.network.imageUrl
import tv.amm.app.ui.web.WebActivity
import tv.amm.app.util.MyToast
import tv.amm.app.util.WxUtil
import tv.amm.app.widget.BaseBottomDialog

/**
 * 直播或点播点进去后的分享弹框
 */
class ShareDialog(
    val activity: Activity,
    val menuClickListener: ((type: Int) -> Unit)? = null,
    val module: Int = 0,
    val mViewModel: VideoViewModel? = null
) : BaseBottomDialog(activity) {

    /**
     * The text sent by every channel. It stays empty until a show overload or shareDynamic fills
     * it, and the handlers read it at tap time, not when the list is built.
     */
    var shareTitle = ""
    var shareCover = ""
    var shareUrl = ""
    var shareContent = ""

    var avatar = ""
    var nickName = ""
    var jumpAddress = ""
    var dataType = ""

    /**
     * Sent to Firebase as CONTENT_TYPE and used as the prefix of the AppsFlyer description. The
     * overloads set it to "Live", "Vod", "Other" or "Dynamic".
     */
    var shareType = "Vod"

    /**
     * Called after every tap on a share row, including taps where the target app was missing and
     * only a toast was shown.
     */
    private var onShareListener: OnShareListener? = null

    override fun contentView(): Int = R.layout.dialog_share
    /**
     * The module name used by collect and report. Both handlers force-unwrap it, so a show
     * overload that assigns it must have run before those buttons are tapped.
     */
    private var type: String? = null
    private var objectId: Long? = null
    /**
     * Set only by the live overload of show. The report handler reads it when module is not 0.
     */
    private var liveId: Long? = null

    /**
     * Assigned only by show(VideoDetailVo, ...). The collect and report handlers read objectId
     * instead, which show(Video, ...) and shareDynamic also set.
     */
    lateinit var videoDetailVo: VideoDetailVo

    /**
     * Builds the share list and wires up the share, collect, cancel and report handlers.
     */
    @SuppressLint("SetTextI18n")
    override fun doBusiness() {
        // Tags are not list positions. Tag 2 is absent and tag 7 sits fourth, so position 3 maps
        // to tag 7 (WeChat moments). Both the dispatch and the analytics use the tag.
        val tempList = arrayOf(
            ShareElement(0, R.drawable.icon_home_detail_share_whatsapp_default, context.getString(R.string.whatsapp)),
            ShareElement(
                1,
                R.drawable.icon_home_detail_share_facebook_default,
                context.getString(R.string.facebook)
            ),
            ShareElement(
                3,
                R.drawable.icon_home_detail_share_wechat_default,
                context.getString(R.string.wx_friend)
            ),
            ShareElement(
                7,
                R.drawable.icon_home_detail_share_moments_default,
                context.getString(R.string.wx_moment)
            ),
            ShareElement(
                4,
                R.drawable.icon_home_detail_share_line_default,
                context.getString(R.string.line)
            ),
            ShareElement(5, R.drawable.icon_home_detail_share_sharelink_default, context.getString(R.string.share_link)),
            ShareElement(6, R.drawable.icon_home_detail_share_copylink_default, context.getString(R.string.copy_link))
        )
        val list = arrayListOf(*tempList)

        // When module is 1, the collect and interest buttons are hidden.
        if (module == 1) {
            findViewById<View>(R.id.collect).visibility = View.GONE
            findViewById<View>(R.id.interest).visibility = View.GONE
        }

        findViewById<RecyclerView>(R.id.recycler).adapter =
            object : SingleAdapter<ShareElement>(list, R.layout.item_share) {
                @SuppressLint("SetTextI18n")
                override fun bind(holder: RecyclerViewHolder, data: ShareElement, position: Int) {
                    // Puts the label in place and draws the icon above the text as the top
                    // compound drawable.
                    holder.setText(R.id.name, data.text)
                    holder.getTextView(R.id.name)
                        ?.setCompoundDrawablesWithIntrinsicBounds(
                            null,

                            context.resources.getDrawable(data.resId),
                            null,
                            null
                        )
                }
            }.apply { click { _, position ->
                menuClickListener?.invoke(0)
                // Logged before the action runs, so the event is recorded even if the target app
                // is not installed.
                firebaseEvent(list[position].tag)
                when (list[position].tag) {
                    0 -> {//whatsApp
                        try {
                            // WhatsApp gets the title and the URL joined by one space in a single
                            // text extra.
                            val shareSubject = shareTitle + " " + shareUrl
                            val intent: Intent = Intent()
                            intent.action = Intent.ACTION_SEND
                            // Limits the intent to WhatsApp. If it is not installed, startActivity
                            // throws, and the catch shows the not-installed toast.
                            intent.setPackage("com.whatsapp")

                            intent.putExtra(Intent.EXTRA_TEXT, shareSubject)
                            intent.type = "text/plain"
                            context.startActivity(intent)
                        } catch (e: java.lang.Exception) {
                            MyToast.show(context.getString(R.string.not_installed))
                        }
                    }
                    1 -> {//FaceBook
                        val linkContent =
                            ShareLinkContent.Builder().setContentUrl(Uri.parse(shareUrl)).build()
                        // Passes the link to the ShareButton from the dialog layout and clicks it
                        // programmatically to start the Facebook share flow, then closes the
                        // dialog.
                        findViewById<ShareButton>(R.id.fb_share).shareContent = linkContent
                        findViewById<ShareButton>(R.id.fb_share).performClick()
                        dismiss()
                    }

                    3 -> {//WeChat
                        WxUtil.share(activity, shareTitle, shareUrl, shareContent, shareCover)
                        dismiss()
                    }
                    7 -> {//WeChat moments
                        // Same call as the friend case, with an extra true argument for the
                        // moments entry.
                        WxUtil.share(activity, shareTitle, shareUrl, shareContent, shareCover, true)
                        dismiss()
                    }
                    // Line gets the title as the subject and the URL as the text, started from the
                    // activity. The dialog stays open.
                    4 -> {//Line
                        try {
                            val intent = Intent()
                            intent.action = Intent.ACTION_SEND
                            intent.setPackage("jp.naver.line.android")
                            intent.type = "text/plain"
                            intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle)
                            intent.putExtra(Intent.EXTRA_TEXT, shareUrl)
                            activity.startActivity(intent)

                        } catch (e: Exception) {
                            MyToast.show(context.getString(R.string.not_installed))
                        }
                    }
                    5 -> {//分享连接
                        val intent = Intent()
                        intent.action = Intent.ACTION_SEND
                        intent.putExtra(Intent.EXTRA_TEXT, "$shareTitle$shareUrl")
                        intent.type = "text/plain"
                        context.startActivity(
                            Intent.createChooser(
                                intent,
                                context.getString(R.string.share_to)
                            )
                        )
                    }
                    6 -> {//复制链接
                        val cmb = context
                            .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        // Only shareUrl is copied, under the clip label "simple text", and the
                        // toast is shown after the dialog closes.
                        val mClipData = ClipData.newPlainText("simple text", shareUrl)
                        cmb.setPrimaryClip(mClipData)
                        dismiss()
                        MyToast.show(context.getString(R.string.copied_link))
                    }
                }
                // Runs after the action has been dispatched, whatever the tag was.
                onShareListener?.share()
            } }

        // Nothing happens when mViewModel or starState's value is null. Otherwise the view model
        // call, the icon and starState all switch to the opposite state.
        findViewById<TextView>(R.id.collect).setOnClickListener {
            val isCollect = mViewModel?.starState?.value
            if (isCollect != null) {
                if (isCollect) {
                    // The force-unwraps need type and objectId, which the VideoDetailVo, Video and
                    // shareDynamic paths set.
                    mViewModel?.noCollect(type!!, objectId!!.toString())
                    findViewById<TextView>(R.id.collect).setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        R.drawable.icon_home_detail_share_favorite_default,
                        0,
                        0
                    )
                } else {
                    mViewModel?.collect(type!!, objectId!!.toString())
                    findViewById<TextView>(R.id.collect).setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        R.drawable.icon_home_detail_share_favorite_selected,
                        0,
                        0
                    )
                }
                // Flipped locally right after the request is issued, without waiting for a result,
                // so the next tap and the next show read the new state.
                mViewModel?.starState?.value = isCollect.not()
                dismiss()
            }

        }
        findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismiss()
        }

        //舉報
        findViewById<TextView>(R.id.report).setOnClickListener {
            // With module 0 the URL ends in reportObject=objectId. Otherwise it ends in liveId
            // plus "&moduleName=live", because module is never 0 inside that branch. For example,
            // module 1 with liveId 42 gives "...reportObject=42&moduleName=live". A null id
            // becomes the text "null".
            val url = URL.BASE_URL +
                    "user/report_page/report.html?reportObject=" +
                    if (module == 0) {
                        objectId.toString()
                    } else {
                        liveId.toString() + "&moduleName=" + if (module == 0) type!! else "live"
                    }
            // The same fields are also passed separately as extras, with moduleName coming from
            // type for module 0 and "live" otherwise.
            val map = hashMapOf(
                "url" to url,
                "title" to context.getString(R.string.report),
                "moduleName" to (if (module == 0) type!! else "live"),
                "reportObject" to (if (module == 0) objectId else liveId).toString()
            )
            val intent = Intent(context, WebActivity::class.java)
            // Every value is a String here, so the Serializable cast holds and each one becomes a
            // WebActivity extra.
            map.keys.forEach {
                intent.putExtra(it, map[it] as Serializable)
            }
            context.startActivity(intent)
            dismiss()
        }
    }

    /**
     * Live share. The title is a resource string formatted with nickName, chosen by isLiving, and
     * the stream title becomes shareContent. The video row is hidden.
     */
    fun show(
        liveId: Long,
        title: String,
        cover: String,
        url: String,
        avatar: String,
        nickName: String,
        jumpAddress: String,
        liveCode: String,
        hasMyAttention: Boolean,
        isLiving: Boolean
    ) {
        // show() runs first so the dialog's content view exists before the findViewById calls
        // below.
        show()
        this.liveId = liveId
        findViewById<LinearLayout>(R.id.ly_video).visibility = View.GONE
        shareTitle = context.getString(
            if (isLiving) R.string.living_now else R.string.live_record,
            nickName
        )
        shareUrl = url
        shareCover = imageUrl(cover)
        shareContent = title
        shareType = "Live"
        this.type = "live"
        this.avatar = avatar
        this.nickName = nickName
        this.jumpAddress = jumpAddress
        this.dataType = liveCode
    }

    /**
     * Video-detail share. It records the module name and id for collect and report, sets the
     * collect icon from starState, and shows the video row only when isHasMyAttention is true.
     */
    fun show(videoDetailVo: VideoDetailVo, moduleName: String, isHasMyAttention: Boolean = false) {
        show()
        this.videoDetailVo = videoDetailVo
        this.type = moduleName
        objectId = videoDetailVo.id
        val isCollect = mViewModel?.starState?.value
        if (isCollect != null) {
            if (isCollect) {
                findViewById<TextView>(R.id.collect).setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    R.drawable.icon_home_detail_share_favorite_selected,
                    0,
                    0
                )
            } else {
                findViewById<TextView>(R.id.collect).setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    R.drawable.icon_home_detail_share_favorite_default,
                    0,
                    0
                )
            }
        }
        findViewById<LinearLayout>(R.id.ly_video).visibility =
            if (isHasMyAttention) View.VISIBLE else View.GONE
        // Null title, URL, synopsis or jump address become empty strings.
        shareTitle = videoDetailVo.title ?: ""
        shareUrl = videoDetailVo.shareUrl ?: ""
        shareCover = imageUrl(videoDetailVo.cover)
        shareContent = videoDetailVo.synopsis ?: ""
        jumpAddress = videoDetailVo.jumpAddress ?: ""
        shareType = "Vod"
    }

    /**
     * Same flow as the detail overload, but type and objectId come from dataCode and dataId.
     * shareUrl and synopsis are assigned without a null fallback.
     */
    fun show(video: Video, isHasMyAttention: Boolean = false) {
        show()
        type = video.dataCode
        objectId = video.dataId
        val isCollect = mViewModel?.starState?.value
        if (isCollect != null) {
            if (isCollect) {
                findViewById<TextView>(R.id.collect).setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    R.drawable.icon_home_detail_share_favorite_selected,
                    0,
                    0
                )
            } else {
                findViewById<TextView>(R.id.collect).setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    R.drawable.icon_home_detail_share_favorite_default,
                    0,
                    0
                )
            }
        }

        findViewById<LinearLayout>(R.id.ly_video).visibility =
            if (isHasMyAttention) View.VISIBLE else View.GONE
        shareTitle = video.title ?: ""
        shareUrl = video.shareUrl
        shareCover = imageUrl(video.cover)
        shareContent = video.synopsis
        jumpAddress = video.jumpAddress ?: ""
        shareType = "Vod"
    }

    /**
     * Plain link share. It sets neither type nor objectId, so collect and report depend on values
     * left by an earlier call.
     */
    fun show(title: String, cover: String, url: String) {
        show()
        shareTitle = title
        shareUrl = url
        shareCover = imageUrl(cover)
        shareContent = ""
        findViewById<LinearLayout>(R.id.ly_video).visibility = View.GONE
        shareType = "Other"
    }

    /**
     * Dynamic-post share with no synopsis. The title argument is stored in the nickName field, and
     * the nickName argument becomes shareTitle.
     */
    fun shareDynamic(
        title: String,
        cover: String,
        nickName: String,
        url: String,
        moduleName: String,
        objectId: Long
    ) {
        show()
        this.type = moduleName
        this.objectId = objectId
        this.nickName = title
        shareCover = imageUrl(cover)
        shareUrl = url
        shareContent = ""
        shareTitle = nickName
        findViewById<LinearLayout>(R.id.ly_video).visibility = View.GONE
        shareType = "Dynamic"
    }

    /**
     * Maps a tag to the channel name used in both analytics events. Tag 2 has a name but no list
     * entry, and any unlisted tag reports as "WhatsApp".
     */
    private fun firebaseEvent(type: Int) {
        val channel: String = when (type) {
            0 -> "WhatsApp"
            1 -> "Facebook"
            2 -> "Instagram"
            7 -> "WechatMoment"
            3 -> "WechatFriend"
            4 -> "Line"
            5 -> "Link"
            6 -> "Copy"
            else -> "WhatsApp"
        }
        val config = FirebaseAnalytics.getInstance(context)
        // Logs the standard Firebase SHARE event, with the channel as ITEM_ID and shareType as
        // CONTENT_TYPE.
        config.logEvent(FirebaseAnalytics.Event.SHARE) {
            param(FirebaseAnalytics.Param.ITEM_ID, channel)
            param(FirebaseAnalytics.Param.CONTENT_TYPE, shareType)
        }
        val data = HashMap<String, Any>().apply {
            // Concatenated with no separators before the newline. For example, "Vod", "Cats" and
            // "u" give "VodCats\nu".
            this["af_description"] = shareType + shareTitle + "\n" + shareUrl
            this["platform"] = channel
        }
        // Logged through the application context from MyApplication rather than the dialog's
        // context.
        AppsFlyerLib.getInstance().logEvent(MyApplication.context(), "af_share", data)
    }

    /**
     * Replaces any earlier listener. Only one is kept.
     */
    fun setOnShareListener(onShareListener: OnShareListener) {
        this.onShareListener = onShareListener
    }

    /**
     * Callback run after each tap on a share row, once the chosen action has been dispatched.
     */
    interface OnShareListener {
        fun share()
    }
}
