/*
 * Wraps a subclass's content in a shared root layout that also holds an empty or error panel and a
 * loading animation. onCreateView inflates the root, asks the subclass for its content through
 * onCreateSuperView and adds it to the CoordinatorLayout. The other methods look their views up on
 * the fragment's view on every call, so they work only while that view exists.
 */
package tv.amm.app.base

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import tv.amm.app.R
import tv.amm.app.util.fastClick

abstract class RootFragment : Fragment() {

    /**
     * Returns the subclass content, or null to leave only the root panels.
     */
    abstract fun onCreateSuperView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.root_fragment, container, false)
        val root = view.findViewById<CoordinatorLayout>(R.id.root)
        val superView = onCreateSuperView(inflater, container, savedInstanceState)
        // A view inflated without a parent (a ViewPager2 page) has no layout params: it fills the root.
        if (superView != null) {
            root.addView(superView, superView.layoutParams ?: ViewGroup.LayoutParams(-1, -1))
        }
        return view
    }

     fun setEmptyTips(tip: String){
        // Because of view!!, calling this before onCreateView or after the view is destroyed
        // throws; it also does not make the tips visible.
        view!!.findViewById<TextView>(R.id.tips).text = tip
    }

    private fun setEmptySrc(src: Int){
        view!!.findViewById<ImageView>(R.id.iv_empty).setImageResource(src)
    }

    fun showEmpty(visible: Boolean, backgroundColor: Int = 0) {
        // Returns quietly when the layout has no empty panel.
        view!!.findViewById<RelativeLayout>(R.id.ry_empty) ?: return

        view!!.findViewById<RelativeLayout>(R.id.ry_empty).visibility =
            if (visible) View.VISIBLE else View.GONE

        // The plain empty state hides both the retry button and the tip text.
        view!!.findViewById<TextView>(R.id.retry).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.tips).visibility = View.GONE

        // Zero keeps the current background, and any other value is used as the color.
        if (backgroundColor != 0) {
            view!!.findViewById<RelativeLayout>(R.id.ry_empty).setBackgroundColor(backgroundColor)
        }

        setEmptySrc(R.drawable.no_data_placeholder)
    }


    fun netError(
        visible: Boolean,
        backgroundColor: Int = 0,
        ryClickListener: View.OnClickListener? = null,
        block: (() -> Unit)
    ) {
        view!!.findViewById<RelativeLayout>(R.id.ry_empty) ?: return

        view!!.findViewById<RelativeLayout>(R.id.ry_empty).visibility =
            if (visible) View.VISIBLE else View.GONE

        // If no listener is passed, a listener set by an earlier call stays on the panel.
        ryClickListener?.let {
            view!!.findViewById<RelativeLayout>(R.id.ry_empty).setOnClickListener(ryClickListener)
        }

        // Unlike showEmpty, this leaves the tips visibility as it was.
        view!!.findViewById<TextView>(R.id.retry).visibility = View.VISIBLE
        if (backgroundColor != 0) {
            view!!.findViewById<RelativeLayout>(R.id.ry_empty).setBackgroundColor(backgroundColor)
        }
        setEmptySrc(R.drawable.icon_mine_network_placeholder)

        view!!.findViewById<TextView>(R.id.retry).fastClick { block() }

    }

    fun showLoading(visible: Boolean) {
        view!!.findViewById<ImageView>(R.id.loading) ?: return
        view!!.findViewById<ImageView>(R.id.loading).visibility =
            if (visible) View.VISIBLE else View.GONE
        // The loading image's background must be an AnimationDrawable, or this cast throws.
        val animationDrawable = view!!.findViewById<ImageView>(R.id.loading).background as AnimationDrawable
        // When hiding, only a running animation is stopped; when showing, start is called every
        // time.
        if (animationDrawable.isRunning && !visible) {
            animationDrawable.stop()
        } else if (visible) {
            animationDrawable.start()
        }
    }

}
