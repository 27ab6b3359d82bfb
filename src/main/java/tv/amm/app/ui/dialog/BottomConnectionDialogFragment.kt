/*
 * Shows a full-screen bottom dialog whose pager hosts a connection list for one live session.
 * newInstance stores the live id in the arguments and keeps the click callback in a field.
 * onViewCreated reads the id back, builds a single ConnectionFragment for it and hands that
 * fragment to the ViewPager2 adapter. Item clicks in that page go on to this dialog's callback.
 * The dialog does not close itself when an item is picked.
 */
package tv.amm.app.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import tv.amm.app.R
import tv.amm.app.data.entity.RoomInfo
import tv.amm.app.ui.adapter.ViewPager2FragmentStateAdapter
import tv.amm.app.ui.live.ConnectionFragment

class BottomConnectionDialogFragment : CommonBottomDialog() {

    companion object {
        const val LIVEID = "liveid"
        fun newInstance(
            liveid: Long,
            menuClickListener: ((position: Int, item: RoomInfo) -> Unit)? = null
        ): BottomConnectionDialogFragment {
            val commentDialogFragment = BottomConnectionDialogFragment()
            commentDialogFragment.menuClickListener = menuClickListener
            val bundle = Bundle()
            bundle.putLong(LIVEID, liveid)
            commentDialogFragment.arguments = bundle
            return commentDialogFragment
        }
    }

    /**
     * This is only a field, so it is set only on instances built through newInstance.
     */
    private var menuClickListener: ((position: Int, item: RoomInfo) -> Unit)? = null

    private val fragments: MutableList<Fragment> = ArrayList()
    /**
     * If the arguments carry no id, this stays 0 and getLong also returns 0, so the page is built
     * for live id 0.
     */
    private var liveId = 0L
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bottom_connection_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let { liveId = it.getLong(LIVEID) }
        // The page's click callback forwards position and item unchanged to this dialog's
        // listener.
        fragments.add(ConnectionFragment.newInstance(liveId){position, item ->
            menuClickListener?.invoke(position, item)
        })
        // The state adapter is tied to this fragment, so the pager's child fragments follow this
        // dialog's lifecycle.
        requireView().findViewById<ViewPager2>(R.id.gl_pager).adapter = ViewPager2FragmentStateAdapter(this, fragments)

    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        // Unlike the other bottom dialogs, this window fills the whole screen in both directions.
        window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
    }

}
