package tv.amm.app.ui.play

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.lxj.xpopup.XPopup
import master.flame.danmaku.ui.widget.DanmakuView
import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.entity.Danma
import tv.amm.app.data.entity.VideoDetailVo
import tv.amm.app.data.vm.VideoViewModel
import tv.amm.app.router.UriParser
import tv.amm.app.ui.dialog.ConfirmDialog
import tv.amm.app.ui.dialog.RechargeDialog
import tv.amm.app.ui.play.manager.VideoTouManager
import tv.amm.app.util.DisplayUtil
import tv.amm.app.util.Sp

class VideoActivity : BaseActivity<VideoViewModel>(), KeyboardUtils.OnSoftInputChangedListener,
    VideoTouManager.TouMessageListener {

    private var type: String? = null
    var playType = 0
        private set

    // 选集条目尺寸
    private var height = 0

    private var videoDetailVo: VideoDetailVo? = null
    private var videoDetail: VideoDetailVo? = null

    // 当前播放的选集位置
    var index = 0
        private set

    val danmas = arrayListOf<Danma>()

    internal var payDialog: PayVideoDialog? = null

    private var isEpisodesSwitch = false

    private var mCurrentPosition = 0L

    private var videoPaySuccess = false

    private var dataId = ""


    fun initSelectAdapter() {
        // The width minus 90 is split into 5 columns, for example a 1080 px screen gives (1080 -
        // 90) / 5 = 198.
        height = (DisplayUtil.getScreenWidth(this) - 90) / 5
        videoDetailVo?.groupList?.let {
            val dramaAdapter = DramaSelectAdapter(it)
            // Index is set before nextVideoId, so the index observer updates the "next" button
            // before the next episode is requested.
            dramaAdapter.click { vv, position ->
                mViewModel.index.value = position
                mViewModel.nextVideoId.value = vv.jumpAddress?.let { address -> UriParser.parse(address) }
                //改变选中状态
                for ((index, value) in it.withIndex()) {
                    // Only the tapped position keeps focus, so there is a single selected episode.
                    value.focus = index == position
                }
                dramaAdapter.setData(it)
                // Reuses the ry_select click handler after a drama pick; variety picks do not.
                findViewById<RelativeLayout>(R.id.ry_select).performClick()
            }

            val varietyAdapter = VarietySelectAdapter(it)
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
                // Both lists share one adapter instance, so setData in the click handler refreshes
                // the selection in both.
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

    override fun liveData() {
        //影片详情信息
        mViewModel.videoDetail.observe(this) {
            it?.let {
                // The error dialog does not stop processing; the detail is still stored and passed
                // on.
                if (it.videoId == null) {
                    showVieoErrorDialog(it.tips)
                }
                videoDetail = it
                // When requestHistoryVideo returns true, history playback takes over and the
                // detail is not played directly.
                if (requestHistoryVideo(it)) return@observe
                startPlayWithDetailInfo(it)
            }
        }

        //历史视频播放错误信息
        mViewModel.historyVideoError.observe(this) {
            ConfirmDialog.Builder(this)
                .title(getString(R.string.tips)).message(it.toString())
                .setPositive(PositiveClickAction(this)).build().show()
        }

        //当前观看用户信息，余额与会员状态信息
        mViewModel.userInfo.observe(this) {
            Sp.putLong("balance",it.surplusDiamond)
            showPayDialog(0)
        }

        //购买视频结果，购买成功后开放播放与弹幕
        mViewModel.buyVideoResult.observe(this) {
            payDialog?.dismiss()
            findViewById<RelativeLayout>(R.id.tryWatchCompleteLayout).visibility =
                View.GONE
            videoDetail?.userIfNeedPay = 0
            findViewById<LinearLayoutCompat>(R.id.payInfoLayout).visibility = View.GONE
            player.setPlayerViewEnable(true)
            findViewById<ImageView>(R.id.iconChangeScreen).visibility = View.GONE
            findViewById<LinearLayout>(R.id.barrageLayout).visibility = View.VISIBLE
            videoPaySuccess = true
            initDanma()
            // dataId must hold a number and type must be set by the time a purchase result
            // arrives, or toLong() or !! throws here.
            mViewModel.getDanma(dataId.toLong(),type!!,"0","200000")
            findViewById<DanmakuView>(R.id.danmaView).visibility = View.VISIBLE
            showPayDialog(1, it)
        }

        //充值信息
        mViewModel.payInfo.observe(this) {
            XPopup.Builder(this)
                .setPopupCallback(PopupCallback(this))
                .asCustom(RechargeDialog(this, it))
                .toggle()
        }

        //视频缩略图信息,视频拖动显示
        mViewModel.thumbnailUrl.observe(this) {
            // Null or blank URLs are ignored, so the drag preview is only set up with a real
            // address.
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
                    // Any playListType other than 0 counts positions in highlightsList.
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
            isEpisodesSwitch = true

            player.advVideoView.isShowAdvVideoTipsTextView(false) //隐藏广告界面其他信息


            if (findViewById<ConstraintLayout>(R.id.tp_lay).visibility == View.VISIBLE) {
                // The episodes flag is set only while tp_lay is visible.
                val mVideoTouManager = VideoTouManager.instance(MyApplication.context)
                mVideoTouManager?.episodes = true
            }
            // Playback stops and danmaku are cleared before the next detail is requested, so
            // nothing from the old episode carries over.
            player.setAutoPlay(false)
            player.onStop()

            findViewById<DanmakuView>(R.id.danmaView).removeAllDanmakus(true)
            findViewById<DanmakuView>(R.id.danmaView).clear()
            findViewById<DanmakuView>(R.id.danmaView).visibility = View.GONE

            val nextVideoId = it["dataId"]
            val nextGroupId = it["groupId"]
            // Reset so the next episode starts from the beginning.
            mCurrentPosition = 0L
            findViewById<RelativeLayout>(R.id.tryWatchCompleteLayout).visibility =
                View.GONE
            when(playType)
            {
                1 -> mViewModel.getDramaDetail(nextVideoId, nextGroupId)
                3 -> mViewModel.getVarietyDetail(nextVideoId, nextGroupId)
                6 -> mViewModel.getMakingUnionDetail(nextVideoId, nextGroupId)
                else -> nextVideoId?.let { mViewModel.getDetail(nextVideoId, playType) }
            }
        }


        //剧集显示与隐藏
        mViewModel.dramaLayoutShow.observe(this) {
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
            // Clear then addAll replaces the whole list, so repeated loads never duplicate
            // danmaku.
            danmas.clear()
            danmas.addAll(it)
            addDanmaku(danmas, false)
        }

        //发送弹幕情况
        mViewModel.isSendDanma.observe(this) {
            addDanmaku(
                arrayListOf(
                    Danma(
                        null,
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
            // The text is read into the Danma before the field is cleared below; swapping these
            // two steps would send an empty string.
            findViewById<RelativeLayout>(R.id.ly_input).performClick()
            findViewById<EditText>(R.id.et_barrage).setText("")
        }

    }


}
