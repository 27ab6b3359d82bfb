/*
 * Searches users by the typed key and lists the results with a follow or unfollow button on each
 * row. A search from the button or the keyboard action calls searchUser, and the users observer
 * replaces the rows. A follow tap goes through operate, which queues the user with its direction
 * and marks the row as busy. The followState observer then takes the oldest queued entry, applies
 * the result and frees the row.
 */
package tv.amm.app.ui.search

import android.content.Context
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.KeyboardUtils
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.activity_search_user.*
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.base.RecyclerViewHolder
import tv.amm.app.base.SingleAdapter
import tv.amm.app.data.entity.User
import tv.amm.app.data.vm.SearchViewModel
import tv.amm.app.network.imageUrl
import tv.amm.app.network.startActivity
import tv.amm.app.ui.login.afterTextChanged
import tv.amm.app.ui.setting.ProfileActivity
import tv.amm.app.util.Sp

/**
 * 搜索
 */
class SearchUserActivity : BaseActivity<SearchViewModel>() {

    /**
     * Backing rows for the adapter; the users observer refills this same instance rather than
     * replacing it, so the adapter keeps seeing it.
     */
    private val list = arrayListOf<User>()

    private lateinit var adapter: SingleAdapter<User>
    /**
     * Row index of the last follow/unfollow request.
     */
    var position: Int = 0
    /**
     * Users and directions of the follow/unfollow requests in flight, in the order sent; the
     * followState observer updates the first.
     */
    private val pendingUsers = ArrayDeque<Pair<User, Boolean>>()
    /**
     * Direction of the last request: true for follow, false for unfollow.
     */
    var opType = false

    override fun initView() {
        // Both this button and the editor action at the keyboard search ignore blank or
        // whitespace-only keys, and in that case they leave the keyboard open.
        tv_search.setOnClickListener {
            val key = edit.text.toString()
            if (key.isNotBlank()) {
                mViewModel.searchUser(key)
                KeyboardUtils.hideSoftInput(edit)
            }
        }
        edit.hint = getString(R.string.input_nickname)
        edit.setHintTextColor(resources.getColor(R.color.color9))
        edit.afterTextChanged {
            // The clear button shows only while the field holds text.
            clear_text.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
        }
        back.onClick {
            finish()
        }
        clear_text.setOnClickListener {
            edit.setText("")
        }
        adapter = object : SingleAdapter<User>(list, R.layout.item_fans) {

            override fun bind(holder: RecyclerViewHolder, data: User, position: Int) {

                holder.setText(R.id.name, data.nickname)
                holder.setText(R.id.amm_id, getString(R.string.amm_id, data.account))
                holder.setText(R.id.fansNum, getString(R.string.fans_num, data.fansNum))
                holder.setText(R.id.name, data.nickname)
                // The follow control is hidden on the row whose account equals the signed-in
                // account.
                holder.setVisible(R.id.ly_follow, data.account != Sp.account)

                // Any nonzero followState counts as followed, which shows the followed label and
                // hides the plus icon.
                if (data.followState != 0) {
                    holder.setText(R.id.tv_follow, getString(R.string.followed))
                    (holder.getView(R.id.iv_follow) as ImageView?)?.visibility = View.GONE
                } else {
                    holder.setText(R.id.tv_follow, getString(R.string.fans_follow))
                    (holder.getView(R.id.iv_follow) as ImageView?)?.visibility = View.VISIBLE
                }

                val imageView = holder.getImageView(R.id.iconSignInFans)
                imageView?.let {
                    val identify = data.identify

                    // Type 1 gets the personal badge and type 2 the company badge; resource 0
                    // clears the image, so a recycled row drops an earlier badge.
                    when (identify?.type) {
                        1 -> imageView.setImageResource(R.drawable.icon_live_head_v_personal)
                        2 -> imageView.setImageResource(R.drawable.icon_live_head_v_company)
                        else -> imageView.setImageResource(0)
                    }


                }

                holder.loadImage(R.id.avatar, data.avatar.imageUrl(), R.drawable.head_default)

                holder.getView<RelativeLayout>(R.id.ly_follow)?.let {
                    val followView = it as RelativeLayout?
                    followView?.setBackgroundResource(if (data.followState != 0) R.drawable.drawable_stroke__w_15 else R.drawable.drawable_follow)
                    followView?.setOnClickListener {
                        // Taps are ignored while this row's request is in flight, and with a blank
                        // token the login screen opens instead.
                        if (data.requesting) return@setOnClickListener
                        if (Sp.token.isBlank()) {
                            startActivity<MultipleLoginActivity>()
                            return@setOnClickListener
                        }
                        // The row's followState picks the direction, and the bound position picks
                        // the row.
                        if (data.followState == 0) {
                            operate(data.account, true, position)
                        } else {
                            operate(data.account, false, position)
                        }
                    }
                }
            }
        }
        // Tapping a row opens its profile with the account as extra; a row with a null account
        // does nothing.
        adapter.click { u, _ ->
            u.account?.let { startActivity<ProfileActivity>("account" to it) }
        }
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        // Focus and the keyboard request run 100 ms after initView, through postDelayed.
        edit.postDelayed({
            edit.requestFocus()
            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.toggleSoftInput(2, InputMethodManager.HIDE_IMPLICIT_ONLY)
        }, 100)
        edit.imeOptions = EditorInfo.IME_ACTION_SEARCH
        // Returns true for every action, so the event is always consumed.
        edit.setOnEditorActionListener { v, actionId, event ->
            val key = edit.text.toString()
            if (key.isNotBlank()) {
                mViewModel.searchUser(key)
                KeyboardUtils.hideSoftInput(edit)
            }
            true
        }
    }

    /**
     * The user and direction are queued before the view model call, so each later followState
     * emission can be matched to its request in send order.
     */
    private fun operate(account: String, opType: Boolean, position: Int) {
        this.position = position
        this.opType = opType
        pendingUsers.addLast(list[position] to opType)
        if (opType) mViewModel.follow(account)
        else mViewModel.noFollow(account)
        list[position].requesting = true
        adapter.notifyDataSetChanged()
    }

    override fun getLayout(): Int {
        return R.layout.activity_search_user
    }

    /**
     * Hides the keyboard before pausing if the input method is active.
     */
    override fun onPause() {
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (inputManager.isActive) {
            inputManager.hideSoftInputFromWindow(edit.windowToken, 0)
        }
        super.onPause()
    }

    override fun liveData() {
        // A null emission keeps the current rows but still updates the empty view; an empty result
        // shows ly_empty.
        mViewModel.users.observe(this) {
            it?.let {
                list.clear()
                list.addAll(it)
                adapter.notifyDataSetChanged()
            }
            ly_empty.visibility = if (list.size == 0) View.VISIBLE else View.GONE
        }

        mViewModel.followState.observe(this) {
            // An emission with nothing queued is ignored.
            val (user, op) = pendingUsers.removeFirstOrNull() ?: return@observe
            it?.let {
                // Only a result of 1 counts as success: with 10 fans, a follow makes 11 and
                // followState 1, and an unfollow makes 9 and followState 0. For any other value or
                // null the counts stay as they were, but the row is still freed so it can be
                // tapped again.
                if (it == 1) {
                    user.fansNum = if (op) user.fansNum + 1 else user.fansNum - 1
                    user.followState = if (op) 1 else 0
                }
            }
            user.requesting = false
            adapter.notifyDataSetChanged()
        }
    }

}
