/*
 * Loads one dynamic's details from the id passed in the intent, then gathers follow-on videos for
 * it. initView reads the extras and starts the detail request. liveData observes the detail
 * result; each arrival issues two getNextVideo calls with that dynamic's id, and every emitted
 * video is appended to videoList.
 */
package tv.amm.app.ui.dynamic

import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.entity.Dynamic
import tv.amm.app.data.vm.DynamicViewModel

class DynamicVideoActivity : BaseActivity<DynamicViewModel>() {
    companion object{
        const val REQUEST_FRIEND_INFO = 0x065
    }
    private var dynamicId : String? = ""
    private var fromMsg : Boolean? = false
    private var dataType : String? = ""
    private var commentId : String? = ""
    private var replyId : Long? = 0L
    private var detailInfo : Dynamic? = null

    private val videoList = ArrayList<Dynamic>()

    override fun initView() {
        dynamicId = intent?.getStringExtra("id")
        commentId = intent?.getStringExtra("commentId")
        replyId = intent?.getLongExtra("replyId", 0L)

        fromMsg = intent?.getBooleanExtra("from",false)
        dataType = intent?.getStringExtra("type")
        mViewModel.getDynamicDetail(dynamicId.toString())
        initViewPager()
    }

    override fun liveData() {
        mViewModel.dynamicDetail.observe(this){
            // A null detail is ignored, so no follow-on video requests are made for it.
            it ?: return@observe
            detailInfo = it
            for (l in 0 until 2) {
                mViewModel.getNextVideo(it.dynamicId)
            }
        }
        mViewModel.dynamicVideo.observe(this){
            videoList.add(it)
        }
    }

    private fun initViewPager() {

    }

    override fun getLayout(): Int = R.layout.activity_dynamic_video
}
