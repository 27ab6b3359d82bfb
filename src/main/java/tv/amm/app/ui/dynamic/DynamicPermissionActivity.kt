/*
 * Shows three fixed permission choices, keeps exactly one selected, and hands the selected entry
 * back to the caller when the title bar's back action is used. Each bean's id equals its list
 * index, so authCode works as both list position and option id. liveData applies an incoming
 * "code" extra as the starting selection. The back handler returns permissionList[authCode] under
 * "permissionInfo" with RESULT_OK, then finishes.
 */
package tv.amm.app.ui.dynamic

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import tv.amm.app.R
import tv.amm.app.TitleView
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.entity.DynamicPermissionBean
import tv.amm.app.data.vm.DynamicViewModel

/**
 * 动态权限设置
 */
class DynamicPermissionActivity : BaseActivity<DynamicViewModel>() {
    private val permissionAdapter by lazy { PermissionSettingAdapter() }
    private val permissionList = ArrayList<DynamicPermissionBean>()
    /**
     * Index of the selected option. It stays 0, matching the first bean being created selected,
     * until a click or the "code" extra changes it.
     */
    private var authCode : Int? = 0

    companion object{
        const val RESULT_CODE = 201
    }

    override fun initView() {
        permissionList.add(DynamicPermissionBean(0, getString(R.string.dynamic_permission_1),true))
        permissionList.add(DynamicPermissionBean(1, getString(R.string.dynamic_permission_2), false))
        permissionList.add(DynamicPermissionBean(2, getString(R.string.dynamic_permission_3), false))

        val rvList = findViewById<RecyclerView>(R.id.rvList)
        rvList.layoutManager = LinearLayoutManager(this)
        rvList.adapter = permissionAdapter
        permissionAdapter.run {
            setList(permissionList)
            // Every flag is cleared before the tapped one is set so only one option is marked, and
            // the tapped position becomes the value returned on back.
            setOnItemClickListener { adapter, view, position ->
                permissionList.forEach {
                    it.itemSelected = false
                }
                permissionList[position].itemSelected = true
                authCode = position
                permissionAdapter.notifyDataSetChanged()
            }
        }

        findViewById<TitleView>(R.id.titleView).setBackClick {
            val intent = Intent()
            intent.putExtra("permissionInfo", permissionList[authCode!!])
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun liveData() {
        authCode = intent?.getIntExtra("code",0)

        if(authCode != null){
            // Only an in-range index changes the selection; with three options, a code of 3 leaves
            // the current choice shown.
            if(authCode!! < permissionAdapter.data.size){
                permissionAdapter.data.forEach {
                    it.itemSelected = false
                }
                permissionAdapter.data[authCode!!].itemSelected = true
                permissionAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun getLayout(): Int = R.layout.activity_dynamic_permission
}
