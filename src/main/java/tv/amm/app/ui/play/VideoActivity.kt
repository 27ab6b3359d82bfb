package tv.amm.app.ui.play

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.animation.AccelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aliyun.svideo.common.utils.DensityUtils
import com.aliyun.vodplayerview.view.choice.AlivcShowMoreDialog
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import master.flame.danmaku.danmaku.model.android.DanmakuContext
import master.flame.danmaku.ui.widget.DanmakuView
import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.entity.Danma
import tv.amm.app.data.entity.VideoDetailVo
import tv.amm.app.data.vm.VideoViewModel
import tv.amm.app.ui.play.manager.VideoTouManager
import tv.amm.app.util.DisplayUtil
import tv.amm.app.util.RxTimer
import tv.amm.app.util.Sp
import tv.amm.app.widget.GridSpacingItemDecoration2

class VideoActivity : BaseActivity<VideoViewModel>(), VideoTouManager.TouMessageListener, KeyboardUtils.OnSoftInputChangedListener {

    lateinit var player: AliyunVodPlayerView
    lateinit var payDialog: PayVideoDialog
    var dataId: String = ""
    var type: String? = null
    var groupId: String? = null
    var index: Int = 0
    private lateinit var videoDetail: VideoDetailVo
    private var saveVideoDetail: VideoDetailVo? = null
    var accessProgress: String? = null
    var requestHistoryOnceTime = true
    lateinit var showMoreDialog: AlivcShowMoreDialog
    var shareDialog: ShareDialog? = null 
    var playType: Int = 0
    val danmas = ArrayList<Danma>()
    var videoId: String = ""
    var seek:Boolean = false;
    private var mCurrentPosition:Long = 0;
    private var currentFragment: Fragment? = null
    var videoFragment: VideoFragment? = null
    var videoCommentFragment: VideoCommentFragment? = null
    private val fragments: List<Fragment> =  ArrayList<Fragment>()
    private var isBig = false
    private var height = 0

    var videoDetailVo: VideoDetailVo? = null
    private var isFirstGetUserInfo = true

    private var isFullBarrage = false
    private var isAdv = false
    private var isChangeScreen = false
    private var isEpisodesSwitch = false
    private var isFull = false
    private var isScreenHorizontal = false
    private var mIsInBackground = false
    private var videoPaySuccess = false
    private var layoutSelectParams: GridLayoutManager.LayoutParams? = null
    private var mPushFragment: ProjectionFragment? = null
    private var oldTime: Long = 0
    private val networkTimer = RxTimer()
    private val sHandler = Handler(Looper.getMainLooper())

    /**
     * Lazy, so each conversion runs on first use, after the activity has a context with display
     * metrics, not while the object is being constructed.
     */
    private val dp15 by lazy { DensityUtils.dip2px(this, 15f) }
    private val dp10 by lazy { DensityUtils.dip2px(this, 10f) }
    private val dp20 by lazy { DensityUtils.dip2px(this, 20f) }
    private val dp40 by lazy { DensityUtils.dip2px(this, 40f) }
    private val dp90 by lazy { DensityUtils.dip2px(this, 90f) }

    private var mContext: DanmakuContext = DanmakuContext.create()

    @SuppressLint("ClickableViewAccessibility")
    override fun args() {
        player = findViewById(R.id.vod_player)
        dataId = intent.getStringExtra("dataId") ?: ""
        groupId = intent.getStringExtra("groupId")
        type = intent.getStringExtra("type")
        // Any type not listed, including a missing extra, falls back to 0, the same as "live".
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

        findViewById<TextView>(R.id.tp_qxd).text =
            VideoTouManager.instance(MyApplication.context)?.getDefinitionName()
        // Drama (1), variety (3) and works (6) load by dataId plus groupId. Every other type,
        // including unknown ones mapped to 0, goes through getDetail with playType.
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
                // dataId is a non-null String, so this always runs. A missing extra arrives here
                // as "".
                dataId?.let {
                    mViewModel.getDetail(it, playType)
                }
            }
        }
        initAliyunPlayerView();

        //获取到SharedPreferences里保存的状态
        val Barrage = Sp.getBool("SHOW_BARRAGE",false)
        findViewById<ImageView>(R.id.videoBarrage).setImageResource(
            if (Barrage) R.drawable.icon_home_detail_barrage_selected
            else R.drawable.icon_home_detail_barrage_default
        )
        // The input uses INVISIBLE so it keeps its layout space while hidden. The danmaku view
        // uses GONE and frees its space.
        findViewById<TextView>(R.id.videoInput).visibility = if(Barrage) VISIBLE else INVISIBLE
        findViewById<DanmakuView>(R.id.danmaView).visibility =  if(Barrage) VISIBLE else GONE
        findViewById<TextView>(R.id.videoInput).setOnClickListener {
            // An empty token means no logged-in user, so sending a danmaku goes to login first.
            if (Sp.getToken().isEmpty()) {
                toLogin()
            } else{
                // true marks input opened from the page button. The player's own input entry sets
                // false.
                isFullBarrage = true;
                findViewById<RelativeLayout>(R.id.ly_input).visibility = VISIBLE
                findViewById<EditText>(R.id.et_barrage).requestFocus()
                val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Forces the keyboard open for et_barrage and hides the player controls so they
                // don't cover the input row.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY) //切换软键盘
                player.showControlView(false)
            }
        }
        //获取到控件
        findViewById<ImageView>(R.id.videoBarrage).setOnClickListener {
            //由于我们改变的是SharedPreferences里的状态，这里是相反的。
            val Barrage = !Sp.getBool("SHOW_BARRAGE", false)
            player.showBarrage(Barrage)
            findViewById<TextView>(R.id.videoInput).visibility =  if(Barrage) VISIBLE else INVISIBLE
            findViewById<ImageView>(R.id.videoBarrage).setImageResource(
                if (Barrage) R.drawable.icon_home_detail_barrage_selected
                else R.drawable.icon_home_detail_barrage_default
            )
            //将值存入SharedPreferences改变其状态
            Sp.putBool("SHOW_BARRAGE",Barrage)
            // Turning off also drops focus and hides the input row and the danmaku view. Turning
            // on is left to showBarrage().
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
            // A null starState means the state is not loaded yet, and the click does nothing.
            // Otherwise the local state flips right after the request is issued, without waiting
            // for its result.
            val state = mViewModel.starState.value
            if (state != null) {
                if (state) {
                    // type cannot be null here: initView returns at its first line when type is
                    // null or empty.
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
            // dataId must parse as a Long. The danmaku is tagged with mCurrentPosition as its
            // playback time.
            mViewModel.sendDanma(dataId.toLong(), type!!, mCurrentPosition, findViewById<EditText>(R.id.et_barrage).text.toString())
        }
        //输入弹幕
        player.setBarrageInput(){
            if (Sp.getToken().isEmpty()) {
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
            // isBig picks which panel is shown. The vertical list slides in from the left edge,
            // the select list from the right.
            findViewById<RelativeLayout>(if (isBig) R.id.ry_vertical else R.id.ry_select).visibility = VISIBLE

            val screenWidth = DisplayUtil.getScreenWidth(this)
            val animator: ObjectAnimator
            if (isBig) {
                // With a 1080 px screen width, translationX runs from -1080 to 0 in 200 ms.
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
            findViewById<RecyclerView>(R.id.recycler_select).addItemDecoration(GridSpacingItemDecoration2(5, 9, false))
        }
        findViewById<RelativeLayout>(R.id.ry_select).setOnClickListener {
            val screenWidth = DisplayUtil.getScreenWidth(this)
            // Reverses the open animation: the list slides back off the right edge over 500 ms.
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
            val screenWidth = DisplayUtil.getScreenWidth(this)
            // Mirror of the close above: the list slides off to the left, from 0 to -screenWidth.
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
            // Whichever branch runs, the last line of this block stores the inverse of the flag
            // read here. Outside full screen, the current danmakuView visibility decides show or
            // hide.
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
            // Finds where the current episode id (index) sits in the list. If no id matches,
            // myIndex stays 0 and the second entry is loaded next. videoPlayStatus is set only on
            // a match.
            var myIndex = 0;
            run find@{
                videoDetail!!.list.forEachIndexed { di, value ->
                    if (value.id == index) {
                        myIndex = di;
                        mViewModel.videoPlayStatus.value = 3;
                        return@find;
                    }
                }
            }
            // Example: ids [11, 12, 13] and index 12 give myIndex 1, so 13 loads. With index 13, 2
            // + 1 is not below 3, so the toast shows.
            if (myIndex +1 < videoDetail!!.list.size) {
                index = videoDetail!!.list[myIndex +1].id
                if (playType == 1) {
                    // For drama, the next episode id is passed in the groupId position, as a
                    // string.
                    mViewModel.getDramaDetail(dataId, index.toString())
                } else {
                    mViewModel.getDetail(dataId, index)
                }

            } else {
                ToastUtils.showShort("暂无下一集")
            }

        }
        findViewById<RelativeLayout>(R.id.ly_input).setOnClickListener {
            findViewById<EditText>(R.id.et_barrage).clearFocus();
            findViewById<RelativeLayout>(R.id.ly_input)?.visibility = View.GONE
        }
        // The empty listener makes the panel clickable, so taps on it are absorbed instead of
        // reaching the views beneath. end_play does the same.
        findViewById<ConstraintLayout>(R.id.tp_lay).setOnClickListener {}
        findViewById<ImageView>(R.id.video_back).setOnClickListener {
            // In full screen, back is handed to the player instead of closing the page.
            if(isFull){
                player.onBackPressed()
            }else{
                finish()
            }
        }
        findViewById<ImageView>(R.id.end_play).setOnClickListener {}
        // performClick runs on press and clickPause on release. Returning false leaves the event
        // unconsumed, so the view's default touch handling still runs.
        findViewById<ImageView>(R.id.ivtp_1).setOnTouchListener { v, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> //按下
                    v.performClick()
                MotionEvent.ACTION_UP -> //抬起
                    clickPause
                else -> {
                }
            }
            false
        }
        findViewById<ImageView>(R.id.ivtp_2).setOnClickListener {
            clickAfter
        }
        findViewById<ImageView>(R.id.ivtp_3).setOnTouchListener { v, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> //按下
                    v.performClick()
                MotionEvent.ACTION_UP -> //抬起
                    clickBefore
                else -> {
                }
            }
            false
        }
        findViewById<ImageView>(R.id.ivtp_4).setOnClickListener {
            clickVolume
        }
        findViewById<TextView>(R.id.tp_qxd).setOnClickListener {
            showDefinition()
        }
        findViewById<TextView>(R.id.tp_choose).setOnClickListener {
            clickTp_choose();
        }

        initDanma()
        // Registered last, so callbacks from VideoTouManager arrive only after the views and
        // listeners above exist.
        VideoTouManager.instance(MyApplication.context)?.put(this)
    }

}
