/*
 * Lets a signed-in user share a ShareBean, passed in the intent, with friends picked from a
 * searchable list. The friend list from the view model is flattened into header rows and friend
 * rows, and typing in the search box filters it. In single mode a tap opens a share dialog for
 * that friend. In multi mode taps toggle up to nine selections, and the top button opens the
 * dialog for all of them. shareData sends one message per friend plus one share request, and a
 * success result closes the screen.
 */
package tv.amm.app.ui.chat

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_amm_search.*
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.entity.Friend
import tv.amm.app.data.entity.ShareBean
import tv.amm.app.data.vm.AmmFriendModel
import tv.amm.app.ui.adapter.AmmSearchAdapter
import tv.amm.app.ui.dialog.ShareHintDialog
import tv.amm.app.util.MyToast
import tv.amm.app.util.Sp
import java.util.Locale

class AmmFriendActivity : BaseActivity<AmmFriendModel>() {
    //所有的好友
    val list = ArrayList<Friend>()
    private val ammSearchAdapter = AmmSearchAdapter()
    private val filterList = arrayListOf<Friend>()
    private val chooseList = arrayListOf<Friend>()

    /**
     * True is single-share mode, where a tap opens the dialog at once. False is multi-select,
     * where taps toggle isSelected and fill chooseList.
     */
    var isEdit = true

    /**
     * Read from the launching intent on first use, so every dialog and request shares one
     * instance.
     */
    private val shareBean by lazy { intent.getSerializableExtra("shareBean") as ShareBean }

    override fun initView() {

        // The login screen is started, but setup below still runs and the friend list is still
        // requested.
        if (Sp.token.isBlank()) {
            startActivity(Intent(this, MultipleLoginActivity::class.java))
            MultipleLoginActivity.openActivity = true
        }
        amm_recycler.layoutManager = LinearLayoutManager(amm_recycler.context)
        amm_recycler.adapter = ammSearchAdapter
        ammSearchAdapter.setEmptyView(getEmptyView())

        search.imeOptions = EditorInfo.IME_ACTION_SEARCH
        search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}
            // The query is lowercased before search. An empty query brings back every row, headers
            // included.
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                filterList.clear()
                charSequence?.apply {
                    filterList.addAll(search(this.toString().lowercase(Locale.getDefault())))
                    ammSearchAdapter.setList(filterList)
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
        ammSearchAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id==R.id.cl_root) {
                selectedData(position)
            }
        }

        // Returning true consumes the keyboard's search action, since results already update on
        // each keystroke.
        search.setOnEditorActionListener { v, actionId, event ->
            true
        }

        // With nothing chosen, the button switches modes. Leaving multi mode clears the isSelected
        // flags of rows in filterList. Once friends are chosen, the same button opens the
        // multi-share dialog with chooseList.
        tv_choose.setOnClickListener {
            if (chooseList.isEmpty()) {
                chooseList.clear()
                isEdit = !isEdit
                if (isEdit) {
                    tv_choose.text = getString(R.string.many_choice)
                } else {
                    tv_choose.text = getString(R.string.one_choice)
                    for (friend in filterList) {
                        friend.isSelected = false
                    }
                }
                ammSearchAdapter.setIsEdit(isEdit)
            } else {
                ShareHintDialog(this, isOne = false, friend = null, share = shareBean, friendList = chooseList).apply {
                    setOnClickListener { shareType, friend, list ->
                        shareData(shareType, friend, list)
                    }
                }.show()
            }

        }
        mViewModel.getFriendList()
    }

    private fun getEmptyView(): View {
        return layoutInflater.inflate(R.layout.empty_view, amm_recycler, false)
    }

    //选中数据条件
    fun selectedData(position: Int) {
        // The nine-friend limit is checked before toggling. With nine chosen, a tap on an unchosen
        // row shows the toast, while a chosen row can still be deselected.
        if (chooseList.size >= 9 && !(ammSearchAdapter.data[position] as Friend).isSelected) {
            MyToast.show(getString(R.string.share_limit))
            return
        }
        if (isEdit) {
            ShareHintDialog(this, isOne = true, friend = ammSearchAdapter.data[position] as Friend, share = shareBean, friendList = null).apply {
                setOnClickListener { shareType, friend, list ->
                    shareData(shareType, friend, list)
                }
            }.show()
        } else {
            (ammSearchAdapter.data[position] as Friend).isSelected = !(ammSearchAdapter.data[position] as Friend).isSelected
            ammSearchAdapter.notifyItemChanged(position)
            if ((ammSearchAdapter.data[position] as Friend).isSelected) {
                chooseList.add(ammSearchAdapter.data[position] as Friend)
            } else {
                chooseList.remove((ammSearchAdapter.data[position] as Friend))
            }
            tv_choose.text = if (chooseList.isEmpty()) {
                getString(R.string.many_choice)
            } else {
                getString(R.string.send_msg) + "(" + chooseList.size + ")"
            }
        }

    }

    //选中的数据分享
    fun shareData(shareType: Int, friend: Friend?, choose: List<Friend>?) {
        // Type 0 comes from the single dialog and uses friend. Type 1 uses choose. Any other value
        // does nothing.
        when (shareType) {
            0 -> {
                //单个分享
                mViewModel.prepareMsg(this, getString(R.string.share_to), shareBean, friend!!.nickname, friend.accId)
                mViewModel.shareData(shareBean, friend.toId.toString())
            }
            1 -> {
                //多个分享
                var toIds = ""
                choose!!.forEach {
                    mViewModel.prepareMsg(this, getString(R.string.share_to), shareBean, it.nickname, it.accId)
                    toIds = if (toIds.isEmpty()) {
                        it.toId.toString()
                    } else {
                        "$toIds,${it.toId}"
                    }
                }
                mViewModel.shareData(shareBean, toIds)
            }
        }
    }

    override fun liveData() {
        // Each success shows a toast and then finishes the activity.
        mViewModel.isShare.observe(this, {
            MyToast.show(getString(R.string.share_success))
            //设置延时，显示Toast
            amm_recycler.postDelayed({ finish() }, 500)
        })
        // Builds up to three sections, each added only when its source list is non-empty. The
        // friends section drops anyone already in the recent lists, matched by Friend equality.
        // For example, recent share [A], recent chat [B] and friends [A, B, C] give: header, A,
        // header, B, header, C.
        mViewModel.friend.observe(this, {
            if (it.latelyShareFriendList.isNotEmpty()) {
                // map is used only to call initPinyin on each entry, and its result is discarded.
                // Pinyin must be set before search can match on it.
                it.latelyShareFriendList.map { it.initPinyin() }
                list.add(Friend().apply {
                    nickname = getString(R.string.recently_shared)
                    type = 1
                })
                list.addAll(it.latelyShareFriendList)
            }
            if (it.latelyChatFriendList.isNotEmpty()) {
                it.latelyChatFriendList.map { it.initPinyin() }
                list.add(Friend().apply {
                    nickname = getString(R.string.recent_chat)
                    type = 1
                })
                list.addAll(it.latelyChatFriendList)
            }
            if (it.friendList.isNotEmpty()) {
                it.friendList.map { it.initPinyin() }
                list.add(Friend().apply {
                    nickname = getString(R.string.friends_list)
                    type = 1
                })
                val accountList = ArrayList<Friend>()
                accountList.addAll(it.friendList)
                for (friend in it.latelyShareFriendList) {
                    accountList.remove(friend)
                }
                for (friend in it.latelyChatFriendList) {
                    accountList.remove(friend)
                }
                list.addAll(accountList)
            }

            ammSearchAdapter.setList(list)
        })
    }

    //过略搜索
    fun search(key: String): List<Friend> {
        if (key.isEmpty()) {
            return list
        }
        val FilterList = ArrayList<Friend>()
        for (item in list) {
            if (item.spellChar.lowercase(Locale.getDefault()).contains(key) || item.nickname.lowercase(Locale.getDefault()).contains(key) || item.pinyin.lowercase(Locale.getDefault()).contains(key)) {
                FilterList.add(item)
                continue
            }
        }
        return FilterList
    }

    override fun onDestroy() {
        // checkMainActivity runs before super.onDestroy.
        checkMainActivity()
        super.onDestroy()
    }

    override fun getLayout(): Int {
        return R.layout.activity_amm_search
    }
}
