/*
 * Plays chat messages for the current live room as bullets that scroll right to left across
 * stacked rows inside ly_parent. Incoming messages are queued, and starbullGifts takes one at a
 * time. addBullet picks a row with enough free space, or adds a new row, and initViewAnim inflates
 * the bullet and animates its translationX. Each started bullet posts the next poll 300 ms later,
 * so playback runs as a self-sustaining chain. The animators, animViews and viewLay lists are kept
 * in step so that animViews[i] is always a child of viewLay[i].
 */
package tv.amm.app.ui.live

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.children
import com.makeramen.roundedimageview.RoundedImageView
import java.util.LinkedList
import java.util.Queue
import tv.amm.app.R
import tv.amm.app.base.BaseFragment
import tv.amm.app.data.entity.FileAndIMModel
import tv.amm.app.data.entity.IM
import tv.amm.app.data.vm.LiveViewModel
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl
import tv.amm.app.util.DisplayUtil

class BulletFragment : BaseFragment<LiveViewModel>() {

    /**
     * Refreshed in initView and onConfigurationChanged; width is the start x of every bullet and
     * the right edge used for the row space check.
     */
    private var screenWidth = 0
    private var screenHeight = 0
    private var width = 0
    /**
     * Gates both queueing and polling; it turns false on any flingState emission and true again
     * 500 ms after a roomInfo emission.
     */
    private var isfling = true
    /**
     * Set true on roomInfo so the next message restarts the chain even if stale items are still
     * queued.
     */
    private var ischeck = true
    /**
     * False only during the 600 ms pause taken when every row is busy and no new row may be added.
     */
    private var isSuspend = true
    /**
     * New rows are added only while the row count is below MAX_COLUMN - 1, so 6 allows at most 5
     * rows and 3 allows at most 2.
     */
    private var MAX_COLUMN = 6
    /**
     * Minimum pixel gap between the right end of a row's last bullet and width before another
     * bullet may enter that row.
     */
    private val OFFSET_X: Int = 300
    private var animators = ArrayList<ObjectAnimator>()
    private val animViews = ArrayList<View>()
    private val viewLay = ArrayList<RelativeLayout>()
    override fun getLayout(): Int {
        return R.layout.fragment_bullet
    }

    override fun args() {
        shareViewModel()
    }

    override fun initView(view: View) {
        screenWidth = DisplayUtil.getScreenWidth(requireContext())
        screenHeight = DisplayUtil.getScreenHeight(requireContext())

        width = screenWidth
        val lp = requireView().findViewById<LinearLayout>(R.id.ly_parent).layoutParams
        // The container is fixed at 800dp wide, whatever the screen size.
        lp.width = DisplayUtil.dp2px(requireContext(), 800f)
    }

    override fun liveData() {
        mViewModel.bulletMsg.observe(this) {
            if (mViewModel.liveId == it.liveId && isfling) {
                bullGiftQueue.offer(FileAndIMModel(it.liveId, it))
                // Only kick off playback when nothing is already queued; queued items are pulled by the running chain
                if (ischeck || bullGiftQueue.size <= 1) {
                    ischeck = false
                    starbullGifts()
                }
            }
        }
        mViewModel.rotation.observe(this) {
            // A null or nonzero rotation uses screenWidth with up to 6 rows; a rotation of 0 uses
            // screenHeight with up to 3 rows.
            if (it == null || it != 0) {
                width = screenWidth
                MAX_COLUMN = 6;
            } else {
                width = screenHeight
                MAX_COLUMN = 3;
            }
        }
        mViewModel.roomInfo.observe(this) {
            // Intake resumes only after 500 ms, so messages arriving during the room switch are
            // ignored.
            requireView().findViewById<LinearLayout>(R.id.ly_parent).postDelayed({
                ischeck = true
                isfling = true
            }, 500)
        }
        mViewModel.flingState.observe(this) {
            isfling = false
            clean()
        }
    }

    private fun starbullGifts() {
        // Only one item is polled per call; the next call comes from the 300 ms post in
        // initViewAnim or from the 600 ms retry in addBullet.
        if (bullGiftQueue.isNotEmpty() && isfling && isSuspend) {
            bullGiftQueue.poll()?.apply {
                addBullet(im)
            }
        }
    }

    private val bullGiftQueue: Queue<FileAndIMModel> = LinkedList()

    private fun addBullet(im: IM) {
        if (view?.findViewById<LinearLayout>(R.id.ly_parent) == null) return
        var isAdd = false
        // Rows are scanned top to bottom, and the first row that is empty or has enough trailing
        // space takes the bullet.
        for (item in requireView().findViewById<LinearLayout>(R.id.ly_parent).children) {
            val parent = item as RelativeLayout
            val parentIndex = item.childCount
            if (parentIndex == 0) {
                initViewAnim(parent, im)
                isAdd = true
                break
            }
            // A missing last child ends the scan, which falls through to creating a row or
            // suspending.
            val lastChild = parent.getChildAt(parentIndex - 1) ?: break
            val location = IntArray(2)
            lastChild.getLocationOnScreen(location)

            // getLocationOnScreen includes the current translationX. Example: with width 1080 and
            // a last bullet at x 600 that is 150 wide, 1080 - 750 = 330 ≥ 300, so the row accepts
            // the bullet.
            if (width - (location[0] + lastChild.width) >= OFFSET_X) {
                initViewAnim(parent, im)
                isAdd = true

            }
            if (isAdd) {
                break
            }
        }
        if (!isAdd) {
            // All rows are busy and the row limit is reached, so polling pauses and starbullGifts
            // runs again after 600 ms.
            if (requireView().findViewById<LinearLayout>(R.id.ly_parent).childCount >= MAX_COLUMN - 1) {
                isSuspend = false
                requireView().findViewById<LinearLayout>(R.id.ly_parent).postDelayed({
                    isSuspend = true
                    starbullGifts()
                }, 600)
                return
            }
            val parent = RelativeLayout(requireContext())
            val lp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                DisplayUtil.dp2px(requireContext(), 40f)
            )
            lp.bottomMargin = DisplayUtil.dp2px(requireContext(), 10f)
            parent.layoutParams = lp
            parent.tag = false
            requireView().findViewById<LinearLayout>(R.id.ly_parent).addView(parent)
            initViewAnim(parent, im)
        }
    }

    private fun initViewAnim(
        parent: RelativeLayout,
        bullet: IM
    ) {
        // The view is inflated GONE so it does not flash at its untranslated position; it becomes
        // VISIBLE in onAnimationStart.
        val view = LayoutInflater.from(requireContext())
            .inflate(R.layout.item_bullet, null, false)
        view.visibility = View.GONE
        val head_file = view.findViewById<RoundedImageView>(R.id.head_file)
        val msg = view.findViewById<TextView>(R.id.msg)
        msg.setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            if (mViewModel.isBigModel) 18f else 14f
        )
        // The container's top margin is reset on every bullet: 110dp or 70dp in big mode depending
        // on rotation, otherwise 130dp.
        val linearParam =
            requireView().findViewById<LinearLayout>(R.id.ly_parent).layoutParams as LinearLayout.LayoutParams

        if (mViewModel.rotation.value == null || mViewModel.rotation.value != 0) {
            linearParam.setMargins(
                0,
                if (mViewModel.isBigModel) DisplayUtil.dp2px(requireContext(), 110f) else DisplayUtil.dp2px(
                    requireContext(),
                    130f
                ),
                0,
                0
            )

        } else {
            linearParam.setMargins(
                0,
                if (mViewModel.isBigModel) DisplayUtil.dp2px(requireContext(), 70f) else DisplayUtil.dp2px(
                    requireContext(),
                    130f
                ),
                0,
                0
            )
        }
        requireView().findViewById<LinearLayout>(R.id.ly_parent).layoutParams = linearParam

        GlideApp.with(head_file)
            .load(imageUrl(bullet.avatar))
            .override(100, 100)
            .placeholder(R.drawable.head_default)
            .into(head_file)

        // bullet.msg must be non-null because of the !! calls. A mention becomes "@nick msg", and
        // the sender's nickname is prefixed only when giftInfo is present.
        var aitUserName = ""
        if (bullet.atNickname != null) {
            aitUserName = "@${bullet.atNickname} " + bullet.msg!!.trim()
        } else {
            aitUserName = bullet.msg!!.trim()
        }
        msg.text = if (bullet.giftInfo != null) bullet.nickname + " " + aitUserName else aitUserName
        parent.addView(view)
        animViews.add(view)
        viewLay.add(parent)
        // The bullet travels from width to minus (text width + 65dp). Example: width 1080 and a
        // text width of 400 px give a path of 1080 → -400.
        val animator = ObjectAnimator.ofFloat(view, "translationX", width.toFloat(), -getTextWidth(msg, msg.text.toString())
            .toFloat())
        // Duration depends on text length: 15 chars takes 9 s, 25 takes 11 s, 35 takes 13 s and 40
        // or more takes 16 s.
        when {
            msg.text.toString().length<20 ->{
                animator?.duration = 9000
            }
            msg.text.toString().length<30 ->{
                animator?.duration = 11000
            }
            msg.text.toString().length<40 ->{
                animator?.duration = 13000
            }
            else ->{
                animator?.duration = 16000
            } }

        animator.interpolator = LinearInterpolator()
        animator!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                view.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {

            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator.start()
        // Polling the next message 300 ms after this start keeps bullets that land in the same row
        // apart, even when the queue is long.
        requireView().findViewById<LinearLayout>(R.id.ly_parent).postDelayed({
            starbullGifts()
        }, 300)
        animators.add(animator)
        // When the run ends, the bullet's view and its list entries are removed through
        // removeBullet.
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                removeBullet(parent, view, animator)
            }

            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
        })
        // Tapping a bullet requests info for its account, but only if the account is non-null.
        view.setOnClickListener { bullet.account?.let { it1 -> mViewModel.getInfo(it1) }
            view.clearFocus()}
    }

    /**
     * Rounds dp × density to the nearest pixel, and a null context gives 0. Example: 65dp at
     * density 3 gives 195.5, which becomes 195.
     */
    fun dip2px(context: Context?, dpValue: Float): Int {
        if (context == null) return 0
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }


    /**
     * Measures the text bounds at the TextView's own size and adds 65dp, so the end offset moves
     * the item further than the bare text width.
     */
    fun getTextWidth(view: TextView, text: String): Int {
        val rect = Rect()
        val paint = view.paint
        paint.textSize = view.textSize
        paint.getTextBounds(text, 0, text.length, rect)
        return rect.width() + dip2px(context, 65f)
    }

    override fun loadData() {
    }

    /**
     * Resets width to screenWidth but leaves MAX_COLUMN unchanged; both are otherwise set by the
     * rotation observer.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        screenWidth = DisplayUtil.getScreenWidth(requireContext())
        screenHeight = DisplayUtil.getScreenHeight(requireContext())
        width = screenWidth
    }

    override fun onDestroy() {
        clean()
        super.onDestroy()
    }

    /**
     * Each tracked view is first detached from its paired row, then every row is removed from the
     * container, and the three lists are emptied together so their indexes stay aligned.
     */
    private fun clean() {
        for (vl in viewLay.withIndex()) {
            vl.value.removeView(animViews[vl.index])
        }
        view?.findViewById<LinearLayout>(R.id.ly_parent)?.removeAllViews()
        animators.clear()
        animViews.clear()
        viewLay.clear()
    }

    private fun removeBullet(
        parent: RelativeLayout,
        view: View,
        animator: ObjectAnimator?
    ) {
        // The view, its animator and its paired animViews and viewLay entries are dropped here.
        parent.removeView(view)
        animators.remove(animator)
        val index = animViews.indexOf(view)
        if (index >= 0) {
            animViews.removeAt(index)
            viewLay.removeAt(index)
        }
    }

    /**
     * Drops pending messages and tracking lists when the view is torn down, so a recreated view
     * starts with an empty queue.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        bullGiftQueue.clear()
        animators.clear()
        animViews.clear()
        viewLay.clear()
    }
}
