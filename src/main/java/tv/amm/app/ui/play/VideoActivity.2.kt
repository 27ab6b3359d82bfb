package tv.amm.app.ui.play

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import master.flame.danmaku.ui.widget.DanmakuView
import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.entity.VideoDetailVo
import tv.amm.app.data.vm.VideoViewModel
import tv.amm.app.router.UriParser
import tv.amm.app.ui.dialog.BottomDefinitionDialogFragment
import tv.amm.app.ui.play.manager.VideoTouManager
import tv.amm.app.ui.search.TabEntity
import tv.amm.app.util.DisplayUtil
import tv.amm.app.util.PhoneUtils
import tv.amm.app.util.RxTimer
import tv.amm.app.util.Sp

class VideoActivity : BaseActivity<VideoViewModel>(), VideoTouManager.TouMessageListener,
    KeyboardUtils.OnSoftInputChangedListener {

    private var mPushFragment: ProjectionFragment? = null
    var playType: Int = 0
        private set
    private var videoDetailVo: VideoDetailVo? = null
    private val networkTimer = RxTimer()
    private val fragments: MutableList<Fragment> = ArrayList()

    /**
     * 收起右滑菜单
     */
    private fun onVerticalSlideClick(view: View) {
        val dis = DisplayUtil.getScreenWidth(this)
        // Slides the list from its resting place to a full screen width off the left edge, so it
        // ends fully hidden whatever the device width.
        val animator = ObjectAnimator.ofFloat(findViewById<RecyclerView>(R.id.vertical), "translationX", 0f, -dis.toFloat())
        animator.duration = 500
        animator.interpolator = AccelerateInterpolator()
        animator.start()
        // The listener is attached after start(), but the end callback still arrives once the 500
        // ms run finishes.
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // The projection fragment is removed only after the slide ends, so it stays
                // visible while the list moves. The field keeps its reference after removal.
                if(mPushFragment!=null){
                    supportFragmentManager.beginTransaction()
                        .remove(mPushFragment!!)
                        .commit()
                }
                findViewById<ImageView>(R.id.slideTv).visibility = View.VISIBLE
                findViewById<View>(R.id.projectionTv).visibility = View.VISIBLE
                // Types 3 to 6 share one drawable; any other value leaves the current image as it
                // was.
                when (type) {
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
        // The stored flag is flipped, so with the default false the first click turns barrage on.
        // The preference is written only after the view and player are updated.
        val isShow = !Sp.getBool("SHOW_BARRAGE", false)
        findViewById<ImageView>(R.id.videoBarrage).setImageResource(if (isShow) R.drawable.icon_home_detail_barrage_selected else R.drawable.icon_home_detail_barrage_default)
        findViewById<TextView>(R.id.videoInput).visibility = if (isShow) View.VISIBLE else View.INVISIBLE
        player.showBarrage(isShow)
        Sp.putBool("SHOW_BARRAGE", isShow)
        // Turning barrage off clears input focus and hides both the input row and the danmaku
        // view.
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
        player.setAutoPlay(false)
        player.onStop()
        val detailVo = videoDetailVo
        if (detailVo != null) {
            val groupList = detailVo.groupList
            if (groupList != null && groupList.size > 0) {
                // Advances only when a next entry exists. With 5 episodes and index 4, nothing is
                // requested, yet playback stays stopped from the calls above.
                if ((index + 1) <= groupList.size - 1) {
                    index += 1
                    // The new index is published to the view model before the detail request for
                    // it.
                    mViewModel.index.value = index
                    val data = groupList[index].jumpAddress?.let { UriParser.parse(it) }
                    val par = data?.get("dataId")
                    val group = groupList[index].jumpAddress?.let { UriParser.parse(it) }
                    val groupId = group?.get("groupId")
                    // Types 1, 3 and 6 pass dataId and groupId even when null; every other type
                    // needs a dataId and issues no request without one.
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
        findViewById<EditText>(R.id.et_barrage).clearFocus()
        view.visibility = View.GONE
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden only when the input method reports itself active.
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

    private fun onNetworkTouchOne(view: View, event: MotionEvent): Boolean {
        when (view.id) {
            R.id.rewindSeekto -> {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    // While pressed, the shared timer keeps setting seekTo to false; releasing
                    // cancels it. The other touch handler uses the same timer with true.
                    networkTimer.Forward {
                        VideoTouManager.instance(MyApplication.context)?.seekTo = false
                    }
                } else if (event.action == MotionEvent.ACTION_UP) {
                    networkTimer.cancel()
                }
            }
        }
        // Returning true consumes ACTION_DOWN too; without it the view would not receive the
        // ACTION_UP that cancels the timer.
        return true
    }

    private fun onProjectionPlayClick(view: View){
        // Throws if no projection fragment has been created.
        mPushFragment!!.setisPlay()
    }

    private fun onNetworkTouchTwo(view: View, event: MotionEvent): Boolean {
        when (view.id) {
            // Same press-and-hold pattern as the rewind handler, but it sets seekTo to true.
            2131362708 -> {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    networkTimer.Forward {
                        VideoTouManager.instance(MyApplication.context)?.seekTo = true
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
        // The container is shown only when the disconnect layout is exactly INVISIBLE, not when it
        // is GONE.
        if (findViewById<LinearLayout>(R.id.ly_disconnect).visibility == View.INVISIBLE) {
            findViewById<FrameLayout>(R.id.container).visibility = View.VISIBLE
        }
    }

    /***
     * 断网清晰度点击事件
     */
    private fun onDefinitionClick(view: View) {

        if (findViewById<LinearLayout>(R.id.ly_disconnect).visibility == View.INVISIBLE) {
            // Throws if the manager, its item code or its definition list is null. The selection
            // callback ignores the chosen value.
            BottomDefinitionDialogFragment.newInstance(
                VideoTouManager.instance(MyApplication.context)?.itemCode!!,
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
                        // Padding is applied only when cutout rects exist. A safeInsetTop of 80 px
                        // pushes the content and the danmaku view down by 80 px.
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
        player.setThumbnailUrl(coverUrl)
    }

    private fun initScreenMode() {
        PhoneUtils.setWindowLayoutInDisplayCutoutMode(this, 2)
    }

    private var currentFragment: Fragment? = null

    private fun initTabLayout() {
        // Tab order (video, then comment) must match the order of the fragments list, because
        // selection indexes that list by position.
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
                // Switching happens only once currentFragment is set; until then selecting a tab
                // changes nothing.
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

}
