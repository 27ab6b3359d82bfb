/*
 * Shows a vertical list player that takes a list of videos from the intent, hands their play
 * addresses and ids to AliyunListPlayerView, and starts playback at a given position. Taps on a
 * video's action buttons send the user to login when there is no token. Otherwise they go to
 * share, reservation, like, comment, collect or report calls on HomeAboutModel, whose LiveData
 * results are pushed back into the view. Pull-to-refresh and load-more reach the activity through
 * weakly held listeners and call getLiveList with the sorts filter and a page index. Each result
 * replaces or extends a SparseArray that maps list positions to data ids. Lifecycle callbacks set
 * the player's background flag, start and stop a NetWatchdog, and destroy the player when the
 * activity is destroyed.
 */
package tv.amm.app.ui.play.listplay

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.aliyun.svideo.common.utils.ToastUtils
import com.aliyun.vodplayerview.utils.NetWatchdog
import com.google.gson.Gson
import java.io.Serializable
import java.lang.ref.WeakReference
import org.jetbrains.anko.internals.AnkoInternals
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.entity.DeReservation
import tv.amm.app.data.entity.Video
import tv.amm.app.data.vm.HomeAboutModel
import tv.amm.app.network.buildUrl
import tv.amm.app.router.Router
import tv.amm.app.ui.dialog.BottomCommentFragment
import tv.amm.app.ui.web.WebActivity
import tv.amm.app.util.Sp

class AliyunListPlayerActivity : BaseActivity<HomeAboutModel>() {
    companion object {
        const val STORTS = "sorts"
        const val POSITION = "position"
        const val INDEX = "index"
        const val VIDEO_LIST = "video_list"

        /**
         * Puts the four values into the launch intent. videoList later reads the list back with
         * getSerializableExtra, so the list passed here must be Serializable.
         */
        fun star(context: Context, sorts: String, index: Int, position: Int, list: List<Video>) {
            AnkoInternals.internalStartActivity(
                context,
                AliyunListPlayerActivity::class.java,
                arrayOf(
                    Pair(STORTS, sorts),
                    Pair(INDEX, index),
                    Pair(POSITION, position),
                    Pair(VIDEO_LIST, list)
                )
            )
        }
    }

    /**
     * Lazy, so the intent is read on first use rather than at construction; a missing extra
     * becomes an empty string.
     */
    private val sorts by lazy {
        intent.getStringExtra(STORTS) ?: ""
    }
    private val position by lazy {
        intent.getIntExtra(POSITION, 0)
    }
    /**
     * The extra must be present, because a null result fails the cast to a non-null List.
     */
    private val videoList by lazy {
        intent.getSerializableExtra(VIDEO_LIST) as List<Video>
    }

    var mListPlayerView: AliyunListPlayerView? = null

    private var mBackImageView: ImageView? = null

    /**
     * Page index sent to getLiveList. It starts from the INDEX extra, is reset to 0 on refresh and
     * is advanced in the data observer.
     */
    private var index = 0

    /**
     * Tells the data observer whether a result replaces the list (false) or is appended to it
     * (true).
     */
    private var mIsLoadMore = false

    private var mNetWatchDog: NetWatchdog? = null
    /**
     * getDatas serializes this map to JSON. Its only entry, "sorts", is set in onCreate after
     * iniData has run.
     */
    val selectMap = HashMap<String, String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initView must run before initListener and iniData, because both use mListPlayerView and
        // mBackImageView with !!.
        initView()
        initListener()
        iniData()
        selectMap["sorts"] = sorts
    }

    private fun iniData() {
        index = intent.getIntExtra(INDEX, 0)
        val datas =
            videoList
        // Maps each list position to the video's dataId string. The local index shadows the field
        // and is 0 because the table is new, so three videos get keys 0, 1 and 2.
        var correlationTable = SparseArray<String>()
        var index = correlationTable.size()
        for (data in datas.indices) {
            mListPlayerView!!.addUrl(datas[data].playAddress, datas[data].dataId.toString())
            correlationTable.put(index + data, datas[data].dataId.toString())
        }
        // The same list is passed both as the initial data and as the more-data set.
        mListPlayerView!!.setData(datas)
        mListPlayerView!!.setMoreData(datas)
        mListPlayerView!!.correlationTable = correlationTable
        //默认播放指定页
        mListPlayerView!!.scrollToPosition(position)
        // scrollStartPlay is posted with a 100 ms delay instead of being called right after
        // scrollToPosition.
        mListPlayerView!!.postDelayed({
            mListPlayerView!!.scrollStartPlay(position)
        }, 100)
    }

    override fun getLayout(): Int {
        return R.layout.activity_aliyun_list_player
    }

    override fun initView() {
        mListPlayerView = findViewById(R.id.list_player_view)
        mBackImageView = findViewById<View>(R.id.iv_back) as ImageView
        // Every button first checks Sp.token. If it is blank, login opens with
        // MultipleLoginActivity.openActivity set to true, and the tapped action is not performed.
        mListPlayerView!!.setMenuClickListener(object : menuClickListener {
            override fun onClickListener(video: Video, position: Int, view: View) {
                if (Sp.token.isBlank()) {
                    startActivity(Intent(this@AliyunListPlayerActivity, MultipleLoginActivity::class.java))
                    MultipleLoginActivity.openActivity = true
                } else {
                    when (view.id) {
                        R.id.lv_share -> {
                            Router.go(video.jumpAddress!!,this@AliyunListPlayerActivity)
                        }
                        R.id.tv_operation -> {
                            // The video's reservation flag chooses between cancelling, with a
                            // one-item DeReservation list, and reserving. The result returns
                            // through the isSubscribe observer.
                            if (video.reservation) {
                                mViewModel.setDeReservation(arrayListOf(DeReservation(video.dataId!!, video.dataCode!!)))
                            } else {
                                mViewModel.setReservation(video.dataCode!!, video.dataId!!)
                            }
                        }
                        R.id.lv_great -> {
                            // While isClickLike is false, like taps are ignored. Otherwise the
                            // current like state picks unLike or like, and the result arrives
                            // through isLike.
                            if (mViewModel.isClickLike) {
                                if (video.like) {
                                    mViewModel.unLike(video.dataId.toString(), video.dataCode!!)
                                } else {
                                    mViewModel.like(video.dataId.toString(), video.dataCode!!)
                                }

                            }
                        }
                        R.id.ly_comment -> {
                            BottomCommentFragment.newInstance(
                                    video.dataId.toString(),
                                    video.dataCode!!
                                    , video.commentNum
                                    , 1
                            ) {
                                // The callback receives the new comment count. It hides the
                                // keyboard 300 ms later, using the window token of the input view,
                                // and then updates the count in the list.
                                findViewById<EditText>(R.id.input).postDelayed({
                                    val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                    if (imm.isActive) {
                                        imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.input).windowToken, 0)
                                    }
                                }, 300)
                                mListPlayerView!!.setCommentSum(it)
                            }.show(supportFragmentManager, "")
                        }
                        R.id.collect -> {
                            // Same gate-and-toggle pattern as likes, using isCollClickLike, with
                            // results arriving through isCollect.
                            if (mViewModel.isCollClickLike) {
                                if (video.collect) {
                                    mViewModel.noCollect(video.dataCode!!, video.dataId.toString())
                                } else {
                                    mViewModel.collect(video.dataCode!!, video.dataId.toString())
                                }

                            }
                        }

                        R.id.lv_report -> {
                            // Each map entry becomes an intent extra under its key. Every value is
                            // cast to Serializable, and a null value stays null.
                            val map = hashMapOf<String, Any?>("moduleName" to video.dataCode
                                    , "reportObject" to video.dataId.toString()
                                    , "url" to buildUrl("user/report_page/report.html")
                                    , "title" to getString(R.string.report))
                            val intent = Intent(this@AliyunListPlayerActivity, WebActivity::class.java)
                            for (mutableEntry in map) {
                                intent.putExtra(mutableEntry.key, mutableEntry.value as Serializable?)
                            }
                            startActivity(intent)
                        }
                    }
                }
            }

        })
    }

    private fun refreshListDatas() {
        getDatas()
    }

    override fun liveData() {
        mViewModel.data.observe(this, Observer {
            if (mListPlayerView != null) {
                // An empty result leaves the list unchanged, but the refresh indicator is still
                // hidden below.
                if (it.size > 0) {
                    var mCorrelationTable: SparseArray<String>
                    // On refresh a new table is built and setData replaces the list. On load more
                    // the existing table is reused and the items are appended, so new keys
                    // continue on: with 20 entries already present, 20 more videos get keys 20 to
                    // 39.
                    if (!mIsLoadMore) {
                        mCorrelationTable = SparseArray()
                        mListPlayerView!!.setData(it[0].list)
                    } else {
                        mCorrelationTable = mListPlayerView!!.correlationTable
                        mListPlayerView!!.addMoreData(it[0].list)
                    }
                    // The index grows by the number of groups in the result, not the number of
                    // videos, and only when the first group holds exactly 20 videos. A shorter
                    // page leaves the index unchanged, so the next load-more asks for the same
                    // index again.
                    if (it[0].list.size == 20) {
                        index += it.size
                    }

                    var index = mCorrelationTable.size()
                    for (data in it[0].list.indices) {
                        mListPlayerView!!.addUrl(it[0].list[data].playAddress, it[0].list[data].dataId.toString())
                        mCorrelationTable.put(index + data, it[0].list[data].dataId.toString())
                    }
                    mListPlayerView!!.correlationTable = mCorrelationTable
                }
            }
            // Runs for every emission, empty or not, so the refresh indicator always stops.
            if (mListPlayerView != null) {
                mListPlayerView!!.hideRefresh()
            }
        })

        // These observers pass each result straight to the view, which applies it to the video the
        // action was taken on.
        mViewModel.isSubscribe.observe(this, Observer {
            mListPlayerView!!.setReservation(it)
        })
        mViewModel.isLike.observe(this, Observer {
            mListPlayerView!!.setisLike(it)
        })
        mViewModel.isCollect.observe(this, Observer {
            mListPlayerView!!.setisCollect(it)
        })

    }


    private fun getDatas() {
        var json = Gson().toJson(selectMap)

        // sorts is sent both as its own argument and inside the JSON filter.
        mViewModel.getLiveList(sorts, index, json)
    }

    private fun initListener() {
        mNetWatchDog = NetWatchdog(this)
        mNetWatchDog!!.setNetChangeListener(MyNetChangeListener(this))
        mNetWatchDog!!.setNetConnectedListener(MyNetConnectedListener(this))
        // These listeners hold the activity only weakly; once it has been collected, their
        // callbacks do nothing.
        mListPlayerView!!.setOnRefreshDataListener(MyOnRefreshListener(this))
        mBackImageView!!.setOnClickListener(View.OnClickListener { finish() })
    }

    /**
     * Clears the background flag and starts watching the network. onStop undoes both, so watching
     * is active only between onStart and onStop.
     */
    override fun onStart() {
        super.onStart()
        if (mListPlayerView != null) {
            mListPlayerView!!.setOnBackground(false)
        }
        if (mNetWatchDog != null) {
            mNetWatchDog!!.startWatch()
        }
    }

    /**
     * onPause and onStop both mark the player as in the background.
     */
    override fun onPause() {
        super.onPause()
        if (mListPlayerView != null) {
            mListPlayerView!!.setOnBackground(true)
        }
    }

    override fun onStop() {
        super.onStop()
        if (mListPlayerView != null) {
            mListPlayerView!!.setOnBackground(true)
        }
        if (mNetWatchDog != null) {
            mNetWatchDog!!.stopWatch()
        }
    }

    /**
     * 退出页面需要销毁播放器
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mListPlayerView != null) {
            mListPlayerView!!.destroy()
        }
    }

    /**
     * Resets the page index and load-more flag so that the observer replaces the list instead of
     * appending to it.
     */
    private fun onRefresh() {
        mIsLoadMore = false
        index = 0
        refreshListDatas()
    }

    /**
     * Keeps the current index, so the request uses whatever value the last result left.
     */
    private fun onLoadMore() {
        mIsLoadMore = true
        getDatas()
    }

    private fun onWifiTo4G() {
        // The message is shown as a toast when the connection switches from Wi-Fi to mobile data.
        ToastUtils.show(this, getString(R.string.alivc_operator_play))
    }

    /**
     * No action is taken for this transition or the two empty handlers below. Only the Wi-Fi-to-4G
     * and unconnected events show a toast.
     */
    private fun on4GToWifi() {}

    private fun onNetUnConnected() {
        ToastUtils.show(this, getString(R.string.alivc_player_net_unconnect))
    }

    private fun onNetDisconnected() {}

    private fun onReNetConnected(isReconnect: Boolean) {}

    /**
     * Forwards refresh and load-more events from the player view to the activity, holding the
     * activity through a WeakReference.
     */
    private class MyOnRefreshListener(aliyunListPlayerActivity: AliyunListPlayerActivity) : AliyunListPlayerView.OnRefreshDataListener {
        private val weakReference: WeakReference<AliyunListPlayerActivity>

        override fun onRefresh() {
            val aliyunListPlayerActivity = weakReference.get()
            aliyunListPlayerActivity?.onRefresh()
        }

        override fun onLoadMore() {
            val aliyunListPlayerActivity = weakReference.get()
            aliyunListPlayerActivity?.onLoadMore()
        }

        /**
         * Assigns the weak reference during construction, before any callback can read it.
         */
        init {
            weakReference = WeakReference(aliyunListPlayerActivity)
        }
    }

    /**
     * Forwards network-type changes to the activity and does nothing once the activity has been
     * collected.
     */
    private class MyNetChangeListener(aliyunListPlayerActivity: AliyunListPlayerActivity) : NetWatchdog.NetChangeListener {
        private val weakReference: WeakReference<AliyunListPlayerActivity> = WeakReference(aliyunListPlayerActivity)
        override fun onWifiTo4G() {
            val aliyunListPlayerActivity = weakReference.get()
            aliyunListPlayerActivity?.onWifiTo4G()
        }

        override fun on4GToWifi() {
            val aliyunListPlayerActivity = weakReference.get()
            aliyunListPlayerActivity?.on4GToWifi()
        }

        override fun onNetDisconnected() {
            val aliyunListPlayerActivity = weakReference.get()
            aliyunListPlayerActivity?.onNetDisconnected()
        }

    }

    /**
     * Forwards reconnect and unconnected events in the same weakly held way.
     */
    private class MyNetConnectedListener(aliyunLivePlayerView: AliyunListPlayerActivity) : NetWatchdog.NetConnectedListener {
        private val weakReference: WeakReference<AliyunListPlayerActivity> = WeakReference(aliyunLivePlayerView)
        override fun onReNetConnected(isReconnect: Boolean) {
            val aliyunListPlayerActivity = weakReference.get()
            aliyunListPlayerActivity?.onReNetConnected(isReconnect)
        }

        override fun onNetUnConnected() {
            val aliyunListPlayerActivity = weakReference.get()
            aliyunListPlayerActivity?.onNetUnConnected()
        }
    }
}
