package tv.amm.app.ui.play

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.appsflyer.AppsFlyerLib
import com.blankj.utilcode.util.KeyboardUtils
import com.flyco.tablayout.CommonTabLayout
import master.flame.danmaku.ui.widget.DanmakuView
import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.entity.VideoDetailVo
import tv.amm.app.data.vm.VideoViewModel
import tv.amm.app.network.interceptor.CommonInterceptor
import tv.amm.app.router.UriParser
import tv.amm.app.ui.play.manager.VideoTouManager
import tv.amm.app.util.Sp

class VideoActivity : BaseActivity<VideoViewModel>(), VideoTouManager.TouMessageListener,
    KeyboardUtils.OnSoftInputChangedListener {


    private var isBig: Boolean = false
    var videoDetailVo: VideoDetailVo? = null
        private set
    private var videoDetail: VideoDetailVo? = null
    var saveVideoDetail: VideoDetailVo? = null
    var dataId: String = ""
    var groupId: String? = null
        private set
    var playType: Int = 0
        private set
    private var requestHistoryOnceTime = true
    private var videoFragment: VideoFragment? = null
    private var videoCommentFragment: VideoCommentFragment? = null
    private var mPushFragment: ProjectionFragment? = null
    private var currentFragment: Fragment? = null
    private val fragments: MutableList<Fragment> = ArrayList()
    private var videoPaySuccess = false
    private var accessProgress: String? = null
    var videoId: String? = ""

    /**
     * 展示视频信息
     */
    internal fun startPlayWithDetailInfo(detailVo: VideoDetailVo) {
        findViewById<ConstraintLayout>(R.id.ly_advs).visibility = View.GONE
        isBig = detailVo.isHorizontal == 0
        player.setIsBig(isBig)
        this.videoDetailVo = detailVo
        setTabEntity(detailVo.commentNum ?: 0L)

        iniCommentViwe()

        dataId = this.videoDetailVo?.id.toString()
        groupId = this.videoDetailVo?.groupId.toString()
        VideoTouManager.instance(MyApplication.context)?.setDataId(dataId, groupId!!)

        // This reads the videoDetail field, not the detailVo passed in.
        if (videoDetail?.ifPay == 1 && videoDetail?.userIfNeedPay == 1) {
            videoPaySuccess = true
        }
        findViewById<DanmakuView>(R.id.danmaView).visibility = View.VISIBLE

        initPayLayout()
        val episodes = VideoTouManager.instance(MyApplication.context)?.getEpisodes()!!
        // When episodes are off and the stored group matches this one, a differing stored dataId
        // triggers a next-video request and returns early, before fragments, analytics and the
        // projection fragment are set up.
        if (!episodes &&
            Sp.getGroupId().length > 0 &&
            Sp.getGroupId() == groupId
        ) {
            val dataId = Sp.getDataId()
            if (dataId != this.dataId) {
                this.dataId = dataId
                mViewModel.getNextVideoId()
                    .setValue(hashMapOf("dataId" to this.dataId.toString(), "groupId" to groupId!!))
                this.dataId = dataId
                return
            }
        }

        this.videoDetailVo?.groupList?.let { groupList ->
            groupList.forEachIndexed { index, drama ->
                val dataId = drama.dataId
                // The activity's dataId must be a numeric string here, because toLong throws on
                // anything else.
                val toLong = this@VideoActivity.dataId.toLong()
                if (dataId == toLong) {
                    videoDetailVo?.groupList!![index].isFocus = true
                    // The next button is hidden only when the focused episode is the last in the
                    // list.
                    if (index == groupList.size - 1) {
                        player.setNextVisible(false)
                    } else {
                        player.setNextVisible(true)
                    }
                }
            }
            // An empty list hides the next button here; a null list is handled just below.
            if (groupList.size == 0) {
                player.setNextVisible(false)
            }
        }
        if (this.videoDetailVo?.groupList == null) {
            player.setNextVisible(false)
        }
        if (videoFragment == null) {
            videoFragment = VideoFragment.newInstance(detailVo, playType)
            // Callback code 1 shows the bottom toolbar; code 2 adds one to the comment count and
            // refreshes both the label and the tab title.
            videoCommentFragment = VideoCommentFragment.newInstance(detailVo, playType) { i, _ ->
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
            // The comment fragment is committed into the container first and recorded as current,
            // so that switchContent can move from it to the video fragment; list index 0 is the
            // video tab and index 1 the comment tab.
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
        // The resume position is read only for a logged-in user whose detail carries a history
        // address.
        if (!Sp.getToken().isBlank() && detailVo.historyAddress != null) {
            val parse: HashMap<String, String>? = UriParser.parse(detailVo.historyAddress)
            accessProgress = parse?.get("accessProgress")
        }
        videoId = detailVo.videoId
        val touVideoId = VideoTouManager.instance(MyApplication.context)?.getVideoId() ?: ""
        // The projection layout is shown only when the manager holds a non-empty video id equal to
        // this one.
        if (touVideoId.isNotEmpty() && touVideoId == videoId) {
            findViewById<ConstraintLayout>(R.id.tp_lay).visibility = View.VISIBLE
        }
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

        val af = HashMap<String, Any>()
        af["af_content_type"] = "video"
        af["af_content_id"] = videoDetailVo?.id!!
        af["af_content"] = videoDetailVo?.title!!
        af["media_duration"] = player.duration
        af["language"] = CommonInterceptor.LANGUAGE
        AppsFlyerLib.getInstance().logEvent(MyApplication.context(), "media_play", af)
        getSnapShots(detailVo.videoId)

        // The projection fragment is added once and later only updated. commitAllowingStateLoss
        // lets the add go through even after the activity state is saved.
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

    private fun payTipTextSpan() {
        findViewById<TextView>(R.id.tvPayTipPrice).visibility = View.GONE
        val string = getString(R.string.pay_success_video_tip)
        val s = String.format(string, videoDetail?.viewValidity)
        val builder = SpannableStringBuilder(s)
        // Only the first occurrence of the validity text is coloured. For example, with a validity
        // of 7, an earlier 7 in the sentence would be coloured instead.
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

        // This returns true only when a detail request was sent. requestHistoryOnceTime limits
        // that to once per activity, while dataId is overwritten on every call that has a history
        // address.
        if (!it.historyAddress.isNullOrBlank()) {
            saveVideoDetail = it
            val parse: HashMap<String, String>? = UriParser.parse(it.historyAddress)
            // A missing dataId becomes "0", which means no request is sent.
            dataId = parse?.get("dataId") ?: "0"
            if (dataId != "0" && requestHistoryOnceTime) {
                requestHistoryOnceTime = false
                // Play types 1, 3 and 6 have their own group-aware requests; every other type goes
                // through getDetail along with its playType.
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

    private fun getSnapShots(videoId: String?) {
        mViewModel.getSnapShots(videoId)
    }
}
