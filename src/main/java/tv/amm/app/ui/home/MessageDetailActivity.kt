package tv.amm.app.ui.home

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.flyco.tablayout.CommonTabLayout
import tv.amm.app.R
import tv.amm.app.TitleView
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.BaseRs
import tv.amm.app.data.vm.MessageViewModel
import tv.amm.app.ui.dialog.ClearMessageDialog
import tv.amm.app.util.FyTabTools

/**
 * Interaction notices of one module (the "moduleName" extra) in five tabs: all, like, comment,
 * share and @. A dot marks each tab that still has unread notices. The title option marks every
 * notice read (the lists hear "IgnoreMsg") or deletes them all (the lists reload).
 */
class MessageDetailActivity : BaseActivity<MessageViewModel>() {
    private val types = arrayOf("all", "like", "comment", "share", "alt")
    private val fragments = arrayListOf<MessageListFragment>()
    private var moduleName = ""
    private var opType = 0

    override fun getLayout(): Int = R.layout.activity_message_detail

    override fun initView() {
        moduleName = intent.getStringExtra("moduleName") ?: ""
        types.indices.forEach { fragments.add(MessageListFragment.getInstance(it, moduleName)) }
        val pager = findViewById<ViewPager2>(R.id.pager)
        pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = fragments.size
            override fun createFragment(position: Int): Fragment = fragments[position]
        }
        pager.offscreenPageLimit = types.size - 1
        FyTabTools.initCommTab(
            findViewById(R.id.comm_tab), arrayListOf(
                getString(R.string.all), getString(R.string.msg_like), getString(R.string.comment),
                getString(R.string.share), getString(R.string.msg_alt)
            ), pager
        )
        findViewById<TitleView>(R.id.tb).run {
            setTitle(getString(R.string.message_notice))
            setTvOptionText(getString(R.string.manage))
            setTvOptionVisibility(View.VISIBLE)
            // Menu 1 marks all read and menu 2 deletes all; the codes are the server's opType.
            setTvOptionClick {
                ClearMessageDialog(this@MessageDetailActivity) { op ->
                    opType = op
                    mViewModel.readOrDeleteAll(op, 1)
                }.show()
            }
        }
        getReadState()
    }

    override fun liveData() {
        mViewModel.msgReadState.observe(this) { list ->
            val state = list?.firstOrNull { it.moduleName == moduleName }
            val tab = findViewById<CommonTabLayout>(R.id.comm_tab)
            types.forEachIndexed { index, type ->
                val unread = if (index == 0) state?.readingStatus == 0
                else state?.dateTypeReadList?.any { it.dataType == type && it.readingStatus == 0 } == true
                if (unread) tab.showDot(index) else tab.hideMsg(index)
            }
        }
        mViewModel.readOrDeleteALLResult.observe(this) {
            if ((it as BaseRs?)?.code != 0) return@observe
            if (opType == 1) sendBroadcast(Intent("IgnoreMsg"))
            else fragments.filter { f -> f.isAdded }.forEach { f -> f.onRefresh() }
            getReadState()
        }
    }

    fun getReadState() {
        mViewModel.getMsgReadState_2()
    }
}
