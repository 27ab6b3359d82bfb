/*
 * Shows a swipeable gallery of photo URLs passed in through the launching intent, with a
 * "current/total" counter. Every companion start overload funnels into the three-argument one,
 * which stores the list under "picture" and the start position under "index". liveData reads those
 * same keys back, so the key strings must stay in sync. If the list is empty, the activity closes
 * instead of showing an empty pager.
 */
package tv.amm.app.widget.images

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.viewpager.widget.ViewPager

import kotlinx.android.synthetic.main.activity_image.*

import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.entity.PhotoUrl
import tv.amm.app.data.vm.HomeViewModel

class ImageActivity : BaseActivity<HomeViewModel>() {

    companion object {

        /**
         * Wraps a single URL in a one-element list, with null as the second field, so it follows
         * the same list path.
         */
        fun start(context: Context, url: String) {
            val list = arrayListOf<PhotoUrl>().apply {
                add(PhotoUrl(url, null))
            }
            start(context, list)
        }

        fun start(context: Context, urls: ArrayList<PhotoUrl>?) {
            start(context, urls, 0)
        }

        fun start(context: Context, urls: ArrayList<PhotoUrl>?, index: Int) {
            val intent = Intent(context, ImageActivity::class.java)
            intent.putExtra("picture", urls)
            intent.putExtra("index", index)
            context.startActivity(intent)
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_image
    }

    override fun initView() {

    }

    override fun liveData() {
        val listPhotoUrls = intent.getSerializableExtra("picture") as ArrayList<PhotoUrl>
        val index = intent.getIntExtra("index", 0)
        if (listPhotoUrls.size > 0) {
            vp_image_pager.adapter = ImagePagerAdapter(this,listPhotoUrls)
            // Index 0 is already the pager's default page, so the position is only set when it is
            // non-zero.
            if (index != 0 && index <= listPhotoUrls.size) {
                vp_image_pager.setCurrentItem(index)
            }
            // The counter is one-based: index 2 of 5 photos reads "3/5".
            advBannerIndicator.text = String.format("%d/%d", index + 1, listPhotoUrls.size)
            vp_image_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(p0: Int) {}
                override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {}

                // Keeps the counter in step with swiping; if updating the text throws, the counter
                // is hidden instead.
                override fun onPageSelected(selected: Int) {
                    try {
                        advBannerIndicator.text = String.format(
                            "%d/%d", selected + 1,
                            listPhotoUrls.size
                        )
                    } catch (e: Exception) {
                        advBannerIndicator.visibility = View.GONE
                    }
                }
            })
        } else {
            finish()
        }
    }

}
