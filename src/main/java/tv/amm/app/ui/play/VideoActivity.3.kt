package tv.amm.app.ui.play

import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.aliyun.svideo.common.utils.FastClickUtil
import com.aliyun.vodplayerview.view.control.ControlView
import com.blankj.utilcode.util.KeyboardUtils
import com.flyco.tablayout.CommonTabLayout
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import master.flame.danmaku.ui.widget.DanmakuView
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.entity.PayVideoResultBean
import tv.amm.app.data.entity.VideoDetailVo
import tv.amm.app.data.vm.VideoViewModel
import tv.amm.app.ui.play.manager.VideoTouManager
import tv.amm.app.util.Sp
import tv.amm.app.util.TimeUtil

class VideoActivity : BaseActivity<VideoViewModel>(), VideoTouManager.TouMessageListener,
    KeyboardUtils.OnSoftInputChangedListener {
    private var videoDetail: VideoDetailVo? = null
    private var isFirstGetUserInfo=true
    var layoutSelectParams: GridLayoutManager.LayoutParams? = null
    var height = 0
    var videoDetailVo: VideoDetailVo? = null
    private var dataId: String =""
    private var currentFragment: Fragment? = null
    private var videoCommentFragment: VideoCommentFragment? = null
    private val fragments: MutableList<Fragment> = ArrayList()

    private fun initPayLayout() {
        // Only a video with both ifPay and userIfNeedPay equal to 1 initialises and loads danmaku
        // here; any other video shows the barrage input layout instead.
        if (videoDetail?.ifPay == 1 && videoDetail?.userIfNeedPay == 1) {
            initDanma()
            // dataId must parse as a Long and type must be non-null here, or this call throws
            // before the danmaku view is shown.
            mViewModel.getDanma(dataId.toLong(),type!!,"0","200000")
            findViewById<DanmakuView>(R.id.danmaView).visibility=View.VISIBLE
        }else{
            findViewById<DanmakuView>(R.id.danmaView).visibility=View.VISIBLE
            findViewById<LinearLayout>(R.id.barrageLayout).visibility=View.VISIBLE
        }
        findViewById<RelativeLayout>(R.id.tryWatchCompleteLayout).visibility = View.GONE
        player.setPlayerViewEnable(true)
        player.controlView.setOnViewVisibleListener(object : ControlView.ControlViewVisibleListener {
            override fun show() {
                val layoutParams = findViewById<LinearLayoutCompat>(R.id.payInfoLayout)
                    .layoutParams as RelativeLayout.LayoutParams
                // With controls shown, the pay info sits higher so it clears the control bar: dp90
                // in landscape, dp40 in portrait.
                if (isScreenHorizontal) {
                    layoutParams.setMargins(dp15, 0, dp15, dp90)
                } else {
                    layoutParams.setMargins(dp15, 0, dp15, dp40)
                }
                // The params are assigned back so the margin change is applied.
                findViewById<LinearLayoutCompat>(R.id.payInfoLayout).layoutParams = layoutParams
            }

            override fun hide() {
                val layoutParams = findViewById<LinearLayoutCompat>(R.id.payInfoLayout)
                    .layoutParams as RelativeLayout.LayoutParams
                // With controls hidden, the bottom margin is dp15 in landscape or after a screen
                // change, otherwise dp10.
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
        // tryTime is multiplied by 1000 before formatting, e.g. 30 becomes 30000.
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
            // In portrait, going back also hides the vertical layout.
            if (!isScreenHorizontal) {
                findViewById<RelativeLayout>(R.id.ry_vertical).visibility = View.GONE
            }
        }
        findViewById<ImageView>(R.id.iconMore).setOnClickListener { v: View? ->
            player.showMoreInHorizontalScreen()
        }
        findViewById<TextView>(R.id.tvPayTipPrice).setOnClickListener(View.OnClickListener {
            if (Sp.getToken().isEmpty()) {
                toLogin()
                return@OnClickListener
            }
            // Leaving landscape happens after the login check, so a logged-out tap goes to login
            // without rotating.
            if (isScreenHorizontal) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                player.changeScreenMode()
            }
            // The first tap on a pay button only requests user info and clears this flag, so it
            // never opens the dialog; later taps open it with payType 0. The tvPayPrice listener
            // below shares the same flag.
            if (isFirstGetUserInfo){
                isFirstGetUserInfo=false
                mViewModel.getUserInfo()
            }else{
                showPayDialog(0)
            }
        })
        findViewById<TextView>(R.id.tvPayPrice).setText(
            String.format(getString(R.string.paid_price), videoDetail?.payDiamond)
        )
        findViewById<TextView>(R.id.tvPayPrice).setOnClickListener(View.OnClickListener {
            if (Sp.getToken().isEmpty()) {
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

    private var payDialog: PayVideoDialog? = null

    /**
     * @param payType         支付类型，为1时使用payCompleteData，否则使用视频详情
     * @param payCompleteData 支付结果数据
     */
    private fun showPayDialog(
        payType: Int,
        payCompleteData: PayVideoResultBean? = null
    ) {
        // The stored balance defaults to 0 and is passed to the dialog as text, e.g. 1500 becomes
        // "1500".
        val balance = Sp.getLongValue("balance",0).toString()
        // payType 1 builds the dialog from the payment result; any other value builds it from the
        // video detail, and the payment result is ignored.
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
                    // Portrait is forced each time the popup shows, so the dialog never lays out
                    // in landscape.
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            })
            .asCustom(payDialog)
            .toggle()
        // The pay listener is attached after toggle(), and buyVideo receives the dialog itself
        // along with the video id and type.
        payDialog?.setPayListener {
            mViewModel.buyVideo(payDialog, videoDetail?.id.toString(),type)
        }
    }

    var type: String? = null
    private fun iniCommentViwe() {
        findViewById<TextView>(R.id.like).text = videoDetailVo?.likeNum.toString()
        findViewById<TextView>(R.id.share).text = videoDetailVo?.shareNum.toString()
        findViewById<TextView>(R.id.comment).text = videoDetailVo?.commentNum.toString()
        if (videoDetailVo?.isLike != null){
            findViewById<TextView>(R.id.like).setCompoundDrawablesWithIntrinsicBounds(
                null, if (videoDetailVo?.isLike == true) resources.getDrawable(R.drawable.icon_thumb_up_light) else resources.getDrawable(R.drawable.icon_thumb_up_gray), null, null
            )
        }
        findViewById<TextView>(R.id.like).setOnClickListener(View.OnClickListener {
            if (Sp.getToken().isEmpty()){
                toLogin()
                return@OnClickListener
            }
            // The debounce runs after the login check, so a logged-out tap always reaches login.
            if (FastClickUtil.isFastClick()) return@OnClickListener
            if (videoDetailVo?.isLike !=null){
                // The toggle target is the opposite of the current state; the flag and icon change
                // only inside the request callback.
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
            videoCommentFragment?.let {
                it.commentShow()
                // The bottom toolbar stays visible for logged-out users and is hidden once a token
                // exists.
                if (Sp.getToken().isEmpty())
                    findViewById<RelativeLayout>(R.id.bottom_toolbar).visibility = View.VISIBLE else findViewById<RelativeLayout>(R.id.bottom_toolbar).visibility = View.GONE
                findViewById<CommonTabLayout>(R.id.tabLayout).currentTab = 1
                // fragments[1] is taken as the comment page to match tab index 1, so the list must
                // hold at least two fragments.
                if (currentFragment != null) switchContent(
                    currentFragment!!,
                    fragments[1]
                )
            }
        })
        findViewById<TextView>(R.id.comment).setOnClickListener(View.OnClickListener {
            videoCommentFragment?.let {
                it.commentShow()
                if (Sp.getToken().isEmpty())
                    findViewById<RelativeLayout>(R.id.bottom_toolbar).visibility = View.VISIBLE else findViewById<RelativeLayout>(R.id.bottom_toolbar).visibility = View.GONE
                findViewById<CommonTabLayout>(R.id.tabLayout).currentTab = 1
                if (currentFragment != null) switchContent(
                    currentFragment!!,
                    fragments[1]
                )
            }
        })
        findViewById<TextView>(R.id.share).setOnClickListener(View.OnClickListener {
            // The share dialog is created once and reused; its success listener refreshes the
            // count from videoDetailVo.
            if (shareDialog == null) {
                shareDialog = ShareDialog(this, { }, 0, mViewModel)
                shareDialog!!.setOnShareListener(object : ShareDialog.OnShareListener {
                    override fun onShareSuccess() {
                        findViewById<TextView>(R.id.share).text = videoDetailVo?.shareNum.toString()
                    }
                })
            }
            // Share does nothing until the video detail has loaded.
            if (videoDetailVo != null)
                shareDialog?.show(videoDetailVo!!, mViewModel.moduleName.value ?: "")
        })
    }

    var shareDialog: ShareDialog? = null

    private var isChangeScreen = false
    /**
     * 是否是横屏
     */
    private var isScreenHorizontal = false

    private fun toLogin() {
        // The NEED_LOGIN flag is stored before the login screen starts.
        Sp.putBool("NEED_LOGIN", true)
        startActivity(Intent(this, MultipleLoginActivity::class.java))
    }
}
