/*
 * Lists the anchors connected to a live room and lets the user end a connection or open an
 * anchor's profile. liveData reads the room id from the arguments bundle and requests the list.
 * onResume and swipe-to-refresh request it again through LianMaiModel.getConnectList. Results
 * arrive through the connectList LiveData and go into the adapter. A disconnect result reloads the
 * list and is forwarded to the host's menuClickListener.
 */
package tv.amm.app.ui.live

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.io.Serializable
import tv.amm.app.R
import tv.amm.app.base.BaseFragment
import tv.amm.app.data.entity.RoomInfo
import tv.amm.app.data.vm.LianMaiModel
import tv.amm.app.ui.adapter.ConnencAdapter
import tv.amm.app.ui.setting.ProfileActivity

class ConnectionFragment : BaseFragment<LianMaiModel>(), SwipeRefreshLayout.OnRefreshListener {

    private val connencAdapter = ConnencAdapter()
    private var liveId = 0L
    /**
     * Holds the adapter position of the most recent child click.
     */
    private var itemCode = 0

    override fun getLayout(): Int = R.layout.fragment_connection

    companion object {
        const val LIVEID = "liveId"

        @JvmStatic
        fun newInstance(liveId: Long, menuClickListener: ((Int, RoomInfo) -> Unit)? = null): ConnectionFragment {
            val homeFragment = ConnectionFragment()
            homeFragment.menuClickListener = menuClickListener

            val args = Bundle()
            args.putLong(LIVEID, liveId)
            homeFragment.arguments = args
            return homeFragment
        }
    }

    private var menuClickListener: ((Int, RoomInfo) -> Unit)? = null
    override fun initView(view: View) {
        val connencRecycler = requireView().findViewById<RecyclerView>(R.id.connection_recycler)

        connencRecycler.layoutManager = LinearLayoutManager(connencRecycler.context)
        connencRecycler.adapter = connencAdapter

        connencAdapter.setEmptyView(getEmptyView())
        // Only these two child ids reach the child-click listener below, and both handlers read
        // the row's account from adapter data at the tapped position.
        connencAdapter.addChildClickViewIds(R.id.disconnect_btn, R.id.avatar)

        connencAdapter.setOnItemChildClickListener { _, itemView, position ->
            itemCode = position
            when(itemView.id){
                R.id.disconnect_btn ->{
                    mViewModel.setAnchorDisconnect(connencAdapter.data[position].account, liveId)
                }
                R.id.avatar ->{
                    context?.let {
                        // Each map entry becomes an intent extra cast to Serializable, so the
                        // account is passed under the key "account".
                        val map = hashMapOf("account" to connencAdapter.data[position].account)
                        val intent = Intent(it, ProfileActivity::class.java)
                        map.keys.forEach { key ->
                            intent.putExtra(key, map[key] as Serializable?)
                        }
                        it.startActivity(intent)
                    }
                }
            }
        }

        val refresh = requireView().findViewById<SwipeRefreshLayout>(R.id.refresh)
        refresh.setOnRefreshListener(this)

    }

    private fun getEmptyView(): View {
        val parent = requireView().findViewById<RecyclerView>(R.id.connection_recycler)
        return layoutInflater.inflate(R.layout.empty_view_white, parent, false)
    }

    override fun loadData() {

    }

    override fun onResume() {
        super.onResume()
        mViewModel.getConnectList(liveId)
    }

    override fun liveData() {

        // Without arguments liveId stays 0 and no first load is made here, but onResume still
        // requests the list with whatever liveId holds.
        arguments?.let {
            liveId = it.getLong(LIVEID)
            onRefresh()
        }

        mViewModel.connectList.observe(this){
            connencAdapter.setList(it)
            val refresh = requireView().findViewById<SwipeRefreshLayout>(R.id.refresh)
            // Stops the swipe spinner once any list arrives, whether the load came from a swipe,
            // onResume or a disconnect.
            if (refresh.isRefreshing){
                refresh.isRefreshing = false
            }
        }

        mViewModel.anchorDisconnect.observe(this){
            // Passes the disconnect result to the host with code 3 after reloading the list.
            onRefresh()
            menuClickListener?.invoke(3, it)
        }
    }

    override fun onRefresh() {
        mViewModel.getConnectList(liveId)
    }

}
