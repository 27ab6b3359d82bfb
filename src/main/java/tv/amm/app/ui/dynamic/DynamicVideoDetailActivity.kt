/*
 * Shows a vertically paged, full-screen feed of video posts, starting from the post whose id comes
 * in the launching Intent, and plays only the row snapped into view. liveData fetches that post,
 * puts it first in videoList, sets up the RecyclerView and asks the view model for two more
 * videos; after that, each forward swipe onto an unseen row requests one more. The LiveData
 * observers apply like, follow, comment and delete results to the row stored in clickPosition,
 * which each row's click handler sets before it calls the view model. One AliyunRenderView
 * reference, aliyunPlayer, is swapped by handlePlayer on each page change and is paused, resumed
 * and released with the activity lifecycle, while EventBus is registered only between onStart and
 * onStop.
 */
package tv.amm.app.ui.dynamic

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.aliyun.player.source.UrlSource
import com.aliyun.vodplayerview.widget.AliyunRenderView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.lxj.xpopup.XPopup
import kotlinx.android.synthetic.main.activity_dynamic_video_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import tv.amm.app.R
import tv.amm.app.TitleView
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
import tv.amm.app.ui.dynamic.adapter.RecyclerViewPageChangeListenerHelper
import tv.amm.app.ui.dynamic.dialog.ReportOrDeleteDialog
import tv.amm.app.ui.play.ShareDialog
import tv.amm.app.ui.setting.ProfileActivity
import tv.amm.app.util.MyToast
import tv.amm.app.util.Sp
import tv.amm.app.util.StringUtil
import tv.amm.app.widget.ReadMoreText

/**
 * The class-level onClick is empty; every click is wired per row in clickListener.
 */
class DynamicVideoDetailActivity : BaseActivity<DynamicViewModel>(), View.OnClickListener {

    /**
     * Player view of the row now playing. handlePlayer's posted block sets it, each page change
     * clears it, and onDestroy releases it, so it stays null between a swipe and that post.
     */
    private var aliyunPlayer: AliyunRenderView? = null
    /**
     * Adapter position of the row whose control was tapped last. Every result observer writes to
     * this row, so a result that arrives after another row was tapped lands on the newer row.
     */
    private var clickPosition: Int? = null
    private var detailInfo: Dynamic? = null
    /**
     * Counts forward swipes onto unseen rows. While it is 0 the first batch is still being built,
     * and that changes how dynamicVideo answers are handled.
     */
    private var page: Int = 0
    /**
     * Number of dynamicVideo answers received while page is 0; the list is first shown on the
     * second one.
     */
    private var firstAnswers = 0
    private var playerIsPause = false
    private var fromMsg: Boolean? = false // 是否是动态消息进来
    private var dynamicId: String? = ""
    /**
     * A third of the app screen height, used as the expanded max height of the post text. For
     * example, a 2400 px screen gives 800.
     */
    val screenHeight = ScreenUtils.getAppScreenHeight() / 3
    private var commentId: String? = ""
    /**
     * 0 means no reply target. Any other value, or null, makes the comment dialogs pass the reply
     * arguments as well.
     */
    private var replyId: Long? = 0

    override fun initView() {
        // The screen stays on while this activity is alive; onDestroy clears the flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun liveData() {
        // Extras read: the post id, commentId, replyId (default 0) and the "from" flag (default
        // false). Calling toString on a null id yields the text "null", which is what the request
        // then receives.
        dynamicId = intent?.getStringExtra("id")
        commentId = intent?.getStringExtra("commentId")
        replyId = intent?.getLongExtra("replyId", 0)
        fromMsg = intent?.getBooleanExtra("from", false)
        mViewModel.getDynamicDetail(dynamicId.toString())
        // Each non-null emission appends the post to videoList, rebuilds the RecyclerView setup
        // and requests two more videos.
        mViewModel.dynamicDetail.observe(this) { detail ->
            detail?.also {
                detailInfo = it
                videoList.add(it)
                initRecyclerView(it)
                // The first render waits for both requests' answers at the page == 0 branch.
                for (i in 0..1) {
                    // Both requests pass the same starting post id; the view model decides which
                    // video each one returns.
                    mViewModel.getNextVideo(it.dynamicId)
                }
                // When opened from a message, the comment dialog opens at once with commentId. The
                // reply arguments are added only when replyId is null or non-zero.
                if (fromMsg == true) {
                    if (replyId == null || replyId != 0L) {
                        mViewModel.showCommentDialog(
                            this,
                            "dynamic",
                            dynamicId,
                            it.commentNum,
                            true,
                            "id", commentId,
                            "id", replyId.toString()
                        )
                    } else {
                        mViewModel.showCommentDialog(
                            this, "dynamic", dynamicId, it.commentNum, false, "id", commentId
                        )
                    }
                }
            }
        }
        // Example for the first page: answer one is null and answer two is a video. firstAnswers
        // goes 1, then 2, the list becomes [detail, video] and row 0 starts. Later answers skip
        // videoList and go straight to addData.
        mViewModel.dynamicVideo.observe(this) {
            // A null result (no more videos) adds no row.
            if (it != null) videoList.add(it)
            if (page == 0) {
                // The first page renders once both requests have answered, with the videos that came back.
                if (++firstAnswers == 2) {
                    videoAdapter.setList(videoList)
                    // 只播放第一个视频
                    handlePlayer(0)
                }
            } else {
                // Once past the first page, a null answer is dropped so no empty row appears.
                if (it == null) return@observe
                videoAdapter.addData(it)
            }
        }
        // A like succeeded. The row's count rises by one, it is marked liked, and a one-shot
        // animation plays on its like icon. After 750 ms the row is rebound, so convert swaps the
        // animation for the static liked drawable.
        mViewModel.likeResult.observe(this) {
            clickPosition?.also { position ->
                val data = videoAdapter.data[position]
                data.likeNum += 1
                data.like = true
                // getViewByPosition gives null for a row that is not bound right now. In that case
                // the row is rebound at once and no animation plays.
                val imgLike = videoAdapter.getViewByPosition(position, R.id.imgLike)
                    ?: return@also videoAdapter.notifyItemChanged(position)
                imgLike?.setBackgroundResource(R.drawable.anim_like_72px)
                val drawable: AnimationDrawable = imgLike?.background as AnimationDrawable
                drawable.isOneShot = true
                drawable.start()
                imgLike.postDelayed({
                    videoAdapter.notifyItemChanged(position)
                }, 750)
            }
        }
        mViewModel.cancelLikeResult.observe(this) {
            clickPosition?.also { position ->
                val data = videoAdapter.data[position]
                // The count never drops below zero: likeNum 0 stays 0 rather than becoming -1.
                var value = data.likeNum - 1
                if (value < 0) {
                    value = 0
                }
                data.likeNum = value
                data.like = false
                val imgLike = videoAdapter.getViewByPosition(position, R.id.imgLike)
                    ?: return@also videoAdapter.notifyItemChanged(position)
                imgLike?.setBackgroundResource(R.drawable.anim_cancel_like_72px)
                val drawable: AnimationDrawable = imgLike?.background as AnimationDrawable
                drawable.isOneShot = true
                drawable.start()
                // The rebind waits 350 ms here, less than the 750 ms used after a like.
                imgLike.postDelayed({
                    videoAdapter.notifyItemChanged(position)
                }, 350)
            }
        }
        // Example: deleting row 4 of 5 starts the new row 3. If the list becomes empty, minOf
        // gives -1, but handlePlayer returns on empty data before it indexes.
        mViewModel.deleteDynamicResult.observe(this) {
            clickPosition?.also {
                // Removes the deleted row, then starts whatever item now sits at the same
                // position, or the new last item.
                videoAdapter.data.removeAt(it)
                videoAdapter.notifyItemRemoved(it)
                handlePlayer(minOf(it, videoAdapter.data.size - 1))
            }
        }
        // Raises the tapped row's comment count. If the dialog opened by itself from a message and
        // no row was tapped yet, clickPosition is null and no count changes.
        mViewModel.sendComment.observe(this) {
            clickPosition?.also {
                videoAdapter.data[it].commentNum += 1
                videoAdapter.notifyItemChanged(it)
            }
        }

        // followState 1 means followed and 0 means not followed; convert picks the follow icon
        // from it.
        mViewModel.focusSuccess.observe(this) {
            clickPosition?.also {
                videoAdapter.data[it].followState = 1
                videoAdapter.notifyItemChanged(it)
            }
        }
        mViewModel.cancelFocus.observe(this) {
            clickPosition?.also {
                videoAdapter.data[it].followState = 0
                videoAdapter.notifyItemChanged(it)
            }
        }
    }

    /**
     * PagerSnapHelper makes each swipe settle on exactly one full row. The page-change helper then
     * reports the old and new index, and detailInfo supplies the id for each further video
     * request.
     */
    private fun initRecyclerView(detailInfo: Dynamic) {
        rvVideo.apply {
            cancelFlashing()
            layoutManager = LinearLayoutManager(this@DynamicVideoDetailActivity)
            PagerSnapHelper().also { snapHelper ->
                snapHelper.attachToRecyclerView(this)
                adapter = videoAdapter
                setHasFixedSize(true)
                isNestedScrollingEnabled = false
                addOnScrollListener(
                    RecyclerViewPageChangeListenerHelper(
                        snapHelper,
                        object : RecyclerViewPageChangeListenerHelper.OnPageChangeListener {
                            // position is the page being left and newState is the page landed on.
                            // Example: the first swipe 0→1 raises page to 1, requests a video and
                            // records 1. Swiping back to 0 and then to 1 again sends no request,
                            // because 1 is already in indexSet.
                            override fun onPageIndex(position: Int, newState: Int) {
                                aliyunPlayer?.start()
                                if (newState > position && !indexSet.contains(newState)) {
                                    // After this, the comment buttons open each row's own post
                                    // instead of the message target.
                                    fromMsg = false
                                    page += 1
                                    mViewModel.getNextVideo(detailInfo.dynamicId)
                                }
                                // The old row's player is stopped and dropped before the new row
                                // is prepared, so only one row plays at a time.
                                aliyunPlayer?.stop()
                                aliyunPlayer = null
                                handlePlayer(newState)
                                indexSet.add(newState)

                            }

                            override fun onPageSelected(curPosition: Int) {
                            }

                            override fun onScrollStateChanged(
                                recyclerView: RecyclerView, newState: Int
                            ) {
                            }

                            override fun onScrolled(
                                recyclerView: RecyclerView, dx: Int, dy: Int
                            ) {
                            }
                        }))
            }
        }
    }

    /**
     * Pages already landed on. A forward swipe requests a new video only the first time it reaches
     * an index.
     */
    private val indexSet = mutableSetOf<Int>()

    /**
     * Only rows whose metaValue holds a JSON array of PhotoUrl are played, and only the first URL
     * is used; other rows are skipped. The lookup is posted to rvVideo so it runs after pending
     * layout. If the row's view is not bound by then, nothing plays and aliyunPlayer keeps its
     * current value.
     */
    private fun handlePlayer(position: Int) {
        if (videoAdapter.data.isEmpty()) return
        // position must be inside data. Callers pass 0, the clamped delete index or the snapped
        // page.
        val data = videoAdapter.data[position]
        if (data.metaValue?.contains("[") == true) {
            val urlList =
                GsonUtils.fromJson<ArrayList<PhotoUrl>>(
                    data.metaValue,
                    object : TypeToken<ArrayList<PhotoUrl>>() {}.type
                )
            if (urlList.isEmpty()) return
            rvVideo.post {
                (videoAdapter.getViewByPosition(
                    position, tv.amm.app.R.id.videoPlayerView
                ) as? AliyunRenderView)?.also {
                    aliyunPlayer = it
                    // The row's view is configured from scratch on every call: surface type,
                    // source, prepare, loop, then start.
                    it.setSurfaceType(AliyunRenderView.SurfaceType.SURFACE_VIEW)
                    val source = UrlSource()
                    // The source is the stored relative URL appended to a fixed host prefix.
                    source.uri = "https://media-cdn.example/" + urlList[0].url
                    aliyunPlayer?.setDataSource(source)
                    aliyunPlayer?.prepare()
                    aliyunPlayer?.setLoop(true)
                    aliyunPlayer?.start()
                }
            }
        }
    }

    /**
     * Created on first use, either by initRecyclerView or by an observer.
     */
    private val videoAdapter by lazy {
        VideoAdapter()
    }
    /**
     * Holds the detail post and the first-page answers and is passed to setList once. Later rows
     * go straight into the adapter.
     */
    private val videoList = arrayListOf<Dynamic>()

    /**
     * content is a JSON object string with an optional "content" text and an optional "user" array
     * of mentioned users. JSONObject throws on text that is not JSON; convert calls this inside
     * its try, so a failure there leaves the plain text shown.
     */
    private fun setContentTextSpan(detailInfo: Dynamic, tvContent: TextView) {
        val jsonObject = JSONObject(detailInfo.content)
        val txt = if (jsonObject.has("content")) {
            jsonObject.getString("content")
        } else {
            ""
        }
        tvContent.text = txt
        val spannable = SpannableStringBuilder(txt)
        tvContent.maxHeight = ScreenUtils.getAppScreenHeight() / 3
        if (jsonObject.has("user")) {
            try {
                val list = GsonUtils.fromJson<List<User>>(
                    jsonObject.getString("user"),
                    object : TypeToken<List<User>>() {}.type
                )
                // 给@的用户昵称加上点击事件
                for (user in list) {
                    // Each mention is located with indexOf, so only the first occurrence of a
                    // nickname is marked. A nickname that is not in the text gives -1, setSpan
                    // throws, and the catch below leaves the plain text set earlier.
                    spannable.setSpan(
                        UsernameClickSpan(user.account),
                        txt.indexOf(user.nickName),
                        txt.indexOf(user.nickName) + user.nickName.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                tvContent.movementMethod = LinkMovementMethod.getInstance()
                tvContent.text = spannable
                // With an empty user list the plain expandable form is used; otherwise the variant
                // that also gets the list. Both start collapsed at 3 lines with the two string
                // resources as toggle labels, and expanding raises the max height to screenHeight.
                if (list.isEmpty()) {
                    ReadMoreText.setExpandableText(
                        tvContent,
                        spannable,
                        3,
                        getString(R.string.full_text),
                        getString(R.string.live_room_fold_close),
                        false,
                        object : ReadMoreText.TextExpandCallback {
                            override fun expand() {
                                tvContent.maxHeight = screenHeight
                            }

                            override fun shrink() {
                            }
                        })
                    Log.e("line", "line = ${tvContent.lineCount}")
                } else {
                    ReadMoreText.setExpandableTextWithAltUser(
                        tvContent,
                        this,
                        spannable,
                        3,
                        getString(R.string.full_text),
                        getString(R.string.live_room_fold_close),
                        false,
                        list,
                        object : ReadMoreText.TextExpandCallback {
                            override fun expand() {
                                tvContent.maxHeight = screenHeight
                            }

                            override fun shrink() {
                            }
                        })
                    Log.e("line", "line = ${tvContent.lineCount}")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            ReadMoreText.setExpandableText(
                tvContent,
                spannable,
                3,
                getString(R.string.full_text),
                getString(R.string.live_room_fold_close),
                false,
                object : ReadMoreText.TextExpandCallback {
                    override fun expand() {
                        tvContent.maxHeight = screenHeight
                    }

                    override fun shrink() {
                    }
                })
        }
    }

    /**
     * Binds one post per full-screen row. It is an inner class so it can reach the activity's
     * state and view model.
     */
    inner class VideoAdapter :
        BaseQuickAdapter<Dynamic, BaseViewHolder>(R.layout.item_dynamic_video_detail) {

        /**
         * Icons come from the item's like and follow state. A count of 0 or less shows a prompt
         * string instead of a number; for example, likeNum 0 shows grab_great.
         */
        override fun convert(holder: BaseViewHolder, item: Dynamic) {
            val tvLikeNum: TextView? = holder.getViewOrNull(R.id.tvLikeNum)
            val tvCommentNum: TextView? = holder.getViewOrNull(R.id.tvCommentNum)
            val tvShareNum: TextView? = holder.getViewOrNull(R.id.tvShareNum)
            val tvNickname: TextView? = holder.getViewOrNull(R.id.tvNickname)
            val tvContent: TextView? = holder.getViewOrNull(R.id.tvContent)
            val imgLike: ImageView? = holder.getViewOrNull(R.id.imgLike)
            val imgAvatar: ImageView? = holder.getViewOrNull(R.id.imgAvatar)
            val imgFollow: ImageView? = holder.getViewOrNull(R.id.imgFollow)

            val lottieGoLive: LottieAnimationView? = holder.getViewOrNull(R.id.lottieGoLive)
            val contentLayout: LinearLayout? = holder.getViewOrNull(R.id.contentLayout)

            if (item.like) {
                imgLike?.setBackgroundResource(R.drawable.cancel_like72px_00000)
            } else {
                imgLike?.setBackgroundResource(R.drawable.icon_community_detail_like_default)
            }
            // The listeners are reattached on each bind, so every click uses the item from the
            // latest bind.
            clickListener(holder, item)
            imgAvatar?.apply {
                GlideApp.with(this@DynamicVideoDetailActivity).load(imageUrl(item.avatar))
                    .placeholder(R.drawable.head_default).into(this)
            }
            // The follow button is hidden on the user's own posts, found by comparing the stored
            // account with the post's account.
            val isSelf = Sp.account == item.account
            if (isSelf) {
                imgFollow?.visibility = View.GONE
            } else {
                if (item.followState == 0) {
                    imgFollow?.setImageResource(R.drawable.icon_community_detail_attention_default)
                } else {
                    imgFollow?.setImageResource(R.drawable.icon_community_detail_attention_selected)
                }
                imgFollow?.visibility = View.VISIBLE
            }
            // The go-live animation shows only when goLiveId is not blank.
            lottieGoLive?.visibility = if (item.goLiveId.isNullOrBlank()) {
                View.GONE
            } else {
                View.VISIBLE
            }

            if (item.likeNum > 0) {
                tvLikeNum?.text = StringUtil.formatThousand(item.likeNum)
            } else {
                tvLikeNum?.text = getString(R.string.grab_great)
            }
            if (item.commentNum > 0) {
                tvCommentNum?.text = StringUtil.formatThousand(item.commentNum)
            } else {
                tvCommentNum?.text = getString(R.string.first_comment)
            }
            if (item.shareNum > 0) {
                tvShareNum?.text = StringUtil.formatThousand(item.shareNum)
            } else {
                tvShareNum?.text = getString(R.string.share)
            }
            tvNickname?.text = String.format("@%s", item.nickname)
            // The same JSON parse as in setContentTextSpan, but outside the try, so text that is
            // not JSON throws here.
            val jsonObject = JSONObject(item.content)
            val txt = if (jsonObject.has("content")) {
                jsonObject.getString("content")
            } else {
                ""
            }
            // Lets the height-capped text scroll. setContentTextSpan replaces this with
            // LinkMovementMethod when the mentions parse.
            tvContent?.movementMethod = ScrollingMovementMethod.getInstance()
            tvContent?.text = txt
            try {
                tvContent?.also {
                    // 设置@用户的点击事件
                    setContentTextSpan(item, it)
                }
                //重要！如果没有这一步,滑动事件不会向下传递
                tvContent?.setOnTouchListener { v, event ->
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            //通知父容器不要拦截其处理的上下移动事件,达到滑动textview 自己的内容而不是整个页面
                            v.parent.requestDisallowInterceptTouchEvent(true)
                            //返回 false,不消耗 action_down 事件,这样才能把后续的滑动的事件带下去
                            false
                        }
                        MotionEvent.ACTION_MOVE -> {
                            v.parent.requestDisallowInterceptTouchEvent(true)
                            false
                        }
                        // On ACTION_UP the parent may intercept again. Every branch returns false,
                        // so the TextView still handles the touch itself, including scrolling and
                        // span clicks.
                        MotionEvent.ACTION_UP -> {
                            v.parent.requestDisallowInterceptTouchEvent(false)
                            false
                        }
                        else -> {
                            false
                        }
                    }
                }
            } catch (e: Exception) {
                tvContent?.text = txt
            }
        }
    }

    /**
     * A tap on a mentioned nickname opens that account's profile.
     */
    inner class UsernameClickSpan(val account: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            val intent = Intent(this@DynamicVideoDetailActivity, ProfileActivity::class.java)
            intent.putExtra("account", account)
            startActivity(intent)
        }

        override fun updateDrawState(ds: TextPaint) {
            // 改变文字颜色
            super.updateDrawState(ds)
            // Mentions are drawn in a fixed color with no underline. underlineColor can only be
            // set on API 29 (Q) and up, so older versions rely on isUnderlineText alone.
            ds.color = Color.parseColor("#FF6F00")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ds.underlineColor = android.graphics.Color.TRANSPARENT
            }
            ds.isUnderlineText = false
        }
    }

    /**
     * Each view is fetched with getView, which requires it in the row layout, unlike convert's
     * getViewOrNull. Positions come from holder.layoutPosition at click time, not bind time.
     */
    private fun clickListener(holder: BaseViewHolder, item: Dynamic) {
        val tvShareNum: TextView = holder.getView(R.id.tvShareNum)
        val tvComment: TextView = holder.getView(R.id.tvComment)
        val imgPlay: ImageView = holder.getView(R.id.imgControl)
        val imgLike: ImageView = holder.getView(R.id.imgLike)
        val imgAvatar: ImageView = holder.getView(R.id.imgAvatar)
        val imgComment: ImageView = holder.getView(R.id.imgComment)
        val imgShare: ImageView = holder.getView(R.id.imgShare)
        val imgFollow: ImageView = holder.getView(R.id.imgFollow)
        val title: TitleView = holder.getView(R.id.titleView)
        // Pause and resume act on aliyunPlayer, the row now playing, not this holder's view.
        // isPlaying is shared by all rows.
        holder.getView<AliyunRenderView>(R.id.videoPlayerView).setOnClickListener {
            if (isPlaying) {
                aliyunPlayer?.pause()
                isPlaying = false
                imgPlay.visibility = View.VISIBLE
            }
        }
        imgPlay.setOnClickListener {
            aliyunPlayer?.start()
            isPlaying = true
            imgPlay.visibility = View.GONE
        }
        // The report/delete menu opens for this row; setting clickPosition lets
        // deleteDynamicResult remove this exact row.
        title.setOnClickListener {
            clickPosition = holder.layoutPosition
            showMenuDialog(item)
        }

        imgLike.setOnClickListener {
            if (!checkLogin()) return@setOnClickListener
            clickPosition = holder.layoutPosition
            // Like or unlike is chosen from the adapter's current data at this position, not from
            // the captured item.
            if (videoAdapter.data[holder.layoutPosition].like) {
                mViewModel.dynamicCancelLike(objectType = "dynamic", objectId = item.dynamicId)
            } else {
                mViewModel.dynamicLike(objectType = "dynamic", objectId = item.dynamicId)
            }
        }

        imgComment.setOnClickListener {
            if (!checkLogin()) return@setOnClickListener
            clickPosition = holder.layoutPosition
            // From a message, the dialog targets the Intent's post and comment; otherwise it
            // targets this row's own post.
            if (fromMsg == true) {
                if (replyId == null || replyId != 0L) {
                    mViewModel.showCommentDialog(
                        this,
                        "dynamic",
                        dynamicId,
                        item.commentNum,
                        true,
                        "id", commentId,
                        "id", replyId.toString()
                    )
                } else {
                    mViewModel.showCommentDialog(
                        this, "dynamic", dynamicId, item.commentNum, false, "id", commentId
                    )
                }
            } else {
                mViewModel.showCommentDialog(this, "dynamic", item.dynamicId, item.commentNum)
            }
        }
        tvComment.setOnClickListener {
            if (!checkLogin()) return@setOnClickListener
            clickPosition = holder.layoutPosition
            if (fromMsg == true) {
                if (replyId == null || replyId != 0L) {
                    mViewModel.showCommentDialog(
                        this,
                        "dynamic",
                        dynamicId,
                        item.commentNum,
                        true,
                        "id", commentId,
                        "id", replyId.toString()
                    )
                } else {
                    mViewModel.showCommentDialog(
                        this, "dynamic", dynamicId, item.commentNum, false, "id", commentId
                    )
                }
            } else {
                mViewModel.showCommentDialog(this, "dynamic", item.dynamicId, item.commentNum)
            }
        }

        // The profile is opened for a result. onActivityResult then updates this row's follow
        // state from result code 1001.
        imgAvatar.setOnClickListener {
            if (!checkLogin()) return@setOnClickListener
            clickPosition = holder.layoutPosition
            Intent(this, ProfileActivity::class.java).apply {
                putExtra("account", item.account)
                putExtra("fromHome", false)
                putExtra("videoId", item.goLiveId)
                putExtra("fromDynamicDetail", true)
                startActivityForResult(this, START_TO_USERINFO)
            }
        }
        imgShare.setOnClickListener {
            if (!checkLogin()) return@setOnClickListener
            clickPosition = holder.layoutPosition
            // Example: auth 1 with followState 0 shows the first tip, and auth 2 shows the second.
            // Only other cases open the share dialog.
            if (item.auth == 1 && item.followState == 0) {
                MyToast.show(getString(R.string.cannot_share_tip_1))
            } else if (item.auth == 2) {
                MyToast.show(getString(R.string.cannot_share_tip_2))
            } else {
                val shareDialog = ShareDialog(this, {}, 0)
                val jsonObject = JSONObject(item.content)
                val txt = if (jsonObject.has("content")) jsonObject.getString("content") else ""
                try {
                    shareDialog.shareDynamic(
                        txt, item.cover, item.nickname, item.shareUrl, "dynamic", item.dynamicId.toLong()
                    )
                    // After 3 s the item's share count is raised by one and shown, then the row
                    // is rebound.
                    tvShareNum.postDelayed({
                        item.shareNum += 1
                        tvShareNum.text = item.shareNum.toString()
                        clickPosition?.also { a ->
                            videoAdapter.notifyItemChanged(a)
                        }
                    }, 3000)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        imgFollow.setOnClickListener {
            if (!checkLogin()) return@setOnClickListener
            clickPosition = holder.layoutPosition
            // Follow or unfollow is chosen from the captured item's followState; the result
            // observers then flip it on the row.
            if (item.followState == 0) {
                mViewModel.followUser(item.account)
            } else {
                mViewModel.cancelFollow(item.account)
            }
        }
    }

    /**
     * The popup is anchored to the activity's titleView option icon. A delete asks for
     * confirmation before deleteDynamic is sent, and the result comes back through
     * deleteDynamicResult.
     */
    private fun showMenuDialog(dynamic: Dynamic) {
        val dynamicDeleteDialog = ReportOrDeleteDialog(this, dynamic)
        XPopup.Builder(this).atView(titleView.optionIcon).hasShadowBg(false)
            .asCustom(dynamicDeleteDialog).show()
        dynamicDeleteDialog.setDynamicDeleteListener(object :
            ReportOrDeleteDialog.DynamicDeleteListener {
            override fun delete() {
                ConfirmDialog.Builder(this@DynamicVideoDetailActivity).title(getString(R.string.tips))
                    .message(getString(R.string.delete_message_tips))
                    .setPositive {
                        mViewModel.deleteDynamic(dynamic.dynamicId)
                    }.build()
                    .show()
            }
        })
    }

    override fun onClick(v: View?) {}

    override fun getLayout(): Int = R.layout.activity_dynamic_video_detail

    /**
     * EventBus registration lets the comment and friend-picker events reach this activity. The
     * player resumes only if the user had not paused it.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        if (isPlaying) {
            aliyunPlayer?.start()
        }
    }

    /**
     * Pausing here leaves isPlaying untouched, so onStart resumes what was playing.
     */
    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
        aliyunPlayer?.pause()
    }

    /**
     * aliyunPlayer is fully stopped and released and then dropped.
     */
    override fun onDestroy() {
        super.onDestroy()
        aliyunPlayer?.also {
            it.pause()
            it.stop()
            it.release()
            aliyunPlayer = null
        }
        // Also stops and releases the player view of the last tapped row, which may differ from
        // aliyunPlayer.
        clickPosition?.also {
            // The tapped row's view is released too, if it is still bound.
            val player =
                videoAdapter.getViewByPosition(it, tv.amm.app.R.id.videoPlayerView) as? AliyunRenderView
            player?.stop()
            player?.release()
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Opens the friend picker; the chosen user arrives in onActivityResult under
     * REQUEST_FRIEND_INFO.
     */
    fun startToAtFriend() {
        Intent(this, FriendActivity::class.java).apply {
            putExtra("from", "dynamic")
            startActivityForResult(this, REQUEST_FRIEND_INFO)
        }
    }

    /**
     * Starts true. A tap on the video sets it false and a tap on the play icon sets it true again.
     */
    private var isPlaying = true

    /**
     * Branches on resultCode first. RESULT_OK then branches on requestCode, while result code 1001
     * updates follow state whatever the request was. Example: with data null, followStatus is null
     * and the row is marked followed (1).
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    REQUEST_FRIEND_INFO -> {
                        val userInfo = data?.getSerializableExtra("friendInfo")
                        if (userInfo is User) {
                            mViewModel.setAtFriend(userInfo)
                        }
                    }
                }
            }
            1001 -> {
                val followStatus = data?.getIntExtra("followStatus", 0)
                if (followStatus == null || followStatus != 0) {
                    clickPosition?.also { videoAdapter.data[it].followState = 1 }
                    clickPosition?.also { videoAdapter.notifyItemChanged(it) }
                } else {
                    clickPosition?.also { videoAdapter.data[it].followState = 0 }
                    clickPosition?.also { videoAdapter.notifyItemChanged(it) }
                }
            }
        }
    }

    /**
     * Any EmptyEvent posted on the default bus while the activity is started opens the friend
     * picker.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun startToAtFriend(event: EmptyEvent) {
        startToAtFriend()
    }

    /**
     * Forwards a comment with object type "dynamic"; the outcome returns through the sendComment
     * LiveData to the row in clickPosition.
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

    companion object {
        /**
         * Request code for the profile screen; the follow update itself keys on result code 1001,
         * not on this value.
         */
        const val START_TO_USERINFO = 100
        const val REQUEST_FRIEND_INFO = 101
    }
}
