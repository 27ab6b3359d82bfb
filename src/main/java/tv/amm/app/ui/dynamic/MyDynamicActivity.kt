/*
 * Shows MyDynamicFragment inside fragmentContainer and opens MessageDetailActivity with moduleName
 * "dynamic" when the title's option is tapped. While the activity is started, it listens on the
 * default EventBus and passes each EmptyEvent to the fragment's startToAtFriend on the main
 * thread.
 */
package tv.amm.app.ui.dynamic

import android.content.Intent

import java.io.Serializable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import tv.amm.app.R
import tv.amm.app.TitleView
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.event.EmptyEvent
import tv.amm.app.data.event.SendCommentEvent
import tv.amm.app.data.vm.DynamicViewModel
import tv.amm.app.ui.home.MessageDetailActivity

class MyDynamicActivity : BaseActivity<DynamicViewModel>() {

    // 我的动态列表
    private var mFragment: MyDynamicFragment? = null
    override fun getLayout(): Int = R.layout.activity_my_dynamic

    override fun initView() {
        // The instance is kept in mFragment so that the event handler below can call into the same
        // fragment that is on screen.
        mFragment = MyDynamicFragment()
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, mFragment!!)
            .commitAllowingStateLoss()
        val titleView = findViewById<TitleView>(R.id.titleView)
        titleView.setTvOptionClick {
            val param = HashMap<String, String>()
            param["moduleName"] = "dynamic"
            val intent = Intent(this, MessageDetailActivity::class.java)
            // Each map entry becomes an intent extra, so the target receives "dynamic" under the
            // key "moduleName".
            for (key in param.keys) {
                intent.putExtra(key, param[key] as Serializable?)
            }
            startActivity(intent)
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration here is paired with the unregister call in onStop, so events are delivered
        // only between onStart and onStop.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun liveData() {
    }

    //收到发送评论事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun sendComment(event: SendCommentEvent) {
    }

    /**
     * 开始进行艾特好友
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun startToAtFriend(event: EmptyEvent) {
        // If mFragment has not been created yet, the event is ignored.
        mFragment?.startToAtFriend()
    }
}
