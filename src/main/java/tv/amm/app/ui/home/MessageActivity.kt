package tv.amm.app.ui.home

import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.FragmentUtils
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.vm.HomeViewModel

class MessageActivity : BaseActivity<HomeViewModel>() {

    override fun initView() {
        // Hosts the fragment held by MessageFragment.instance inside messageFragmentLayout.
        FragmentUtils.add(
            supportFragmentManager, MessageFragment.instance as Fragment,
            R.id.messageFragmentLayout
        )
    }

    override fun getLayout(): Int {
        return R.layout.activity_message
    }

    /**
     * This screen observes no live data itself.
     */
    override fun liveData() {
    }

    // Lets go of the shared fragment as PlayActivity and PushActivity do, so no update reaches it unhosted.
    override fun onDestroy() {
        super.onDestroy()
        MessageFragment.instance.destroy()
    }

}
