/*
 * Lets the user search accounts and grant or revoke their manager status. On start it requests the
 * current manager list, which the observer caches in userInfoList; later search results are
 * flagged as managers when their account matches a cached entry, then shown. Tapping a row opens
 * ProfileActivity with the account, while a child click records the row and asks the view model to
 * flip the flag. A true setManagerResult toggles that row locally and updates the cache to match.
 */
package tv.amm.app.ui.setting

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.io.Serializable

import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.entity.User
import tv.amm.app.data.vm.UserViewModel
import tv.amm.app.ui.dynamic.MyAdministratorAdapter
import tv.amm.app.widget.ClearEditText

class SearchUserToSetManagerActivity : BaseActivity<UserViewModel>() {

    private val userInfoAdapter by lazy { MyAdministratorAdapter() }

    /**
     * Set by each child click and read when setManagerResult arrives, so a result is applied to
     * the most recently clicked row; null until the first click, in which case a result changes
     * nothing.
     */
    private var clickPosition: Int? = null
    /**
     * Cached manager accounts, used only to mark matching search results.
     */
    private val userInfoList = arrayListOf<User>()


    override fun getLayout(): Int {
        return R.layout.activity_search_user_to_set_manager
    }

    override fun initView() {

        mViewModel.getManagerList()

        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }

        findViewById<RecyclerView>(R.id.rvList).apply {
            layoutManager = LinearLayoutManager(this@SearchUserToSetManagerActivity)
            cancelFlashing()
            adapter = userInfoAdapter
        }.also {
            userInfoAdapter.setEmptyView(emptyView(it))
            userInfoAdapter.setOnItemClickListener { adapter, view, position ->
                val context: Context = this@SearchUserToSetManagerActivity
                // Only the account travels to the profile screen, stored under the key "account".
                val extras = hashMapOf("account" to userInfoAdapter.data[position].account)
                val intent = Intent(context, ProfileActivity::class.java)
                extras.keys.forEach { key ->
                    intent.putExtra(key, extras[key] as Serializable?)
                }
                context.startActivity(intent)
            }
            userInfoAdapter.setOnItemChildClickListener { adapter, view, position ->
                clickPosition = position
                val item = userInfoAdapter.data[position]
                // Requests the opposite of the current flag: a manager gets false, any other user
                // gets true.
                if (item.isManager) {
                    mViewModel.setManager(item.account, false)
                } else {
                    mViewModel.setManager(item.account, true)
                }
            }
        }

        findViewById<TextView>(R.id.tvSearch).setOnClickListener {
            val etSearch = findViewById<ClearEditText>(R.id.etSearch)
            // A blank or whitespace-only query sends no search request.
            if (etSearch.text.toString().isBlank()) {
                return@setOnClickListener
            }
            mViewModel.searchUser(findViewById<ClearEditText>(R.id.etSearch).text.toString())
        }


    }

    override fun liveData() {
        mViewModel.manageList.observe(this) {
            userInfoList.clear()
            userInfoList.addAll(it)
        }
        mViewModel.userList.observe(this) {
            // Mark search results that are already managers
            userInfoList.forEach { user ->
                it.forEach { info ->
                    if (user.account == info.account) {
                        info.isManager = true
                    }
                }

            }
            userInfoAdapter.setList(it)
        }
        mViewModel.setManagerResult.observe(this) {
            if (it == true) {
                clickPosition?.let { position ->
                    userInfoAdapter.data[position].isManager =
                        !userInfoAdapter.data[position].isManager
                    userInfoAdapter.notifyItemChanged(position)
                    val changed = userInfoAdapter.data[position]
                    // Removing by account before the conditional re-add keeps the cache free of
                    // duplicates, and a revoked manager simply drops out.
                    userInfoList.removeAll { user -> user.account == changed.account }
                    if (changed.isManager) {
                        userInfoList.add(changed)
                    }
                }
            }
        }
    }
}
