/*
 * Lists the accounts saved on this device and lets the user switch to one, delete one or add
 * another. The accounts are kept as a JSON array of User in Sp under "userInfoList". That array is
 * read into userInfoList in initView, rewritten after each deletion and read again when the login
 * screen returns a result. Switching clears the stored session keys, writes the chosen user's
 * token as ACCESS_TOKEN and calls mViewModel.getUserInfo. When mViewModel.info emits, liveData()
 * marks the clicked row as selected. The current account (Sp.account) is flagged selected on every
 * load and cannot be deleted.
 */
package tv.amm.app.ui.setting

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.R
import tv.amm.app.TitleView
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.entity.User
import tv.amm.app.data.vm.LoginViewModel
import tv.amm.app.ui.dialog.ConfirmDialog
import tv.amm.app.ui.dynamic.ChangeAccountAdapter
import tv.amm.app.util.MyToast
import tv.amm.app.util.Sp

class ChangeAccountActivity : BaseActivity<LoginViewModel>() {
    override fun getLayout() = R.layout.activity_change_account
    private val userInfoAdapter by lazy { ChangeAccountAdapter() }
    private val userInfoList = ArrayList<User>()
    /**
     * Index of the row the user last tapped to switch to. It stays null until the first tap, so
     * info emissions before then are ignored.
     */
    private var clickPosition: Int? = null

    companion object {
        const val RESULT_CODE = 201
    }

    override fun liveData() {
        // After a tap, every later emission clears all selection flags, selects the row at
        // clickPosition and shows the success toast.
        mViewModel.info.observe(this) {
            clickPosition?.let { position ->
                userInfoList.forEach {
                    it.isSelected = false
                }
                MyToast.show(getString(R.string.change_success))
                userInfoList[position].isSelected = true
                userInfoAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun initView() {
        findViewById<TitleView>(R.id.titleView).setTitle(getString(R.string.change_account))
        // A blank value means no accounts are saved, and the list stays empty.
        val userInfoListStr = Sp.getString("userInfoList")
        findViewById<RecyclerView>(R.id.rvList).apply {
            layoutManager = LinearLayoutManager(this@ChangeAccountActivity)
            adapter = userInfoAdapter
        }
        userInfoAdapter.run {
            if (userInfoListStr.isNotBlank()) {
                val listType = object : TypeToken<List<User?>?>() {}.type
                // The cast to ArrayList depends on Gson building an ArrayList for the List type.
                val list = (GsonUtils.fromJson(userInfoListStr, listType) as ArrayList<User>)
                userInfoList.clear()
                userInfoList.addAll(list)
                userInfoList.forEach {
                    // A row is selected only when its account equals the stored current account.
                    // For example, a stored "a" selects only the user whose account is "a".
                    it.isSelected = Sp.account == it.account
                }
                setList(userInfoList)
            }
            setOnItemClickListener { _, _, position ->
                clickPosition = position
                Sp.putString("ACCESS_TOKEN", "")
                Sp.putString("REFRESH_TOKEN", "")
                Sp.putString("ACCOUNT", "")
                Sp.putString("TIM_ACCOUNT", "")
                Sp.putString("TIM_USERSIG", "")
                Sp.putString("ACCESS_TOKEN", userInfoList[position].token)
                // The result comes back through mViewModel.info, which the observer in liveData()
                // handles.
                mViewModel.getUserInfo(this@ChangeAccountActivity)
            }
        }
        // This adapter-specific listener repeats the switch steps for itemClick and handles
        // deletion in itemViewClick.
        userInfoAdapter.setOnItemClickListener(object : ChangeAccountAdapter.OnItemClickListener {
            override fun itemClick(position: Int) {
                clickPosition = position
                Sp.putString("ACCESS_TOKEN", "")
                Sp.putString("REFRESH_TOKEN", "")
                Sp.putString("ACCOUNT", "")
                Sp.putString("TIM_ACCOUNT", "")
                Sp.putString("TIM_USERSIG", "")
                Sp.putString("ACCESS_TOKEN", userInfoList[position].token)
                mViewModel.getUserInfo(this@ChangeAccountActivity)
            }

            override fun itemViewClick(position: Int) {
                ConfirmDialog.Builder(this@ChangeAccountActivity).message(getString(R.string.deletl_program_tips))
                    .setNegativeButtonVisible(true).setPositive {
                        // The account that is logged in right now cannot be removed. The dialog
                        // closes after the tip is shown.
                        if (Sp.account == userInfoList[position].account){
                            MyToast.show(getString(R.string.delete_self_account_tip))
                            return@setPositive
                        }
                        userInfoList.removeAt(position)
                        userInfoAdapter.setList(userInfoList)
                        // An empty list is stored as an empty string, which the loading code
                        // treats as "no accounts".
                        if (userInfoList.isEmpty()) {
                            Sp.putString("userInfoList", "")
                        } else {
                            val userInfoListJsonStr = GsonUtils.toJson(userInfoList)
                            Sp.putString("userInfoList", userInfoListJsonStr)
                        }
                    }.build().show()
            }
        })
        findViewById<TitleView>(R.id.titleView).setBackClick {
            finish()
        }
        findViewById<TextView>(R.id.addAccount).setOnClickListener {
            // NEED_LOGIN is set to true before the login screen opens. onActivityResult does not
            // check request code 1001.
            Sp.putBool("NEED_LOGIN", true)
            startActivityForResult(
                Intent(this@ChangeAccountActivity, MultipleLoginActivity::class.java),
                1001
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result except RESULT_CANCELED reloads the list the same way initView does. A blank
        // stored value leaves the current list as it is.
        if (resultCode != RESULT_CANCELED) {
            val userInfoListStr = Sp.getString("userInfoList")
            if (userInfoListStr.isNotBlank()) {
                val listType = object : TypeToken<List<User?>?>() {}.type
                val list = (GsonUtils.fromJson(userInfoListStr, listType) as ArrayList<User>)
                userInfoList.clear()
                userInfoList.addAll(list)
                userInfoList.forEach {
                    it.isSelected = Sp.account == it.account
                }
                userInfoAdapter.setList(userInfoList)
            }
        }
    }
}
