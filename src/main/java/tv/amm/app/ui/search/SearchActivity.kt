/*
 * Runs a search screen in which typing asks the view model for highlighted keyword suggestions,
 * while one container frame switches between a keyword/history fragment and a results fragment.
 * Both fragments are added once in args, and after that they are only hidden or shown. Showing
 * results pushes a back stack entry, saves the term to shared-preference history and posts the
 * term to the view model's key. The flags isChoose, isClear and isShowKey are shared by the
 * listeners and decide whether typing requests suggestions and what Back does.
 */
package tv.amm.app.ui.search

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.lifecycle.Observer
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.KeyboardUtils
import kotlinx.android.synthetic.main.activity_search.*
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.base.RecyclerViewHolder
import tv.amm.app.base.SingleAdapter
import tv.amm.app.config.URL
import tv.amm.app.data.vm.SearchViewModel
import tv.amm.app.im.IMTool
import tv.amm.app.util.DisplayUtil
import tv.amm.app.util.MySnackBar
import tv.amm.app.util.Sp

class SearchActivity : BaseActivity<SearchViewModel>() {

    /**
     * Built over highLightKeys in initHighLightAdapter, which initView calls. The clear button and
     * the highLightKeys observer both use it and need that call to have run.
     */
    lateinit var highLightAdapter: SingleAdapter<String>
    /**
     * Set when the history fragment is shown; while it is true, Back finishes the activity.
     */
    var isClear = false
    /**
     * True while the suggestion list is up from typing; Back then returns to the history fragment
     * instead of leaving.
     */
    var isShowKey = false
    val list = ArrayList<String>()
    lateinit var searchFragment: SearchFragment
    lateinit var keyRootFragment: KeyRootFragment
    val highLightKeys = ArrayList<String>()
    /**
     * Set before the field's text is changed by code, so that onTextChanged skips the suggestion
     * request; the post in showSearchFragment clears it.
     */
    var isChoose = false

    override fun getLayout(): Int {
        return R.layout.activity_search
    }

    override fun args() {
        // A missing extra leaves tagList empty.
        intent.getStringArrayListExtra("typeList")?.let {
            tagList.addAll(it)
        }
        // Both fragments share the container, with results hidden, so the keyword fragment shows
        // first.
        searchFragment = SearchFragment.newInstance()
        keyRootFragment = KeyRootFragment.newInstance()

        val ft = supportFragmentManager.beginTransaction()
        ft.setCustomAnimations(
            R.anim.abc_grow_fade_in_from_bottom, R.anim.abc_fade_out,
            R.anim.abc_fade_in, R.anim.abc_shrink_fade_out_from_bottom
        )
        ft.add(R.id.container, searchFragment)
        ft.add(R.id.container, keyRootFragment)
        ft.hide(searchFragment)
        ft.commit()
    }

    val tagList = ArrayList<String>()
    /**
     * Only assigned when no history has been stored yet.
     */
    var localList: ArrayList<String>? = null

    override fun initView() {

        tv_search.setOnClickListener {
            if (edit.text.toString().isNotBlank()) {
                showSearchFragment(edit.text.toString())
                KeyboardUtils.hideSoftInput(edit)
            }
        }

        back.setOnClickListener {
            onBackPressed()
        }
        edit?.run {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    s?.let {
                        // Text starting with "$" never requests suggestions. An exact "$SERVER"
                        // swaps the stored url between the two URL constants, updates URL.BASE_URL
                        // and logs out of IM.
                        if (it.startsWith("$")) {
                            if (s.toString() == "\$SERVER") {

                                // The default is REMOTE_URL, so a missing preference counts as
                                // remote and switches to local.
                                if (Sp.getString("url", URL.REMOTE_URL) == URL.REMOTE_URL) {
                                    Sp.putString("url", URL.LOCAL_URL)
                                    URL.BASE_URL = URL.LOCAL_URL
                                    MySnackBar.show(this@SearchActivity.edit, "TEST SERVER")
                                } else {
                                    Sp.putString("url", URL.REMOTE_URL)
                                    URL.BASE_URL = URL.REMOTE_URL
                                    MySnackBar.show(this@SearchActivity.edit, "REMOTE SERVER")
                                }
                                IMTool.logout()
                            }
                        } else {
                            // Skipped when isChoose is set, because setText from a chosen
                            // suggestion also calls this listener.
                            if (!isChoose) {
                                //这里做高亮关键字请求
                                if (!it.isBlank()) {
                                    mViewModel.getHighLightKeys(it.toString())
                                }

                                // On the first typed character after a fragment was shown, the
                                // frame is swapped for the suggestion list.
                                if (recycler.visibility == View.GONE) {
                                    frame.visibility = View.GONE
                                    recycler.visibility = View.VISIBLE
                                }
                                isShowKey = true
                            }
                        }

                        clear_text.visibility = if (it.length > 0) View.VISIBLE else View.GONE
                    }

                }
            })
        }

        // setText("") calls onTextChanged with empty text, which sets isShowKey.
        // showHistoryFragment runs afterwards, so it hides the list again and clears isShowKey.
        clear_text.setOnClickListener {
            edit.setText("")

            highLightKeys.clear()
            highLightAdapter.notifyDataSetChanged()

            // Top padding is 15dp here but 0dp once suggestions arrive.
            recycler.setPadding(
                DisplayUtil.dp2px(this@SearchActivity, 17f),
                DisplayUtil.dp2px(this@SearchActivity, 15f),
                DisplayUtil.dp2px(this@SearchActivity, 17f),
                0
            )
            showHistoryFragment()
        }

        mViewModel.getTag()
        initHighLightAdapter()
        // Delayed 100 ms so that focus and the keyboard come after the first layout pass.
        edit.postDelayed({
            edit.requestFocus()
            val imm =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(
                InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY
            )
        }, 100)

        edit.imeOptions = EditorInfo.IME_ACTION_SEARCH
        // Works like tv_search, except the keyboard is hidden even for blank text; returning true
        // consumes the action.
        edit.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (edit.text.toString().isNotBlank()) {
                showSearchFragment(edit.text.toString())
            }
            KeyboardUtils.hideSoftInput(edit)

            true
        })
    }

    private fun initHighLightAdapter() {
        highLightAdapter =
            object : SingleAdapter<String>(highLightKeys, R.layout.item_high_light) {
                @SuppressLint("SetTextI18n")
                override fun bind(holder: RecyclerViewHolder, data: String, position: Int) {
                    holder.getView<TextView>(R.id.text)?.run {
                        text = Html.fromHtml(list[position])
                    }

                }
            }
        recycler.adapter = highLightAdapter

        // t holds HTML markup. fromHtml strips it, so the field and the search key get plain text.
        // isChoose is set first to stop a new suggestion request.
        highLightAdapter.click { t, _ ->
            isChoose = true

            val p = Html.fromHtml(t)
            edit.setText(p.toString())
            edit.setSelection(p.length)
            showSearchFragment(p.toString())
        }

    }

    override fun liveData() {

        mViewModel.highLightKeys.observe(this, Observer {
            // Null values are ignored. The list is refilled in place because the adapter holds
            // this same list object.
            it?.let {
                highLightKeys.clear()
                highLightKeys.addAll(it)
                highLightAdapter.notifyDataSetChanged()

                recycler.setPadding(
                    DisplayUtil.dp2px(this@SearchActivity, 17f),
                    0,
                    DisplayUtil.dp2px(this@SearchActivity, 17f),
                    0
                )
            }
        })

        // A key emitted by the view model is put in the field and searched the same way as a
        // clicked suggestion.
        mViewModel.keyNotify.observe(this, Observer {
            isChoose = true
            edit.setText(it)
            edit.setSelection(it.length)

            showSearchFragment(it)
        })
    }

    private fun showHistoryFragment() {
        recycler.visibility = View.GONE
        frame.visibility = View.VISIBLE
        val ft = supportFragmentManager.beginTransaction()
        ft.setCustomAnimations(
            R.anim.abc_grow_fade_in_from_bottom, R.anim.abc_fade_out,
            R.anim.abc_fade_in, R.anim.abc_shrink_fade_out_from_bottom
        )
        ft.hide(searchFragment)
        ft.show(keyRootFragment)
        ft.commit()
        isClear = true
        isShowKey = false
    }

    private fun showSearchFragment(key: String) {
        recycler.visibility = View.GONE
        frame.visibility = View.VISIBLE
        val ft = supportFragmentManager.beginTransaction()
        ft.setCustomAnimations(
            R.anim.abc_grow_fade_in_from_bottom, R.anim.abc_fade_out,
            R.anim.abc_fade_in, R.anim.abc_shrink_fade_out_from_bottom
        )
        // The back stack entry lets default Back handling return from results to the keyword
        // fragment.
        ft.addToBackStack(null)
        ft.hide(keyRootFragment)
        ft.show(searchFragment)
        ft.commit()
        cacheHistory(key)

        // Posted to run on a later pass of the main thread. isChoose stays set until then,
        // covering the text-change callbacks already triggered.
        frame.post {
            mViewModel.key.value = key
            if(isChoose){
                isChoose = false
            }
        }
        // With both flags false, Back falls through to the default handling, which pops this
        // transaction.
        isClear = false
        isShowKey = false
    }

    @SuppressLint("ApplySharedPref")
    private fun cacheHistory(key: String) {
        // History is a JSON string array stored under "searchText". A missing, blank or literal
        // "null" value starts a new list. A term already stored is not added twice. Past 12
        // entries the oldest, index 0, is dropped: for example, 12 stored plus a new term gives
        // 13, then the first is removed, leaving 12. A failure such as unparsable JSON is printed
        // and the history is left unchanged.
        try {
            //没有缓存的文字就初始化缓存数组
            Sp.getString("searchText").let {
                if (it.isNullOrBlank() || it == "null") {
                    localList = ArrayList()
                    localList?.add(key)
                    Sp.putString("searchText", JSON.toJSONString(localList))
                } else {
                    var list = JSON.parseArray(it, String::class.java)
                    if (!list.contains(key)) {
                        list?.add(key)
                    }

                    if (list.size > 12) {
                        list.removeAt(0)
                    }
                    Sp.putString("searchText", JSON.toJSONString(list))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onPause() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard before the activity pauses.
        if (imm.isActive) {
            imm.hideSoftInputFromWindow(edit!!.windowToken, 0)
        }
        super.onPause()
    }

    override fun onBackPressed() {
        // Order matters: history shown means finish, suggestions shown means return to history,
        // and anything else gets the default handling.
        if (isClear) {
            finish()
        }
        if (isShowKey) {
            showHistoryFragment()
            return
        }
        super.onBackPressed()
    }

}
