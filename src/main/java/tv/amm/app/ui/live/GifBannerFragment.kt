/*
 * Shows gift messages from the shared LiveViewModel as banners that slide in from the right and
 * stop centred, then slide out to the left when dismissed. Each banner is inflated, filled and
 * added both to the layout and to animViews, which removeBullet, removeAll and clean use to take
 * banners down. A message with an empty nickname dismisses the oldest banner. A fling event clears
 * everything and blocks new banners for one second through isfling.
 */
package tv.amm.app.ui.live

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.res.Configuration
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import de.hdodenhof.circleimageview.CircleImageView
import tv.amm.app.R
import tv.amm.app.base.BaseFragment
import tv.amm.app.data.entity.IM
import tv.amm.app.data.vm.LiveViewModel
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl
import tv.amm.app.util.DisplayUtil

class GifBannerFragment : BaseFragment<LiveViewModel>() {

    override fun getLayout(): Int = R.layout.fragment_gifb_bullet

    /**
     * Start offset of the entry animation: the screen width at creation, switched to the screen
     * height after a configuration change to a quarter-turn rotation.
     */
    private var width: Int = 0

    private var screenWidth: Int = 0
    private var screenHeight: Int = 0

    /**
     * Banner views now in the layout, oldest first; removeBullet only animates index 0.
     */
    private val animViews = arrayListOf<View>()

    override fun args() {
        shareViewModel()
    }

    override fun initView(view: View) {
        screenWidth = DisplayUtil.getScreenWidth(requireContext())
        screenHeight = DisplayUtil.getScreenHeight(requireContext())
        width = screenWidth
    }

    override fun loadData() {

    }

    /**
     * Read by addBullet; false for one second after each fling event, so banners arriving then are
     * dropped.
     */
    private var isfling = true
    override fun liveData() {

        mViewModel.giftbannerMsg.observe(this){
            // an empty nickname dismisses the current banner
            if (it.nickname.isNullOrEmpty()){
                removeBullet()
            }else{
                val ly_parent = requireView().findViewById<LinearLayout>(R.id.ly_parent)
                if (animViews.isNotEmpty()){
                    // A second banner is added after 600 ms, longer than the 500 ms exit animation
                    // in removeBullet; the view check skips it if the fragment's view is gone by
                    // then.
                    ly_parent.postDelayed({ if (view != null) addBullet(it) },600)
                }else{
                    addBullet(it)
                }
            }
        }

        //停止fling刷新消息
        mViewModel.flingState.observe(this){
            isfling = false
            val ly_parent = requireView().findViewById<LinearLayout>(R.id.ly_parent)
            ly_parent.postDelayed({ isfling = true },1000)
            clean()
        }
    }

    private fun addBullet(bullet: IM) {
        view?.findViewById<LinearLayout>(R.id.ly_parent)?.let {
            if (isfling) initViewAnim(bullet)
        }
    }

    private fun initViewAnim(bullet: IM) {
        val item = LayoutInflater.from(requireContext()).inflate(R.layout.item_bullet_gift, null, false)

        val dp2px = DisplayUtil.dp2px(requireContext(), 40f)
        val lp = LinearLayout.LayoutParams(WRAP_CONTENT, dp2px)
        // Display rotation values 0 to 3 are quarter turns, so a remainder of 1 means a 90 or 270
        // degree turn; those banners get a 25 dp top margin, the others 80 dp in big mode or 180
        // dp otherwise.
        val orientation = requireActivity().windowManager.defaultDisplay.rotation % 2
        if (orientation == 1){
            lp.topMargin = ConvertUtils.dp2px(25f)
        }else{
            lp.topMargin = ConvertUtils.dp2px(if (mViewModel.isBigModel) 80f else 180f)
        }
        item.layoutParams = lp

        item.visibility = View.GONE
        val avatr = item.findViewById<CircleImageView>(R.id.avatar)
        val msgText = item.findViewById<TextView>(R.id.msg)
        msgText.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (mViewModel.isBigModel) 18f else 14f)

        GlideApp.with(avatr)
            .load(imageUrl(bullet.avatar))
            .override(300,300)
            .placeholder(R.drawable.head_default)
            .into(avatr)

        val msg = StringBuilder()
        // Names of 8 or more characters are cut to 7; "abcdefghij" gives "@abcdefg: " and then
        // "..." before the message text.
        bullet.atNickname?.let {
            if (it.length < 8){
                msg.append("@${it}: ")
            }else{
                msg.append("@${it.substring(0, 7)}: ")
                msg.append("...")
            }
        }
        msg.append(bullet.msg)
        var nmsg = msg.toString()
        // For gift messages the sender's nickname, shortened the same way, is put before the whole
        // built text.
        bullet.giftInfo?.let {
            val nickmsg = StringBuilder()

            bullet.nickname?.let {
                if (it.length < 8){
                    nickmsg.append(it)
                }else{
                    nickmsg.append(it.substring(0, 7))
                    nickmsg.append("...")
                }
            }
            nickmsg.append(" ").append(msg)
            nmsg = nickmsg.toString()
        }
        msgText.text = nmsg

        animViews.add(item)
        val ly_parent = requireView().findViewById<LinearLayout>(R.id.ly_parent)
        ly_parent.addView(item)

        var viewWidth = 0
        var startX = 0

        // This 5-second full-width animator is replaced inside the post below before it is ever
        // started.
        var anim = ObjectAnimator.ofFloat(item, "translationX", width.toFloat(), -width.toFloat())
        anim.duration = 5000
        anim.interpolator = LinearInterpolator()
        item.visibility = View.INVISIBLE

        // Runs after layout so item.width is measured; with screenWidth 1080 and width 400, startX
        // is 340, and the banner slides from width to 340 in 500 ms and stays there, hidden until
        // the start listener shows it.
        item.post {
            item.invalidate()
            val p =  item.layoutParams as LinearLayout.LayoutParams
            p.height = DisplayUtil.dp2px(requireContext(), 35f)
            viewWidth = item.width
            item.visibility = View.GONE
            startX = (screenWidth - viewWidth) / 2

            anim = ObjectAnimator.ofFloat(item, "translationX", width.toFloat(), startX.toFloat())
            anim.duration = 500
            anim.interpolator = AccelerateInterpolator()
            anim.addListener(object : Animator.AnimatorListener{
                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {

                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationStart(animation: Animator) {
                    item.visibility = View.VISIBLE
                }

            })
            anim.addListener(object : Animator.AnimatorListener{
                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {

                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationStart(animation: Animator) {
                    item.visibility = View.VISIBLE
                }

            })
            anim.start()
        }

        // Tapping a banner with an account asks the view model for that user's info.
        item.setOnClickListener {
            bullet.account?.let {
                mViewModel.getInfo(it)
            }
            it.clearFocus()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        screenWidth = DisplayUtil.getScreenWidth(requireContext())
        screenHeight = DisplayUtil.getScreenHeight(requireContext())
        val orientation = requireActivity().windowManager.defaultDisplay.rotation%2
        width = if (orientation == 1){
            screenHeight
        }else{
            screenWidth
        }
    }

    override fun onDestroy() {
        clean()
        super.onDestroy()
    }

    /**
     * Used on fling and on destroy: removes the tracked banners, then any other child left in the
     * layout.
     */
    private fun clean() {
        removeAll()
        view?.findViewById<LinearLayout>(R.id.ly_parent)?.let {
            it.removeAllViews()
        }
    }

    private fun removeBullet() {
        if (animViews.isNotEmpty()){
            val item = animViews[0]
            item.post {
                // Starts from the centred spot the entry animation ends at and moves fully past
                // the left edge; on end it removes this banner and then every other tracked one.
                val x = (screenWidth - item.width) / 2f
                ObjectAnimator.ofFloat(item, "translationX", x, -item.width.toFloat()).apply { 
                    duration = 500
                    interpolator = LinearInterpolator()
                    addListener(object : Animator.AnimatorListener{
                        override fun onAnimationRepeat(animation: Animator) {

                        }

                        override fun onAnimationEnd(animation: Animator) {
                            view?.findViewById<LinearLayout>(R.id.ly_parent)?.let {
                                it.removeView(item)
                            }
                            removeAll()
                        }

                        override fun onAnimationCancel(animation: Animator) {

                        }

                        override fun onAnimationStart(animation: Animator) {

                        }

                    })
                    start()
                }
            }
        }
    }

    /**
     * Views are removed from the layout only while the fragment's view exists; animViews is
     * cleared either way.
     */
    internal fun removeAll() {
        animViews.forEach { child ->
            view?.findViewById<LinearLayout>(R.id.ly_parent)?.let { 
                it.removeView(child)
            }
        }
        animViews.clear()
    }

    /**
     * Drops references to views of the destroyed hierarchy, so a later removeAll does not act on
     * them.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        animViews.clear()
    }
}
