/*
 * Lists the managers and lets each row toggle manager status. onResume refetches the list, so it
 * reloads after returning from the profile or search screens, and every fetched user is marked as
 * manager before display. A row's child click records its position and asks the view model to flip
 * that user's status. A true result then flips the stored user and redraws that row.
 */
package tv.amm.app.ui.setting

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.Serializable
import tv.amm.app.R
import tv.amm.app.TitleView
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.entity.User
import tv.amm.app.data.vm.UserViewModel
import tv.amm.app.ui.dynamic.MyAdministratorAdapter

class MyAdministratorsActivity : BaseActivity<UserViewModel>() {

    private val userInfoAdapter by lazy { MyAdministratorAdapter() }

    private val userInfoList = arrayListOf<User>()

    /**
     * Row of the last manager toggle, read when setManagerResult arrives. It is null until the
     * first child click.
     */
    private var clickPosition: Int? = null

    override fun getLayout(): Int {
        return R.layout.activity_my_administrator
    }

    override fun initView() {
        val rvList = findViewById<RecyclerView>(R.id.rvList)

        rvList.layoutManager = LinearLayoutManager(this)
        rvList.cancelFlashing()
        rvList.adapter = userInfoAdapter
        userInfoAdapter.setEmptyView(emptyView(rvList))
        userInfoAdapter.setOnItemClickListener { adapter, view, position ->
            val user = userInfoAdapter.data[position] as User
            val intent = Intent(this, ProfileActivity::class.java)
            intent.putExtra("account", user.account as Serializable?)
            startActivity(intent)
        }
        userInfoAdapter.setOnItemChildClickListener { adapter, view, position ->
            clickPosition = position
            val user = userInfoAdapter.data[position] as User
            // Sends the opposite of the current flag, so a manager is sent false and a non-manager
            // true.
            if (user.isManager) {
                mViewModel.setManager(user.account, false)
            } else {
                mViewModel.setManager(user.account, true)
            }
        }

        findViewById<TitleView>(R.id.titleView).setTvOptionClick {
            startActivity(Intent(this, SearchUserToSetManagerActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        mViewModel.getManagerList()
    }

    override fun liveData() {
        mViewModel.manageList.observe(this, {
            for (bean in it) {
                bean.isManager = true
            }
            userInfoAdapter.setList(it)
        })
        mViewModel.setManagerResult.observe(this, {
            // Only a true result changes the row; false or null leaves it as it was.
            if (it == true) {
                clickPosition?.let { position ->
                    val user = userInfoAdapter.data[position] as User
                    user.isManager = user.isManager.not()
                    userInfoAdapter.notifyItemChanged(position)
                }
            }
        })
    }
}
