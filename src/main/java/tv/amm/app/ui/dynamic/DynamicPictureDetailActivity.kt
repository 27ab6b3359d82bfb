/*
 * Shows one picture post: it loads the post by the id passed in the Intent, then fills a swipeable
 * image banner, the author header, the counters and an expandable caption whose mentioned
 * nicknames link to profiles. Observers on the view model change the cached `detailInfo` and the
 * like, comment and follow widgets after each server result, while click handlers send requests
 * based on that cached state. When opened from a message with type "comment" or "alt", the comment
 * dialog opens by itself once the data arrives. EventBus is registered only between onStart and
 * onStop, so comment sends and friend-picker requests arriving as events are handled only in that
 * window.
 */
package tv.amm.app.ui.dynamic

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ScreenUtils
import com.google.gson.reflect.TypeToken
import com.lxj.xpopup.XPopup
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.listener.OnPageChangeListener

import kotlinx.android.synthetic.main.activity_dynamic_picture_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.entity.Dynamic
import tv.amm.app.data.entity.PhotoUrl
import tv.amm.app.data.entity.User
import tv.amm.app.data.event.EmptyEvent
import tv.amm.app.data.event.SendCommentEvent
import tv.amm.app.data.vm.DynamicViewModel
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl
import tv.amm.app.ui.chat.FriendActivity
import tv.amm.app.ui.dialog.ConfirmDialog
import tv.amm.app.ui.dynamic.dialog.ReportOrDeleteDialog
import tv.amm.app.ui.play.ShareDialog
import tv.amm.app.ui.setting.ProfileActivity
import tv.amm.app.util.ImageLoader
import tv.amm.app.util.MyToast
import tv.amm.app.util.Sp
import tv.amm.app.util.StringUtil
import tv.amm.app.widget.ReadMoreText

/**
 * The activity is its own click listener, so one onClick routes every tap by view id; most
 * handlers read `detailInfo`, which stays null until the first detail result, so those taps do
 * nothing before then.
 */
class DynamicPictureDetailActivity : BaseActivity<DynamicViewModel>(), View.OnClickListener {
    /**
     * Cached post data; observers change its counters and flags in place so the next click toggles
     * from the latest known state without refetching.
     */
    private var detailInfo: Dynamic? = null
    /**
     * True when opened from a message entry; together with dataType and replyId it picks which
     * comment dialog variant opens.
     */
    private var fromMsg : Boolean? = false
    private var dynamicId : String? = ""
    private var dataType : String? = ""
    /**
     * One third of the app screen height, computed once when the activity object is built; the
     * expand callbacks compare the caption height against it.
     */
    val screenHeight =  ScreenUtils.getAppScreenHeight() /3
    private var commentId : String? = ""

    /**
     * 0 means no reply target; any other value makes the comment dialog open on that specific
     * reply.
     */
    private var replyId : Long? = 0L
    private val banner: Banner<PhotoUrl, BannerImageAdapter<PhotoUrl>> by lazy { findViewById(R.id.banner) }

    override fun getLayout() = R.layout.activity_dynamic_picture_detail

    /**
     * Only wires listeners; the data is filled in later by the detail observer.
     */
    override fun initView() {
        imgLike.setOnClickListener(this)
        imgComment.setOnClickListener(this)
        etComment.setOnClickListener(this)
        imgShare.setOnClickListener(this)
        btnAddFocus.setOnClickListener(this)
        headLayout.setOnClickListener(this)
        titleView.setOptionClick {
            showMenuDialog()
        }
    }

    /**
     * The extras are read before the detail request and observers because the detail observer
     * checks fromMsg, dataType and replyId to decide whether to open the comment dialog.
     */
    override fun liveData() {
        dynamicId = intent?.getStringExtra("id")
        commentId = intent?.getStringExtra("commentId")
        replyId = intent?.getLongExtra("replyId", 0L)
        fromMsg = intent?.getBooleanExtra("from", false)
        dataType = intent?.getStringExtra("type")
        mViewModel.getDynamicDetail(dynamicId.toString())
        mViewModel.dynamicDetail.observe(this) {
            // A null result is ignored, leaving the screen and `detailInfo` as they were.
            if (it == null) {
                return@observe
            }
            detailInfo = it
            initBanner(it)
            setData(it)
            // Example: type "alt", from true, replyId 42 opens the dialog on comment commentId and
            // reply 42; the same with replyId 0 opens it on the comment only; any other type, or
            // not from a message, opens nothing.
            if ((dataType == "comment" || dataType == "alt") && (fromMsg == true) && (replyId != 0L)) {
                mViewModel.showCommentDialog(this, "dynamic", dynamicId, it.commentNum, true, "id", commentId, "id", replyId.toString(), true)
            }else if ((dataType == "comment" || dataType == "alt") && (fromMsg == true) && (replyId == 0L)) {
                mViewModel.showCommentDialog(this, "dynamic", dynamicId, it.commentNum, false, "id", commentId, null, null, true)
            }
        }
        // Counts up from the cached value, e.g. likeNum 9 shows "10" and stores 10, then marks the
        // post liked; the text is the raw number, not the thousand-formatted form setData uses.
        mViewModel.likeResult.observe(this) {
            detailInfo?.let {
                val likeNum = it.likeNum + 1
                tvLikeNum.text = likeNum.toString()
                detailInfo?.run {
                    this?.likeNum = likeNum
                }
                detailInfo?.run {
                    this?.like = true
                }
                imgLike?.setBackgroundResource(R.drawable.anim_like_72px)
                // The background is set first so the cast reads the animation drawable just
                // assigned; one-shot makes it play once and stop on its last frame.
                val animationDrawable: AnimationDrawable = imgLike?.background as AnimationDrawable
                animationDrawable.isOneShot = true
                animationDrawable?.start()
            }
        }
        // Counts down from the cached value but never below zero: likeNum 0 gives -1, which is
        // clamped back to 0.
        mViewModel.cancelLikeResult.observe(this) {
            detailInfo?.let {
                var likeNum = it.likeNum - 1
                if (likeNum < 0) {
                    likeNum = 0
                }
                detailInfo?.run {
                    this?.likeNum = likeNum
                }
                tvLikeNum.text = likeNum.toString()
                detailInfo?.run {
                    this?.like = false
                }
                imgLike.setBackgroundResource(R.drawable.anim_cancel_like_72px)
                val animationDrawable: AnimationDrawable = imgLike?.background as AnimationDrawable
                animationDrawable.isOneShot = true
                animationDrawable?.start()
            }
        }

        // Any delete result closes the screen; the request comes from the confirm dialog in
        // showMenuDialog.
        mViewModel.deleteDynamicResult.observe(this) {
            finish()
        }

        // Each sent comment adds one to the cached count, e.g. 4 becomes 5, and shows the raw
        // number.
        mViewModel.sendComment.observe(this) {
            detailInfo?.run {
                this?.commentNum = (detailInfo?.commentNum ?: 0) + 1
                tvCommentNum.text = detailInfo?.commentNum.toString()
            }
        }

        // followState 1 and the selected icon are kept in step so the next tap on btnAddFocus
        // sends an unfollow.
        mViewModel.focusSuccess.observe(this) {
            detailInfo?.run {
                this?.followState = 1
            }
            btnAddFocus.setImageResource(R.drawable.icon_community_detail_attention_selected)
        }
        // followState 0 and the default icon are kept in step so the next tap sends a follow.
        mViewModel.cancelFocus.observe(this) {
            detailInfo?.run {
                this?.followState = 0
            }
            btnAddFocus.setImageResource(R.drawable.icon_community_detail_attention_default)
        }
    }

    /**
     * The popup is anchored at the title bar option icon with no shadow; choosing delete asks for
     * confirmation first, and only the positive button calls deleteDynamic.
     */
    private fun showMenuDialog() {
        detailInfo?.let { info ->
            val reportDialog = ReportOrDeleteDialog(this, info)
            XPopup.Builder(this).atView(titleView.getOptionIcon()).hasShadowBg(false)
                .asCustom(reportDialog).show()
            reportDialog.setDynamicDeleteListener(object :
                ReportOrDeleteDialog.DynamicDeleteListener {
                override fun delete() {
                    ConfirmDialog.Builder(this@DynamicPictureDetailActivity)
                        .title(getString(R.string.tips))
                        .message(getString(R.string.delete_message_tips))
                        .setPositive {
                            mViewModel.deleteDynamic(info.dynamicId)
                        }.build().show()
                }
            })
        }
    }

    /**
     * Fills the static parts of the screen from one result; it runs on every detail emission, so
     * it resets every widget each time.
     */
    private fun setData(detailInfo: Dynamic) {
        if (detailInfo.like) {
            imgLike.setBackgroundResource(R.drawable.cancel_like72px_00000)
        } else {
            imgLike.setBackgroundResource(R.drawable.icon_community_detail_like_default)
        }

        GlideApp.with(this).load(imageUrl(detailInfo.avatar))
            .placeholder(R.drawable.head_default)
            .into(imgHead)

        // The follow button is hidden on the user's own post, judged by comparing the stored
        // account with the author account.
        if (Sp.account == detailInfo.account) {
            btnAddFocus.visibility = View.GONE
        } else {
            if (detailInfo.followState == 0) {
                //未关注
                btnAddFocus.setImageResource(R.drawable.icon_community_detail_attention_default)
            } else {
                btnAddFocus.setImageResource(R.drawable.icon_community_detail_attention_selected)
            }
            btnAddFocus.visibility = View.VISIBLE
        }

        // The animation view is shown only when goLiveId holds non-blank text.
        imgAnim.visibility = if (detailInfo.goLiveId.isNullOrBlank()) {
            View.GONE
        } else {
            View.VISIBLE
        }

        // Counters above zero are shown formatted; a zero count shows a prompt string instead,
        // e.g. likeNum 0 shows the grab_great text.
        if (detailInfo.likeNum > 0) {
            tvLikeNum.text = StringUtil.formatThousand(detailInfo.likeNum)
        } else {
            tvLikeNum.text = getString(R.string.grab_great)
        }
        if (detailInfo.commentNum > 0) {
            tvCommentNum.text = StringUtil.formatThousand(detailInfo.commentNum)
        } else {
            tvCommentNum.text = getString(R.string.first_comment)
        }
        if (detailInfo.shareNum > 0) {
            tvShareNum.text = StringUtil.formatThousand(detailInfo.shareNum)
        } else {
            tvShareNum.text = getString(R.string.share)
        }
        tvName.text = String.format("@%s", detailInfo.nickname)
        setContentTextSpan(detailInfo)
        // metaValue is parsed as a JSON list of PhotoUrl only when it contains "["; the title gets
        // "1/N" only for more than one image, e.g. three images give "1/3", and initBanner updates
        // it on swipe.
        if (detailInfo.metaValue?.contains("[") == true) {
            val list: java.util.ArrayList<PhotoUrl> =
                GsonUtils.fromJson<java.util.ArrayList<PhotoUrl>>(
                    detailInfo.metaValue,
                    object : TypeToken<List<PhotoUrl>>() {}.type
                )
            if(list.size > 1){
                titleView.setTitle("1/" + list.size)
            }
        }
    }

    /**
     * The content field is JSON text with an optional "content" string and an optional "user"
     * array of mentioned users; a missing "content" gives an empty caption.
     */
    private fun setContentTextSpan(detailInfo: Dynamic) {
        val json = JSONObject(detailInfo.content)
        val contentStr = if (json.has("content")) json.getString("content") else ""
        // Plain text is set first so the caption still shows if the mention handling below throws.
        tvContent.text = contentStr
        val spannableString = SpannableStringBuilder(contentStr)
        // Caps the caption at one third of the screen height, the same limit the expand callbacks
        // use.
        tvContent.maxHeight = ScreenUtils.getAppScreenHeight() /3
        // Three paths: a non-empty "user" list uses the mention-aware expander, an empty list uses
        // the plain expander, and no "user" key also uses the plain expander.
        if (json.has("user")) {
            try {
                val list: List<User> =
                    GsonUtils.fromJson<List<User>>(
                        json.getString("user"),
                        object : TypeToken<List<User>>() {}.type
                    )
                // Only the first occurrence of each nickname gets a link. A nickname missing from
                // the text gets no link.
                list.forEach {
                    val start = contentStr.indexOf(it.nickName)
                    if (start < 0) return@forEach
                    // Example: caption "hi Tom" with nickName "Tom" gives start 3 and end 6, so
                    // exactly "Tom" becomes clickable; the exclusive flags keep text typed at
                    // either edge out of the span.
                    spannableString.setSpan(
                        UsernameClickSpan(it.account),
                        start,
                        start + it.nickName.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                // ClickableSpan clicks are only delivered when the TextView uses a link movement
                // method.
                tvContent.movementMethod = LinkMovementMethod.getInstance()
                tvContent.text = spannableString
                if (list.isEmpty()) {
                    //没有@友用这个
                    tvContent?.let {
                        // Collapses the caption to three lines with the full_text label, and the
                        // fold label to collapse it again.
                        ReadMoreText.setExpandableText(
                            it,
                            spannableString,
                            3,
                            getString(R.string.full_text),
                            getString(R.string.live_room_fold_close),
                            false,
                            object : ReadMoreText.TextExpandCallback {
                                // The height check is posted so it runs after layout, when the
                                // expanded height is known; if it reaches one third of the screen,
                                // the view is fixed to that height.
                                override fun expand() {
                                    tvContent.post {
                                        if (tvContent.height >= screenHeight) {
                                            tvContent.layoutParams?.run { this.height = ScreenUtils.getAppScreenHeight() /3 }
                                        }
                                    }
                                }

                                // Collapsing goes back to wrapping height and scrolls the content
                                // to (1, 1), so a caption scrolled while expanded does not stay
                                // offset.
                                override fun shrink() {
                                    tvContent.layoutParams?.run { this.height = WRAP_CONTENT }
                                    tvContent.scrollTo(1, 1)
                                }
                            }
                        )
                    }
                } else {
                    tvContent?.let {
                        // Same three-line collapse and callbacks as the plain path, but also given
                        // the activity and the mention list.
                        ReadMoreText.setExpandableTextWithAltUser(
                            it,
                            this,
                            spannableString,
                            3,
                            getString(R.string.full_text),
                            getString(R.string.live_room_fold_close),
                            false,
                            list,
                            object : ReadMoreText.TextExpandCallback {
                                override fun expand() {
                                    tvContent.post {
                                        if (tvContent.height >= screenHeight) {
                                            tvContent.layoutParams?.run { this.height = ScreenUtils.getAppScreenHeight() /3 }
                                        }
                                    }
                                }

                                override fun shrink() {
                                    tvContent.layoutParams?.run { this.height = WRAP_CONTENT }
                                    tvContent.scrollTo(1, 1)
                                }
                            })
                    }
                }
            } catch (e:Exception){
                // Any failure in parsing the user list or setting spans is only printed; the plain
                // caption set earlier stays on screen.
                e.printStackTrace()
            }
        } else {
            // No "user" key: the plain expander gets the unspanned builder, so the caption has no
            // links.
            tvContent?.let {
                ReadMoreText.setExpandableText(
                    it,
                    spannableString,
                    3,
                    getString(R.string.full_text),
                    getString(R.string.live_room_fold_close),
                    false,
                    object : ReadMoreText.TextExpandCallback {
                        override fun expand() {
                            tvContent.post {
                                if (tvContent.height >= screenHeight) {
                                    tvContent.layoutParams?.run { this.height = ScreenUtils.getAppScreenHeight() /3 }
                                }
                            }
                        }

                        override fun shrink() {
                            tvContent.layoutParams?.run { this.height = WRAP_CONTENT }
                            tvContent.scrollTo(1, 1)
                        }
                    }
                )
            }
        }
    }

    /**
     * Opens ProfileActivity for the mentioned account when its span is tapped.
     */
    inner class UsernameClickSpan constructor(account: String) : ClickableSpan() {
        val account: String
        override fun onClick(widget: View) {
            val i = Intent(
                this@DynamicPictureDetailActivity,
                ProfileActivity::class.java
            )
            i.putExtra("account", account)
            startActivity(i)
        }

        /**
         * Draws the mention in a fixed color with no underline; on API 29 and up the underline
         * color is also made transparent.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#FF6F00")
            ds.isUnderlineText = false
            if (Build.VERSION.SDK_INT >= 29) {
                ds.underlineColor = Color.TRANSPARENT
            }
        }

        init {
            this.account = account
        }
    }

    /**
     * The banner is only set up when metaValue looks like a JSON array; otherwise it stays empty
     * and the title is left unchanged.
     */
    private fun initBanner(detailInfo: Dynamic) {
        if (detailInfo.metaValue?.contains("[") == true) {
            val list: java.util.ArrayList<PhotoUrl> =
                GsonUtils.fromJson<java.util.ArrayList<PhotoUrl>>(
                    detailInfo.metaValue,
                    object : TypeToken<List<PhotoUrl>>() {}.type
                )
            banner.setDatas(list)
            banner.setAdapter(object : BannerImageAdapter<PhotoUrl>(list) {
                override fun onBindView(
                    holder: BannerImageHolder,
                    data: PhotoUrl,
                    position: Int,
                    size: Int
                ) {
                    // Each image is loaded fit-center, and the success callback sets the same
                    // scale type again after loading.
                    holder.imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                    ImageLoader.loadImageWithListener(this@DynamicPictureDetailActivity, imageUrl(data.url
                    ), holder.imageView, object : ImageLoader.ResultListener {
                        override fun success() {
                            holder.imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                        }

                        override fun fail() {
                        }
                    })
                }

            }).addBannerLifecycleObserver(this).start()
            // Only page selection matters here; the other two callbacks are empty.
            banner.addOnPageChangeListener(object : OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                override fun onPageSelected(position: Int) {
                   // Example: selecting position 2 of five images sets the title to "3/5";
                   // single-image posts never change the title.
                   if(list.size > 1){
                       titleView.setTitle((position + 1).toString() + "/" +list.size)
                   }
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
        }
    }

    /**
     * Every branch returns early when checkLogin fails, before any request or navigation.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnAddFocus -> {
                if (!checkLogin()) {
                    return
                }
                // followState 0 sends a follow and anything else sends an unfollow; the
                // focusSuccess and cancelFocus observers then change the icon.
                if (detailInfo?.followState == 0) {
                    mViewModel.followUser(detailInfo?.account.toString())
                } else {
                    mViewModel.cancelFollow(detailInfo?.account.toString())
                }
            }

            // The profile screen is opened for a result; result code 1001 carrying followStatus is
            // handled in onActivityResult to sync the follow icon.
            R.id.headLayout ->{
                if (!checkLogin()) {
                    return
                }
                detailInfo?.let {
                    val intent = Intent(this, ProfileActivity::class.java)
                    intent.putExtra("account", it.account)
                    intent.putExtra("fromHome", false)
                    intent.putExtra("videoId", it.goLiveId)
                    intent.putExtra("fromDynamicDetail", true)
                    startActivityForResult(intent, START_TO_USERINFO)
                }
            }

            R.id.imgLike -> {
                if (!checkLogin()) {
                    return
                }
                // Toggles on the cached like flag; the likeResult and cancelLikeResult observers
                // change the count and the animation.
                if (detailInfo?.like == true) {
                    mViewModel.dynamicCancelLike("dynamic", detailInfo?.dynamicId.toString())
                } else {
                    mViewModel.dynamicLike("dynamic", detailInfo?.dynamicId.toString())
                }
            }
            R.id.imgComment, R.id.etComment -> {
                if (!checkLogin()) {
                    return
                }
                detailInfo?.let {
                    // Unlike the automatic open in liveData, this path does not check dataType:
                    // any message entry with a reply targets that reply, one without a reply
                    // targets commentId, and otherwise the dialog opens on the post itself.
                    if(fromMsg == true && replyId != 0L){
                        mViewModel.showCommentDialog(
                            this,
                            "dynamic",
                            dynamicId,
                            it.commentNum,
                            true,
                            "id",
                            commentId,
                            "id",
                            replyId.toString()
                        )
                    }else if(fromMsg == true && (replyId == 0L)){
                        mViewModel.showCommentDialog(
                            this,
                            "dynamic",
                            dynamicId,
                            it.commentNum,
                            false,
                            "id",
                            commentId
                        )
                    }else {
                        mViewModel.showCommentDialog(
                            this,
                            "dynamic",
                            it.dynamicId,
                            it.commentNum
                        )
                    }

                }
            }
            R.id.imgShare -> {
                if (!checkLogin()) {
                    return
                }
                detailInfo?.let {
                    // A post with auth 1 cannot be shared until the user follows its author; auth
                    // 2 cannot be shared at all; each case shows its own tip and stops.
                    if (it.auth == 1 && it.followState == 0) {
                        MyToast.show(getString(R.string.cannot_share_tip_1))
                        return
                    }
                    if (it.auth == 2) {
                        MyToast.show(getString(R.string.cannot_share_tip_2))
                        return
                    }
                    val shareDialog = ShareDialog(this, { }, 0)
                    val json = JSONObject(it.content)
                    // The caption text is pulled out of the JSON content the same way as in
                    // setContentTextSpan.
                    val contentStr = if (json.has("content")) json.getString("content") else ""
                    try {
                        // A non-numeric dynamicId makes toLong throw inside the try, so it is only
                        // printed and the counter is not updated.
                        shareDialog.shareDynamic(
                            contentStr,
                            it.cover,
                            it.nickname,
                            it.shareUrl,
                            "dynamic",
                            it.dynamicId.toLong()
                        )
                        // After three seconds the counter shows shareNum plus one, e.g. 7 becomes
                        // "8"; the new value is not written back to `detailInfo`.
                        tvShareNum.postDelayed({
                            tvShareNum.text = (it.shareNum + 1).toString()
                        }, 3000)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Registered here and unregistered in onStop, so the @Subscribe methods run only while the
        // activity is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Opens the friend picker tagged "dynamic"; the chosen friend comes back under
     * REQUEST_FRIEND_INFO.
     */
    fun startToAtFriend() {
        val intent = Intent(this, FriendActivity::class.java)
        intent.putExtra("from", "dynamic")
        startActivityForResult(intent, REQUEST_FRIEND_INFO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The outer switch is on resultCode, so result code 1001 is handled whatever request
        // produced it.
        when (resultCode) {
            Activity.RESULT_OK -> {
                if (requestCode == REQUEST_FRIEND_INFO) {
                    // Only a Serializable extra that is a User is passed to setAtFriend; anything
                    // else is ignored.
                    data?.getSerializableExtra("friendInfo")?.run {
                        if (this is User) {
                            mViewModel.setAtFriend(this)
                        }
                    }
                }
            }
            1001 -> {
                // A missing followStatus extra defaults to 0, which shows the unfollowed icon and
                // sets followState 0.
                val followStatus = data?.getIntExtra("followStatus",0)
                if (followStatus == 0) {
                    detailInfo?.run {
                        this.followState = 0
                    }
                    btnAddFocus.setImageResource(R.drawable.icon_community_detail_attention_default)
                } else {
                    detailInfo?.run {
                        this.followState = 1
                    }
                    btnAddFocus.setImageResource(R.drawable.icon_community_detail_attention_selected)
                }
            }
        }
    }

    /**
     * An EmptyEvent posted elsewhere opens the friend picker on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun startToAtFriend(messageEvent: EmptyEvent) {
        startToAtFriend()
    }

    /**
     * Forwards a comment event to the view model with target type "dynamic"; the sendComment
     * observer then adds one to the comment count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun sendComment(event: SendCommentEvent) {
        mViewModel.sendComment(
            "dynamic",
            event.messageEvent,
            event.atAccount,
            event.commentType,
            event.commentId,
            event.replyId
        )
    }

    /**
     * Request codes passed to startActivityForResult for the friend picker and the profile screen.
     */
    companion object {
        const val REQUEST_FRIEND_INFO = 101
        const val START_TO_USERINFO = 100
    }
}
