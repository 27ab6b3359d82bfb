/*
 * Shows a paged list of dynamic posts, either for Sp.account or for the account passed in the
 * fragment arguments, using LiveData from DynamicViewModel. liveData() requests the first page and
 * registers observers for the list and for the results of each action. Tapping a row's child views
 * stores that row's position in clickLikePosition and starts a view-model action, and the matching
 * observer later updates the row at that stored position. index is the paging offset shared by the
 * first load, load-more and refresh. The comment dialog reaches this fragment through EventBus
 * events, and a picked friend comes back through onActivityResult.
 */
package tv.amm.app.ui.dynamic

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.luck.picture.lib.decoration.WrapContentLinearLayoutManager
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition
import kotlinx.android.synthetic.main.fragment_my_dynamic.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import tv.amm.app.R
import tv.amm.app.base.BaseFragment
import tv.amm.app.data.entity.User
import tv.amm.app.data.event.EmptyEvent
import tv.amm.app.data.event.SendCommentEvent
import tv.amm.app.data.vm.DynamicViewModel
import tv.amm.app.ui.chat.FriendActivity
import tv.amm.app.ui.dynamic.adapter.MyDynamicAdapter
import tv.amm.app.ui.dynamic.dialog.DynamicCommentDialog
import tv.amm.app.ui.dynamic.dialog.DynamicExamFailPopup
import tv.amm.app.ui.dynamic.dialog.DynamicPopup
import tv.amm.app.util.Sp
import java.io.Serializable
import java.util.HashMap

class MyDynamicFragment : BaseFragment<DynamicViewModel>(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Taken from the "account" argument in liveData(); when null or blank, every list request uses
     * Sp.account instead.
     */
    private var account: String? = ""

    override fun getLayout(): Int = R.layout.fragment_my_dynamic

    private var pageIndex: Int? = 0

    private val myDynamicAdapter by lazy { MyDynamicAdapter() }

    /**
     * Position of the last row whose child view was tapped; the like, unlike, delete and comment
     * observers all apply their result to this row.
     */
    private var clickLikePosition: Int? = null

    /**
     * Offset sent to getDynamicList: 0 asks for the first page, and it grows by 20 after each full
     * page, so two full pages leave it at 40.
     */
    private var index = 0

    //评论弹窗
    private var commentDialog: DynamicCommentDialog? = null

    //存储需要评论的对象动态id
    private var commentObjectId: String? = null

    override fun loadData() {}

    override fun initView(root: View) {
        shareViewModel()
        initRecyclerView()
    }

    /**
     * Starts the first request with the spinner and refresh indicator showing, then wires the
     * observers that react to each view-model result.
     */
    override fun liveData() {
        showLoading(true)
        refreshLayout.isRefreshing = true
        refreshLayout.setOnRefreshListener(this)
        account = arguments?.getString("account")
        if (account.isNullOrBlank()) {
            mViewModel.getDynamicList(Sp.account, index)
        } else {
            // Only for an explicit account argument: the cast assumes the refresh layout sits
            // inside a LinearLayout, and its margins are cleared and a background colour is set.
            val layoutParams = refreshLayout.layoutParams as LinearLayout.LayoutParams
            layoutParams.setMargins(0, 0, 0, 0)
            refreshLayout.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg))
            mViewModel.getDynamicList(account, index)
        }
        // An empty result at index 0 shows the empty state, and at a later index it only ends
        // load-more; a first page replaces the list and later pages are appended.
        mViewModel.dynamicList.observe(this) {
            if (refreshLayout.isRefreshing) {
                refreshLayout.isRefreshing = false
            }
            showLoading(false)
            if (it != null) {
                if (index > 0 && it.isEmpty()) {
                    myDynamicAdapter.loadMoreModule.loadMoreEnd()
                    return@observe
                } else if (it.isEmpty()) {
                    showEmpty(true)
                    return@observe
                }
                if (index == 0) {
                    myDynamicAdapter.setList(it)
                } else {
                    myDynamicAdapter.addData(it)
                }
                // Load-more is ended first and reopened only for a full page: 20 items call
                // loadMoreComplete and move index forward by 20, while 7 items leave load-more
                // ended and index unchanged.
                myDynamicAdapter.loadMoreModule.loadMoreEnd()
                if (it.size == 20) {
                    myDynamicAdapter.loadMoreModule.loadMoreComplete()
                    index += it.size
                }
                if (it.size == 0) {
                    showEmpty(true)
                } else {
                    showEmpty(false)
                }
            }
        }
        // Increments the count and sets the liked flag, plays the like animation once on the row's
        // anim_agree view, and rebinds the row 750 ms later so the animation can finish first.
        mViewModel.likeResult.observe(requireActivity()) {
            clickLikePosition?.let { position ->
                myDynamicAdapter.data[position].likeNum += 1
                myDynamicAdapter.data[position].like = true
                val menu =
                    myDynamicAdapter.getViewByPosition(position, R.id.anim_agree) //点赞成功
                menu?.setBackgroundResource(R.drawable.anim_like_40px)

                // When the row's view is not currently bound, the row is rebound at once and no
                // animation plays.
                if (menu == null) {
                    myDynamicAdapter.notifyItemChanged(position)
                    return@let
                }
                // The cast relies on anim_like_40px being the AnimationDrawable that was just set
                // as the background.
                val drawable = menu.background as AnimationDrawable
                drawable.isOneShot = true
                drawable.start()
                menu.postDelayed({
                    myDynamicAdapter.notifyItemChanged(position)
                }, 750)
            }
        }
        mViewModel.cancelLikeResult.observe(requireActivity()) {
            clickLikePosition?.let {
                // The count is clamped at zero, so unliking a row whose count is already 0 leaves
                // it at 0.
                myDynamicAdapter.data[it].likeNum -= 1
                if (myDynamicAdapter.data[it].likeNum < 0) {
                    myDynamicAdapter.data[it].likeNum = 0
                }
                myDynamicAdapter.data[it].like = false
                myDynamicAdapter.notifyItemChanged(it)
            }
        }
        mViewModel.deleteDynamicResult.observe(requireActivity()) {
            clickLikePosition?.let {
                // Removes only the stored row and notifies that single removal, so the rows below
                // shift up by one.
                myDynamicAdapter.data.removeAt(it)
                myDynamicAdapter.notifyItemRemoved(it)
            }
        }
        mViewModel.topDynamicResult.observe(requireActivity()) {
            // After pinning or unpinning, the list scrolls to the top and reloads from offset 0 so
            // the new order comes from the server.
            if (it == true) {
                rvDynamicList.smoothScrollToPosition(0)
                onRefresh()
            }
        }
        //监听评论框动态评论成功结果
        mViewModel.sendComment.observe(requireActivity()) {
            clickLikePosition?.let {
                myDynamicAdapter.data[it].commentNum++
                myDynamicAdapter.notifyItemChanged(it)
            }
        }
    }


    /**
     * Sets up the list, its click handlers and load-more; the paging requests reuse the same
     * account choice as liveData().
     */
    private fun initRecyclerView() {
        val rv = requireView().findViewById<RecyclerView>(R.id.rvDynamicList)
        rv.layoutManager =
            WrapContentLinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        rv.cancelFlashing()
        rv.adapter = myDynamicAdapter
        //item点击事件
        myDynamicAdapter.setOnItemChildClickListener { adapter, view, position ->
            clickLikePosition = position
            when (view.id) {
                //弹窗
                R.id.imgMenu -> {
                    showMenuPopup(position, view)
                }
                //评论
                R.id.tvComment -> {
                    commentObjectId = myDynamicAdapter.data[position].dynamicId
                    // Opens the comment dialog for this dynamic id with its current comment count;
                    // the count goes up in the sendComment observer.
                    mViewModel.showCommentDialog(
                        requireContext(),
                        "dynamic",
                        commentObjectId.toString(),
                        myDynamicAdapter.data[position].commentNum
                    )
                }
                R.id.anim_agree, R.id.tvLike -> {
                    // The current like flag decides the call, so tapping toggles: a liked row
                    // sends cancel-like, any other row sends like.
                    if (myDynamicAdapter.data[position].like) {
                        mViewModel.dynamicCancelLike(
                            objectType = "dynamic", objectId = myDynamicAdapter.data[position].dynamicId
                        )
                    } else {
                        mViewModel.dynamicLike(
                            objectType = "dynamic", objectId = myDynamicAdapter.data[position].dynamicId
                        )
                    }
                }
                //审核失败提示框
                R.id.tvStatus -> {
                    // Only rows with examine equal to 2 open the popup with the failure reason.
                    if (myDynamicAdapter.data[position].examine == 2) {
                        showExamFailPopup(position, view)
                    }
                }
            }
        }

        //item点击跳转对应图文/视频详情页面
        myDynamicAdapter.setOnItemClickListener { adapter, view, position ->
            if (myDynamicAdapter.data[position].examine != 1) return@setOnItemClickListener

            when (myDynamicAdapter.data[position].typeCode) {
                "image" -> {
                    // Each map entry becomes an intent extra, so the detail screen receives the
                    // dynamic id under the key "id".
                    val byteArrayMap: HashMap<String, Any?> = hashMapOf(
                        Pair("id", myDynamicAdapter.data[position].dynamicId),
                    )
                    val it = Intent(context, DynamicPictureDetailActivity::class.java)
                    for (key in byteArrayMap.keys) {

                        it.putExtra(key, byteArrayMap[key] as Serializable?)
                    }
                    startActivity(it)
                }
                "video" -> {
                    val byteArrayMap: HashMap<String, Any?> = hashMapOf(
                        Pair("id", myDynamicAdapter.data[position].dynamicId),
                    )
                    val it = Intent(context, DynamicVideoDetailActivity::class.java)
                    for (key in byteArrayMap.keys) {

                        it.putExtra(key, byteArrayMap[key] as Serializable?)
                    }
                    startActivity(it)
                }
            }

        }
        // Requests the next page from the current index; the list observer decides whether more
        // pages may follow.
        myDynamicAdapter.loadMoreModule.setOnLoadMoreListener {
            if (account.isNullOrBlank()) {
                mViewModel.getDynamicList(Sp.account, index)
            } else {
                mViewModel.getDynamicList(account, index)
            }
        }
    }

    /**
     * Shows the popup only while the row's imgMenu view is bound, anchored to the tapped view and
     * opening to its left.
     */
    private fun showMenuPopup(position: Int, view: View) {
        myDynamicAdapter.getViewByPosition(position, R.id.imgMenu)?.let {
            val dynamicPopup = DynamicPopup(
                context = requireContext(),
                dynamicInfo = myDynamicAdapter.data[position],
                fromPage = 1
            )
            XPopup.Builder(requireContext())
                .atView(view)
                .popupPosition(PopupPosition.Left)
                .isClickThrough(false)
                .hasShadowBg(false)
                .asCustom(dynamicPopup)
                .toggle()
            dynamicPopup.setDynamicDeleteListener(object : DynamicPopup.DynamicDeleteListener {
                override fun delete() {
                    dynamicPopup.dismiss()
                    // The deleteDynamicResult observer removes the row at clickLikePosition, which
                    // the child-click handler set to this same position.
                    mViewModel.deleteDynamic(myDynamicAdapter.data[position].dynamicId)
                }
            })
            dynamicPopup.setDynamicTopListener(object : DynamicPopup.DynamicTopListener {
                override fun toTop() {
                    val dynamic = myDynamicAdapter.data[position]
                    // Flips the pin state: a row with myTop equal to 1 is sent top = false, and
                    // any other value is sent top = true.
                    mViewModel.topDynamic(
                        dynamicId = dynamic.dynamicId, top = dynamic.myTop != 1
                    )
                }
            })
        }
    }

    //审核结果
    private fun showExamFailPopup(position: Int, view: View) {
        // Anchors the popup to the row's tvStatus view, 10 px to its right; nothing shows if that
        // view is not bound.
        myDynamicAdapter.getViewByPosition(position, R.id.tvStatus)?.let {
            DynamicExamFailPopup(
                context = requireContext(),
                reason = myDynamicAdapter.data[position].failureReason
            ).apply {
                XPopup.Builder(requireContext())
                    .atView(it)
                    .popupPosition(PopupPosition.Right)
                    .isClickThrough(false)
                    .offsetX(10)
                    .hasShadowBg(false)
                    .asCustom(this)
                    .toggle()
            }
        }
    }

    override fun onRefresh() {
        // Resetting the offset to 0 makes the list observer replace the adapter data instead of
        // appending to it.
        index = 0
        if (account.isNullOrBlank()) {
            mViewModel.getDynamicList(Sp.account, index)
        } else {
            mViewModel.getDynamicList(account, index)
        }
    }

    //跳转到询朋友界面
    fun startToAtFriend() {
        // Marks the request as coming from a dynamic; the chosen friend comes back in
        // onActivityResult under REQUEST_FRIEND_INFO.
        val it = Intent(context, FriendActivity::class.java)
        it.putExtra("from", "dynamic")
        startActivityForResult(it, REQUEST_FRIEND_INFO)
    }

    //发送评论
    fun sendComment(
        objectType: String,
        commentText: String,
        atAccount: String,
        commentType: Int,
        commentId: String?,
        replyId: Long?
    ) {
        // Passes every argument unchanged to the view model, which publishes the outcome on
        // sendComment.
        mViewModel.sendComment(objectType, commentText, atAccount, commentType, commentId, replyId)
    }

    //返回朋友圈用户信息至输入框
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on RESULT_OK for this request code, and an extra that is missing or not a User
        // is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == MyDynamicFragment.REQUEST_FRIEND_INFO) {
            val friendInfo = data?.getSerializableExtra("friendInfo")
            if (friendInfo is User) {
                mViewModel.setAtFriend(friendInfo)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Registered with EventBus here and unregistered in onDestroyView, so dialog events are
        // handled only while the view exists.
        EventBus.getDefault().register(this)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    //接收评论框取回朋友圈中用户
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun startToAtFriend(event: EmptyEvent) {
        // An EmptyEvent from the comment dialog opens the friend picker.
        startToAtFriend()
    }

    //接收评论框发送评论事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun sendComment(event: SendCommentEvent) {
        // Every comment sent through this event uses the object type "dynamic" together with the
        // event's own fields.
        sendComment(
            "dynamic",
            event.messageEvent,
            event.atAccount,
            event.commentType,
            event.commentId,
            event.replyId
        )
    }

    /**
     * newInstance stores the account under the "account" key, which liveData() reads to choose
     * whose dynamics to load.
     */
    companion object {
        @JvmStatic
        fun newInstance(account: String) =
            MyDynamicFragment().apply {
                arguments = Bundle().apply {
                    putString("account", account)
                }
            }

        const val REQUEST_FRIEND_INFO = 101
        const val SEND_DYNAMIC_COMMENT = "sendDynamicComment"
        const val RESULT_CODE = 201
    }
}
