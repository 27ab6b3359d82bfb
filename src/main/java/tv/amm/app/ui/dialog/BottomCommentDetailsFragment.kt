/*
 * Keeps the thread in replyAdapter with the comment at row 0. index counts the replies loaded so
 * far and is sent as the server offset, and replyId picks the target of the next answer. reply and
 * likeReply go through fetchBase, which toasts a failing code and passes null, so their callbacks
 * act only on code 0.
 */
package tv.amm.app.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import tv.amm.app.R
import tv.amm.app.data.entity.Comment
import tv.amm.app.network.api
import tv.amm.app.network.fetchBase
import tv.amm.app.ui.adapter.ReplyAdapter

/**
 * The replies of one comment. The comment heads the list and its replies page in below it. Tapping
 * a reply aims the input at that reply, tapping the comment aims it back at the comment. The
 * listener gets the comment's reply count when the dialog is destroyed.
 */
class BottomCommentDetailsFragment : CommonBottomDialog(), CoroutineScope by MainScope() {
    companion object {
        const val COMMENT = "comment"
        const val MODULENAME = "moduleName"

        /**
         * The listener is stored on the instance and not in the arguments, so a fragment the
         * system recreates has none.
         */
        fun newInstance(
            comment: Comment,
            moduleName: String,
            replyNumListener: ((replyNum: Long) -> Unit)? = null
        ): BottomCommentDetailsFragment {
            val fragment = BottomCommentDetailsFragment()
            fragment.replyNumListener = replyNumListener
            fragment.arguments = Bundle().apply {
                putSerializable(COMMENT, comment)
                putString(MODULENAME, moduleName)
            }
            return fragment
        }
    }

    /**
     * Receives the final reply count from onDestroy.
     */
    private var replyNumListener: ((replyNum: Long) -> Unit)? = null
    val replyAdapter = ReplyAdapter()
    lateinit var comment: Comment
    private var moduleName = ""
    /**
     * Offset of the next page, counted in replies rather than pages: after two full pages of 20 it
     * is 40.
     */
    var index = 0
    /**
     * Page size, and also the threshold getReply uses to recognise the last page.
     */
    private val count = 20
    /**
     * Id of the reply being answered; null sends the answer to the comment itself.
     */
    private var replyId: String? = null
    /**
     * True while a like or unlike request is pending, so a second tap is ignored until the
     * callback clears it.
     */
    private var isThumbs = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_bottom_comment_details_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The comment comes from the arguments that newInstance writes.
        comment = arguments?.getSerializable(COMMENT) as Comment
        moduleName = arguments?.getString(MODULENAME) ?: ""
        val replyList = view.findViewById<RecyclerView>(R.id.replylist)
        val input = view.findViewById<EditText>(R.id.et_reply)
        replyList.layoutManager = LinearLayoutManager(replyList.context)
        replyList.adapter = replyAdapter
        // Shows the comment alone as row 0 until the first page arrives.
        replyAdapter.setList(arrayListOf(comment))
        replyAdapter.loadMoreModule.setOnLoadMoreListener { getReply() }
        replyAdapter.setOnItemClickListener { _, _, position ->
            if (position == 0) {
                replyId = null
                input.hint = ""
            } else {
                // Rows above 0 are replies: the reply's id becomes the target, and the hint names
                // its author.
                replyId = replyAdapter.data[position].id.toString()
                input.hint = getString(R.string.at_nick, replyAdapter.data[position].nickname)
            }
        }
        replyAdapter.addChildClickViewIds(R.id.like)
        replyAdapter.setOnItemChildClickListener { _, _, position ->
            // Row 0 is the comment itself and has no like control; one request at a time.
            if (position == 0 || isThumbs) return@setOnItemChildClickListener
            isThumbs = true
            likeReply(position)
        }
        view.findViewById<ImageView>(R.id.cancel).setOnClickListener { dismiss() }
        view.findViewById<TextView>(R.id.send).setOnClickListener {
            val content = input.text.toString()
            if (content.isNotBlank()) reply(content)
        }
        getReply()
    }

    /**
     * Pages from index; page 0 replaces the replies under the comment, later pages are appended.
     * A page shorter than count ends loading.
     */
    fun getReply() {
        launch {
            // A thrown request is handled like a missing page.
            val rs = try {
                api.replyList(comment.id.toString(), moduleName, null, index, count, "")
            } catch (e: Exception) {
                null
            }
            val list = rs?.data
            // A non-zero code or a missing list ends load more instead of retrying.
            if (rs?.code != 0 || list == null) {
                replyAdapter.loadMoreModule.loadMoreEnd()
                return@launch
            }
            // Page 0 puts the comment back on top, because setList replaces every row.
            if (index == 0) replyAdapter.setList(arrayListOf(comment) + list) else replyAdapter.addData(list)
            // With count 20, a page of 20 keeps load more open and moves index to 20, while a page
            // of 7 ends loading and leaves index unchanged.
            if (list.size < count) {
                replyAdapter.loadMoreModule.loadMoreEnd()
            } else {
                replyAdapter.loadMoreModule.loadMoreComplete()
                index += list.size
            }
        }
    }

    private fun reply(content: String) {
        // The answer targets replyId if a reply was tapped, and otherwise the comment.
        fetchBase({ api.reply(comment.id.toString(), replyId, moduleName, content) }) {
            if (it?.code == 0) {
                // Counts the new reply locally, so onDestroy reports it to the listener.
                comment.replyNum++
                view?.findViewById<EditText>(R.id.et_reply)?.let { input ->
                    input.setText("")
                    input.hint = ""
                    KeyboardUtils.hideSoftInput(input)
                }
                replyId = null
                // Resetting index makes getReply replace the list, so the new reply shows in its
                // place.
                index = 0
                getReply()
            }
        }
    }

    private fun likeReply(position: Int) {
        val reply = replyAdapter.data[position]
        val id = reply.id.toString()
        // Chooses unlike or like from the reply's current flag.
        fetchBase({ if (reply.like) api.unLikeReply(id, moduleName) else api.likeReply(id, moduleName) }) {
            // Cleared on every callback, so the next tap is accepted again.
            isThumbs = false
            if (it?.code == 0) {
                // The count and the flag flip only after the server answers code 0.
                if (reply.like) reply.likeNum-- else reply.likeNum++
                reply.like = !reply.like
                replyAdapter.notifyItemChanged(position)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Fills the screen; CommonBottomDialog's onStart has already run, holding the window at
        // the bottom with a clear background.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onDestroy() {
        // The guard covers a dialog destroyed before onViewCreated assigned comment.
        if (this::comment.isInitialized) replyNumListener?.invoke(comment.replyNum)
        // Cancels the coroutines launched in this scope, including pending page, reply and like
        // requests.
        cancel()
        super.onDestroy()
    }
}
