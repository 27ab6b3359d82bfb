/*
 * Fragment that shows a video's comments, sorted by likes, newest or oldest and loaded page by
 * page, plus a bottom sheet with one comment's replies. It shares the view model with the
 * activity. args reads the video and playType and builds the adapters and the dialog. initView
 * wires the tabs, the scroll paging, the dialog and the sheet, then setData clicks the hottest tab
 * to load the first page. The liveData observers append result pages, fill the reply sheet and
 * react to a sent comment. The fields index, direction, sorts, isChange, inputType and isReply are
 * shared by these steps and decide what each request and each send does.
 */
package tv.amm.app.ui.play

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.R
import tv.amm.app.base.BaseFragment
import tv.amm.app.data.entity.Comment
import tv.amm.app.data.entity.VideoDetailVo
import tv.amm.app.data.vm.VideoViewModel
import tv.amm.app.router.UriParser
import tv.amm.app.util.MyToast
import tv.amm.app.util.Sp

private const val VIDEO_DETAIL = "VIDEO_DETAIL"

class VideoCommentFragment : BaseFragment<VideoViewModel>() {

    /**
     * A single dialog, built in args, is used both for new comments and for replies.
     */
    lateinit var commentDialog: CommentDialog
    /**
     * Stays null until initReplyBottomSheet finds the sheet view.
     */
    var replyBottomSheetBehavior: BottomSheetBehavior<View>? = null
    lateinit var adapter: CommentAdapter
    lateinit var replyAdapter: ReplyAdapter
    /**
     * The comment whose replies are open in the sheet. It is always the first row of replyList and
     * the parent of every reply sent from the sheet.
     */
    var currentComment: Comment? = null
    /**
     * Holds the id from the last Long event, which the following like or unlike uses.
     */
    var commentId: Long? = null
    var replyId: Long? = null
    /**
     * The reply being answered while isReply is true.
     */
    var replyComment: Comment? = null

    /**
     * Page size sent with each comment request. The observer still advances index by a fixed 10
     * per page.
     */
    var count = 10
    /**
     * Offset of the next comment page. It goes back to 0 on a tab click or a refresh and grows by
     * 10 with each page received: after two pages it is 20.
     */
    var index = 0
    /**
     * Decides in initCommDialog and in the sendComment observer whether a send posts a comment or
     * a top-level reply.
     */
    var inputType = 0 //评论:0 回复:1
    /**
     * When true, the next comment result replaces the list instead of being appended. The observer
     * clears it again after use.
     */
    var isChange = false

    var height = 0
    /**
     * True while a specific reply is being answered. An Int event from the dialog or a finished
     * send clears it.
     */
    var isReply = false
    /**
     * Backing list of the comment adapter. Only this fragment changes it, and each change is
     * followed by notifyDataSetChanged.
     */
    val commentList: ArrayList<Comment> = ArrayList()
    /**
     * Backing list of the reply adapter. The parent comment comes first, then its replies.
     */
    val replyList: ArrayList<Comment> = ArrayList()

    private var video: VideoDetailVo? = null
    var select = false
    /**
     * Sort settings sent with every comment request: hottest is sorts "likeNum" with no direction,
     * newest is direction "desc" and oldest is "asc", both with no sorts.
     */
    var sorts: String? = "likeNum"
    var direction: String? = null
    private var playType = 0
    /**
     * Set only inside args when arguments are present, so the fragment needs arguments from
     * newInstance before any request.
     */
    lateinit var moduleName: String
    /**
     * Filled from the gather data in setData and kept at 0 otherwise.
     */
    var myScore = 0
    override fun getLayout(): Int = R.layout.fragment_video_comment

    /**
     * Runs before initView: the adapters and the dialog created here are lateinit and initView
     * uses them.
     */
    override fun args() {
        shareViewModel()
        arguments?.apply {
            // The bundle must hold a VideoDetailVo under this key, or the non-null cast throws.
            video = getSerializable("VIDEO_DETAIL") as VideoDetailVo
            playType = getInt("playType")
            // Example: playType 3 gives "variety", while 2 or any unlisted value gives "movie".
            moduleName = when (playType) {
                0 -> "live"
                1 -> "drama"
                3 -> "variety"
                4 -> "cms"
                5 -> "shortVideo"
                6 -> "works"
                else -> "movie"
            }
            // Passes the module name to the shared view model as well.
            mViewModel.moduleName.value = moduleName
        }
        val context = requireContext()
        // The adapter events are dispatched by type. A Comment opens its reply sheet, a Long
        // stores commentId, and a Boolean likes (true) or unlikes (false) the last stored
        // commentId, after sending a logged-out user to the login screen first.
        adapter = CommentAdapter(commentList, context) {
            if (it is Comment) {
                showReplySheet(it)
            } else if (it is Long) {
                commentId = it
            } else if (it is Boolean) {
                if (Sp.token.isEmpty()) {
                    toLogin()
                } else {
                    if (it) {
                        mViewModel.likeComment(commentId.toString(), moduleName)
                    } else {
                        mViewModel.unLikeComment(commentId.toString(), moduleName)
                    }
                }

            }
        }

        // Same dispatch for the reply sheet. A Comment starts an answer to that reply, opening the
        // dialog with its nickname; a like or unlike uses sign to choose between the parent
        // comment and a reply.
        replyAdapter = ReplyAdapter(replyList, context) { it, sign ->
            if (it is Comment) {
                if (Sp.token.isEmpty()) {
                    toLogin()
                } else {
                    isReply = true
                    replyComment = it
                    commentDialog.show(true, replyComment!!.nickname)
                }
            } else if (it is Long) {
                // The id is stored here for the Boolean like event that follows: sign 0 is the
                // sheet's parent comment, any other sign a reply.
                if (sign == 0) commentId = it else replyId = it
            } else if (it is Boolean) {
                if (Sp.token.isEmpty()) {
                    toLogin()
                } else {
                    if (it) {
                        if (sign == 0) {
                            mViewModel.likeComment(commentId.toString(), moduleName)
                        } else {
                            mViewModel.likeReply(replyId.toString(), moduleName)
                        }
                    } else {
                        if (sign == 0) {
                            mViewModel.unLikeComment(commentId.toString(), moduleName)
                        } else {
                            mViewModel.unLikeReply(replyId.toString(), moduleName)
                        }
                    }
                }
            }
        }

        commentDialog = CommentDialog(context)
    }

    /**
     * The click listeners are set before setData runs, because setData loads the first page
     * through performClick on the hottest tab. video must already be set by args, or the video!!
     * check throws.
     */
    override fun initView(view: View) {

        requireView().findViewById<TextView>(R.id.hottest).setOnClickListener {
            clickHottest()
        }

        requireView().findViewById<TextView>(R.id.latest).setOnClickListener {
            clickNewest()
        }

        requireView().findViewById<TextView>(R.id.oldest).setOnClickListener {
            clickOld()
        }

        // The reply button answers the comment open in the sheet, so inputType 1 marks the next
        // send as a top-level reply.
        requireView().findViewById<TextView>(R.id.reply).setOnClickListener {
            if (Sp.token.isEmpty()) {
                toLogin()
            } else {
                inputType = 1
                commentDialog.show(false, currentComment?.nickname)
            }
        }

        requireView().findViewById<RecyclerView>(R.id.com_recycler).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.com_recycler).adapter = adapter

        requireView().findViewById<RecyclerView>(R.id.reply_recycler).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.reply_recycler).adapter = replyAdapter

        // Fires when the scroll reaches the bottom, where scrollY equals the content height minus
        // the viewport height (2000 - 800 = 1200). It then requests the page at index with the
        // current sort.
        requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).setOnScrollChangeListener { v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            if (scrollY == v.getChildAt(0).measuredHeight - v.measuredHeight) {
                mViewModel.getComment(video?.id.toString(), moduleName, direction, index, count, sorts)
            }
        }

        initCommDialog()
        initReplyBottomSheet()
        setData(video!!)
        initRefresh()
    }

    /**
     * Sorts by oldest. Like the other two tabs it highlights only its own tab, clears the list,
     * starts again at index 0 and sets isChange so the first result replaces the list.
     */
    private fun clickOld() {
        requireView().findViewById<TextView>(R.id.oldest).setBackgroundResource(R.drawable.drawable_stroke__m_12)
        requireView().findViewById<TextView>(R.id.latest).setBackgroundResource(R.drawable.drawable_normal_5)
        requireView().findViewById<TextView>(R.id.hottest).setBackgroundResource(R.drawable.drawable_normal_5)
        requireView().findViewById<TextView>(R.id.oldest).setTextColor(resources.getColor(R.color.bg_selected))
        requireView().findViewById<TextView>(R.id.hottest).setTextColor(resources.getColor(R.color.color9))
        requireView().findViewById<TextView>(R.id.latest).setTextColor(resources.getColor(R.color.color9))
        commentList.clear()
        index = 0
        isChange = true
        direction = "asc"
        sorts = null
        mViewModel.getComment(video?.id.toString(), moduleName, direction, index, count, sorts)
    }

    private fun clickNewest() {
        requireView().findViewById<TextView>(R.id.latest).setBackgroundResource(R.drawable.drawable_stroke__m_12)
        requireView().findViewById<TextView>(R.id.oldest).setBackgroundResource(R.drawable.drawable_normal_5)
        requireView().findViewById<TextView>(R.id.hottest).setBackgroundResource(R.drawable.drawable_normal_5)
        requireView().findViewById<TextView>(R.id.latest).setTextColor(resources.getColor(R.color.bg_selected))
        requireView().findViewById<TextView>(R.id.oldest).setTextColor(resources.getColor(R.color.color9))
        requireView().findViewById<TextView>(R.id.hottest).setTextColor(resources.getColor(R.color.color9))
        commentList.clear()
        index = 0
        isChange = true
        direction = "desc"
        sorts = null
        mViewModel.getComment(video?.id.toString(), moduleName, direction, index, count, sorts)
    }

    private fun clickHottest() {
        requireView().findViewById<TextView>(R.id.hottest).setBackgroundResource(R.drawable.drawable_stroke__m_12)
        requireView().findViewById<TextView>(R.id.oldest).setBackgroundResource(R.drawable.drawable_normal_5)
        requireView().findViewById<TextView>(R.id.latest).setBackgroundResource(R.drawable.drawable_normal_5)
        requireView().findViewById<TextView>(R.id.hottest).setTextColor(resources.getColor(R.color.bg_selected))
        requireView().findViewById<TextView>(R.id.oldest).setTextColor(resources.getColor(R.color.color9))
        requireView().findViewById<TextView>(R.id.latest).setTextColor(resources.getColor(R.color.color9))
        commentList.clear()
        index = 0
        isChange = true
        direction = null
        sorts = "likeNum"
        mViewModel.getComment(video?.id.toString(), moduleName, direction, index, count, sorts)
    }

    /**
     * Pull to refresh reloads from index 0 with the current sort. isChange makes the result
     * replace the list, and the commentList observer stops the spinner.
     */
    private fun initRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener(OnRefreshListener {
            index = 0
            isChange = true
            mViewModel.getComment(video?.id.toString(), moduleName, direction, index, count, sorts)
        })
    }

    /**
     * Sets the NEED_LOGIN flag and then opens the login screen. When the fragment has no context
     * only the flag is set.
     */
    private fun toLogin() {
        Sp.putBool("NEED_LOGIN", true)
        context?.apply {
            startActivity(Intent(this, MultipleLoginActivity::class.java))
        }
    }

    /**
     * Entry point for a new top-level comment; logged-out users are sent to the login screen.
     */
    fun commentShow() {
        if (Sp.token.isEmpty()) {
            toLogin()
            return
        }
        inputType = 0
        commentDialog.show(false, null)
    }

    /**
     * Stores the video, joins the names in the first gather group with "·" (A, B, C gives
     * "A·B·C"), builds the same string for the second group and reads the user score from it. It
     * then reloads the comments sorted by likes.
     */
    fun setData(data: VideoDetailVo) {
        video = data
        val gather = data.gather
        gather?.apply {
            val sb0 = java.lang.StringBuilder()
            // Only the first group (index 0) is read in this pass; the other groups are skipped.
            this.forEachIndexed { index0, items ->
                if (index0 == 0) {
                    items.forEachIndexed { index1, item ->
                        sb0.append(item.name)
                        if (index1 != items.size - 1) {
                            sb0.append("·")
                        }
                    }
                }
            }
            val espiodes = sb0.toString()

            val sb1 = java.lang.StringBuilder()
            this.forEachIndexed { index0, items ->
                if (index0 == 1) {
                    items.forEachIndexed { index1, item ->
                        sb1.append(item.name)
                        item.color
                        if (index1 != items.size - 1) {
                            sb1.append("·")
                        }
                        if (index1 == 1) {
                            item.jumpAddress?.let {
                                val maps = UriParser.parse(it)
                                val userScore = maps?.get("userScore")
                                // The user's score comes from the "userScore" query value of the
                                // second item in the second group. "7.5" becomes 7; without that
                                // key the score stays as it was.
                                userScore?.let { myScore = it.toDouble().toInt() }
                            }
                        }
                    }
                }
            }
            val f = sb1.toString()

        }
        index = 0
        // Clicking the hottest tab resets the list and the paging and issues the request.
        requireView().findViewById<TextView>(R.id.hottest).performClick()
    }

    /**
     * Handles what the dialog sends back. A String is the text to post: with isReply it answers
     * replyComment under currentComment, otherwise inputType 0 comments on the video and 1 replies
     * to currentComment with "0" as the reply id. An Int leaves reply mode. Any other value calls
     * the menu listener with (1, 0) when inputType is 0.
     */
    private fun initCommDialog() {
        commentDialog.setDataObserver { any ->
            if (any is String) {
                if (isReply) {
                    mViewModel.reply(currentComment?.id.toString(), replyComment?.id.toString(), moduleName, any)
                } else {
                    when (inputType) {
                        0 -> {
                            mViewModel.comment(video?.id.toString(), moduleName, any)
                        }
                        1 -> {
                            mViewModel.reply(currentComment?.id.toString(), "0", moduleName, any)
                        }
                    }
                }
            } else if (any is Int) {
                isReply = false
            } else {
                if (inputType == 0) {
                    menuClickListener?.invoke(1, 0)
                }
            }
        }
    }

    /**
     * Sizes the reply sheet to the root layout's height and hides it completely (peek height 0,
     * not draggable), so only the code opens or closes it. The close button collapses it and shows
     * the activity's bottom layout again.
     */
    private fun initReplyBottomSheet() {
        val bottomSheet = requireView().findViewById<RelativeLayout>(R.id.reply_bottom_sheet)
        bottomSheet?.apply {
            var layoutParams = bottomSheet.layoutParams
            // showReplySheet sets this height again each time the sheet opens.
            layoutParams.height = requireView().findViewById<RelativeLayout>(R.id.root_fragment).height
            bottomSheet.layoutParams = layoutParams

            replyBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
            requireView().findViewById<ImageView>(R.id.reply_close).setOnClickListener {
                replyBottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                (requireActivity() as VideoActivity)?.setBottomLayoutVisible(true)
            }
            replyBottomSheetBehavior?.peekHeight = 0
            replyBottomSheetBehavior?.isDraggable = false
            // Swallows clicks so they don't reach the views beneath the sheet
            bottomSheet.setOnClickListener {

            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Comment pages: stops the refresh spinner, clears the list first when isChange is set,
     * appends the page and moves index on by 10. A null result appends nothing and leaves index as
     * it is. The placeholder shows only when the list ends up empty.
     */
    override fun liveData() {
        mViewModel.commentList.observe(viewLifecycleOwner) {
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
            }
            if (isChange) {
                commentList.clear()
                isChange = false
            }
            it?.apply {
                commentList.addAll(this)
                index += 10
            }
            adapter.notifyDataSetChanged()

            if (commentList.size > 0) {
                requireView().findViewById<LinearLayout>(R.id.data_placeholder).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.data_placeholder).visibility = View.VISIBLE
            }
        }
        // Replies: a null or empty result leaves the sheet as it is, showing just the parent row
        // from showReplySheet. Otherwise the list is rebuilt as the parent followed by the
        // replies, which needs currentComment to be set.
        mViewModel.replyList.observe(viewLifecycleOwner) {
            it?.apply {
                if (it.size == 0) {
                    return@observe
                }
                replyList.clear()
                replyList.add(currentComment!!)
                replyList.addAll(this)
                replyAdapter.notifyDataSetChanged()
            }
        }
        // After a send: a new comment closes the dialog, calls the menu listener and reloads
        // sorted by newest. A reply to a reply reloads up to 50 replies and adds one to the
        // parent's replyNum. A top-level reply does the same and also requests the comment page at
        // the current index. The toast shows success for code 0 and the server message otherwise.
        mViewModel.sendComment.observe(viewLifecycleOwner) {
            // A refused comment was already shown by fetchBase; the dialog stays open.
            it ?: return@observe
            if (inputType == 0) {
                menuClickListener?.invoke(1, 0)
                commentDialog.dismissWithSuccess()
                clickNewest()
            }
            if (isReply) {
                mViewModel.getReply(currentComment?.id.toString(), moduleName, direction, 0, 50, sorts)
                isReply = false
                currentComment?.apply {
                    this.replyNum = (this.replyNum + 1)
                }
                commentDialog.dismissWithSuccess()
            } else {
                commentDialog.dismissWithSuccess()
                if (inputType == 1) {
                    mViewModel.getReply(currentComment?.id.toString(), moduleName, direction, 0, 50, sorts)
                    mViewModel.getComment(video?.id.toString(), moduleName, direction, index, count, sorts)
                    currentComment?.apply {
                        this.replyNum = (this.replyNum + 1)
                    }

                    replyAdapter.notifyDataSetChanged()
                }
            }
            if (it.code == 0) {
                MyToast.show(getString(R.string.send_success))
            } else {
                MyToast.show(it.message)
            }
        }
    }

    override fun loadData() {
    }

    /**
     * Opens the reply sheet for one comment. It sizes the sheet, resets the list to just that
     * comment, labels the reply button with its nickname, expands the sheet, hides the activity's
     * bottom layout and requests the first 10 replies.
     */
    private fun showReplySheet(it: Comment) {
        val bottomSheet = requireView().findViewById<RelativeLayout>(R.id.reply_bottom_sheet)
        bottomSheet?.apply {
            (bottomSheet.layoutParams as CoordinatorLayout.LayoutParams).height = requireView().findViewById<RelativeLayout>(R.id.root_fragment).height
        }

        this.currentComment = it
        replyList.clear()
        replyList.add(it)
        requireView().findViewById<TextView>(R.id.reply).setText(getString(R.string.reply_sb, it.nickname))
        replyAdapter.notifyDataSetChanged()
        replyBottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        (requireActivity() as VideoActivity)?.setBottomLayoutVisible(false)
        mViewModel.getReply(it.id.toString(), moduleName, direction, 0, 10, sorts)
    }

    /**
     * Set only by newInstance and called with (1, 0) after a comment is sent. It is not in the
     * arguments bundle, so it is null on a fragment the system re-creates.
     */
    private var menuClickListener: ((position: Int, colId: Long) -> Unit)? = null

    companion object {

        const val COMMENT = 0
        const val REPLY = 1


        /**
         * Packs the video and playType under the keys that args reads, and keeps the listener on
         * the instance.
         */
        @JvmStatic
        fun newInstance(
            video: VideoDetailVo,
            playType: Int,
            menuClickListener: ((position: Int, colId: Long) -> Unit)? = null,
        ): VideoCommentFragment {
            return VideoCommentFragment().apply {
                this.menuClickListener = menuClickListener
                arguments = Bundle().apply {
                    putSerializable("VIDEO_DETAIL", video)
                    putInt("playType", playType)
                }
            }
        }
    }

}
