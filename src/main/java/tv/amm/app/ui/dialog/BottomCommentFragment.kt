/*
 * Shows a full-screen bottom dialog that lists comments for one object in pages, with an input bar
 * for posting a comment and a thumbs button on each row to like or unlike it. newInstance packs
 * the arguments into a Bundle, and onViewCreated reads them, requests the first page and wires the
 * adapter and button listeners. Network calls run as coroutines in this fragment's MainScope,
 * which is cancelled in onDestroyView. The soft-keyboard listener shows or hides the input panel
 * and pads it by the keyboard height. The number of comments posted here is passed to the caller's
 * callback in onDestroy.
 */
package tv.amm.app.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.blankj.utilcode.util.KeyboardUtils

import kotlinx.android.synthetic.main.fragment_bottom_comment_dialog.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import tv.amm.app.R
import tv.amm.app.data.entity.Comment
import tv.amm.app.network.api
import tv.amm.app.network.fetchBase
import tv.amm.app.ui.adapter.CommentAdapter
import tv.amm.app.util.StringUtil
import tv.amm.app.widget.AdapterLoadMore

class BottomCommentFragment : CommonBottomDialog(), KeyboardUtils.OnSoftInputChangedListener,
    CoroutineScope by MainScope() {
    companion object {
        const val LIVEID = "liveid"
        const val MODULENAME = "moduleName"
        const val COMMENTNUM = "commentnum"
        const val TYPE = "type"

        /**
         * @param type 若是点击了评论 0 即弹出。若从直播间弹出 则1
         * @param menuClickListener 回调评论数量
         * @return 键盘弹起带评论列表的fragment
         */
        fun newInstance(
            liveid: String,
            moduleName: String,
            commentNum: Long,
            type: Int,
            menuClickListener: ((newAddCommentNumber: Long) -> Unit)? = null
        ): BottomCommentFragment {
            // The callback is set on the instance itself, while the plain values go into the
            // arguments Bundle that onViewCreated reads back.
            val fragment = BottomCommentFragment()
            fragment.menuClickListener = menuClickListener
            val parentBundle = Bundle()
            parentBundle.putString(LIVEID, liveid)
            parentBundle.putString(MODULENAME, moduleName)
            parentBundle.putLong(COMMENTNUM, commentNum)
            parentBundle.putInt(TYPE, type)
            fragment.arguments = parentBundle
            return fragment
        }
    }

    /**
     * Set before a like or unlike request and cleared in its callback, so taps on any thumbs
     * button while a request is pending are ignored.
     */
    private var isThumbs: Boolean = false
    private var menuClickListener: ((newAddCommentNumber: Long) -> Unit)? = null

    val commentAdapter = CommentAdapter()
    /**
     * Offset of the next page. It grows only when a full page of 20 arrives, and comment() resets
     * it to 0 so the next fetch replaces the list.
     */
    var indexsum = 0
    var count = 20// 每页加载量
    var liveid = ""
    private var moduleName = ""
    var commentNum: Long = 0L
    /**
     * Counts successful posts in this dialog only and is reported to menuClickListener in
     * onDestroy.
     */
    var newAddCommentNumber: Long = 0L

    /**
     * Position of the row tapped most recently. The like, unlike and reply-count callbacks read it
     * when they finish, not when they were started.
     */
    var itemCode = -1//  点赞 回复 index

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_bottom_comment_dialog, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let { KeyboardUtils.registerSoftInputChangedListener(it, this) }

        // 设置导航栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity?.window?.navigationBarColor = Color.parseColor("#1B1B1C")
        }
        // Missing arguments fall back to an empty id, an empty module and a count of 0.
        liveid = arguments?.getString(LIVEID) ?: ""
        moduleName = arguments?.getString(MODULENAME) ?: ""
        commentNum = arguments?.getLong(COMMENTNUM, 0) ?: 0
        // A type of 0, or no type at all, opens the input and keyboard at once. Any other value
        // keeps them closed until lay_comment or bottom_toolbar is tapped.
        if ((arguments?.getInt(TYPE,0) ?: 0) == 0) {
            show()
        }
        sumComment.text = StringUtil.formatThousand(commentNum) + getString(R.string.sum_comment)
        // getComment launches a coroutine, so the result is applied only after the request
        // returns.
        getComment(liveid, moduleName, null, indexsum, count, "")

        commentlist.layoutManager = LinearLayoutManager(commentlist.context)
        commentlist.adapter = commentAdapter
        (commentlist.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        commentAdapter.animationEnable = false
        //是否自动加载更多
        commentAdapter.loadMoreModule.isAutoLoadMore = true
        commentAdapter.loadMoreModule.loadMoreView = AdapterLoadMore()
        commentAdapter.loadMoreModule.setOnLoadMoreListener {
            getComment(liveid, moduleName, null, indexsum, count, "")
        }
        commentAdapter.setEmptyView(getEmptyView())
        commentAdapter.setOnItemClickListener { _, _, position ->
            itemCode = position
            // The detail dialog returns the new reply count, which is written into the row at
            // itemCode before that row is refreshed.
            val bottomMenu = BottomCommentDetailsFragment.newInstance(commentAdapter.data[itemCode], moduleName){
                (commentAdapter.data[itemCode] as Comment).replyNum = it
                commentAdapter.notifyItemChanged(itemCode)
            }
            fragmentManager?.let { bottomMenu.show(it, "") }
        }
        commentAdapter.addChildClickViewIds(R.id.thumbs_item)
        commentAdapter.setOnItemChildClickListener { _, _, position ->
            itemCode = position
            // 防止多次提交
            if (isThumbs) return@setOnItemChildClickListener
            isThumbs = true
            val comment = commentAdapter.data[itemCode] as Comment
            // The current like flag decides which request to send; the flag itself flips only
            // after the server answers with code 0.
            if (comment.like) {
                unLikeComment(comment.id.toString(), moduleName)
            } else {
                likeComment(comment.id.toString(), moduleName)
            }
        }
        lay_comment.setOnClickListener {
            show()
        }
        cancel.setOnClickListener {
            dismiss()
        }
        bg_comment.setOnClickListener {
            dismissInput()
        }
        bottom_toolbar.setOnClickListener {
            show()
        }
        send.setOnClickListener {
            if (et_comment.text.toString().isNotEmpty()) {
                comment(liveid, moduleName, et_comment.text.toString())
            }
        }
    }

    fun getComment(
        objectId: String,
        moduleName: String,
        direction: String?,
        index: Int,
        count: Int,
        sorts: String
    ) {
        launch {
            // Any exception becomes null, which the else branch treats as the end of the data.
            val rsData = try {
                api.commentList(objectId, moduleName, direction, index, count, sorts)
            } catch (e: Exception) {
                null
            }
            if (rsData != null && rsData.code == 0) {
                rsData.data?.let { list ->
                    if (indexsum == 0) {
                        commentAdapter.setList(list)
                    } else
                        commentAdapter.addData(list)

                    // Loading is first marked as ended. Only an exactly full page re-enables it:
                    // 20 items move indexsum from 0 to 20 for the next request, while 7 items
                    // leave indexsum unchanged and the list finished.
                    commentAdapter.loadMoreModule.loadMoreEnd()
                    if (list.size == 20) {
                        commentAdapter.loadMoreModule.loadMoreComplete()
                        indexsum += list.size
                    }
                }
            } else {
                commentAdapter.loadMoreModule.loadMoreEnd()
            }
        }

    }

    private fun comment(objectId: String, moduleName: String, content: String) {
        launch {
            fetchBase({ api.comment(objectId, moduleName, content) }) {
                if (it?.code == 0) {
                    // Resetting the offset makes the getComment call below reload page one, so the
                    // new comment replaces the current list.
                    indexsum = 0
                    ++commentNum
                    ++newAddCommentNumber
                    sumComment.text = commentNum.toString() + getString(R.string.sum_comment)
                    et_comment.setText("")
                    KeyboardUtils.hideSoftInput(et_comment)
                    getComment(liveid, moduleName, null, indexsum, count, "")
                }
            }
        }
    }

    /**
     * 点赞
     */
    fun likeComment(
        commentId: String,
        moduleName: String
    ) {
        // isThumbs is cleared in the callback before the code is checked, so a failed request also
        // unlocks the thumbs buttons.
        fetchBase({ api.likeComment(commentId, moduleName) }) {
            isThumbs =false
            if (it?.code==0){
                (commentAdapter.data[itemCode] as Comment).like = true
                (commentAdapter.data[itemCode] as Comment).likeNum++
                commentAdapter.notifyItemChanged(itemCode)
            }
        }
    }

    /**
     * 取消点赞
     */
    fun unLikeComment(
        commentId: String,
        moduleName: String
    ) {
        fetchBase({ api.unLikeComment(commentId,moduleName) }) {
            isThumbs =false
            if (it?.code==0){
                (commentAdapter.data[itemCode] as Comment).like = false
                (commentAdapter.data[itemCode] as Comment).likeNum--
                commentAdapter.notifyItemChanged(itemCode)
            }
        }
    }

    /**
     * Opens the input panel, focuses et_comment and forces the keyboard up. The keyboard listener
     * then pads the panel by the keyboard height.
     */
    fun show() {
        ry_comment.visibility = View.VISIBLE
        bg_comment.visibility = View.VISIBLE
        et_comment.isFocusable = true
        et_comment.isFocusableInTouchMode = true
        et_comment.requestFocus()

        val inputManager =
            context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_FORCED keeps the keyboard shown until it is hidden explicitly, as dismissInput and
        // dismiss do.
        inputManager.toggleSoftInput(
            InputMethodManager.SHOW_FORCED,
            InputMethodManager.HIDE_IMPLICIT_ONLY
        )
    }

    fun dismissInput() {
        // Puts the views back into the same state that onSoftInputChanged sets for a height of 0.
        val manger = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // 关闭软键盘
        if (manger.isActive) {
            manger.hideSoftInputFromWindow(et_comment.windowToken, 0)
        }
        ry_comment?.visibility = View.GONE
        bg_comment?.visibility = View.GONE
        bottom_toolbar?.visibility = View.VISIBLE
        ry_comment?.setPadding(0, 0, 0, 0)
    }

    override fun dismiss() {
        // The keyboard is hidden while et_comment still has a window token, before the dialog
        // closes.
        val manger = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // 关闭软键盘
        if (manger.isActive) {
            manger.hideSoftInputFromWindow(et_comment.windowToken, 0)
        }
        super.dismiss()
    }

    override fun onDestroyView() {
        // This listener was registered on the activity in onViewCreated.
        activity?.window?.let { KeyboardUtils.unregisterSoftInputChangedListener(it) }
        // This is CoroutineScope.cancel, not the cancel view. It stops pending requests so that
        // their callbacks do not touch views after they are destroyed.
        cancel()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Runs on every destroy, so the caller receives 0 when nothing was posted.
        menuClickListener?.invoke(newAddCommentNumber)
        super.onDestroy()
    }


    override fun onStart() {
        super.onStart()
        val window = dialog?.window ?: return
        // Stretches the dialog window to the full screen so the dimmed background and input panel
        // can cover it.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    private fun getEmptyView(): View {
        val emptyView = layoutInflater.inflate(R.layout.empty_view, commentlist as ViewGroup, false)
        return emptyView
    }

    /**
     * 监听软键盘高度
     */
    override fun onSoftInputChanged(height: Int) {
        // A positive height means the keyboard is up. The bottom padding lifts the input panel
        // above the keyboard, and the toolbar turns INVISIBLE so it keeps its space. A height of 0
        // restores the closed state.
        if (height > 0) {
            ry_comment?.visibility = View.VISIBLE
            bg_comment?.visibility = View.VISIBLE
            //设置底部布局的高度为软键盘高度
            bottom_toolbar?.visibility = View.INVISIBLE
            ry_comment?.setPadding(0, 0, 0, height)

        } else {
            ry_comment?.visibility = View.GONE
            bg_comment?.visibility = View.GONE
        bottom_toolbar?.visibility = View.VISIBLE
        ry_comment?.setPadding(0, 0, 0, 0)
        }
    }
}
