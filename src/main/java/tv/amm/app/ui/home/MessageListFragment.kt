/*
 * Shows one category of message details in a paged list with pull-to-refresh. initView reads the
 * page index and module type from the arguments, then sets up the refresh layout and the recycler
 * view. Initial load, refresh and load-more all go through getMsgList, which asks the view model
 * for the page that starts at listIndex. The msgDetail observer either replaces or appends the
 * adapter data, and it advances listIndex only after a full page. Between onStart and onStop, a
 * receiver marks every loaded item read, and read results are broadcast back to the host
 * MessageDetailActivity.
 */
package tv.amm.app.ui.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.io.Serializable
import tv.amm.app.R
import tv.amm.app.base.BaseFragment
import tv.amm.app.data.entity.MsgDetailBean
import tv.amm.app.data.vm.MessageViewModel
import tv.amm.app.router.Router
import tv.amm.app.ui.adapter.MsgDetailAdapter
import tv.amm.app.ui.dynamic.DynamicPictureDetailActivity
import tv.amm.app.ui.dynamic.DynamicVideoDetailActivity
import tv.amm.app.util.MyToast

/**
 * 每个消息列表
 */
class MessageListFragment : BaseFragment<MessageViewModel>(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * getInstance() returns one shared instance that has no arguments bundle, while
     * getInstance(pageIndex, moduleType) makes a new fragment carrying the "index" and "type"
     * arguments that initView reads.
     */
    companion object {
        private var messageDetailFragment: MessageListFragment =
            MessageListFragment()

        fun getInstance(): MessageListFragment {
            return messageDetailFragment
        }

        fun getInstance(pageIndex: Int, moduleType: String): MessageListFragment {
            val fragment = MessageListFragment()
            val bundle = Bundle()
            bundle.putInt("index", pageIndex)
            bundle.putString("type", moduleType)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Offset of the next page to request: 0 means the next result replaces the list, and it grows
     * by result.size only when a page of exactly 20 arrives.
     */
    private var listIndex: Int = 0
    private lateinit var msgReceiver: MsgReceiver
    /**
     * Chooses the category in getMsgList: 0 all, 1 like, 2 comment, 3 share, 4 alt. Any other
     * value sends no request.
     */
    private var pageIndex = 0
    private var moduleType: String = ""
    private val msgDetailAdapter: MsgDetailAdapter by lazy { MsgDetailAdapter() }
    override fun getLayout(): Int = R.layout.fragment_messages_list

    /**
     * Matched case-sensitively, so only these exact spellings count; "WMF" is the one uppercase
     * entry.
     */
    private val picList = arrayOf(
        "bmp",
        "jpg",
        "png",
        "tif",
        "gif",
        "pcx",
        "tga",
        "exif",
        "fpx",
        "svg",
        "psd",
        "cdr",
        "pcd",
        "dxf",
        "ufo",
        "eps",
        "ai",
        "raw",
        "WMF",
        "webp",
        "avif",
        "apng"
    )

    override fun initView(view: View) {
        // Throws when the fragment has no arguments. A bundle without "index" gives 0.
        pageIndex = arguments?.getInt("index")!!
        // A missing "type" becomes the text "null", because a null String? still has toString.
        moduleType = arguments?.getString("type").toString()
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener(this)
        initRecyclerView()
    }

    override fun loadData() {
        getMsgList()
    }

    override fun onStart() {
        super.onStart()
        // A new receiver is made on each start so that it pairs with the unregister in onStop, and
        // it listens only while the fragment is started.
        msgReceiver = MsgReceiver()
        requireContext().registerReceiver(msgReceiver, IntentFilter("IgnoreMsg"))
    }

    override fun onStop() {
        super.onStop()
        requireContext().unregisterReceiver(msgReceiver)
    }

    inner class MsgReceiver : BroadcastReceiver() {
        /**
         * Refreshes the host's read state, then marks every loaded item read locally and redraws
         * the whole list.
         */
        override fun onReceive(context: Context, intent: Intent) {
            (requireActivity() as MessageDetailActivity).getReadState()
            msgDetailAdapter.data.forEach { it.readingStatus = 1 }
            msgDetailAdapter.notifyDataSetChanged()
        }
    }

    private fun getMsgList() {
        when (pageIndex) {
            0 -> {
                mViewModel.getMessageDetailList("all", moduleType, listIndex)
            }
            1 -> {
                mViewModel.getMessageDetailList("like", moduleType, listIndex)
            }
            2 -> {
                mViewModel.getMessageDetailList("comment", moduleType, listIndex)
            }
            3 -> {
                mViewModel.getMessageDetailList("share", moduleType, listIndex)
            }
            4 -> {
                mViewModel.getMessageDetailList("alt", moduleType, listIndex)
            }
        }
    }

    override fun liveData() {
        // The observer is tied to the activity's lifecycle, so it can fire while this fragment has
        // no view; the view check guards the lookups below.
        mViewModel.msgDetail.observe(requireActivity()) { result ->
            if (view == null) return@observe
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout) != null && requireView().findViewById<SwipeRefreshLayout>(
                    R.id.refreshLayout
                ).isRefreshing
            ) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing =
                    false
            }
            showLoading(false)
            if (result == null) return@observe
            // Trace: listIndex 0 and 20 results gives setList and listIndex 20. A next page of 7
            // gives addData and leaves listIndex at 20. An empty page after that only ends
            // load-more and never shows the empty view.
            if (listIndex > 0 && result.isEmpty()) {
                msgDetailAdapter.loadMoreModule.loadMoreEnd()
                return@observe
            }
            if (result.isEmpty()) {
                showEmpty(true)
                return@observe
            }
            if (listIndex == 0) msgDetailAdapter.setList(result)
            else msgDetailAdapter.addData(result)
            msgDetailAdapter.loadMoreModule.loadMoreEnd()
            // loadMoreEnd runs first, so only an exact 20-item page turns loading back on and
            // moves the offset.
            if (result.size == 20) {
                msgDetailAdapter.loadMoreModule.loadMoreComplete();listIndex += result.size
            }
            // result is non-empty by this point, so this branch hides the empty view.
            if (result.size == 0) {
                showEmpty(true)
            } else {
                showEmpty(false)
            }
        }
        // When the fragment is attached, tells listeners of "readPageIndex" which page changed and
        // refreshes the host's read state.
        mViewModel.readOrDeleteResult.observe(requireActivity()) { result ->
            if (isAdded) {
                val intent = Intent("readPageIndex")
                intent.putExtra("pageIndex", pageIndex)
                requireActivity().sendBroadcast(intent)
                (requireActivity() as MessageDetailActivity).getReadState()
            }
        }
    }

    private fun initRecyclerView() {
        val rvMsgDetail = requireView().findViewById<RecyclerView>(R.id.rvMsgDetail)
        rvMsgDetail.layoutManager = LinearLayoutManager(requireContext())
        rvMsgDetail.cancelFlashing()
        rvMsgDetail.adapter = msgDetailAdapter
        msgDetailAdapter.setOnItemClickListener { adapter, view, position ->
            val bean = msgDetailAdapter.data[position]
            if (bean.readingStatus == 0) {
                // Only unread items (readingStatus 0) send a read request.
                mViewModel.readMsg(bean.id, 0)
            }
            when (bean.moduleName) {
                "dynamic" -> {

                    if (bean.objectDel == 1) {
                        MyToast.show(getString(R.string.dynamic_delete_tip))
                    } else {
                        //判断是图片还是视频
                        if (checkPictureOrVideo(bean.releaseAvatar)) {
                            // Both branches build the same extras and differ only in the target
                            // activity; each value is cast to Serializable for putExtra.
                            val map = hashMapOf<String, Any?>(
                                "id" to bean.moduleId,
                                "from" to true,
                                "commentId" to bean.dataId,
                                "replyId" to bean.personDataId,
                                "type" to bean.dataType
                            )
                            val intent = Intent(context, DynamicPictureDetailActivity::class.java)
                            map.keys.forEach { intent.putExtra(it, map[it] as Serializable?) }
                            startActivity(intent)
                        } else {
                            val map = hashMapOf<String, Any?>(
                                "id" to bean.moduleId,
                                "from" to true,
                                "commentId" to bean.dataId,
                                "replyId" to bean.personDataId,
                                "type" to bean.dataType
                            )
                            val intent = Intent(context, DynamicVideoDetailActivity::class.java)
                            map.keys.forEach { intent.putExtra(it, map[it] as Serializable?) }
                            startActivity(intent)
                        }


                    }
                }
                "live" -> {

                    // A null jumpAddress ends the click handler without navigating. "live" and
                    // "player" are handled the same way.
                    Router.go(
                        bean.jumpAddress
                            ?: return@setOnItemClickListener,
                        requireContext()
                    )
                }
                "player" -> {

                    Router.go(
                        bean.jumpAddress
                            ?: return@setOnItemClickListener,
                        requireContext()
                    )
                }
                else -> {

                }
            }
        }

        // Load-more reuses getMsgList with the current listIndex.
        msgDetailAdapter.loadMoreModule.setOnLoadMoreListener {
            getMsgList()
        }
    }

    /**
     * Returns the fragment's own array, not a copy.
     */
    fun getPicList(): Array<String> {
        return picList
    }

    /**
     * This is a case-sensitive match of the file extension, and a blank url counts as a picture.
     * "a.png" gives true, "a.PNG", "clip.mp4" and "raw_clip.mp4" give false.
     */
    private fun checkPictureOrVideo(url: String): Boolean {
        if (url.isBlank())
            return true
        picList.forEach {
            // The query string is dropped before the extension is taken, so "a.png?x=1" gives
            // "png".
            if (url.substringBefore('?').substringAfterLast('.') == it) {
                return true
            }
        }
        return false

    }


    override fun onRefresh() {
        // Resetting the offset makes the next result replace the list instead of appending to it.
        listIndex = 0
        getMsgList()
    }


}
