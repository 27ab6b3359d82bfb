/*
 * Shows a searchable friend list with a letter index beside it. loadData fetches friends, sorts
 * each batch with compareBySpell, appends it to list and filterList and rebuilds the index
 * symbols. Typing in the search box refills filterList from search and shows or hides the index
 * and empty views. Tapping a friend returns it to the caller when the intent carried a non-blank
 * "from" extra; otherwise it looks up the friend's IM account and opens ChatActivity. The adapters
 * are built in args, before initView attaches them and calls loadData.
 */
package tv.amm.app.ui.chat

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

import tv.amm.app.MultipleLoginActivity
import tv.amm.app.R
import tv.amm.app.TitleView
import tv.amm.app.base.BaseActivity
import tv.amm.app.base.SingleAdapter
import tv.amm.app.data.entity.User
import tv.amm.app.data.vm.NULL
import tv.amm.app.network.fetchArray
import tv.amm.app.network.fetchObj
import tv.amm.app.network.getApi
import tv.amm.app.util.Sp

class FriendActivity : BaseActivity<NULL>() {
    /**
     * All friends loaded so far; search always filters from this, never from filterList.
     */
    val list = ArrayList<User>()
    var loading = true
    /**
     * Entries the friend adapter displays; loadData and the search watcher refill it in place.
     */
    val filterList = ArrayList<User>()
    lateinit var adapter: SingleAdapter<User>
    lateinit var symbolAdapter: SingleAdapter<Char>
    /**
     * Index entries: uppercase letters in first-seen order, then '#' last when any spellChar
     * starts with something other than a letter.
     */
    val symbols = ArrayList<Char>()
    /**
     * Value of the "from" extra; when it is non-blank, this screen acts as a picker.
     */
    private var fromPage: String? = null

    override fun args() {
        super.args()
        adapter = UserAdapter(filterList).apply {
            click { user, _ ->
                if (!fromPage.isNullOrBlank()) {
                    Intent().apply {
                        putExtra("friendInfo",user)
                        setResult(Activity.RESULT_OK,this)
                    }
                    finish()
                    return@click
                }

                // Otherwise it looks up the user's IM info by account, and the chat opens only
                // when the response has a non-null accid.
                fetchObj(
                    this@FriendActivity,
                    {
                        getApi().getUserIMInfo(user.account)
                    },
                    {
                        if (it?.accid != null) {
                            Intent(this@FriendActivity, ChatActivity::class.java).apply {
                                putExtra("objUserId", it.accid)
                                putExtra("nick",user.nickname)
                                startActivity(this)
                            }
                        }
                    }
                )
            }
        }
        symbolAdapter = SymbolAdapter(symbols).apply {
            click { symbol, _ ->
                if (filterList.size < 10) {
                    return@click
                }
                // Scrolls to the first matching row. For example, tapping 'C' finds the first
                // entry whose spellChar begins with 'C', and '#' finds the first entry that does
                // not start with an uppercase letter.
                for (i in filterList.indices) {
                    if (symbol == '#') {
                        val t = filterList[i].spellChar.first()
                        if (t !in 'A'..'Z') {
                            findViewById<RecyclerView>(R.id.recycler).scrollToPosition(i)
                            break
                        }
                    } else if (filterList[i].spellChar.first() == symbol) {
                        findViewById<RecyclerView>(R.id.recycler).scrollToPosition(i)
                        break
                    }
                }
            }
        }
    }

    override fun getLayout(): Int = R.layout.activity_search_comm

    override fun liveData() {

    }

    override fun initView() {
        // Without a token the login screen is launched, but this screen still builds its views and
        // requests data.
        if (Sp.token.isNullOrBlank()) {
            startActivity(Intent(this, MultipleLoginActivity::class.java))
            MultipleLoginActivity.openActivity = true
        }
        findViewById<TitleView>(R.id.tb).setTitle(getString(R.string.contacts))
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        findViewById<RecyclerView>(R.id.symbol).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.symbol).adapter = symbolAdapter
        findViewById<RecyclerView>(R.id.symbol).setOnClickListener {

        }

        loadData()

        findViewById<EditText>(R.id.search).imeOptions = EditorInfo.IME_ACTION_SEARCH
        findViewById<EditText>(R.id.search).apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // The list is rebuilt on every keystroke from the full list. The key is
                    // lowercased with the default locale so it can be matched against the
                    // lowercased fields in search.
                    filterList.clear()
                    s?.let {
                        filterList.addAll(search(it.toString().lowercase(Locale.getDefault())))
                    }
                    // The index is visible only while the filter keeps every entry, as with an
                    // empty key.
                    this@FriendActivity.findViewById<RecyclerView>(R.id.symbol).visibility =
                        if (filterList.size == list.size) View.VISIBLE else View.INVISIBLE
                    this@FriendActivity.findViewById<LinearLayout>(R.id.ly_empty).visibility = if (filterList.size == 0) View.VISIBLE else View.GONE
                    this@FriendActivity.findViewById<TextView>(R.id.tv_empty).visibility = if (list.size != 0) View.GONE else View.VISIBLE
                    adapter.notifyDataSetChanged()
                }

                override fun afterTextChanged(s: Editable?) {

                }
            })
        }

        // Returning true marks every editor action as handled, so no default action runs.
        findViewById<EditText>(R.id.search).setOnEditorActionListener { v, actionId, event ->
            return@setOnEditorActionListener true
        }
    }

    fun loadData() {
        // fromPage is read here, so picker mode depends on loadData having run before a tap.
        fromPage = intent?.getStringExtra("from")
        loading = true
        fetchArray(this@FriendActivity,
            {
                // Asks for 20 friends, passing the number already held in list.
                getApi().friends(list.size, 20)
            }, {
                it?.apply {
                    for (temp1 in this.withIndex()) {
                        temp1.value.initPinyin()
                    }
                    // Only this batch is sorted; earlier batches stay ahead of it in list.
                    sort(this)
                    list.addAll(this)
                    filterList.addAll(this)
                    adapter.notifyDataSetChanged()
                    loading = false
                    var hasSymbol = false
                    for (user in this) {
                        // Uppercasing folds 'a' and 'A' into a single index letter.
                        val first = user.spellChar.first().uppercaseChar()
                        if (first in 'A'..'Z') {
                            if (first !in symbols) {
                                symbols.add(first)
                            }
                        } else {
                            hasSymbol = true
                        }
                    }
                    // Removing and re-adding moves an existing '#' to the end. For example, [A, #]
                    // plus a batch with 'C' becomes [A, #, C] and then [A, C, #].
                    if (symbols.remove('#') || hasSymbol) {
                        symbols.add('#')
                    }
                    symbolAdapter.notifyDataSetChanged()
                }
                // Shows the empty view while no friend has been loaded, including after a null
                // response.
                findViewById<LinearLayout>(R.id.ly_empty).visibility = if (list.size != 0) View.GONE else View.VISIBLE
            }
        )
    }

    fun sort(list: ArrayList<User>) {
        list.sortWith(kotlin.Comparator { o1, o2 ->
            return@Comparator compareBySpell(o1, o2)
        })
    }

    // Orders by the first spell character; letters and digits come before other characters.
    private fun compareBySpell(o1: User?, o2: User?): Int {
        // The !! operators make a null user throw here rather than sort.
        var c1 = o1!!.spellChar.first()
        var c2 = o2!!.spellChar.first()
        c1 = c1.lowercaseChar()
        c2 = c2.lowercaseChar()
        val flag1 = c1 in 'a'..'z'
        val flag2 = c1 in '0'..'9'
        val flag3 = c2 in 'a'..'z'
        val flag4 = c2 in '0'..'9'

        // The default of 1 covers the case where c1 is neither a letter nor a digit but c2 is one,
        // so c1 sorts after c2.
        var res = 1;

        if (flag1 && flag3) {
            res = c1.compareTo(c2)
        } else if (flag2 && flag4) {
            res = c1.compareTo(c2)
        } else if (flag1 || flag2 || (!flag3 && !flag4)) {
            if ((flag1 || flag2) && (!flag3 && !flag4)) {
                res = -1
            } else if (flag2 && flag3) {
                res = 1
            } else if (flag1 && flag4) {
                res = -1
            } else {
                res = c1.compareTo(c2)
            }
        }
        return res
    }

    fun search(key: String): List<User> {
        // An empty key returns list itself, so every loaded friend is shown.
        if (key.isEmpty()) {
            return list
        }
        val temp = ArrayList<User>()
        for (user in list) {
            // Matches the key as a substring of spellChar, nickname or pinyin, each lowercased
            // with the default locale; for example, "li" matches the nickname "Lily".
            if (user.spellChar.lowercase(Locale.getDefault()).contains(key) || user.nickname.lowercase(Locale.getDefault()).contains(key) || user.pinyin.lowercase(Locale.getDefault())
                    .contains(key)
            ) {
                temp.add(user)
            }

        }
        return temp
    }

    override fun onDestroy() {
        // checkMainActivity runs before the base class teardown.
        checkMainActivity()
        super.onDestroy()
    }
}
