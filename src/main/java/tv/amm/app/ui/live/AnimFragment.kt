/*
 * Shows gift animations for a live room: small gifts as a short list with counts, and big gifts as
 * SVGA files played one at a time. Small gifts from the shared LiveViewModel go into
 * smallGiftList, which backs the adapter, up to maxGiftNumber entries. Extra gifts wait in
 * smallQueue. Each bind starts a 3-second timer in dismiss that removes the oldest entry from
 * currentPlayingList and moves the next queued gift into view. Big gifts queue in smallGiftQueue
 * and are chained through the SVGA finish callback. Before a broadcast, a 3-2-1 countdown runs
 * with a random preset line of text.
 */
package tv.amm.app.ui.live

import android.animation.ObjectAnimator
import android.content.res.Configuration
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aliyun.svideo.common.utils.DensityUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.io.File
import java.io.FileInputStream
import java.util.ArrayDeque
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

import tv.amm.app.R
import tv.amm.app.base.BaseFragment
import tv.amm.app.base.RecyclerViewHolder
import tv.amm.app.base.SingleAdapter
import tv.amm.app.data.entity.FileAndIMModel
import tv.amm.app.data.entity.GiftSequence
import tv.amm.app.data.entity.IM
import tv.amm.app.data.entity.QuickList
import tv.amm.app.data.event.SmallGiftDismissEvent
import tv.amm.app.data.vm.LiveViewModel
import tv.amm.app.network.imageUrl
import tv.amm.app.util.DisplayUtil
import tv.amm.app.util.RxTimer

class AnimFragment : BaseFragment<LiveViewModel>(), KeyboardUtils.OnSoftInputChangedListener {
    companion object {
        fun newInstance(): AnimFragment {
            return AnimFragment()
        }
    }

    private val layout: Int = R.layout.fragment_anim

    /**
     * Created in initView and set to null in onDestroy, so a playGift call after destroy decodes
     * nothing.
     */
    private var svgaParser: SVGAParser? = null
    /**
     * Grows by one for each gift popped from smallQueue and serves as that gift's key in
     * disposableList.
     */
    var disIndex = 0
    /**
     * Waiting small gifts: receiveGift adds with addLast and dismiss takes with pop, so gifts are
     * shown in arrival order.
     */
    val smallQueue: ArrayDeque<IM> = ArrayDeque()
    val smallGiftList: ArrayList<IM> = arrayListOf()
    /**
     * Holds only the 200 ms count-up subscriptions, so clean can dispose those still running.
     */
    val disposableList: HashMap<Int, Disposable> = hashMapOf()
    /**
     * Sender-and-gift pairs in bind order; each expiring dismiss timer removes the head, the
     * oldest pair.
     */
    val currentPlayingList: ArrayList<GiftSequence> = arrayListOf()

    /**
     * Shares the ViewModel, listens for keyboard height changes, starts the network timer and
     * builds the adapter that initView attaches.
     */
    override fun args() {
        shareViewModel()
        activity?.also { KeyboardUtils.registerSoftInputChangedListener(it, this) }
        networkTimer.interval {
            mViewModel.durationTotal = it.toInt()
            // On every sixth tick (0, 6, 12…), a visible list is rebound, and each rebind runs
            // dismiss again for every item.
            if ((it%6).toInt() == 0 && smallGiftList.size > 0) adapter?.notifyDataSetChanged()
        }
        adapter = object : SingleAdapter<IM>(smallGiftList, R.layout.item_gift_small){
            override fun bind(holder: RecyclerViewHolder, data: IM, position: Int) {
                holder.getView<LinearLayout>(R.id.ly_small)?.visibility = View.VISIBLE
                holder.loadImage(R.id.avatar, data.avatar.imageUrl())
                // giftInfo must be non-null here; isBig 0 shows picUrl and other values show
                // showUrl.
                if (data.giftInfo!!.isBig == 0)
                    holder.loadImage(R.id.gift_small, data.giftInfo?.picUrl.imageUrl(), R.color.semitransparent)
                else
                    holder.loadImage(R.id.gift_small, data.giftInfo?.showUrl.imageUrl(), R.color.semitransparent)
                holder.getView<TextView>(R.id.name)?.apply {
                    text = data.nickname
                    setTextSize(TypedValue.COMPLEX_UNIT_SP,  if (mViewModel.isBigModel) 18f else 14f)
                }
                holder.getView<TextView>(R.id.msg)?.apply {
                    text = data.msg
                    setTextSize(TypedValue.COMPLEX_UNIT_SP,  if (mViewModel.isBigModel) 14f else 12f)
                }
                val lyCount = holder.getView<LinearLayout>(R.id.ly_count)
                // A count of 0 or less hides the badge; 5 shows as "5 " with a trailing space.
                if (data.countNum > 0) {
                    lyCount?.visibility = View.VISIBLE
                    holder.setText(R.id.count,  "${data.countNum} ")
                }
                else lyCount?.visibility = View.GONE
                // Runs on every bind, including rebinds from notifyDataSetChanged, so each bind
                // starts a fresh timer and a badge pulse; the item layout must contain ly_count.
                dismiss(data, lyCount!!)
            }
        }
    }

    fun dismiss(im: IM, lyCount: LinearLayout) {
        // 3秒后移除最早播放的小礼物，并从等待队列补充下一个
        val disposable = Flowable.timer(3, TimeUnit.SECONDS)
            .onBackpressureLatest()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // forEachIndexed overwrites index, so the last match for the head pair's account
                // and giftId is removed; with no match, both lists stay as they are.
                var index = -1
                smallGiftList.forEachIndexed { i, item ->
                    if (item.account == currentPlayingList[0].account && item.giftInfo?.giftId == currentPlayingList[0].giftId) index = i
                }
                if (index != -1) {
                    smallGiftList.removeAt(index)
                    currentPlayingList.removeAt(0)
                }
                adapter?.notifyDataSetChanged()
                // A slot has freed, so the next queued gift is shown with its count reset to 0 and
                // counted up toward max.
                if (smallQueue.size > 0) {
                    val imPop = smallQueue.pop()
                    imPop.countNum = 0
                    smallGiftList.add(imPop)
                    adapter?.notifyDataSetChanged()
                    disIndex++
                    val popIndex = disIndex
                    mViewModel.smallAnimShowing.value = true
                    // The entry is stored when subscribe returns; the first tick comes 200 ms
                    // later, so the lookup below finds it. With max 5, ticks at 200 to 1000 ms
                    // raise the count to 5, and at 1200 ms the gift is marked showed and stops.
                    disposableList[disIndex] = Flowable.interval(200, TimeUnit.MILLISECONDS)
                        .onBackpressureLatest()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            // Counts up one step every 200 ms until countNum reaches max, then
                            // marks the gift as shown and stops itself.
                            if (imPop.countNum < imPop.max) {
                                imPop.countNum += 1
                                adapter?.notifyDataSetChanged()
                                mViewModel.smallAnimShowing.value = true
                            } else {
                                imPop.showed = true
                                disposableList[popIndex]?.dispose()
                            }
                        }
                } else mViewModel.smallAnimShowing.value = smallGiftList.size > 0
                if (screenIsLandscape) EventBus.getDefault().post(SmallGiftDismissEvent(true))
            }
        val sequence = GiftSequence(im.account!!, im.giftInfo?.giftId!!)
        // A pair already listed is moved to the tail, and the timer made just above is cancelled,
        // so that bind adds no extra removal.
        if (sequence in currentPlayingList) {
            currentPlayingList.remove(sequence)
            disposable.dispose()
        }
        currentPlayingList.add(sequence)
        // Shrinks the count badge to half size and back as a pulse.
        ObjectAnimator.ofFloat(lyCount, "scaleX", 1f, 0.5f, 1f).start()
        ObjectAnimator.ofFloat(lyCount, "scaleY", 1f, 0.5f, 1f).start()
    }

    override fun getLayout(): Int {
        return layout
    }

    var cleanAnim = false
    var adapter: SingleAdapter<IM>? = null
    var screenIsLandscape = false
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val orientation = requireActivity().getWindowManager().defaultDisplay.rotation
        // Display rotations 1 and 3 are the 90° and 270° values, so an odd rotation means
        // landscape. Landscape allows one visible small gift and portrait allows two.
        screenIsLandscape = orientation%2 == 1
        maxGiftNumber = if (screenIsLandscape)
            1
        else
            2
        val params = requireView().findViewById<RecyclerView>(R.id.recycler_small)?.layoutParams as ConstraintLayout.LayoutParams
        if (screenIsLandscape) {
            params.setMargins(DensityUtils.dip2px(requireContext(), 10f), DensityUtils.dip2px(requireContext(), 10f), 0, DensityUtils.dip2px(requireContext(), 120f))
        } else {
            params.setMargins(DensityUtils.dip2px(requireContext(), 10f), DensityUtils.dip2px(requireContext(), 45f), 0, 0)
        }
        // Setting the edited params back on the RecyclerView applies the new margins.
        requireView().findViewById<RecyclerView>(R.id.recycler_small)?.layoutParams = params
    }

    /**
     * Attaches the adapter built in args and installs the SVGA callback that links big-gift
     * playback.
     */
    override fun initView(view: View) {
        //开播前填充预设倒计时
        if (requireActivity() is PushActivity) mViewModel.getLivePresetList("countdown")
        view.findViewById<RecyclerView>(R.id.recycler_small)?.layoutManager = LinearLayoutManager(requireContext())
        view.findViewById<RecyclerView>(R.id.recycler_small)?.adapter = adapter

        svgaParser = SVGAParser(requireContext())
        callback = object : SVGACallback {
            // Clears the banner, frees the player and tries the next queued big gift after 600 ms.
            override fun onFinished() {
                mViewModel.giftbannerMsg?.value = IM()
                svgAnim = false
                view.findViewById<SVGAImageView>(R.id.svga)?.postDelayed({ starSmallGifts() }, 600L)
            }

            override fun onPause() {
            }

            override fun onRepeat() {
            }

            override fun onStep(frame: Int, percentage: Double) {
            }
        }
        view.findViewById<SVGAImageView>(R.id.svga)?.callback = callback
    }

    private val networkTimer = RxTimer()

    override fun loadData() {
    }

    /**
     * Grows with each emission, so the random line is drawn from every list received so far.
     */
    private val presetCountdownList = mutableListOf<QuickList>()
    override fun liveData() {
        mViewModel.presetCountDownList.observe(this, androidx.lifecycle.Observer<ArrayList<QuickList>> {

            // The countdown starts at 3 whenever the list arrives, even when it is null.
            countDownStart(3)
            it?.apply {
                presetCountdownList.addAll(this)
                presetCountdownList.shuffled().take(1).onEach {
                    requireView().findViewById<TextView>(R.id.tvRandomText)?.text = it.words
                }
            }
        })
        // Drops the gift when display is off, the value is null or cleanAnim is set.
        mViewModel.receiveGift.observe(this) { received ->
            if (!isShowGift) return@observe
            if (received == null) return@observe
            if (cleanAnim) return@observe
            setRecyclerPar(1)
            received.giftInfo?.also {
                if (it.isBig == 0) {
                    // Visible entries for the same sender and gift: a finished one jumps straight
                    // to the new count, and one still counting has its max raised so the count-up
                    // reaches it.
                    smallGiftList.filter { im -> im.account == received.account && im.giftInfo?.giftId == it.giftId }
                        .map { im ->
                            if (im.showed) {
                                im.countNum = received.countNum
                                adapter?.notifyDataSetChanged()
                            } else {
                                im.max = received.countNum
                            }
                        }.apply {
                            // No visible match: the gift is shown at once while there is room,
                            // keeping the count it arrived with and skipping the count-up.
                            // Otherwise a queued match takes the new max, or the gift is queued
                            // with showed false and max set to its count. Example: with two
                            // visible slots held by A and B, a gift from C waits, and C's repeat
                            // with count 10 raises the queued max to 10.
                            if (isEmpty()) {
                                if (smallGiftList.size < maxGiftNumber) {
                                    smallGiftList.add(received)
                                    adapter?.notifyDataSetChanged()
                                } else {
                                    smallQueue.filter { im -> im.account == received.account && im.giftInfo?.giftId == it.giftId }
                                        .map { im ->
                                            im.max = received.countNum
                                            adapter?.notifyDataSetChanged()
                                        }.apply {
                                            if (isEmpty()) {
                                                received.showed = false
                                                received.max = received.countNum
                                                smallQueue.addLast(received)
                                            }
                                        }
                                }
                            }
                   }
                    mViewModel.smallAnimShowing.value = true
                } else if (it.isBig == 1) {
                    // Big gifts are accepted only while flinging is enabled, and the delayed start
                    // does nothing if one is already playing.
                    if (isfling) {
                        smallGiftQueue.offer(FileAndIMModel(it.giftId, im = received))
                        view?.findViewById<SVGAImageView>(R.id.svga)?.postDelayed({ starSmallGifts() }, 300L)
                    }
                }
            }
        }
        mViewModel.rotation.observe(this) { setRecyclerPar(it) }
        // Re-enables big gifts 500 ms after room info arrives, undoing the block set by
        // flingState.
        mViewModel.roomInfo.observe(this) {
            view?.findViewById<RecyclerView>(R.id.recycler_small)?.postDelayed({
                svgAnim = false
                isfling = true
            }, 500)
        }
        // Stops big gifts and empties every queue and list.
        mViewModel.flingState.observe(this) { pos ->
            isfling = false
            clean()
        }
        mViewModel.bigModel.observe(this) {
            maxGiftNumber = if (it) 1 else 2
        }
    }

    /**
     * Rotation 0 gives a 100 dp bottom margin. Rotation 1 uses giftHeight when it is positive and
     * the gift panel is showing, otherwise 310 dp. Other values change nothing; params are edited
     * in place without being assigned back.
     */
    private fun setRecyclerPar(rotation: Int) {
        val params = requireView().findViewById<RecyclerView>(R.id.recycler_small)?.layoutParams as ConstraintLayout.LayoutParams
        when (rotation) {
            0 -> params.bottomMargin = DisplayUtil.dp2px(requireContext(), 100f)
            1 -> params.bottomMargin = if (mViewModel.giftHeight > 0 && mViewModel.isGiftShowing) mViewModel.giftHeight else DisplayUtil.dp2px(requireContext(), 310f)
        }
    }

    var isShowGift = true
    /**
     * True from the moment a big gift is taken from the queue until it finishes, fails or is
     * skipped; while set, starSmallGifts does nothing.
     */
    private var svgAnim = false
    private var isfling = true
    private var maxGiftNumber = 2
    private var callback: SVGACallback? = null
    private val smallGiftQueue: Queue<FileAndIMModel> = LinkedList()


    /**
     * Starts the next big gift only when none is playing.
     */
    private fun starSmallGifts() {
        if (smallGiftQueue.isNotEmpty() && !svgAnim) {
            val poll = smallGiftQueue.poll()
            if (poll != null) {
                svgAnim = true
                playGift(poll)
            }
        }
    }

    private fun playGift(fileAnd: FileAndIMModel) {
        val path = fileAnd.im.giftInfo ?: return
        // The cache name joins giftId and the last path segment of showUrl. For example, giftId 12
        // and a showUrl ending in /a.svga give 12a.svga.
        val fileName = path.giftId.toString() + path.showUrl!!.substring(
            path.showUrl!!.lastIndexOf("/") + 1,
            path.showUrl!!.length
        )
        val file = File(requireContext().externalCacheDir, fileName)
        // A gift not yet in the cache is skipped, and the next one is tried at once.
        if (!file.exists()) {
            svgAnim = false
            starSmallGifts()
            return
        }
        // fileName also serves as the parser's cache key.
        svgaParser?.decodeFromInputStream(FileInputStream(file), fileName, object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    // Plays only if the view still exists and flinging is allowed, then sends the
                    // gift to the banner.
                    if (view?.findViewById<SVGAImageView>(R.id.svga) != null && isfling) {
                        val drawable = SVGADrawable(videoItem)
                        view?.findViewById<SVGAImageView>(R.id.svga)?.setImageDrawable(drawable)
                        view?.findViewById<SVGAImageView>(R.id.svga)?.startAnimation()
                        mViewModel.giftbannerMsg?.value = fileAnd.im
                    }
                }

                // A decode failure frees the player and moves on to the next gift.
                override fun onError() {
                    svgAnim = false
                    starSmallGifts()
                }
            }, true)
    }

    /**
     * Shows the number, shrinks and fades it over one second, then calls itself with time minus
     * one. Starting from 3, this shows 3, 2, 1 and then hides both views and sets countEnd.
     * Without the countDown view it returns at once and countEnd is never set.
     */
    private fun countDownStart(time: Int) {
        if (view?.findViewById<QMUIRoundButton>(R.id.countDown) == null) return
        if (time == 0) {
            view?.findViewById<QMUIRoundButton>(R.id.countDown)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.tvRandomText)?.visibility = View.GONE
            mViewModel.countEnd.value = true
        } else {
            view?.findViewById<QMUIRoundButton>(R.id.countDown)?.visibility = View.VISIBLE
            view?.findViewById<QMUIRoundButton>(R.id.countDown)?.text = time.toString()
            val animatorX = ObjectAnimator.ofFloat(view?.findViewById<QMUIRoundButton>(R.id.countDown), "scaleX", 1f, 0f)
            val animatorX1 = ObjectAnimator.ofFloat(view?.findViewById<QMUIRoundButton>(R.id.countDown), "scaleY", 1f, 0f)
            val animatorY = ObjectAnimator.ofFloat(view?.findViewById<QMUIRoundButton>(R.id.countDown), "alpha", 1f, 0f)
            animatorX.duration = 1000
            animatorX1.duration = 1000
            animatorY.duration = 1000
            // Only the scaleX animator drives the next step; all three have the same duration, so
            // they end together.
            animatorX.addListener(object : android.animation.Animator.AnimatorListener {
                override fun onAnimationStart(p0: android.animation.Animator) {
                }

                override fun onAnimationEnd(p0: android.animation.Animator) {
                    countDownStart(time - 1)
                }

                override fun onAnimationCancel(p0: android.animation.Animator) {
                }

                override fun onAnimationRepeat(p0: android.animation.Animator) {
                }
            })
            animatorX.start()
            animatorX1.start()
            animatorY.start()
        }
    }

    /**
     * Stops all animation and clears all lists, drops the parser, callback and adapter, and
     * cancels the timer before the fragment goes.
     */
    override fun onDestroy() {
        clean()
        callback = null
        svgaParser = null
        adapter = null
        networkTimer.cancel()
        activity?.window?.also { KeyboardUtils.unregisterSoftInputChangedListener(it) }
        super.onDestroy()
    }

    /**
     * Disposes every count-up interval that is still running, after emptying both gift queues, the
     * visible list and the play order.
     */
    private fun clean() {
        view?.findViewById<SVGAImageView>(R.id.svga)?.stopAnimation()
        smallGiftQueue.clear()
        smallGiftList.clear()
        currentPlayingList.clear()
        smallQueue.clear()
        adapter?.notifyDataSetChanged()
        disposableList.forEach {
            if (!it.value.isDisposed) it.value.dispose()
        }
    }

    /**
     * Only in portrait: an open keyboard allows one gift and adds 380 dp of bottom padding, and a
     * closed keyboard restores two gifts and no padding.
     */
    override fun onSoftInputChanged(height: Int) {
        if (!screenIsLandscape) {
            view?.findViewById<RecyclerView>(R.id.recycler_small)?.apply {
                if (height > 0) {
                    maxGiftNumber = 1
                    setPadding(0, 0, 0, ConvertUtils.dp2px(380f))
                } else {
                    maxGiftNumber = 2
                    setPadding(0, 0, 0, 0)
                }
            }
        }
    }
}
