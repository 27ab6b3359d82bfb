/*
 * Runs a chat screen that takes "nick" and "objUserId" from the launching intent. It sets up the
 * toolbar with custom back and overflow icons, shows the formatted nick as the title, and puts a
 * ChatFragment built from both extras into contentFrame. Later values of the view model's nickName
 * overwrite that title.
 */
package tv.amm.app.ui.chat

import android.view.Window
import androidx.lifecycle.Observer
import kotlinx.android.synthetic.main.activity_chat.*
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.vm.ChatViewModel
import tv.amm.app.util.StringUtil

class ChatActivity : BaseActivity<ChatViewModel>() {

    override fun getLayout() = R.layout.activity_chat
    override fun initView() {
        setSupportActionBar(toolbar)
        toolbar.overflowIcon =
            resources.getDrawable(R.drawable.icon_more);
        val actionbar = supportActionBar
        actionbar?.apply {
            //左侧添加一个默认的返回图标
            setDisplayHomeAsUpEnabled(true)
            //设置返回的图标
            setHomeAsUpIndicator(R.drawable.icon_back)
            //设置返回按钮是否激活
            setHomeButtonEnabled(true)
        }
        // A missing "nick" extra becomes an empty string, so the title and the fragment never get
        // null.
        nick.text = StringUtil.formatEnCn(intent.getStringExtra("nick") ?: "")
        //设置返回图标的监听事件
        toolbar.setNavigationOnClickListener {

            finish()
        }
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.contentFrame,
                ChatFragment.newInstance(intent.getStringExtra("objUserId") ?: "",intent.getStringExtra("nick")?:"")
            ).commit()
    }

    override fun transition() {
        // Android only accepts window feature requests before content is set.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        window.setSharedElementsUseOverlay(false)
    }

    override fun liveData() {
         // Each emitted nickName replaces the intent-derived title and sets its size to 16sp.
         mViewModel.nickName.observe(this, Observer {
             nick.setText(it)
             nick.setTextSize(16f)
         })
    }
}
