package tv.amm.app.config

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.google.gson.Gson
import com.tencent.mm.opensdk.utils.Log
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import tv.amm.app.R
import tv.amm.app.data.entity.IM
import tv.amm.app.data.vm.LiveViewModel
import tv.amm.app.im.IMTool
import tv.amm.app.ui.adapter.LiveRoomMessageAdapter
import tv.amm.app.ui.adapter.LiveUserAdapter
import tv.amm.app.ui.listener.SendListener
import tv.amm.app.util.MyToast
import tv.amm.app.util.Sp
import tv.amm.app.util.StringUtil

/**
 * The observer receives either an IM for the host to handle or an Int holding the current unread
 * message count.
 */
class IMDelegate(val observer: ((Any) -> Unit)? = null) {
    private var mViewModel: LiveViewModel? = null
    private var adapter: LiveRoomMessageAdapter? = null
    private var msg_recycler: RecyclerView? = null
    private var isOrientation: Boolean = true
    private var isShowkey: Boolean = false
    private var disposable: Disposable? = null
    private var context: Context? = null
    private var liveId: String = "0"
    private var tips_enter: TextView? = null
    private var tips_leave: TextView? = null
    private var hot: TextView? = null
    private var coin: TextView? = null
    private var userAdapter: LiveUserAdapter? = null
    //是否不在底部，滑动的状态
    private var isScrollStop: Boolean? = false
    //最后一个IM
    private var lastIM: IM? = null
    //直播间观众数量
    private var num_audience: TextView? = null
    //间隔多少新的消息
    private var newMsgCount: Int = 0

    fun init(
        mViewModel: LiveViewModel?,
        adapter: LiveRoomMessageAdapter,
        msg_recycler: RecyclerView?,
        isOrientation: Boolean,
        isShowkey: Boolean,
        context: Context?,
        liveId: String,
        hot: TextView?,
        coin: TextView,
        userAdapter: LiveUserAdapter,
        tips_enter: TextView?,
        num_audience: TextView?,
        tips_leave: TextView?,
        isScrollStop: Boolean?,
        newMsgCount: Int
    ) {
        this.mViewModel = mViewModel
        this.adapter = adapter
        this.msg_recycler = msg_recycler
        this.isOrientation = isOrientation
        this.isShowkey = isShowkey
        this.context = context
        this.liveId = liveId
        this.hot = hot
        this.coin = coin
        this.userAdapter = userAdapter
        this.tips_enter = tips_enter
        this.num_audience = num_audience
        this.tips_leave = tips_leave
        this.newMsgCount = newMsgCount
    }

    fun handleIms(ims: ArrayList<String>?) {
        ims?.let { list ->
            try {
                list.map { json ->
                    val im  = Gson().fromJson(json, IM::class.java)
                    // This uses the field, which starts false and is updated by every handle call.
                    // The first exception, from parsing or from handle, silently drops the rest of
                    // the batch.
                    handle(im, isScrollStop!!)
                }
            } catch (e: Exception) {
            }
        }
    }
    /**
     * 单个IM
     */
    fun handle(im: IM, isScrollStop: Boolean) {
        this.isScrollStop = isScrollStop
        if (isShowkey) {
            if (msg_recycler?.measuredHeight!! > ConvertUtils.dp2px(100F)) {
                msg_recycler?.layoutParams!!.height = ConvertUtils.dp2px(140F)
            }
        } else {
            if (msg_recycler?.measuredHeight!! > ConvertUtils.dp2px(130F)) {
                msg_recycler?.layoutParams!!.height = ConvertUtils.dp2px(210F)
            }
        }

        // A message already in the list is dropped before any side effect, so timers, bullets and
        // counters are not triggered twice for it.
        if (adapter?.data!!.contains(im)) {
            return
        }
        Log.e("imCode", "imCode = ${im.imCode}")
        // Codes not listed here make no change in this block. Codes 100 with a blank msg and 203
        // with a blank nickname return early and are never listed.
        when (im.imCode) {
            200 -> {
                if (im.isBarrage) {
                    mViewModel?.bulletMsg?.value = im
                }
            }
            100 -> {
                im.run {
                    if (msg.isNullOrBlank()) {
                        return
                    }
                }
            }
            202 -> {
                im?.totalTicket?.let { coin?.text = StringUtil.formatThousand(it) }
            }
            203 -> {//关注主播
                if (im.nickname.isNullOrBlank()) {
                    return
                }
                im.msg = context?.getString(R.string.follow_anchor)
            }
            321 -> {
                im.msg = context?.getString(R.string.enter_room)
                val str = handleIMSpanString(im)
                tips_enter?.text = str
                tips_enter?.visibility = View.VISIBLE

                // The previous timer is disposed so an older timer cannot hide newer entry text.
                // The tip hides 5 seconds after the latest entry.
                if (disposable?.isDisposed == false) {
                    disposable?.dispose()
                }
                disposable = Flowable.timer(5, TimeUnit.SECONDS)
                    .onBackpressureLatest()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { tips_enter?.visibility = View.GONE;tips_enter?.text = "" }
                // When the entering account is the current user, a 322 welcome bullet is built
                // locally. liveId must be numeric and msgId non-null, or this throws.
                if (Sp.getAccount() == im.account) {
                    val IM = buildIM(
                        liveId.toLong(),
                        im.msgId!!,
                        mViewModel?.account ?: "",
                        mViewModel?.nickName ?: "",
                        322,
                        context?.getString(R.string.welcome_tips, im.nickname),
                        mViewModel?.roomInfo?.value?.avatar ?: ""
                    )
                    mViewModel?.bulletMsg?.value = IM
                }
            }
            322 -> {
                if (im.isBarrage) {
                    mViewModel?.bulletMsg?.value = im
                }
            }
            323 -> {
                im.msg = context?.getString(R.string.live_background)
                tips_leave?.visibility = View.VISIBLE
                mViewModel?.leaveStatus?.value = true
            }
            324 -> {
                im.msg = context?.getString(R.string.live_back)
                tips_leave?.visibility = View.GONE
                mViewModel?.leaveStatus?.value = false
            }
            329 -> {
                im.msg = context?.getString(R.string.live_quit)
            }
            330 -> {
                im.liveGoods?.let { list ->
                    if (list.size > 0) {
                        observer?.invoke(im)
                    }
                }
            }
            345 -> {
                im.msg = context?.getString(R.string.what_gift, im.giftInfo?.giftName)
                if (im.giftInfo != null) {
                    mViewModel?.receiveGift?.value = im
                }
            }
            250 -> {
                im.audienceNum?.let { hot?.text = StringUtil.formatTenThousand(it) }
                im.curAudience?.let { num_audience?.text = StringUtil.formatTenThousand(it) }
                im.audienceList?.let { userAdapter?.setList(it) }
            }
            334, 335, 336, 361, 325, 326, 327, 328, 332, 320, 340, 343, 342, 350, 349, 348,
            346, 341, 347, 338, 339, 337, 331, 351, 352, 353, 354, 355 -> observer?.invoke(im)
        }
        // Only codes contained in filter are listed, counted or scrolled to. Other codes stop
        // after the block above.
        if (filter.contains(im.imCode)) {
            when (im.imCode) {
                327 -> {
                    //禁言
                    if (Sp.getAccount() == im.account || Sp.getAccount() == im.sendAccount) {
                        im.msg = context?.getString(R.string.manage_ban)
                        adapter?.addData(im)
                    }
                }
                328 -> {
                    //取消禁言
                    if (Sp.getAccount() == im.account || Sp.getAccount() == im.sendAccount) {
                        im.msg = context?.getString(R.string.manage_up_ban)
                        adapter?.addData(im)
                    }
                }
                332 -> {
                    if (Sp.getAccount() == im.account) {
                    } else if (Sp.getAccount() == im.sendAccount) {
                    }
                }

                else -> {
                    adapter?.addData(im)
                }
            }
            // A message from someone else while the user has scrolled away adds one to newMsgCount
            // instead of scrolling. Own messages, or any message while at the bottom, scroll to
            // the last item.
            if (im.account != Sp.getAccount() && isScrollStop) {//是否需要滚动
                newMsgCount++
                observer?.invoke(newMsgCount)
            } else {
                adapter?.data?.let { if (it.size > 0) msg_recycler?.smoothScrollToPosition(it.size - 1) }
            }
            if (im.imCode == 200) {
                // A 200 message must carry atAccount. The observer is told only when it names the
                // current account.
                if (im.atAccount!! == Sp.getAccount()) {
                    observer?.invoke(im)
                }
            }
            lastIM = im
        }
    }

    fun sendIM(im: IM?, isScrollStop: Boolean) {
        im?.let {
            IMTool.sendGroupMsg(it, liveId)
            // The message is handled locally right after sending. If the same IM arrives later,
            // the contains check drops it.
            handle(it, isScrollStop)
        }
    }

    fun sendTextIM(im: IM?, isScrollStop: Boolean) {
        im?.let {
            IMTool.sendTextGroupMsg(it, liveId)
            IMTool.setSendListener(object : SendListener {
                override fun send(success: Boolean) {
                    // Only an accepted message is shown locally. On rejection the user gets the
                    // sensitive-words toast instead.
                    if (success) {

                        handle(it, isScrollStop)
                    } else {
                        MyToast.show(context?.getString(R.string.sensitive_words))
                    }
                }
            })
        }
    }

    fun sendIms(ims: ArrayList<String>?) {
        ims?.let { list ->
            try {
                list.map { json ->
                    val im  = Gson().fromJson(json, IM::class.java)
                    // The current account is stamped as sender so the 327/328 checks match it.
                    // Passing false makes handle scroll to the bottom.
                    im.sendAccount = Sp.getAccount()
                    sendIM(im, false)
                }
            } catch (e: Exception) {
            }
        }
    }
}
