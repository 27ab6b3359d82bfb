/*
 * Shows the devices found by a screen-casting browse as a tappable list and reports the device the
 * user picks. When the view is created, the header is filled with the currently selected device's
 * name, the fragment registers itself as a VideoTouManager listener and starts the browse. Each
 * device list that arrives through onUpdateDevices is handed to the main thread and replaces the
 * adapter's data. Tapping a row passes its index and device to the caller, then closes the dialog.
 * The listener is unregistered in onDestroy, so updates stop once the fragment is gone.
 */
package tv.amm.app.ui.dialog

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.arjinmc.recyclerviewdecoration.RecyclerViewLinearItemDecoration
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo
import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.ui.adapter.ProjectAdapter
import tv.amm.app.ui.play.manager.VideoTouManager

class BottomCommentEquipmentFragment : CommonBottomDialog(), VideoTouManager.TouMessageListener {

    companion object {
        /**
         * The callback is held only in a field, not in the bundle, so it exists only on the
         * instance built here.
         */
        fun newInstance(
            menuClickListener: ((position: Int, info: LelinkServiceInfo) -> Unit)? = null
        ): BottomCommentEquipmentFragment {
            val commentDialogFragment = BottomCommentEquipmentFragment()
            commentDialogFragment.menuClickListener = menuClickListener
            val bundle = Bundle()
            commentDialogFragment.arguments = bundle
            return commentDialogFragment
        }
    }

    private var menuClickListener: ((position: Int, info: LelinkServiceInfo) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bottom_comment_equipment_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.equipmentlist)
        recyclerView.addItemDecoration(
            RecyclerViewLinearItemDecoration.Builder(recyclerView.context)
                .color(ContextCompat.getColor(recyclerView.context, R.color.bg))
                .thickness(ConvertUtils.dp2px(10f))
                .lastLineVisible(false)
                .create()
        )
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = projectAdapter
        // The row index is read against the adapter's current data, so the device passed out is
        // the one shown at that position in the latest list.
        projectAdapter.setOnItemClickListener { adapter, view, position ->
            menuClickListener?.invoke(position, projectAdapter.data[position])
            dismiss()
        }
        requireView().findViewById<ImageView>(R.id.cancel).setOnClickListener {
            dismiss()
        }

        val tvConnect = requireView().findViewById<TextView>(R.id.tv_connect)
        // This needs a selected device: if the manager returns no selection, the non-null
        // assertion throws while the view is being built.
        val name = VideoTouManager.instance(MyApplication.context)?.getSelectInfo()!!.name
        tvConnect.text = getString(R.string.connect_equipment) + " “" + name + "”"

        // Registering before starting the browse means the first device update already has a
        // listener to reach.
        VideoTouManager.instance(MyApplication.context)?.put(this)
        VideoTouManager.instance(MyApplication.context)?.startBrowse()
    }

    /**
     * Bound to the main looper so list updates always run on the UI thread.
     */
    private val sHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Created with the fragment rather than in onViewCreated, so the adapter set above and the one
     * updated by onUpdateDevices are the same object.
     */
    private val projectAdapter = ProjectAdapter()

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        // The width keeps a 16dp margin on each side. For example, a 1080px screen at 3x density
        // gives 1080 − 96 = 984px.
        window?.setLayout(
            ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(32f),
            WindowManager.LayoutParams.MATCH_PARENT
        )
    }

    override fun onDestroy() {
        // Removing the listener here pairs with the put call in onViewCreated and stops further
        // posts to an adapter that is no longer shown.
        VideoTouManager.instance(MyApplication.context)?.removeTouMessageListener(this)
        super.onDestroy()
    }

    /**
     * This dialog does not use the playback, connection and browse-stop callbacks, so their bodies
     * are left empty.
     */
    override fun onLoading() {
    }

    override fun onPlayStop() {
    }

    override fun onPlayError(what: Int, extra: Int) {
    }

    override fun onEndPlay() {
    }

    override fun onPositionUpdate(duration: Long, position: Long) {
    }

    override fun onDefinitionName(definitionName: String) {
    }

    override fun onDisconnect() {
    }

    override fun stopBrowse() {
    }

    override fun onUpdateDevices(list: List<LelinkServiceInfo>) {
        // Device callbacks may arrive off the main thread
        sHandler.post {
            // setList replaces the whole list, so each update shows exactly the latest device set,
            // not a merge with earlier ones.
            projectAdapter.setList(list)
        }
    }


}
