/*
 * Runs the video detail screen. It reads the content kind and ids from the launching intent, asks
 * VideoViewModel for the detail, and reacts through LiveData observers that start playback, build
 * the episode lists, the video and comment tabs, and the pay, ad, barrage and cast layers. A
 * detail lands in the videoDetail observer, which may redirect once to a history entry before
 * startPlayWithDetailInfo runs; the play config requested there is passed to playAdv, which gives
 * the player either an ad-plus-video or a plain video authorization. Moving to another episode,
 * whether from the next button, playback completion or an episode list, ends in a new detail
 * request keyed by the dataId and groupId parsed from a jump address. Fields such as the episode
 * index, play position and the pay, ad and screen flags are shared by player callbacks,
 * orientation handling and the VideoTouManager cast callbacks, and the SHOW_BARRAGE flag read
 * through Sp decides in many places whether the barrage layer shows.
 */
package tv.amm.app.ui.play

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewConfiguration
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aliyun.player.IPlayer
import com.aliyun.player.bean.InfoCode
import com.aliyun.player.nativeclass.TrackInfo
import com.aliyun.player.source.Definition
import com.aliyun.player.source.VidAuth
import com.aliyun.svideo.common.utils.DensityUtils
import com.aliyun.svideo.common.utils.FastClickUtil
import com.aliyun.vodplayerview.data.PlayAds
import com.aliyun.vodplayerview.view.choice.AlivcShowMoreDialog
import com.aliyun.vodplayerview.view.control.ControlView
import com.aliyun.vodplayerview.view.more.AliyunShowMoreValue
import com.aliyun.vodplayerview.view.more.ShowMoreView
import com.aliyun.vodplayerview.view.more.SpeedValue
import com.aliyun.vodplayerview.widget.AliyunScreenMode
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView
import com.appsflyer.AppsFlyerLib
import com.blankj.utilcode.util.KeyboardUtils
import com.bumptech.glide.Glide
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import java.lang.ref.WeakReference
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.activity_video.*
import master.flame.danmaku.controller.DrawHandler
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.DanmakuTimer
import master.flame.danmaku.danmaku.model.IDisplayer
import master.flame.danmaku.danmaku.model.android.DanmakuContext
import master.flame.danmaku.ui.widget.DanmakuView
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.entity.Danma
import tv.amm.app.data.entity.ItemHistory
import tv.amm.app.data.entity.PayVideoResultBean
import tv.amm.app.data.entity.TabEntity
import tv.amm.app.data.entity.VideoDetailVo
import tv.amm.app.data.vm.VideoViewModel
import tv.amm.app.network.imageUrl
import tv.amm.app.network.interceptor.CommonInterceptor
import tv.amm.app.router.Router
import tv.amm.app.router.UriParser
import tv.amm.app.ui.dialog.BottomDefinitionDialogFragment
import tv.amm.app.ui.dialog.ConfirmDialog
import tv.amm.app.ui.dialog.RechargeDialog
import tv.amm.app.ui.play.danma.DanmaParser
import tv.amm.app.ui.play.manager.VideoTouManager
import tv.amm.app.util.DisplayUtil
import tv.amm.app.util.MyLog
import tv.amm.app.util.PhoneUtils
import tv.amm.app.util.RxTimer
import tv.amm.app.util.Sp
import tv.amm.app.util.TimeUtil
import tv.amm.app.widget.GridSpacingItemDecoration2

/**
 * Implements TouMessageListener so VideoTouManager can report cast device events back here, and
 * the soft input listener so the barrage input row can follow the keyboard height.
 */
class VideoActivity : BaseActivity<VideoViewModel>(), VideoTouManager.TouMessageListener, KeyboardUtils.OnSoftInputChangedListener {

    /**
     * Assigned in args. Nearly every method reads it, and reading a lateinit property before it is
     * set throws, so args has to have run first.
     */
    lateinit var player: AliyunVodPlayerView
    /**
     * Replaced on each showPayDialog call; buyVideo receives it, and the buyVideoResult observer
     * dismisses it.
     */
    internal var payDialog: PayVideoDialog? = null
    /**
     * Current item id. It is overwritten by the history address, by the id of each loaded detail
     * and by the cast manager's stored id. Several paths call toLong on it, so it must hold digits
     * whenever they run.
     */
    var dataId: String = ""
    var type: String? = null
    var groupId: String? = null
    // 当前播放的选集位置
    var index: Int = 0
    /**
     * Latest raw detail from the videoDetail observer, read for ifPay, userIfNeedPay, tryTime and
     * viewValidity. It is set even when requestHistoryVideo redirects and startPlayWithDetailInfo
     * is skipped for that detail.
     */
    private var videoDetail: VideoDetailVo? = null
    /**
     * Holds the detail that carried a history address, stored just before the history entry is
     * requested.
     */
    var saveVideoDetail: VideoDetailVo? = null
    var accessProgress: String? = null
    /**
     * Lets requestHistoryVideo redirect to the saved history entry one time; once it is false,
     * later details that carry a history address are played as they arrive.
     */
    var requestHistoryOnceTime = true
    lateinit var showMoreDialog: AlivcShowMoreDialog        // 设置dialog
    var shareDialog: ShareDialog? = null 
    /**
     * Numeric kind derived in args from the type extra; 1, 3 and 6 select the drama, variety and
     * works detail requests, everything else goes through getDetail.
     */
    var playType: Int = 0
    val danmas = ArrayList<Danma>()
    var videoId: String = ""                            // 当前播放的视频id
    /**
     * Raised after a seek completes or when landscape playback restores the barrage; the next
     * CurrentPosition info event clears it and moves the barrage view to that position.
     */
    var seek:Boolean = false;
    /**
     * Play position in milliseconds, refreshed from the player's CurrentPosition info events. It
     * stamps sent barrage, positions the barrage view, drives the try-watch countdown and is
     * uploaded as history.
     */
    private var mCurrentPosition:Long = 0;    // 记录播放位置
    /**
     * Fragment shown in videoContainer; switchContent compares against it, and tab selection is
     * ignored while it is null.
     */
    private var currentFragment: Fragment? = null
    var videoFragment: VideoFragment? = null
    var videoCommentFragment: VideoCommentFragment? = null
    private val fragments: MutableList<Fragment> = ArrayList()
    /**
     * True when the detail's isHorizontal is 0. It picks the left-side vertical episode panel over
     * the right-side one, changes the portrait status bar and margins, and stops focus changes
     * from reapplying the screen layout.
     */
    private var isBig = false
    // 选集条目尺寸
    var height = 0

    /**
     * Detail currently on screen, set by startPlayWithDetailInfo; episode lists, comment counts,
     * ad fields and the next button all read it.
     */
    var videoDetailVo: VideoDetailVo? = null
    /**
     * The first pay tap fetches user info, whose observer then opens the pay dialog; later taps
     * open the dialog straight away with the stored balance.
     */
    private var isFirstGetUserInfo = true

    /**
     * True when barrage input was opened from the videoInput text, false when opened from the
     * player's barrage button. onSoftInputChanged lifts the input row above the keyboard only when
     * it is false.
     */
    private var isFullBarrage = false
    /**********************广告相关*****************************/
    private var isAdv = false
    /**
     * Set when a landscape configuration is first applied and not cleared in this class;
     * afterwards hiding the controls in portrait leaves the pay info layout 15 dp above the bottom
     * instead of 10 dp.
     */
    private var isChangeScreen = false
    /**
     * Set when nextVideoId switches episodes; cleared by playAdv or by the next pause-ad show
     * event. While set, a pause does not reveal the pause ad.
     */
    private var isEpisodesSwitch = false
    /**
     * Read by the back button and the barrage button to choose full-screen behaviour, and by
     * updatePlayerViewMode to keep the landscape layout while portrait is reported.
     */
    private var isFull = false
    /**
     * 是否是横屏
     */
    private var isScreenHorizontal = false
    /**
     * Set to true in onStop and back to false in onResume.
     */
    private var mIsInBackground = false
    private var videoPaySuccess = false
    var layoutSelectParams: GridLayoutManager.LayoutParams? = null
    /**
     * Cast control page. startPlayWithDetailInfo or setProjectionView creates it once and later
     * calls reuse it; onProjectionPlayClick and setFragmentView dereference it with !!, so they
     * depend on it having been created.
     */
    private var mPushFragment: ProjectionFragment? = null         // 投屏fragment
    /**
     * Time of the last accepted landscape more-menu tap, used by MyShowMoreClickListener to drop
     * taps within one second.
     */
    var oldTime: Long = 0
    /**
     * Drives the repeated seek while a network rewind or forward button is held; cancelled when
     * the finger lifts.
     */
    private val networkTimer = RxTimer()
    /**
     * Bound to the main looper, so every cast callback that changes views posts its work here.
     */
    private val sHandler = Handler(Looper.getMainLooper())

    /**
     * Lazy so each dp conversion runs on first use, when the activity can already supply display
     * metrics.
     */
    private val dp15 by lazy { DensityUtils.dip2px(this, 15f) }
    private val dp10 by lazy { DensityUtils.dip2px(this, 10f) }
    private val dp20 by lazy { DensityUtils.dip2px(this, 20f) }
    private val dp40 by lazy { DensityUtils.dip2px(this, 40f) }
    private val dp90 by lazy { DensityUtils.dip2px(this, 90f) }

    /**
     * Barrage configuration shared by initDanma, which styles it and prepares the view with it,
     * and addDanmaku, whose items come from its factory and take its global flags.
     */
    private var mContext: DanmakuContext? = DanmakuContext.create()

    @SuppressLint("ClickableViewAccessibility")
    override fun args() {
        player = findViewById(R.id.vod_player)
        dataId = intent.getStringExtra("dataId") ?: ""
        groupId = intent.getStringExtra("groupId")
        type = intent.getStringExtra("type")
        playType = when (type) {
            "live" -> 0
            "drama" -> 1
            "movie" -> 2
            "variety" -> 3
            "cms" -> 4
            "shortVideo" -> 5
            "works" -> 6
            else -> 0
        }
        accessProgress = intent.getStringExtra("accessProgress")
    }
    

    @SuppressLint("InflateParams", "ClickableViewAccessibility", "SetTextI18n")
    override fun initView() {
        // 如果type为null或者空字符串则直接返回
        if (type.isNullOrEmpty()) return

        initTabLayout()

        initScreenMode()

        KeyboardUtils.registerSoftInputChangedListener(this, this)

        // Shows the cast manager's current definition name on the cast panel's definition button.
        findViewById<TextView>(R.id.tp_qxd).text =
            VideoTouManager.instance(MyApplication.context)?.getDefinitionName()
        // Drama, variety and works details are requested with both dataId and groupId; all other
        // kinds pass dataId and playType to getDetail.
        when (playType) {
            1 -> {
                mViewModel.getDramaDetail(dataId, groupId)
            }

            3 -> {
                mViewModel.getVarietyDetail(dataId, groupId)
            }

            6 -> {
                mViewModel.getMakingUnionDetail(dataId, groupId)
            }

            else -> {
                dataId?.let {
                    mViewModel.getDetail(it, playType)
                }
            }
        }
        initAliyunPlayerView();

        //获取到SharedPreferences里保存的状态
        val Barrage = Sp.getBool("SHOW_BARRAGE",false)
        // Restores the saved barrage switch so the icon, the input hint and the barrage view agree
        // with it before playback starts.
        findViewById<ImageView>(R.id.videoBarrage).setImageResource(
            if (Barrage) R.drawable.icon_home_detail_barrage_selected
            else R.drawable.icon_home_detail_barrage_default
        )
        findViewById<TextView>(R.id.videoInput).visibility = if(Barrage) VISIBLE else INVISIBLE
        findViewById<DanmakuView>(R.id.danmaView).visibility =  if(Barrage) VISIBLE else GONE
        // Barrage input needs a login token; without one the user goes to login. Otherwise the
        // input row opens in its non-lifted mode, the keyboard is toggled and the player controls
        // are hidden so they do not cover the row.
        findViewById<TextView>(R.id.videoInput).setOnClickListener {
            if (Sp.token.isEmpty()) {
                toLogin()
            } else{
                isFullBarrage = true;
                findViewById<RelativeLayout>(R.id.ly_input).visibility = VISIBLE
                findViewById<EditText>(R.id.et_barrage).requestFocus()
                val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY) //切换软键盘
                player.showControlView(false)
            }
        }
        //获取到控件
        findViewById<ImageView>(R.id.videoBarrage).setOnClickListener {
            //由于我们改变的是SharedPreferences里的状态，这里是相反的。
            val Barrage = !Sp.getBool("SHOW_BARRAGE", false)
            // The new state is the inverse of the stored flag; it is applied to the player, icon
            // and hint, then written back so every later reader of SHOW_BARRAGE sees it.
            player.showBarrage(Barrage)
            findViewById<TextView>(R.id.videoInput).visibility =  if(Barrage) VISIBLE else INVISIBLE
            findViewById<ImageView>(R.id.videoBarrage).setImageResource(
                if (Barrage) R.drawable.icon_home_detail_barrage_selected
                else R.drawable.icon_home_detail_barrage_default
            )
            //将值存入SharedPreferences改变其状态
            Sp.putBool("SHOW_BARRAGE",Barrage)
            // Turning off drops focus and hides both the input row and the barrage view; turning
            // on leaves visibility to showBarrage, which makes the view visible unless the video
            // still awaits payment.
            if (!Barrage) {
                findViewById<EditText>(R.id.et_barrage).clearFocus();
                findViewById<RelativeLayout>(R.id.ly_input).visibility = View.GONE
                findViewById<DanmakuView>(R.id.danmaView).visibility = View.GONE
            } else {
                showBarrage();
            }
        }


        //收藏
        player.setCollect {
            // Optimistic toggle: the request matching the current state is sent and starState
            // flips at once, which updates the icon through its observer. While starState is still
            // null the tap does nothing.
            val state = mViewModel.starState.value
            if (state != null) {
                if (state) {
                    mViewModel.noCollect(type!!, dataId);
                } else {
                    mViewModel.collect(type!!, dataId);
                }
                mViewModel.starState.value = !state
            }
        }
        //投屏
        player.setProjection {
            setProjectionView()
        }
        findViewById<Button>(R.id.send).setOnClickListener {
            // Sends the typed text stamped with mCurrentPosition. dataId must parse as a Long and
            // type must be set, since toLong and !! throw otherwise; the isSendDanma observer then
            // shows the text locally and closes the row.
            mViewModel.sendDanma(dataId.toLong(), type!!, mCurrentPosition, findViewById<EditText>(R.id.et_barrage).text.toString())
        }
        //输入弹幕
        player.setBarrageInput(){
            // Same as the videoInput path except isFullBarrage becomes false, so
            // onSoftInputChanged will lift the input row by the keyboard height.
            if (Sp.token.isEmpty()) {
                toLogin()
            } else {
                isFullBarrage = false;
                findViewById<RelativeLayout>(R.id.ly_input).visibility = VISIBLE
                findViewById<EditText>(R.id.et_barrage).requestFocus()
                val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY) //切换软键盘
                player.showControlView(false)
            }
        }



        player.setSelect {
            // Shows the episode panel that matches the layout, then slides its list in over 200
            // ms: the vertical list from the left (from -screenWidth to 0) when isBig, the select
            // list from the right (from screenWidth to 0) otherwise. With a 1080 px screen the
            // right list starts at x = 1080.
            findViewById<RelativeLayout>(if (isBig) R.id.ry_vertical else R.id.ry_select).visibility = VISIBLE

            val screenWidth = DisplayUtil.getScreenWidth(this)
            val animator: ObjectAnimator
            if (isBig) {
                animator = ObjectAnimator.ofFloat(
                    findViewById<RecyclerView>(R.id.vertical),
                    "translationX",
                    -screenWidth.toFloat(),
                    0f
                )
            } else {
                animator = ObjectAnimator.ofFloat(
                    findViewById<RecyclerView>(R.id.recycler_select),
                    "translationX",
                    screenWidth.toFloat(),
                    0f
                )
            }
            animator.setDuration(200)
            animator.interpolator = AccelerateInterpolator()
            animator.start()
        }

        if(playType == 1){
            // Grid spacing for dramas; the 5 matches the five columns initSelectAdapter gives the
            // drama grid.
            findViewById<RecyclerView>(R.id.recycler_select).addItemDecoration(GridSpacingItemDecoration2(5, 9, false))
        }
        findViewById<RelativeLayout>(R.id.ry_select).setOnClickListener {
            // Tapping the dim area slides the select list back out to the right over 500 ms; the
            // attached listener methods are all empty.
            val screenWidth = DisplayUtil.getScreenWidth(this)
            val animator: ObjectAnimator = ObjectAnimator.ofFloat(
                findViewById<RecyclerView>(R.id.recycler_select),
                "translationX",
                0f,
                screenWidth.toFloat()
            )
            animator.setDuration(500)

            animator.interpolator = AccelerateInterpolator()
            animator.start()

            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {

                }

                override fun onAnimationEnd(animator: Animator) {

                }

                override fun onAnimationCancel(animator: Animator) {

                }

                override fun onAnimationRepeat(animator: Animator) {

                }
            })

        }
        findViewById<RelativeLayout>(R.id.ry_vertical).setOnClickListener {
            // Mirror of the select panel's close: the vertical list slides out to -screenWidth
            // over 500 ms.
            val screenWidth = DisplayUtil.getScreenWidth(this)
            val animator: ObjectAnimator = ObjectAnimator.ofFloat(
                findViewById<RecyclerView>(R.id.vertical),
                "translationX",
                0f,
                (-screenWidth).toFloat()
            )
            animator.setDuration(500)

            animator.interpolator = AccelerateInterpolator()
            animator.start()

            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {

                }

                override fun onAnimationEnd(animator: Animator) {

                }

                override fun onAnimationCancel(animator: Animator) {

                }

                override fun onAnimationRepeat(animator: Animator) {

                }
            })
        }

        //弹幕显示
        player.setBarrage {
            // Reads the stored flag, acts on it, then stores its inverse. When it was on, full
            // screen forces the barrage and input row visible; otherwise they toggle on whether
            // the player's danmaku view is GONE. When it was off, showBarrage decides.
            val Barrage = Sp.getBool("SHOW_BARRAGE", false)
            if (Barrage) {
                if (isFull) {
                    player.showBarrage(true);
                    findViewById<RelativeLayout>(R.id.ly_input).visibility = VISIBLE
                    findViewById<DanmakuView>(R.id.danmaView).visibility = VISIBLE
                } else if (player.danmakuView.visibility == View.GONE) {
                    player.showBarrage(true);
                    findViewById<RelativeLayout>(R.id.ly_input).visibility = VISIBLE
                    findViewById<DanmakuView>(R.id.danmaView).visibility = VISIBLE
                } else {
                    player.showBarrage(false);
                    findViewById<RelativeLayout>(R.id.ly_input).visibility = GONE
                    findViewById<DanmakuView>(R.id.danmaView).visibility = GONE
                }
            } else {
                showBarrage();
            }
            Sp.putBool("SHOW_BARRAGE", !Barrage)
        }
        //下一集
        player.setNext {
            onNextEpisodeClick(player)
        }
        // Tapping outside the input closes the row; other code closes it the same way through
        // performClick.
        findViewById<RelativeLayout>(R.id.ly_input).setOnClickListener {
            findViewById<EditText>(R.id.et_barrage).clearFocus();
            findViewById<RelativeLayout>(R.id.ly_input)?.visibility = View.GONE
        }
        // An empty listener makes the cast layout clickable, so taps on it stop there instead of
        // reaching the player underneath.
        findViewById<ConstraintLayout>(R.id.tp_lay).setOnClickListener {}
        findViewById<ImageView>(R.id.video_back).setOnClickListener {
            // In full screen back is handed to the player so it can leave full screen; otherwise
            // the activity finishes.
            if(isFull){
                player.onBackPressed()
            }else{
                finish()
            }
        }
        findViewById<ImageView>(R.id.end_play).setOnClickListener {}
        // Press runs performClick; release asks the cast manager for a backward seek. Returning
        // false leaves the event to the view's own handling.
        findViewById<ImageView>(R.id.ivtp_1).setOnTouchListener { v, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> //按下
                    v.performClick()
                MotionEvent.ACTION_UP -> //抬起
                    VideoTouManager.instance(MyApplication.context).setSeekTo(false)
                else -> {
                }
            }
            false
        }
        findViewById<ImageView>(R.id.ivtp_2).setOnClickListener {
            onProjectionPlayClick(it)
        }
        // Same as ivtp_1, but the release asks for a forward seek.
        findViewById<ImageView>(R.id.ivtp_3).setOnTouchListener { v, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> //按下
                    v.performClick()
                MotionEvent.ACTION_UP -> //抬起
                    VideoTouManager.instance(MyApplication.context).setSeekTo(true)
                else -> {
                }
            }
            false
        }
        findViewById<ImageView>(R.id.ivtp_4).setOnClickListener {
            // Raises the volume on the cast device through the manager.
            VideoTouManager.instance(MyApplication.context).setVolume(true)
        }
        findViewById<TextView>(R.id.tp_qxd).setOnClickListener {
            onDefinitionClick(it)
        }
        findViewById<TextView>(R.id.tp_choose).setOnClickListener {
            onDisconnectContainerClick(it);
        }

        initDanma()
        // The barrage view is prepared before registration, so cast callbacks arriving afterwards
        // find it ready.
        VideoTouManager.instance(MyApplication.context)?.put(this)
    }


    /**
     * 收起右滑菜单
     */
    private fun onVerticalSlideClick(view: View) {
        val dis = DisplayUtil.getScreenWidth(this)
        val animator = ObjectAnimator.ofFloat(findViewById<RecyclerView>(R.id.vertical), "translationX", 0f, -dis.toFloat())
        animator.duration = 500
        animator.interpolator = AccelerateInterpolator()
        animator.start()
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                if(mPushFragment!=null){
                    supportFragmentManager.beginTransaction()
                        .remove(mPushFragment!!)
                        .commit()
                }
                findViewById<ImageView>(R.id.slideTv).visibility = View.VISIBLE
                findViewById<View>(R.id.projectionTv).visibility = View.VISIBLE
                when (playType) {
                    2 -> {
                        findViewById<ImageView>(R.id.slideTv).setImageResource(R.drawable.drama_detail_bg_constellation_show_left)
                    }
                    3 -> {
                        findViewById<ImageView>(R.id.slideTv).setImageResource(R.drawable.aliplayer_vertical_slide_left)
                    }
                    4 -> {
                        findViewById<ImageView>(R.id.slideTv).setImageResource(R.drawable.aliplayer_vertical_slide_left)
                    }
                    5 -> {
                        findViewById<ImageView>(R.id.slideTv).setImageResource(R.drawable.aliplayer_vertical_slide_left)
                    }
                    6 -> {
                        findViewById<ImageView>(R.id.slideTv).setImageResource(R.drawable.aliplayer_vertical_slide_left)
                    }
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })

    }

    /***
     * 点击弹幕按钮
     */
    private fun onBarrageClick(v: View) {
        // Same toggle as the videoBarrage listener set in initView: inverts the stored flag,
        // updates icon, hint and player, then hides the input and barrage view or defers to
        // showBarrage.
        val isShow = !Sp.getBool("SHOW_BARRAGE", false)
        findViewById<ImageView>(R.id.videoBarrage).setImageResource(if (isShow) R.drawable.icon_home_detail_barrage_selected else R.drawable.icon_home_detail_barrage_default)
        findViewById<TextView>(R.id.videoInput).visibility = if (isShow) View.VISIBLE else View.INVISIBLE
        player.showBarrage(isShow)
        Sp.putBool("SHOW_BARRAGE", isShow)
        if (!isShow) {
            findViewById<EditText>(R.id.et_barrage).clearFocus()
            findViewById<RelativeLayout>(R.id.ly_input).visibility = View.GONE
            findViewById<DanmakuView>(R.id.danmaView).visibility = View.GONE
        } else {
            showBarrage()
        }

    }

    /***
     * 点击下一集
     */
    private fun onNextEpisodeClick(v: View) {
        // Stops playback first, then advances only if a next entry exists. With 10 entries and
        // index 8, index becomes 9 and entry 9 is requested; with index 9 nothing is requested and
        // the player stays stopped.
        player.setAutoPlay(false)
        player.onStop()
        val detailVo = videoDetailVo
        if (detailVo != null) {
            val groupList = detailVo.groupList
            if (groupList != null && groupList.size > 0) {
                if ((index + 1) <= groupList.size - 1) {
                    index += 1
                    mViewModel.index.value = index
                    // The jump address is parsed twice, once for dataId and once for groupId; a
                    // null address leaves both null, and the getDetail branch then skips the
                    // request.
                    val data = groupList[index].jumpAddress?.let { UriParser.parse(it) }
                    val par = data?.get("dataId")
                    val group = groupList[index].jumpAddress?.let { UriParser.parse(it) }
                    val groupId = group?.get("groupId")
                    when (playType) {
                        1 -> {
                            mViewModel.getDramaDetail(par, groupId)
                        }
                        3 -> {
                            mViewModel.getVarietyDetail(par, groupId)
                        }
                        6 -> {
                            mViewModel.getMakingUnionDetail(par, groupId)
                        }
                        else -> {
                            if (par != null) {
                                mViewModel.getDetail(par, playType)
                            }
                        }
                    }
                }
            }
        }
    }

    /****
     * 关闭弹幕输入窗口
     */
    private fun onBarrageInputDone(view: View) {
        // Clears focus, hides the given row and hides the keyboard only while the input method
        // manager reports itself active.
        findViewById<EditText>(R.id.et_barrage).clearFocus()
        view.visibility = View.GONE
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isActive) {
            imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.et_barrage).windowToken, 0)
        }

    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onEndPlayClick(view: View) {
        VideoTouManager.instance(MyApplication.context)?.endPlay()
    }

    /**
     * Holding the rewind button starts networkTimer with a backward cast seek; lifting cancels it.
     * Returning true consumes the whole gesture.
     */
    private fun onNetworkTouchOne(view: View, event: MotionEvent): Boolean {
        when (view.id) {
            R.id.rewindSeekto -> {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    networkTimer.Forward {
                        VideoTouManager.instance(MyApplication.context)?.setSeekTo(false)
                    }
                } else if (event.action == MotionEvent.ACTION_UP) {
                    networkTimer.cancel()
                }
            }
        }
        return true
    }

    private fun onProjectionPlayClick(view: View){
        // Requires the cast fragment to exist, since !! throws when it is null.
        mPushFragment!!.setisPlay()
    }

    /**
     * Forward counterpart of onNetworkTouchOne, started on press and cancelled on release.
     */
    private fun onNetworkTouchTwo(view: View, event: MotionEvent): Boolean {
        when (view.id) {
            R.id.forwardSeekto -> {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    networkTimer.Forward {
                        VideoTouManager.instance(MyApplication.context)?.setSeekTo(true)
                    }
                } else if (event.action == MotionEvent.ACTION_UP) {
                    networkTimer.cancel()
                }
            }
        }
        return true
    }

    /***
     * 断网断点弹窗点击事件
     */
    private fun onDisconnectContainerClick(view: View) {
        // The cast container opens only while the disconnect notice is INVISIBLE, which
        // setProjection sets once a device connects.
        if (findViewById<LinearLayout>(R.id.ly_disconnect).visibility == View.INVISIBLE) {
            findViewById<FrameLayout>(R.id.container).visibility = View.VISIBLE
        }
    }

    /***
     * 断网清晰度点击事件
     */
    private fun onDefinitionClick(view: View) {

        // Opens the definition picker with the manager's item code and definition list; both use
        // !!, so the manager must have them loaded. The selection callback does nothing.
        if (findViewById<LinearLayout>(R.id.ly_disconnect).visibility == View.INVISIBLE) {
            BottomDefinitionDialogFragment.newInstance(
                VideoTouManager.instance(MyApplication.context)?.getItemCode()!!,
                VideoTouManager.instance(MyApplication.context)?.definitionList!!,
                { _, _ -> }
            ).show(supportFragmentManager, "")
        }
    }

    /***
     * 点击投屏
     */
    private fun onProjectionClick(view: View) {
        setProjectionView()
    }

    /**
     * Reads the display cutout after layout by posting to the decor view, because rootWindowInsets
     * is null until the view is attached. When the cutout reports bounding rects, the root layout
     * and barrage view get a top padding of safeInsetTop; with no rects nothing changes.
     */
    private fun getDecorView() {
        val decorView = window.decorView
// decorView是window中的最顶层view，可以从window中获取到decorView
        decorView.post(object : Runnable {
            override fun run() {
                val rootWindowInsets = decorView.rootWindowInsets
                if (rootWindowInsets == null) {
                    Log.e("TAG", "rootWindowInsets为空了")
                    return
                }

// 不为null就获取到这个displayCutout
                val displayCutout = rootWindowInsets.displayCutout

                // 经过判断不为null就可以获取对应区域了
                if (displayCutout != null) {
                    // 安全区域距离屏幕左边的距离 SafeInsetLeft
                    Log.e("TAG", "安全区域距离屏幕左边的距离 " + "SafeInsetLeft:" + displayCutout.safeInsetLeft)
                    // 安全区域距离屏幕右部的距离 SafeInsetRight
                    Log.e("TAG", "安全区域距离屏幕右部的距离 " + "SafeInsetRight:" + displayCutout.safeInsetRight)
                    // 安全区域距离屏幕顶部的距离 SafeInsetTop
                    Log.e("TAG", "安全区域距离屏幕顶部的距离 " + "SafeInsetTop:" + displayCutout.safeInsetTop)
                    // 安全区域距离屏幕底部的距离 SafeInsetBottom
                    Log.e("TAG", "安全区域距离屏幕底部的距离 " + "SafeInsetBottom:" + displayCutout.safeInsetBottom)
                    // 获取刘海屏区域
                    val rectList = displayCutout.boundingRects
                    // 判空
                    if (rectList.isNotEmpty()) {
                        findViewById<FrameLayout>(R.id.rootLayout).setPadding(0, displayCutout.safeInsetTop, 0, 0)
                        findViewById<DanmakuView>(R.id.danmaView).setPadding(0, displayCutout.safeInsetTop, 0, 0)
                    }
                    if (rectList.isEmpty()) {
                        Log.e("TAG", "不是刘海屏")

                    } else {
                        Log.e("TAG", "刘海屏数量:" + rectList.size)
                        for (rect in rectList) {
                            Log.e("TAG", "刘海屏区域：$rect")
                        }
                    }
                }
            }
        })
    }

    private fun initThumbnailView(coverUrl: String) {
        // Gives the player the snapshot image used while dragging the progress bar.
        player.setThumbnailUrl(coverUrl)
    }

    private fun initScreenMode() {
        // Sets the cutout layout mode through PhoneUtils before any layout work.
        PhoneUtils.setWindowLayoutInDisplayCutoutMode(this, 2)
    }

    private fun initTabLayout() {
        // Tab positions 0 and 1 map to fragments[0] (video) and fragments[1] (comments), matching
        // the order startPlayWithDetailInfo adds them.
        val mTabEntities = arrayListOf<CustomTabEntity>()
        mTabEntities.add(
            TabEntity(
                getString(R.string.video),
                R.drawable.icon_detail_line,
                R.drawable.icon_home_detaill_line_default
            )
        )
        mTabEntities.add(
            TabEntity(
                getString(R.string.comment),
                R.drawable.icon_detail_line,
                R.drawable.icon_home_detaill_line_default
            )
        )

        findViewById<CommonTabLayout>(R.id.tabLayout).setTabData(mTabEntities)
        findViewById<CommonTabLayout>(R.id.tabLayout).setOnTabSelectListener(object : OnTabSelectListener{
            override fun onTabSelect(position: Int) {
                // Selections before the fragments exist are ignored, because currentFragment is
                // still null.
                currentFragment?.let {
                    switchContent(
                        it,
                        fragments[position]
                    )
                }
            }

            override fun onTabReselect(position: Int) {
            }
        })
    }

    private fun initPayLayout() {
        // A video that is paid and not yet bought gets its barrage prepared and requested;
        // otherwise the barrage view and barrage controls are shown directly.
        if (videoDetail?.ifPay == 1 && videoDetail?.userIfNeedPay == 1) {
            initDanma()
            mViewModel.getDanma(dataId.toLong(),type!!,"0","200000")
            findViewById<DanmakuView>(R.id.danmaView).visibility=View.VISIBLE
        }else{
            findViewById<DanmakuView>(R.id.danmaView).visibility=View.VISIBLE
            findViewById<LinearLayout>(R.id.barrageLayout).visibility=View.VISIBLE
        }
        findViewById<RelativeLayout>(R.id.tryWatchCompleteLayout).visibility = View.GONE
        player.setPlayerViewEnable(true)
        // Keeps the pay info panel clear of the controls: with controls shown its bottom margin is
        // 90 dp in landscape and 40 dp in portrait; hidden, it is 15 dp, or 10 dp in portrait
        // before any landscape switch.
        player.controlView.setOnViewVisibleListener(object : ControlView.ControlViewVisibleListener {
            override fun show() {
                val layoutParams = findViewById<LinearLayoutCompat>(R.id.payInfoLayout)
                    .layoutParams as RelativeLayout.LayoutParams
                if (isScreenHorizontal) {
                    layoutParams.setMargins(dp15, 0, dp15, dp90)
                } else {
                    layoutParams.setMargins(dp15, 0, dp15, dp40)
                }
                findViewById<LinearLayoutCompat>(R.id.payInfoLayout).layoutParams = layoutParams
            }

            override fun hide() {
                val layoutParams = findViewById<LinearLayoutCompat>(R.id.payInfoLayout)
                    .layoutParams as RelativeLayout.LayoutParams
                if (isScreenHorizontal) {
                    layoutParams.setMargins(dp15, 0, dp15, dp15)
                } else if (isChangeScreen) {
                    layoutParams.setMargins(dp15, 0, dp15, dp15)
                } else {
                    layoutParams.setMargins(dp15, 0, dp15, dp10)
                }
                findViewById<LinearLayoutCompat>(R.id.payInfoLayout).layoutParams = layoutParams
            }
        })
        // tryTime is in seconds and is multiplied by 1000 for the formatter, so 90 becomes 90000
        // ms.
        if (videoDetail?.tryTime!=null && videoDetail?.ifPay==1 && videoDetail?.userIfNeedPay==1) {
            findViewById<TextView>(R.id.tvPayTipText).setText(
                String.format(
                    getString(R.string.try_watch_tip),
                    TimeUtil.getTimeFromInt(videoDetail?.tryTime!! * 1000)
                )
            )
        }
        findViewById<ImageView>(R.id.iconChangeScreen).setOnClickListener { v: View? -> player.changeScreenMode() }
        findViewById<ImageView>(R.id.iconBack).setOnClickListener { v: View? ->
            player.clickBack()
            if (!isScreenHorizontal) {
                findViewById<RelativeLayout>(R.id.ry_vertical).visibility = View.GONE
            }
        }
        findViewById<ImageView>(R.id.iconMore).setOnClickListener { v: View? ->
            player.showMoreInHorizontalScreen()
        }
        // Pay path: login first; in landscape it switches to portrait before anything else; then
        // user info is fetched on the first tap, and the pay dialog opens directly on later taps.
        findViewById<TextView>(R.id.tvPayTipPrice).setOnClickListener(View.OnClickListener {
            if (Sp.token.isEmpty()) {
                toLogin()
                return@OnClickListener
            }
            if (isScreenHorizontal) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                player.changeScreenMode()
            }
            if (isFirstGetUserInfo){
                isFirstGetUserInfo=false
                mViewModel.getUserInfo()
            }else{
                showPayDialog(0)
            }
        })
        // Shows the diamond price; tapping it follows the same login, orientation and user-info
        // path as the tip.
        findViewById<TextView>(R.id.tvPayPrice).setText(
            String.format(getString(R.string.paid_price), videoDetail?.payDiamond)
        )
        findViewById<TextView>(R.id.tvPayPrice).setOnClickListener(View.OnClickListener {
            if (Sp.token.isEmpty()) {
                toLogin()
                return@OnClickListener
            }
            if (isScreenHorizontal) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                player.changeScreenMode()
            }
            if (isFirstGetUserInfo){
                isFirstGetUserInfo=false
                mViewModel.getUserInfo()
            }else{
                showPayDialog(0)
            }
        })
    }

    /**
     * @param payType         支付类型，为1时使用payCompleteData，否则使用视频详情
     * @param payCompleteData 支付结果数据
     */
    private fun showPayDialog(
        payType: Int,
        payCompleteData: PayVideoResultBean? = null
    ) {
        // The balance comes from the value the userInfo observer stored, 0 when none was stored.
        // payType 1 builds the dialog from the purchase result; any other value builds it from the
        // current detail.
        val balance = Sp.getLongValue("balance",0).toString()
        payDialog = if (payType == 1) {
            PayVideoDialog(this, payCompleteData, payType, balance)
        } else {
            PayVideoDialog(this, videoDetail, payType, balance)
        }
        XPopup.Builder(this)
            .enableDrag(true)
            .setPopupCallback(object : SimpleCallback() {
                override fun onDismiss(popupView: BasePopupView) {
                    super.onDismiss(popupView)
                }

                override fun onShow(popupView: BasePopupView) {
                    super.onShow(popupView)
                    // The dialog forces portrait each time it appears, whatever orientation it was
                    // opened from.
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            })
            .asCustom(payDialog)
            .toggle()
        // The pay action is attached after the dialog is shown; it buys using the detail id and
        // current type.
        payDialog?.setPayListener {
            mViewModel.buyVideo(payDialog, videoDetail?.id.toString(),type)
        }
    }

    private fun iniCommentViwe() {
        findViewById<TextView>(R.id.like).text = videoDetailVo?.likeNum.toString()
        findViewById<TextView>(R.id.share).text = videoDetailVo?.shareNum.toString()
        findViewById<TextView>(R.id.comment).text = videoDetailVo?.commentNum.toString()
        // The like icon is set only when isLike is known; otherwise the layout's default drawable
        // stays.
        if (videoDetailVo?.isLike != null){
            findViewById<TextView>(R.id.like).setCompoundDrawablesWithIntrinsicBounds(
                null, if (videoDetailVo?.isLike == true) resources.getDrawable(R.drawable.icon_thumb_up_light) else resources.getDrawable(R.drawable.icon_thumb_up_gray), null, null
            )
        }
        findViewById<TextView>(R.id.like).setOnClickListener(View.OnClickListener {
            if (Sp.token.isEmpty()){
                toLogin()
                return@OnClickListener
            }
            if (FastClickUtil.isFastClick()) return@OnClickListener
            // Toggles like against the current isLike. Both isLike and the icon change inside the
            // callback handed to like or unLike, not before the request is made; quick repeat taps
            // are dropped by FastClickUtil.
            if (videoDetailVo?.isLike !=null){
                val currentlyLike = videoDetailVo!!.isLike
                val isLike = !currentlyLike!!
                if (isLike) {
                    mViewModel.like(videoDetailVo?.id.toString(), mViewModel.moduleName.value ?: "") {
                        videoDetailVo?.isLike = true
                        findViewById<TextView>(R.id.like).setCompoundDrawablesWithIntrinsicBounds(
                            null, resources.getDrawable(R.drawable.icon_thumb_up_light), null, null
                        )
                    }
                } else {
                    mViewModel.unLike(videoDetailVo?.id.toString(), mViewModel.moduleName.value ?: "") {
                        videoDetailVo?.isLike = false
                        findViewById<TextView>(R.id.like).setCompoundDrawablesWithIntrinsicBounds(
                            null, resources.getDrawable(R.drawable.icon_thumb_up_gray), null, null
                        )
                    }
                }
            }

        })
        findViewById<TextView>(R.id.toolbar_comment).setOnClickListener(View.OnClickListener {
            // Opens the comment tab: the comment fragment shows its input, the bottom toolbar is
            // visible only when there is no token, and the tab and fragment switch to position 1.
            videoCommentFragment?.let {
                it.commentShow()
                if (Sp.token.isEmpty())
                    findViewById<RelativeLayout>(R.id.bottom_toolbar).visibility = View.VISIBLE else findViewById<RelativeLayout>(R.id.bottom_toolbar).visibility = View.GONE
                findViewById<CommonTabLayout>(R.id.tabLayout).currentTab = 1
                if (currentFragment != null) switchContent(
                    currentFragment!!,
                    fragments[1]
                )
            }
        })
        findViewById<TextView>(R.id.comment).setOnClickListener(View.OnClickListener {
            videoCommentFragment?.let {
                it.commentShow()
                if (Sp.token.isEmpty())
                    findViewById<RelativeLayout>(R.id.bottom_toolbar).visibility = View.VISIBLE else findViewById<RelativeLayout>(R.id.bottom_toolbar).visibility = View.GONE
                findViewById<CommonTabLayout>(R.id.tabLayout).currentTab = 1
                if (currentFragment != null) switchContent(
                    currentFragment!!,
                    fragments[1]
                )
            }
        })
        findViewById<TextView>(R.id.share).setOnClickListener(View.OnClickListener {
            // The share dialog is built once and reused; its listener refreshes the share count.
            // Nothing opens until videoDetailVo is loaded.
            if (shareDialog == null) {
                shareDialog = ShareDialog(this, { }, 0, mViewModel)
                shareDialog!!.setOnShareListener(object : ShareDialog.OnShareListener {
                    override fun share() {
                        findViewById<TextView>(R.id.share).text = videoDetailVo?.shareNum.toString()
                    }
                })
            }
            if (videoDetailVo != null)
                shareDialog?.show(videoDetailVo!!, mViewModel.moduleName.value ?: "")
        })
    }

    private fun toLogin() {
        // Raises NEED_LOGIN before opening the login screen.
        Sp.putBool("NEED_LOGIN", true)
        startActivity(Intent(this, MultipleLoginActivity::class.java))
    }

    fun initSelectAdapter() {
        // Cell width is a fifth of the screen width after subtracting 90 px; a 1080 px screen
        // gives (1080 - 90) / 5 = 198.
        height = (DisplayUtil.getScreenWidth(this) - 90) / 5
        videoDetailVo?.groupList?.let {
            val dramaAdapter = VideoActivityDramaSelectAdapter(it)
            // A tap stores the position and the parsed jump address; the nextVideoId observer then
            // loads that episode. The drama adapter also closes the right-side panel by clicking
            // its background.
            dramaAdapter.click { vv, position ->
                mViewModel.index.value = position
                mViewModel.nextVideoId.value = vv.jumpAddress?.let { address -> UriParser.parse(address) }
                //改变选中状态
                for ((index, value) in it.withIndex()) {
                    // Exactly one entry, the tapped one, keeps focus before the list is redrawn.
                    value.focus = index == position
                }
                dramaAdapter.setData(it)
                findViewById<RelativeLayout>(R.id.ry_select).performClick()
            }

            val varietyAdapter = VideoActivityVarietySelectAdapter(it)
            varietyAdapter.click { vv, position ->
                mViewModel.index.value = position
                mViewModel.nextVideoId.value = vv.jumpAddress?.let { address -> UriParser.parse(address) }
                //改变选中状态
                for ((index, value) in it.withIndex()) {
                    value.focus = index == position
                }
                varietyAdapter.setData(it)
            }

            //剧集全部列表
            if (playType == 1) {
                findViewById<RecyclerView>(R.id.recycler_select).layoutManager =
                    GridLayoutManager(this, 5)
                findViewById<RecyclerView>(R.id.recycler_select).adapter = dramaAdapter
                findViewById<RecyclerView>(R.id.vertical).layoutManager =
                    GridLayoutManager(this, 5)
                findViewById<RecyclerView>(R.id.vertical).adapter = dramaAdapter
            }

            //综艺全部列表
            if (playType == 3 || playType == 6) {
                findViewById<RecyclerView>(R.id.recycler_select).layoutManager =
                    LinearLayoutManager(this)
                findViewById<RecyclerView>(R.id.recycler_select).adapter = varietyAdapter
                findViewById<RecyclerView>(R.id.vertical).layoutManager =
                    LinearLayoutManager(this)
                findViewById<RecyclerView>(R.id.vertical).adapter = varietyAdapter
            }
        }
    }

    /**
     * Registers every observer. The flow runs videoDetail, then startPlayWithDetailInfo,
     * getConfig, videoConfig and playAdv; index and nextVideoId drive episode changes.
     */
    override fun liveData() {
        //影片详情信息
        mViewModel.videoDetail.observe(this) {
            it?.let {
                // A detail without a video id shows an error dialog whose confirm finishes the
                // screen, yet the detail is still stored and processed.
                if (it.videoId == null) {
                    showVieoErrorDialog(it.tips)
                }
                videoDetail = it
                // When a history redirect is issued, this detail is not played; the redirected
                // detail arrives through this observer again.
                if (requestHistoryVideo(it)) return@observe
                startPlayWithDetailInfo(it)
            }
        }

        //历史视频播放错误信息
        mViewModel.historyVideoError.observe(this) {
            ConfirmDialog.Builder(this)
                .title(getString(R.string.tips)).message(it.toString())
                .setPositive(VideoActivityHistoryErrorConfirm(this)).build().show()
        }

        //当前观看用户信息，余额与会员状态信息
        mViewModel.userInfo.observe(this) {
            // Completes the first pay tap: the balance is stored, then the dialog reads it.
            Sp.putLong("balance",it.surplusDiamond)
            showPayDialog(0)
        }

        //购买视频结果，购买成功后开放播放与弹幕
        mViewModel.buyVideoResult.observe(this) {
            // Purchase unlocks playback: the pay and try-watch layers hide, the player accepts
            // input again, and the barrage is prepared and requested.
            payDialog?.dismiss()
            findViewById<RelativeLayout>(R.id.tryWatchCompleteLayout).visibility =
                View.GONE
            // Setting userIfNeedPay to 0 is what makes showBarrage, the try-watch countdown and
            // the pay layout checks treat the video as unlocked.
            videoDetail?.userIfNeedPay = 0
            findViewById<LinearLayoutCompat>(R.id.payInfoLayout).visibility = View.GONE
            player.setPlayerViewEnable(true)
            findViewById<ImageView>(R.id.iconChangeScreen).visibility = View.GONE
            findViewById<LinearLayout>(R.id.barrageLayout).visibility = View.VISIBLE
            videoPaySuccess = true
            initDanma()
            mViewModel.getDanma(dataId.toLong(),type!!,"0","200000")
            findViewById<DanmakuView>(R.id.danmaView).visibility = View.VISIBLE
            // Shows the result dialog built from the purchase response rather than from the
            // detail.
            showPayDialog(1, it)
            // The cast page loads the stream again, now the bought one.
            mPushFragment?.setVideoId(videoId, videoDetailVo?.title.orEmpty())
        }

        //充值信息
        mViewModel.payInfo.observe(this) {
            XPopup.Builder(this)
                .setPopupCallback(VideoActivityLiveData5Callback1(this))
                .asCustom(RechargeDialog(this, it))
                .toggle()
        }

        //视频缩略图信息,视频拖动显示
        mViewModel.thumbnailUrl.observe(this) {
            // A blank thumbnail address is ignored, keeping the previous one.
            if (it.isNullOrBlank()) return@observe
            initThumbnailView(it)
        }

        //视频播放配置信息
        mViewModel.videoConfig.observe(this) {
            it?.let { i ->
                playAdv(i)
            }
        }

        //视频播放位置
        mViewModel.index.observe(this) {
            // The next button hides on the last entry of the list named by playListType: groupList
            // for 0, highlightsList otherwise. With 5 entries, index 4 hides it and index 3 shows
            // it.
            index = it
            when (mViewModel.playListType) {
                0 -> {
                    videoDetailVo?.groupList?.let { it1 ->
                        if (index == it1.size - 1) {
                            player.setNextVisible(false)
                        } else {
                            player.setNextVisible(true)
                        }
                    }

                }
                else -> {
                    videoDetailVo?.highlightsList?.let { it1 ->
                        if (index == it1.size - 1) {
                            player.setNextVisible(false)
                        } else {
                            player.setNextVisible(true)
                        }
                    }
                }
            }
        }

        //下一集
        mViewModel.nextVideoId.observe(this) {
            // Marks an episode switch so the next pause does not reveal the pause ad, then hides
            // the ad tips.
            isEpisodesSwitch = true

            player.advVideoView.isShowAdvVideoTipsTextView(false) //隐藏广告界面其他信息

            // While the cast layout is showing, the manager is told an episode switch is under
            // way, so startPlayWithDetailInfo skips its stored-episode redirect.
            if (findViewById<ConstraintLayout>(R.id.tp_lay).visibility == View.VISIBLE) {
                val mVideoTouManager = VideoTouManager.instance(MyApplication.context)
                mVideoTouManager?.setEpisodes(true)
            }
            player.setAutoPlay(false)
            player.onStop()

            // Old barrage is removed and hidden before the next detail loads, so comments from the
            // previous episode do not carry over.
            findViewById<DanmakuView>(R.id.danmaView).removeAllDanmakus(true)
            findViewById<DanmakuView>(R.id.danmaView).clear()
            findViewById<DanmakuView>(R.id.danmaView).visibility = View.GONE

            val nextVideoId = it["dataId"]
            val nextGroupId = it["groupId"]
            // Position resets to 0 so barrage seeks and the try-watch countdown start fresh for
            // the new episode.
            mCurrentPosition = 0L
            findViewById<RelativeLayout>(R.id.tryWatchCompleteLayout).visibility =
                View.GONE
            when(playType)
            {
                // Same routing as initView; getDetail runs only when the address held a dataId.
                1 -> mViewModel.getDramaDetail(nextVideoId, nextGroupId)
                3 -> mViewModel.getVarietyDetail(nextVideoId, nextGroupId)
                6 -> mViewModel.getMakingUnionDetail(nextVideoId, nextGroupId)
                else -> nextVideoId?.let { mViewModel.getDetail(nextVideoId, playType) }
            }
        }

        //剧集显示与隐藏
        mViewModel.dramaLayoutShow.observe(this) {
            // Hides the tab and barrage area while the drama layout is shown.
            if (it == true) findViewById<ConstraintLayout>(R.id.tabAndBarrageLayout).visibility =
                View.GONE else findViewById<ConstraintLayout>(R.id.tabAndBarrageLayout).visibility =
                View.VISIBLE
        }

        //收藏状态
        mViewModel.starState.observe(this) {
            if (it) {
                player.setCollectIcon(R.drawable.icon_navbar_detail_favorite_selected)
            } else
                player.setCollectIcon(R.drawable.icon_navbar_detail_favorite_default)
        }

        //弹幕信息
        mViewModel.danmas.observe(this) {
            // Server barrage replaces the local copy and is added as not own, which also resyncs
            // and resumes the view when the barrage is on.
            danmas.clear()
            danmas.addAll(it)
            addDanmaku(danmas, false)
        }

        //发送弹幕情况
        mViewModel.isSendDanma.observe(this) {
            // Echoes the sent text locally with a time 1200 ms ahead of the barrage clock, so it
            // enters shortly after sending. The text is read before the field is cleared below.
            addDanmaku(
                arrayListOf(
                    Danma(
                        "",
                        null,
                        null,
                        null,
                        findViewById<EditText>(R.id.et_barrage).text.toString(),
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        findViewById<DanmakuView>(R.id.danmaView).currentTime + 1200
                    )
                ), true
            )
            findViewById<RelativeLayout>(R.id.ly_input).performClick()
            findViewById<EditText>(R.id.et_barrage).setText("")
        }

    }

    /**
     * 展示视频信息
     */
    internal fun startPlayWithDetailInfo(detailVo: VideoDetailVo) {
        // Hides the pause ad, then derives isBig from isHorizontal before anything reads it.
        findViewById<ConstraintLayout>(R.id.ly_advs).visibility = View.GONE
        isBig = detailVo.isHorizontal == 0
        player.setIsBig(isBig)
        this.videoDetailVo = detailVo
        setTabEntity(detailVo.commentNum ?: 0L)

        iniCommentViwe()

        // Ids now follow the loaded detail, and the cast manager is told the new pair.
        dataId = this.videoDetailVo?.id.toString()
        groupId = this.videoDetailVo?.groupId.toString()
        VideoTouManager.instance(MyApplication.context)?.setDataId(dataId, groupId!!)

        // Paid videos not yet bought raise videoPaySuccess here; the purchase observer also raises
        // it.
        if (videoDetail?.ifPay == 1 && videoDetail?.userIfNeedPay == 1) {
            videoPaySuccess = true
        }
        findViewById<DanmakuView>(R.id.danmaView).visibility = View.VISIBLE

        initPayLayout()
        // Unless an episode switch is under way, a matching stored groupId whose stored dataId
        // differs from the loaded one redirects to the stored episode through nextVideoId and
        // stops here. For example stored "57" against loaded "56" loads 57.
        val episodes = VideoTouManager.instance(MyApplication.context)?.getEpisodes()!!
        if (!episodes &&
            Sp.getGroupId().length > 0 &&
            Sp.getGroupId() == groupId
        ) {
            val dataId = Sp.getDataId()
            if (dataId != this.dataId) {
                this.dataId = dataId
                mViewModel.nextVideoId
                    .setValue(hashMapOf("dataId" to this.dataId.toString(), "groupId" to groupId!!))
                this.dataId = dataId
                return
            }
        }

        // Focuses the entry whose dataId equals the current id and sets the next button for it,
        // hiding it when that entry is last. The current dataId must parse as a Long.
        this.videoDetailVo?.groupList?.let { groupList ->
            groupList.forEachIndexed { index, drama ->
                val dataId = drama.dataId
                val toLong = this@VideoActivity.dataId.toLong()
                if (dataId == toLong) {
                    videoDetailVo?.groupList!![index].focus = true
                    if (index == groupList.size - 1) {
                        player.setNextVisible(false)
                    } else {
                        player.setNextVisible(true)
                    }
                }
            }
            if (groupList.size == 0) {
                player.setNextVisible(false)
            }
        }
        if (this.videoDetailVo?.groupList == null) {
            player.setNextVisible(false)
        }
        // On the first detail, the comment fragment is added first and then switched to the video
        // fragment, so both end up attached with the video tab visible. Later details only push
        // new data into the existing fragments.
        if (videoFragment == null) {
            videoFragment = VideoFragment.newInstance(detailVo, playType)
            videoCommentFragment = VideoCommentFragment.newInstance(detailVo, playType) { i, _ ->
                when (i) {
                    // Comment callback: code 1 shows the bottom toolbar; code 2 adds one to the
                    // comment count and refreshes the label and the tab title.
                    1 -> {
                        findViewById<RelativeLayout>(R.id.bottom_toolbar).visibility = View.VISIBLE
                    }

                    2 -> {
                        videoDetailVo?.commentNum = videoDetailVo?.commentNum?.plus(1)
                        findViewById<TextView>(R.id.comment).text = videoDetailVo?.commentNum.toString()
                        setTabEntity(videoDetailVo?.commentNum!!)
                    }
                }
            }
            fragments.add(videoFragment!!)
            fragments.add(videoCommentFragment!!)
            findViewById<CommonTabLayout>(R.id.tabLayout).currentTab = 1
            supportFragmentManager.beginTransaction()
                .add(R.id.videoContainer, fragments[1]).commit()
            currentFragment = fragments[1]
            findViewById<CommonTabLayout>(R.id.tabLayout).currentTab = 0
            currentFragment?.let {
                switchContent(it, fragments[0])
            }
        } else {
            this.videoDetailVo?.let { it1 ->
                videoFragment?.setData(it1)
                videoCommentFragment?.setData(this@VideoActivity.videoDetailVo!!)
            }
        }
        // With a token, progress from the history address replaces the progress given in the
        // intent.
        if (!Sp.token.isBlank() && detailVo.historyAddress != null) {
            val parse: HashMap<String, String>? = UriParser.parse(detailVo.historyAddress)
            accessProgress = parse?.get("accessProgress")
        }
        videoId = detailVo.videoId
        val touVideoId = VideoTouManager.instance(MyApplication.context)?.getVideoId() ?: ""
        // Shows the cast layout when the cast manager is playing this same video.
        if (touVideoId.isNotEmpty() && touVideoId == videoId) {
            findViewById<ConstraintLayout>(R.id.tp_lay).visibility = View.VISIBLE
        }
        // The config answer reaches the videoConfig observer, which calls playAdv to start the
        // stream.
        videoId?.let { mViewModel.getConfig(it) }
        if (videoId.isNullOrBlank()) {
            findViewById<RelativeLayout>(R.id.ry_copyright).visibility = View.VISIBLE
            findViewById<TextView>(R.id.copyright).text = detailVo.tips
            player.setCoverResource(R.drawable.bg_home_detail)
            findViewById<ImageView>(R.id.back).setOnClickListener {
                onBackPressed()
            }
        } else {
            findViewById<RelativeLayout>(R.id.ry_copyright).visibility = View.GONE
        }

        initSelectAdapter()

        // Logs a media_play analytics event with id, title, the player's duration and language; id
        // and title use !!, so the detail must carry both.
        val af = HashMap<String, Any>()
        af["af_content_type"] = "video"
        af["af_content_id"] = videoDetailVo?.id!!
        af["af_content"] = videoDetailVo?.title!!
        af["media_duration"] = player.duration
        af["language"] = CommonInterceptor.LANGUAGE
        AppsFlyerLib.getInstance().logEvent(MyApplication.context(), "media_play", af)
        getSnapShots(detailVo.videoId)

        // The first detail creates the cast fragment; later ones hand it the new video, resume it
        // and show the cast end-play controls.
        if (mPushFragment == null) {
            mPushFragment = ProjectionFragment.newInstance(videoId, videoDetailVo?.title!!)
            supportFragmentManager.beginTransaction()
                .add(com.hjq.shape.R.id.container, mPushFragment!!).addToBackStack("push")
                .commitAllowingStateLoss()
        } else {
            mPushFragment!!.setVideoId(videoId, videoDetailVo?.title!!)
            mPushFragment!!.setisPlay()
            setEndPlay(true)
        }

    }

    /**
     * Replaces the price with the validity tip and colours the first occurrence of the
     * viewValidity text. If the formatted tip contains "3" and viewValidity is "3", the span
     * covers that single character.
     */
    private fun payTipTextSpan() {
        findViewById<TextView>(R.id.tvPayTipPrice).visibility = View.GONE
        val string = getString(R.string.pay_success_video_tip)
        val s = String.format(string, videoDetail?.viewValidity)
        val builder = SpannableStringBuilder(s)
        val indexOf = s.indexOf(videoDetail?.viewValidity.toString())
        builder.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    MyApplication.context,
                    R.color.bg_selected
                )
            ),
            indexOf,
            indexOf + videoDetail?.viewValidity.toString().length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        findViewById<TextView>(R.id.tvPayTipText).text = builder
    }

    /**
     * 设置默认的frameLayout布局
     */
    private fun addFragment(it: VideoDetailVo) {
        // Same fragment setup as in startPlayWithDetailInfo: comment fragment added, then switched
        // to the video fragment, or data pushed into the existing pair.
        if (videoFragment == null) {
            videoFragment = VideoFragment.newInstance(it, playType)
            videoCommentFragment =
                VideoCommentFragment.newInstance(it, playType) { i, _ ->

                    when (i) {
                        1 -> {
                            findViewById<RelativeLayout>(R.id.bottom_toolbar).visibility = View.VISIBLE
                        }

                        2 -> {
                            videoDetailVo?.commentNum = videoDetailVo?.commentNum?.plus(1)
                            findViewById<TextView>(R.id.comment).text = videoDetailVo?.commentNum.toString()
                            setTabEntity(videoDetailVo?.commentNum!!)
                        }
                    }

                }

            fragments.add(videoFragment!!)
            fragments.add(videoCommentFragment!!)
            findViewById<CommonTabLayout>(R.id.tabLayout).currentTab = 1
            supportFragmentManager.beginTransaction()
                .add(R.id.videoContainer, fragments[1]).commit()
            currentFragment = fragments[1]
            findViewById<CommonTabLayout>(R.id.tabLayout).currentTab = 0
            currentFragment?.let {
                switchContent(it, fragments[0])
            }
        } else {
            this.videoDetailVo?.let { it1 ->
                videoFragment?.setData(it1)
                videoCommentFragment?.setData(this@VideoActivity.videoDetailVo!!)
            }
        }
    }

    /**
     * 请求历史地址
     */
    private fun requestHistoryVideo(it: VideoDetailVo): Boolean {

        // Parses dataId from the history address, defaulting to "0", and the field is overwritten
        // even when no redirect follows. A first address holding dataId=88 requests entry 88 and
        // returns true; any later one returns false.
        if (!it.historyAddress.isNullOrBlank()) {
            saveVideoDetail = it
            val parse: HashMap<String, String>? = UriParser.parse(it.historyAddress)
            dataId = parse?.get("dataId") ?: "0"
            if (dataId != "0" && requestHistoryOnceTime) {
                requestHistoryOnceTime = false
                when (playType) {
                    1 -> mViewModel.getDramaDetail(dataId, groupId)
                    3 -> mViewModel.getVarietyDetail(dataId, groupId)
                    6 -> mViewModel.getMakingUnionDetail(
                        dataId,
                        groupId
                    )

                    else -> mViewModel.getDetail(dataId, playType)
                }

                return true
            }
        }
        return false
    }

    private fun getSnapShots(videoId: String) {
        // The snapshot address comes back through the thumbnailUrl observer.
        mViewModel.getSnapShots(videoId)
    }

    private fun initAliyunPlayerView() {
        // The player's barrage starts from the stored switch, and the screen stays on during
        // playback.
        val visible = Sp.getBool("SHOW_BARRAGE", false)//弹幕是否开启
        player.showBarrage(visible)
        player.setKeepScreenOn(true)
        val savePath = cacheDir.absolutePath + "/save_cache"
        player.setPlayingCache(false, savePath, 60 * 60, 300)
        player.setTheme(AliyunVodPlayerView.Theme.Blue)
        player.setAutoPlay(true)
        // On completion the player stops, and if another entry follows in groupList it is loaded
        // exactly as the next button does; on the last entry playback just ends.
        player.setOnCompletionListener {
            player.setAutoPlay(false)
            player.onStop()
            if (videoDetailVo?.groupList != null && videoDetailVo?.groupList?.isNotEmpty() == true) {
                if (index + 1 <= (videoDetailVo?.groupList?.size ?: 0) - 1) {
                    index++
                    mViewModel.index.value = index
                    val id = videoDetailVo?.groupList?.get(index)?.jumpAddress?.let { UriParser.parse(it) }?.get("dataId")
                    val groupId = videoDetailVo?.groupList?.get(index)?.jumpAddress?.let { UriParser.parse(it) }?.get("groupId")
                    when (playType) {
                        //电视剧 加载下一集的播放
                        1 -> {
                            mViewModel.getDramaDetail(id, groupId)
                        }
                        //综艺 加载下一集的播放
                        3 -> {
                            mViewModel.getVarietyDetail(id, groupId)
                        }
                        //联播 加载下一集的播放
                        6 -> {
                            mViewModel.getMakingUnionDetail(id, groupId)
                        }
                        else -> {
                            id?.let { mViewModel.getDetail(it, playType) }
                        }
                    }

                }
            }
        }

        /**
         * 更多等设置点击的监听器接口。
         */
        player.setOnShowMoreClickListener(
            MyShowMoreClickListener(this)
        )
        // Brightness changes are applied to the window and remembered on the player for the more
        // menu.
        player.setOnScreenBrightness { brightness ->
            setWindowBrightness(brightness)
            player.screenBrightness = brightness//记录状态
        }

        player.setOnSeekCompleteListener {
            seek = true // 下一次进度回调时同步弹幕位置
        }
        // The player's buffering state drives the loading animation.
        player.setOnLoadingListener(object : IPlayer.OnLoadingStatusListener {
            override fun onLoadingBegin() {
                loading(true)
            }

            override fun onLoadingProgress(percent: Int, netSpeed: Float) {

            }

            override fun onLoadingEnd() {
                loading(false)

            }
        })

        player.enableNativeLog()
        // CurrentPosition events carry milliseconds. Each one updates mCurrentPosition, applies a
        // pending barrage seek, and re-checks the try-watch limit.
        player.setOnInfoListener { infoBean -> //已播放进度，单位ms。
            if (infoBean.code == InfoCode.CurrentPosition) {
                mCurrentPosition = infoBean.extraValue
                if (seek) {
                    seek = false
                    findViewById<DanmakuView>(R.id.danmaView).seekTo(mCurrentPosition)
                }
                videoNeedPayWithProgress()
            }
        }

        player.setOnSuspendAdvClickListener {
            // Event 3 shows the pause ad when the detail uses advType 1, no episode switch is
            // pending and an ad image exists; otherwise it only clears the pending switch. Event 4
            // hides the ad.
            if (it == 3) {
                if (videoDetailVo?.advType == 1 && !isEpisodesSwitch) {
                    //暂停广告展示
                    if (videoDetailVo?.suspendAdv != null)
                        findViewById<ConstraintLayout>(R.id.ly_advs).visibility = View.VISIBLE
                } else {
                    isEpisodesSwitch = false
                }

            } else if (it == 4) {
                //暂停广告关闭
                if (videoDetailVo?.suspendAdv != null)
                    findViewById<ConstraintLayout>(R.id.ly_advs).visibility = View.GONE
            }
        }
        player.setOnPlayStateBtnClickListener {
            // Keeps the barrage in step with the play button: event 3 pauses it, event 4 resumes
            // it.
            if (it == 3) { //点击暂停/播放弹幕
                findViewById<DanmakuView>(R.id.danmaView).pause()
            } else if (it == 4) {
                findViewById<DanmakuView>(R.id.danmaView).resume()
            }
        }
        //字幕Listener
        player.setSubtitleListener(object : IPlayer.OnSubtitleDisplayListener {
            // Shown subtitle text goes to the subtitle view; hiding clears it to an empty string.
            override fun onSubtitleShow(trackIndex: Int, id: Long, subtitle: String?) {
                findViewById<TextView>(R.id.subtitle).text = subtitle
                Log.e("字幕", "onSubtitleShow = $subtitle")
            }

            override fun onSubtitleHide(trackIndex: Int, id: Long) {
                findViewById<TextView>(R.id.subtitle).text = ""
                Log.e("字幕", "onSubtitleHide = $id")

            }

            override fun onSubtitleExtAdded(trackIndex: Int, url: String?) {
            }

            override fun onSubtitleHeader(trackIndex: Int, header: String?) {
            }
        })
    }

    /**
     * Counts down the try-watch allowance for paid, unbought videos. With tryTime 360 s at
     * position 300500 ms, d = 360 - 300 = 60 and the tip shows 60000 ms. At d of 0 or below the
     * player is locked, the pay panel and barrage hide, and the try-watch-complete layer appears
     * with a partly transparent background.
     */
    private fun videoNeedPayWithProgress() {
        videoDetail?.let {
            if ((it.ifPay ?: 0) == 1 && (it.userIfNeedPay ?: 0) == 1) { // 付费才统计
                //试看时间
                it.tryTime?.let { tryTime ->
                    val d: Int = tryTime - (mCurrentPosition / 1000).toInt()
                    findViewById<TextView>(R.id.tvPayTipText).text = getString(R.string.try_watch_tip, TimeUtil.getTimeFromInt(d * 1000))
                    if (d <= 0) {
                        //试看时间到
                        player.setPlayerViewEnable(false)
                        findViewById<LinearLayoutCompat>(R.id.payInfoLayout).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.tryWatchCompleteLayout).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.barrageLayout).visibility = View.GONE
                        findViewById<DanmakuView>(R.id.danmaView).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.tryWatchCompleteLayout).background.mutate().alpha = 0xd2
                    }
                }
            }
        }
    }

    private fun playAdv(playAds: PlayAds) {
        // Copies ad settings from the detail into the config; the pre-roll image gets imageUrl
        // only when advType is 1.
        videoDetailVo?.apply {
            playAds.advType = advType
            //前贴广告
            playAds.playBeforeAdv = if (advType == 1) playBeforeAdv.imageUrl() else playBeforeAdv
            //跳转地址
            playAds.playBeforeAdvUrl = playBeforeAdvUrl
            playAds.playBeforeForeNum = playBeforeForeNum
            //暂停广告
            playAds.suspendAdv = suspendAdv
            //暂停广告跳转地址
            playAds.suspendAdvUrl = suspendAdvUrl
        }
        // The pause ad image loads with a placeholder; tapping it routes to its address and the
        // close button hides the ad.
        Glide.with(findViewById<ImageView>(R.id.advCover))
            .load(videoDetailVo?.suspendAdv.imageUrl())
            .placeholder(R.drawable.icon_amm_cover_rectangle_default).into(findViewById<ImageView>(R.id.advCover))
        findViewById<ImageView>(R.id.advCover).setOnClickListener { Router.go(videoDetailVo?.suspendAdvUrl.toString(), this) }
        findViewById<ImageView>(R.id.colse).setOnClickListener { findViewById<ConstraintLayout>(R.id.ly_advs).visibility = View.GONE }
        isEpisodesSwitch = false

        //创建VidAuth对象，一次性传递所有视频播放数据
        val vidAuth: VidAuth = VidAuth()
        vidAuth.vid = playAds.videoMeta?.videoId
        vidAuth.definition = arrayListOf(Definition.DEFINITION_AUTO)
        vidAuth.playAuth = playAds.playAuth
        vidAuth.title = videoDetailVo?.title ?: ""
        // A pre-roll is used when advType is not 0 and playBeforeForeNum is above 0; the player
        // then receives the ad data and the back icon and pay panel hide until the ad ends.
        // Otherwise the video authorization goes straight to the player behind a loading
        // animation.
        if (playAds.advType != 0 && playAds.playBeforeForeNum > 0) {
            isAdv = true
            //判断是否有广告，若有广告则走if里的方法，无广告则走else里的方法
            player.setAdsAuthInfo(vidAuth, playAds)
            player.advVideoView.isShowAdvVideoBackIamgeView(true)
            //注意：是否显示广告进入全屏按钮
            player.advVideoView.isShowAdvVideoFullImageView(true)
            findViewById<ImageView>(R.id.iconBack).visibility = View.GONE
            findViewById<LinearLayoutCompat>(R.id.payInfoLayout).visibility = View.GONE
        } else {
            player.advVideoView.isShowAdvVideoFullImageView(false)
            player.advVideoView.isShowAdvVideoBackIamgeView(false)
            loading(true)
            player.setAuthInfo(vidAuth)
            findViewById<LinearLayoutCompat>(R.id.payInfoLayout).visibility = if (videoDetail?.ifPay == 1 && videoDetail?.userIfNeedPay == 1) View.VISIBLE else View.GONE
            showPayCompleteTip()
            findViewById<ImageView>(R.id.iconBack).visibility = View.VISIBLE
        }
        // Logs the subtitle language of each track when tracks are ready.
        player.aliyunVodPlayer.aliPlayer.setOnTrackReadyListener { mediaInfo ->
            var trackInfo: TrackInfo
            for (i in 0 until mediaInfo.trackInfos.size) {
                trackInfo = mediaInfo.trackInfos[i]
                MyLog.d("AliVideoSub", "show subtitle -> \$" + trackInfo.subtitleLang)
            }
        }
        /*
         * 广告播放完成回调
         */
        player.setOnAdvCompletionListener {
            // After the pre-roll, the pay panel returns if the video is still locked, along with
            // the back icon and any purchase tip.
            isAdv = false
            findViewById<LinearLayoutCompat>(R.id.payInfoLayout).visibility = if (videoDetail?.ifPay == 1 && videoDetail?.userIfNeedPay == 1) View.VISIBLE else View.GONE
            findViewById<ImageView>(R.id.iconBack).visibility = View.VISIBLE
            showPayCompleteTip()
        }
        /**
         * 广告准备完成回调
         */
        player.setOnAdvPreparedListener {
            loading(false)
        }
        player.setOnAdvPlayListener {
            loading(it)
        }

        //调用原播放器的prepare方法开始正常流程的播放
        player.setOnPreparedListener {
            // When advType is 0, preparing starts the video and barrage and applies saved
            // progress. The progress string is treated as seconds, so "90" seeks to 90000 ms after
            // 100 ms. In landscape with the barrage on it is resynced after 200 ms, and a
            // before-ad image shows after 300 ms.
            if (videoDetailVo?.suspendAdv != null)
                findViewById<ConstraintLayout>(R.id.ly_advs).visibility = View.GONE
            if (videoDetailVo?.advType == 0) {
                //播放正片
                player.start()
                findViewById<DanmakuView>(R.id.danmaView).start()
                //获取所有可用清晰度
                player.currentMediaInfo.trackInfos.forEach {
                    MyLog.d(this, "MyVodUrl -> ${it.vodPlayUrl}")
                }
                val accessProgress = accessProgress
                accessProgress?.let {
                    if (videoDetail?.ifPay == 1 && (videoDetail?.userIfNeedPay ?: 0) != 0) {
                        // 最新登录时间-订单时间=剩余时间* 消耗试看时间
                        player.postDelayed({ player.seekTo(it.toLong() * 1000, IPlayer.SeekMode.Accurate) }, 100)
                    } else {
                        player.postDelayed({ player.seekTo(it.toLong() * 1000, IPlayer.SeekMode.Accurate) }, 100)
                    }
                }
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) { //判断是否是横屏 并展示
                    if (Sp.getBool("SHOW_BARRAGE", false)) {
                        Handler().postDelayed({
                            seek = true
                            showBarrage()
                        }, 200)
                    }
                }
                loading(false)

                Handler().postDelayed({
                    if (videoDetailVo?.playBeforeAdv?.isNotEmpty() == true) {
                        player.showBeforeAdv()
                    }
                }, 300)
            }
        }
        player.setSwitchClickListener { isFull -> // 切换 全屏、小屏
            Log.d("flagFull", isFull.toString() + "flag")
        }
        player.setFirstFramelistener { flag -> Log.d("flagFirst", flag.toString() + "flag") } // 第一帧渲染回调
        player.setJumpClickListener { url ->
            //前贴广告跳转
            Router.go(url, this)
        }
    }

    /**
     * Reapplies the layout for the new orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updatePlayerViewMode()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Focus changes reapply the layout only when isBig is false.
        if (!isBig) {
            updatePlayerViewMode()
        }
    }

    // Adjusts the pay tip, the try-watch layout and the player to the current orientation
    private fun updatePlayerViewMode(send: Boolean = false) {
        when (resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                isScreenHorizontal = false
                // In portrait the pay panel gets its 40 dp margin only while the controls are
                // shown; with isFull still set, the full-screen layout is kept.
                if (player.controlView.isShown) {
                    val lp = payInfoLayout.layoutParams as RelativeLayout.LayoutParams
                    lp.setMargins(dp15, 0, dp15, dp40)
                    payInfoLayout.layoutParams = lp
                }
                tryWatchCompleteLayout.setPadding(0, 0, 0, 0)
                if (isFull) {
                    landscapeView()
                } else {
                    portravitView()
                }
                iconChangeScreen.visibility = View.VISIBLE
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                // Landscape always uses the 90 dp pay margin, a 15 dp left padding on the
                // try-watch layer, and the full-screen layout.
                isScreenHorizontal = true
                isChangeScreen = true
                iconChangeScreen.visibility = View.GONE
                val lp = payInfoLayout.layoutParams as RelativeLayout.LayoutParams
                lp.setMargins(dp15, 0, dp15, dp90)
                payInfoLayout.layoutParams = lp
                tryWatchCompleteLayout.setPadding(dp15, 0, 0, 0)
                landscapeView(send)
            }
        }
    }

    //全屏
    private fun landscapeView(send: Boolean = false) {
        //隐藏
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        if (Build.VERSION.SDK_INT >= 28) {
            val lp = window.attributes
            //新增特性：窗口延伸到刘海屏区域
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
        }
        //隐藏虚拟导航栏
        player.systemUiVisibility = ((View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN //布局全屏
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN //布局隐藏导航栏
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY))

        var lp = player.layoutParams as RelativeLayout.LayoutParams

        lp.height = MATCH_PARENT
        lp.width = MATCH_PARENT

        val layoutParams =
                tryWatchCompleteLayout.layoutParams as RelativeLayout.LayoutParams
        layoutParams.height = MATCH_PARENT
        layoutParams.width = MATCH_PARENT

        lp = imgBg.layoutParams as RelativeLayout.LayoutParams
        lp.height = MATCH_PARENT
        lp.width = MATCH_PARENT

        lp = tvPayStatusTipText1.layoutParams as RelativeLayout.LayoutParams
        lp.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
        lp.addRule(RelativeLayout.CENTER_IN_PARENT)
        lp.setMargins(0, -100, 0, 0)
        tvPayStatusTipText1.layoutParams = lp

        val cl1 = tp_lay.layoutParams as FrameLayout.LayoutParams
        cl1.width = MATCH_PARENT
        cl1.height = MATCH_PARENT

        val cl2 = ly_advs.layoutParams as RelativeLayout.LayoutParams
        cl2.width = MATCH_PARENT
        cl2.height = MATCH_PARENT

        val pp3 = iconBack.layoutParams as RelativeLayout.LayoutParams
        // The back icon is aligned to the player's top.
        pp3.addRule(RelativeLayout.ALIGN_TOP, vod_player.id)
        iconBack.layoutParams = pp3

        // 设置弹幕
        if (Sp.getBool("SHOW_BARRAGE", false)) {
            lp = danmaView.layoutParams as RelativeLayout.LayoutParams
            lp.width = MATCH_PARENT
            lp.height = MATCH_PARENT
            lp.topMargin = DisplayUtil.dp2px(this, 80f)
            if (!send) {
                danmaView.seekTo(mCurrentPosition)
            }
            danmaView.resume()
            showBarrage()
        }

        // Cutout padding is read only from API 28, and any exception while reading it is
        // discarded.
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            try {
                getDecorView()
            } catch (e: Exception) {
            }
        }

    }

    //退出全屏
    private fun portravitView() {
        //显示虚拟导航栏
        if (isBig) {
            val window = window
            window.statusBarColor = resources.getColor(R.color.bg_normal)
            val allLinearParams =
                vod_player.layoutParams as RelativeLayout.LayoutParams
            allLinearParams.topMargin = DisplayUtil.dp2px(this, 0f)
            vod_player.layoutParams = allLinearParams
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        player.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE

        var lp = player.layoutParams as RelativeLayout.LayoutParams

        lp.height = DisplayUtil.dp2px(this, 220f)
        lp.width = MATCH_PARENT

        val layoutParams =
                tryWatchCompleteLayout.layoutParams as RelativeLayout.LayoutParams
        layoutParams.height = DisplayUtil.dp2px(this, 220f)
        layoutParams.width = MATCH_PARENT

        lp = imgBg.layoutParams as RelativeLayout.LayoutParams
        lp.height = DisplayUtil.dp2px(this, 220f)
        lp.width = MATCH_PARENT

        // The pay tip returns to the top, centred, with 35 dp side and 50 dp top margins.
        lp = tvPayStatusTipText1.layoutParams as RelativeLayout.LayoutParams
        val mTopMargin = DensityUtils.dip2px(this, 50f)
        val mHorizontalMargin = DensityUtils.dip2px(this, 35f)
        lp.setMargins(mHorizontalMargin, mTopMargin, mHorizontalMargin, 0)
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL)
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        tvPayStatusTipText1.layoutParams = lp

        val cl1 = tp_lay.layoutParams as FrameLayout.LayoutParams
        cl1.height = DisplayUtil.dp2px(this, 220f)
        cl1.width = MATCH_PARENT

        val cl2 = ly_advs.layoutParams as RelativeLayout.LayoutParams
        cl2.height = DisplayUtil.dp2px(this, 220f)
        cl2.width = MATCH_PARENT

        val anchorLP = danmaView.layoutParams as RelativeLayout.LayoutParams
        anchorLP.topMargin = DisplayUtil.dp2px(this, 0f)
        anchorLP.width = MATCH_PARENT
        anchorLP.height = DisplayUtil.dp2px(this, 220f)

        // Padding set from the display cutout in full screen is removed.
        rootLayout.setPadding(0, 0, 0, 0)
        danmaView.setPadding(0, 0, 0, 0)

    }

    // 拖动播放进度 and clear the pending progress
    private fun seekToProgress(position: String) {
        // The same number seeks player and barrage, so both must share a unit. Clearing
        // accessProgress stops a later prepare from jumping back to the saved progress.
        player.seekTo(position.toInt())
        danmaView.seekTo(position.toLong())
        accessProgress = null
    }

    private fun seekDanma(position: String) {
        danmaView.seekTo(position.toLong())
    }

    // Restarts the barrage from the beginning
    private fun restartDanma() {
        danmaView.seekTo(0L)
        showBarrage()
    }

    // Hands the current episode over to the tou manager and shows the tou layout for this video
    private fun pauseForTou() {
        // If an episode switch is flagged, it is cleared, the player pauses and the cast manager
        // takes the position, a fresh play url and this video. getEpisodes uses !!, so the manager
        // must be available.
        if (VideoTouManager.instance(MyApplication.context)?.getEpisodes()!!) {
            VideoTouManager.instance(MyApplication.context)?.setEpisodes(false)
            if (player != null) {
                player.pause()
                VideoTouManager.instance(MyApplication.context)?.setmVideoPosition(player.videoPosition)
                VideoTouManager.instance(MyApplication.context)?.initialPlayUrl()
                VideoTouManager.instance(MyApplication.context)?.setVideoId(videoId, videoDetailVo?.title!!)
            }
        }
        val touVideoId = VideoTouManager.instance(MyApplication.context)?.getVideoId() ?: ""
        // When the manager is already casting this video, the player pauses, its position is
        // handed over and the cast layout shows.
        if (touVideoId.isNotEmpty() && touVideoId == videoId) {
            if (player != null) {
                player.pause()
                VideoTouManager.instance(MyApplication.context)?.setmVideoPosition(player.videoPosition)
            }
            tp_lay.visibility = View.VISIBLE
        }
    }

    //全屏或非全屏切换
    private fun onFullChanged(isFull: Boolean) {
        // Stores the mode before applying the layout, since other handlers read isFull.
        this.isFull = isFull
        if (isFull) {
            landscapeView()
        } else {
            portravitView()
        }
    }

    //弹幕
    private fun requestDanma() {
        // dataId must parse as a Long and type must be set.
        mViewModel.getDanma(dataId.toLong(), type!!, "0", "200000")
    }

    private fun jump(jumpUIR: String) {
        Router.go(jumpUIR, this)
    }

    private fun showPayCompleteTip(){
        // Shown for a paid video already bought, or whenever viewValidity is not blank. The panel
        // hides its icon, shows the validity tip and disappears after 5000 ms.
        if (videoDetail?.ifPay == 1 && videoDetail?.userIfNeedPay == 0 || videoDetail?.viewValidity?.isBlank() == false) {
            payInfoLayout.visibility = View.VISIBLE
            payLayoutIcon.visibility = View.GONE
            payTipTextSpan()
                payInfoLayout.postDelayed({
                    payInfoLayout.visibility = View.GONE
                }, 5000)
        }
    }

    private fun loading(state: Boolean) {
        // The loading view's background must be an AnimationDrawable, as the cast requires. It
        // starts when shown and not running, and stops whenever hidden.
        loading.visibility = if (state) View.VISIBLE else View.GONE
        val anim = loading.background as AnimationDrawable
        if (!anim.isRunning && state) {
                anim.start()
        }
        if (!state) {
            anim.stop()
        }
    }

    private fun showMore(activity: Activity) {
        // Builds the more dialog from the current speed and volume; the cast and barrage buttons
        // in it only show a toast.
        showMoreDialog = AlivcShowMoreDialog(activity)
        val moreValue =
            AliyunShowMoreValue()
        // 播放倍速
        moreValue.speed = player.currentSpeed
        // 音量
        moreValue.volume = player.currentVolume.toInt()

        val view = ShowMoreView(activity, moreValue)

        showMoreDialog.setContentView(view)
        showMoreDialog.show()

        view.setOnScreenCastButtonClickListener {
            Toast.makeText(activity, "\u529f\u80fd\u6b63\u5728\u5f00\u53d1\u4e2d......", Toast.LENGTH_SHORT).show()
        }
        view.setOnBarrageButtonClickListener {
            Toast.makeText(activity, "\u529f\u80fd\u6b63\u5728\u5f00\u53d1\u4e2d......", Toast.LENGTH_SHORT).show()
        }
        // Radio buttons map to four fixed speeds; any other id leaves the speed unchanged.
        view.setOnSpeedCheckedChangedListener(RadioGroup.OnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_speed_normal -> player.changeSpeed(SpeedValue.One)
                R.id.rb_speed_onequartern -> player.changeSpeed(SpeedValue.OneQuartern)
                R.id.rb_speed_onehalf -> player.changeSpeed(SpeedValue.OneHalf)
                R.id.rb_speed_twice -> player.changeSpeed(SpeedValue.Twice)
                else -> {
                }
            }
        })
        if (player != null) {
            view.setBrightness(player.screenBrightness)
        }
        view.setOnLightSeekChangeListener(object :
            ShowMoreView.OnLightSeekChangeListener {
            override fun onStart(seekBar: SeekBar) {

            }

            override fun onProgress(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // Brightness from the bar goes to the window and the player; the volume bar is
                // divided by 100, so 50 gives 0.5.
                setWindowBrightness(progress)
                if (player != null) {
                    player.screenBrightness = progress
                }
            }

            override fun onStop(seekBar: SeekBar) {

            }
        })
        if (player != null) {
            view.setVoiceVolume(player.currentVolume)
        }
        view.setOnVoiceSeekChangeListener(object :
            ShowMoreView.OnVoiceSeekChangeListener {
            override fun onStart(seekBar: SeekBar) {

            }

            override fun onProgress(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                player.currentVolume = (progress / 100.toFloat())
            }

            override fun onStop(seekBar: SeekBar) {

            }
        })
    }

    /**
     * 设置当前屏幕亮度值，0-255
     */
    private fun setWindowBrightness(brightness: Int) {
        val window = this.window
        val lp: WindowManager.LayoutParams
        lp = window.attributes
        // Maps 0 to 255 onto the window's 0 to 1 scale; 255 gives 1.0 and 128 gives about 0.502.
        lp.screenBrightness = brightness / 255.0f
        window.attributes = lp
    }

    override fun onResume() {
        super.onResume()
        // The player view, hidden in onPause, returns. Only during an ad does resume act: with the
        // pause ad hidden and a non-zero position the player resumes, otherwise the layout is
        // reapplied.
        findViewById<AliyunVodPlayerView>(R.id.vod_player).visibility = View.VISIBLE
        mIsInBackground = false
        if (isAdv) {
            if (findViewById<ConstraintLayout>(R.id.ly_advs).visibility != View.VISIBLE && player.videoPosition != 0) {
                player.onResume()
            } else {
                updatePlayerViewMode()
            }
        }
    }

    override fun onPause() {
        // The player view and barrage pause before the player itself pauses.
        findViewById<AliyunVodPlayerView>(R.id.vod_player).visibility = View.INVISIBLE
        findViewById<DanmakuView>(R.id.danmaView).pause()
        super.onPause()
        if (player != null) {

            player.pause()
            // History is written on a background thread. The id is dataId, or groupId when dataId
            // is blank, so dataId "" with groupId "12" uses 12; both blank skips it. Without a
            // token only a local address string with type, ids and progress is built; with a token
            // the position and formatted time are uploaded.
            thread {

                if (dataId.isBlank() && (groupId == null || groupId!!.isBlank())) return@thread
                val id: Long = if (dataId.isBlank()) groupId!!.toLong() else dataId.toLong()
                val time = System.currentTimeMillis()
                if (Sp.token.isBlank()) {
                    // 无token
                    player.duration
                    videoDetailVo

                    val strBuffer = StringBuilder("amm://app/$type/detail?")
                        .append("&")
                        .append("type=$type")
                    if (dataId != null) {
                        strBuffer.append("&dataId=$dataId")
                    }
                    if (groupId != null) {
                        strBuffer.append("&groupId=$groupId")
                    }
                    strBuffer.append("&")
                        .append("accessProgress=$mCurrentPosition").toString()
                } else {
                    if(FastClickUtil.isFastClick()) return@thread
                    mViewModel.uploadRecord(
                        ItemHistory(
                            mCurrentPosition,
                            TimeUtil.formatTimestamp(time).toLong(),
                            this@VideoActivity.type!!, id
                        )
                    )
                }
            }
        }

    }

    /**
     * Turns each Danma into a right-to-left scrolling item at its pointTime, which must be set
     * since !! throws. Items from the current account, or all items when isOwn, get a shadow,
     * border and larger padding.
     */
    private fun addDanmaku(danmas: ArrayList<Danma>, isOwn: Boolean) {
        danmas.forEach { danmu ->
            val danmakuContext = mContext
            if (danmakuContext != null && danmakuContext.mDanmakuFactory != null) {
                val danmu2 = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL)
                // A missing barrage view ends the whole method, not just this item.
                if (findViewById<DanmakuView>(R.id.danmaView) == null) return
                danmu2.text = danmu.content
                danmu2.padding = 5
                danmu2.priority = 0
                danmu2.isLive = false
                danmu2.time = danmu.pointTime!!
                danmu2.textSize = 30f
                danmu2.textColor = Color.WHITE
                if (isOwn || danmu.account == Sp.account)
                {
                    //个人发送弹幕样式
                    danmu2.textShadowColor =
                        ContextCompat.getColor(
                            MyApplication.context,
                            R.color.whiteAlpha50
                        )
                    danmu2.borderColor = ContextCompat.getColor(
                        MyApplication.context,
                        R.color.whiteAlpha30
                    )
                    danmu2.padding = 6
                }

                danmu2.flags = danmakuContext.mGlobalFlagValues
                findViewById<DanmakuView>(R.id.danmaView).addDanmaku(danmu2)
            }
        }
        // A server batch with the barrage on resyncs to mCurrentPosition and resumes; a locally
        // sent item skips this so the view is not moved.
        if (Sp.getBool("SHOW_BARRAGE", false) && !isOwn) {
            findViewById<DanmakuView>(R.id.danmaView).seekTo(mCurrentPosition)
            findViewById<DanmakuView>(R.id.danmaView).resume()
            showBarrage()
        }
    }

    private fun showBarrage() {
        // Makes the view visible when no detail is loaded, the video is free or it is already
        // bought; a paid, unbought video leaves visibility as it is.
        if (videoDetail == null || videoDetail!!.ifPay != 1 ||  // 不是付费或者已经付费
            videoDetail!!.userIfNeedPay != 1
        ) { // 判断条件：不是免费视频并且没有支付，则不显示弹幕
            findViewById<DanmakuView>(R.id.danmaView).visibility = View.VISIBLE
        }
    }

    /**
     * Styles the shared context: stroked text, duplicate merging, 1.2x speed and text, at most 5
     * scrolling lines, overlap prevention for scrolling and top items, and 40 px spacing. It then
     * prepares the view, which is repeated each time this runs.
     */
    fun initDanma() {

        val parser = DanmaParser()

        val maxLinesPair = HashMap<Int, Int?>()
        maxLinesPair[BaseDanmaku.TYPE_SCROLL_RL] = 5 // 滚动弹幕最大显示5行
        val overlappingEnablePair = HashMap<Int, Boolean?>()
        overlappingEnablePair[BaseDanmaku.TYPE_SCROLL_RL] = true
        overlappingEnablePair[BaseDanmaku.TYPE_FIX_TOP] = true
        mContext!!.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3f).setDuplicateMergingEnabled(true).setScrollSpeedFactor(1.2f).setScaleTextSize(1.2f).setMaximumLines(maxLinesPair).preventOverlapping(overlappingEnablePair).setDanmakuMargin(40) // 弹幕之间的间距

        findViewById<DanmakuView>(R.id.danmaView).setCallback(object : DrawHandler.Callback {
            override fun drawingFinished() {
                MyLog.d(this@VideoActivity, "danma -- drawingFinished")
            }

            override fun danmakuShown(danmaku: BaseDanmaku) {
                MyLog.d(this@VideoActivity, "danma -- ${danmaku.text}")
            }

            override fun updateTimer(timer: DanmakuTimer) {

            }

            override fun prepared() {
                MyLog.d(this@VideoActivity, "danma -- prepared")
            }
        })
        findViewById<DanmakuView>(R.id.danmaView).prepare(parser, mContext)
        findViewById<DanmakuView>(R.id.danmaView).showFPS(false)
        findViewById<DanmakuView>(R.id.danmaView).enableDanmakuDrawingCache(true)
    }

    /**
     * Posted to the main thread. isEnd true shows the cast prompt and seek and play controls and
     * hides the stop row; false does the opposite.
     */
    fun setEndPlay(
        isEnd: Boolean
    ) {
        sHandler.post {
            if (isEnd) {
                findViewById<TextView>(R.id.tv_prompt).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivtp_1).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivtp_2).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivtp_3).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ly_stop)
                    .visibility = View.INVISIBLE
            } else {
                findViewById<TextView>(R.id.tv_prompt).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.ivtp_1).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.ivtp_2).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.ivtp_3).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.ly_stop)
                    .visibility = View.VISIBLE
            }
        }
    }

    /**
     * Runs directly rather than through sHandler, so callers must already be on the main thread.
     * It switches the cast prompt text and play or pause icon.
     */
    fun setPlayImg(
        isPlay: Boolean
    ) {
        if (isPlay) {
            findViewById<TextView>(R.id.tv_prompt)
                .text = getString(R.string.frame_projection)
            findViewById<ImageView>(R.id.ivtp_2)
                .setImageResource(R.drawable.icon_home_detail_cast_screen_pause_default)

        } else {
            findViewById<TextView>(R.id.tv_prompt)
                .text = getString(R.string.screencast_pause)
            findViewById<ImageView>(R.id.ivtp_2)
                .setImageResource(R.drawable.icon_home_detail_cast_screen_play_default)
        }
    }

    /**
     * Closes the cast container. For the video being cast the cast layout and end state return
     * from the fragment, which must exist; otherwise the player's cast mode is turned off. The
     * player controls are shown again.
     */
    fun setFragmentView() {
        // 如果是正在投屏的视频，还原视图
        val id = VideoTouManager.instance(MyApplication.context)?.getVideoId() ?: ""
        if (id.isNotEmpty() && id == videoId) {
            findViewById<ConstraintLayout>(R.id.tp_lay)
                .visibility = View.VISIBLE
            setEndPlay(mPushFragment!!.getisEnd())
        } else {
            // 正在投屏的非本片
            player?.setProjection(false)
        }
        findViewById<FrameLayout>(R.id.container)
            .visibility = View.GONE
        player.controlView.visibility = View.VISIBLE
        player.controlView.show()
    }

    /**
     * Returns to small screen, creates the cast fragment if needed, pauses the player and stores
     * its position. Device browsing opens after 1500 ms; the cast layout shows when the manager is
     * already playing, otherwise the container does.
     */
    fun setProjectionView() {
        // 返回播放模式
        if (this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            player.changeScreenMode(AliyunScreenMode.Small, false)
        }
        // 创建投屏页面
        if (mPushFragment == null) {
            mPushFragment = ProjectionFragment.newInstance(
                videoId,
                videoDetailVo?.title!!
            )
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(com.hjq.shape.R.id.container, mPushFragment!!)
                .addToBackStack("push").commitAllowingStateLoss()
        }
        // 当前播放暂停
        if (player != null) {
            player.pause()
            player.setProjection(true)

            VideoTouManager.instance(MyApplication.context)?.setmVideoPosition(player.videoPosition)
        }

        // 延迟显示设备浏览页面
        findViewById<LinearLayout>(R.id.ly_disconnect).postDelayed({
            VideoTouManager.instance(
                MyApplication.context
            )?.showBrowse()
        }, 1500L)

        if (VideoTouManager.instance(MyApplication.context)?.getPlaying()!!) {
            findViewById<ConstraintLayout>(R.id.tp_lay)
                .visibility = View.VISIBLE
        } else {
            findViewById<FrameLayout>(R.id.container).visibility = View.VISIBLE
        }
    }

    /**
     * A connection hides the disconnect notice, which enables the container and definition
     * buttons; the player's cast mode changes only for the video being cast.
     */
    fun setProjection(projection: Boolean) {
        val id =
            VideoTouManager.instance(MyApplication.context)?.getVideoId() ?: ""
        findViewById<LinearLayout>(R.id.ly_disconnect)
            .visibility = View.INVISIBLE
        // 在播放本片视频过程中 连接上设备
        if (id.isNotEmpty() && id == videoId) {
            player?.setProjection(projection)
        }
    }

    override fun onUpdateDevices(list: List<LelinkServiceInfo>) {
    }

    override fun stopBrowse() {
    }

    override fun onLoading() {
        // Gives the manager a jump address built from the variety detail path with the current
        // type and dataId.
        sHandler.post {
            VideoTouManager.instance(MyApplication.context)
                ?.setJumpAddress("amm://app/variety/detail?type=$type&dataId=$dataId")
        }
    }
    override fun onEndPlay() {
        // Hides the cast layers and seeks the local player to the position stored when casting
        // began; the stored value uses !!.
        sHandler.post {
            findViewById<ConstraintLayout>(R.id.tp_lay).visibility = View.INVISIBLE
            findViewById<FrameLayout>(R.id.container).visibility = View.GONE
            player?.seekTo(VideoTouManager.instance(MyApplication.context)?.getmVideoPosition()!!)
        }
    }

    override fun onPlayError(what: Int, extra: Int) {

    }

    override fun onDisconnect() {
        // Shows the disconnect notice and cast layout with its controls hidden.
        sHandler.post {
            findViewById<FrameLayout>(R.id.container).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ly_disconnect).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.tp_lay).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_prompt).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.ivtp_1).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.ivtp_2).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.ivtp_3).visibility = View.INVISIBLE
        }
    }

    override fun onDefinitionName(definitionName: String) {
        sHandler.post {
            findViewById<TextView>(R.id.tp_qxd).text = definitionName
        }
    }

    override fun onPositionUpdate(duration: Long, position: Long) {
        // Values arrive in seconds and are multiplied by 1000 for the formatters; the hms form is
        // used when TimeUtil.isMoreThan1Hour accepts the value. The seek bar works in seconds, so
        // 4000 s and 300 s give max 4000 and progress 300.
        sHandler.post {
            findViewById<TextView>(R.id.video_duration).text = if (TimeUtil.isMoreThan1Hour(duration * 1_000)) TimeUtil.formatMs2hms(duration * 1_000) else TimeUtil.formatMs(duration * 1_000)
            findViewById<TextView>(R.id.video_position).text = if (TimeUtil.isMoreThan1Hour(position * 1_000)) TimeUtil.formatMs2hms(position * 1_000) else TimeUtil.formatMs(position * 1_000)
            findViewById<SeekBar>(R.id.video_seek).max = duration.toInt()
            findViewById<SeekBar>(R.id.video_seek).progress = position.toInt()
        }
    }

    override fun onPlayStop() {
    }

    fun showVieoErrorDialog(tips:String) {
        // The dialog has only a confirm button, and confirming finishes the screen.
        ConfirmDialog.Builder(this)
            .title(getString(R.string.tips))
            .message(tips)
            .setNegativeButtonVisible(false)
            .setNegative { }
            .setPositive { finish() }
            .build()?.show()
    }

    /**
     * 处理返回事件
     */
    override fun onBackPressed() {
        // An open barrage input is closed first. In landscape back only returns to small screen;
        // in portrait it closes the cast container or finishes.
        if (findViewById<RelativeLayout>(R.id.ly_input).visibility == View.VISIBLE){
            findViewById<RelativeLayout>(R.id.ly_input).performClick()
        }
        if (this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
            player.changeScreenMode(AliyunScreenMode.Small,false)
        }
        else{
            if (findViewById<FrameLayout>(R.id.container).visibility == View.VISIBLE){
                setFragmentView()
                findViewById<FrameLayout>(R.id.container).visibility = View.GONE
            }else{
                finish()
            }
        }
        super.onBackPressed()
    }

    override fun onStop() {
        // Barrage items are cleared on every stop. Per the existing note, the player's onStop
        // frees its decoder, so returning needs a new prepare.
        super.onStop()
        findViewById<DanmakuView>(R.id.danmaView).run {
            removeAllDanmakus(true)
            clearDanmakusOnScreen()
            clear()
        }
        mIsInBackground = true
        if (player!=null) {
            player.run {
                setAutoPlay(false)
                /**
                 * APP切换到后台调用，底层会释放MediaCodec等，并将状态改成Idle
                 * 再回到前台，如需要播放，需要重新prepare
                 */
                onStop()
            }
        }
    }

    override fun onDestroy() {
        // The barrage stops and the cast manager releases this screen before the player is
        // destroyed and the fragments are removed.
        findViewById<DanmakuView>(R.id.danmaView).stop()
        VideoTouManager.instance(MyApplication.context)?.remove()
        if (player!=null) {
            player.run {
                onDestroy()
            }
        }
        if (mPushFragment != null){
            supportFragmentManager.beginTransaction().remove(mPushFragment!!).commitAllowingStateLoss()
        }
        if (videoFragment != null){
            supportFragmentManager.beginTransaction().remove(videoFragment!!).commitAllowingStateLoss()
        }
        super.onDestroy()
    }

    /**
     * Rebuilds both tabs so the comment title carries the count, for example the comment label
     * followed by "(12)".
     */
    fun setTabEntity(commentNum:Long){
        val tabData = java.util.ArrayList<CustomTabEntity>()
        tabData.add(TabEntity(getString(R.string.video),R.drawable.icon_detail_line,R.drawable.icon_home_detaill_line_default))
        tabData.add(TabEntity(getString(R.string.comment) + "(" + commentNum + ")",R.drawable.icon_detail_line,R.drawable.icon_home_detaill_line_default))
        findViewById<CommonTabLayout>(R.id.tabLayout).setTabData(tabData)
    }

    private fun switchContent(from: Fragment, to: Fragment) {
        // Does nothing when the target is already current. The previous fragment is hidden, not
        // removed, and the target is added on first use or shown after that.
        if (currentFragment != to) {
            currentFragment = to
            val fm = supportFragmentManager
            val transaction = fm.beginTransaction()
            if (!to.isAdded) { // 先判断是否被add过
                transaction.hide(from).add(R.id.videoContainer, to).commit() // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(from).show(to).commit() // 隐藏当前的fragment，显示下一个
            }
        }
    }

    /**
     *  弹写区域弹出收起监听
     * */
    override fun onSoftInputChanged(height: Int) {
        // When isBig, the input and send button get 15 dp side margins; the input row's bottom
        // margin follows the keyboard height only in non-full mode.
        if (isBig){
            (findViewById<EditText>(R.id.et_barrage).layoutParams as LinearLayout.LayoutParams).apply {
                marginStart = DisplayUtil.dp2px(this@VideoActivity,15f)
                findViewById<EditText>(R.id.et_barrage).layoutParams = this
            }
            (findViewById<Button>(R.id.send).layoutParams as LinearLayout.LayoutParams).apply {
                marginEnd = DisplayUtil.dp2px(this@VideoActivity,15f)
                findViewById<Button>(R.id.send).layoutParams = this
            }
        }

        if (!isFullBarrage){
            (findViewById<LinearLayout>(R.id.ly_et).layoutParams as RelativeLayout.LayoutParams).apply {
                bottomMargin = height
                findViewById<LinearLayout>(R.id.ly_et).layoutParams = this
            }
        }
    }

    /**
     * 检测设备是否有底部虚拟导航栏
     * */
    fun checkDeviceHasNavigationBar(context: Context): Boolean {
        // Returns true only when the device reports neither a permanent menu key nor a back key.
        val hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey()
        val hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
        return !(hasMenuKey || hasBackKey)
    }
    /**
     * 设置底部布局是否可见
     */
    fun setBottomLayoutVisible(visible: Boolean) {
        findViewById<RelativeLayout>(R.id.bottom_toolbar).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun getLayout(): Int {
        return R.layout.activity_video
    }

    /**
     * view回调接口实现类
     *
     */
    class MyShowMoreClickListener(activity: VideoActivity) : ControlView.OnShowMoreClickListener {
        var weakReference: WeakReference<VideoActivity>
        override fun showMore() {
            val activity = weakReference.get()
            if (null != activity) {
                val orientation = weakReference.get()?.resources?.configuration?.orientation
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (activity.shareDialog == null){
                        activity.shareDialog = ShareDialog(activity, { }, 0, activity.mViewModel)
                    }
                    activity.mViewModel.videoDetail.value?.let { activity.shareDialog?.show(it, activity.mViewModel.moduleName.value ?: "", true) }
                    return
                }
                val time = System.currentTimeMillis()
                if (time - activity.oldTime <= 1_000) {
                    return
                }
                activity.oldTime = time
                activity.showMore(activity)
            }
        }

        init {
            weakReference = WeakReference(activity)
        }
    }
}
