/*
 * Keeps the MyIndicator dots in step with the banner pager as each page is selected.
 */
package tv.amm.app.ui.live

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import tv.amm.app.R
import tv.amm.app.data.entity.BannerBean

class LiveFragmentBannerPageListener(private val bannerBeanList: ArrayList<BannerBean>, private val liveFragment: LiveFragment) :
  ViewPager2.OnPageChangeCallback() {
  override fun onPageSelected(position: Int) {
    super.onPageSelected(position)
    try {
      // Only positions 1 through size move the indicator, shifted down by one. With 3 banners,
      // pages 1, 2 and 3 select dots 0, 1 and 2, while pages 0 and 4 are ignored.
      if (position <=  bannerBeanList.size && position > 0) {
        liveFragment.requireView().findViewById<MyIndicator>(R.id.advBannerIndicator).moveToPosition(position - 1)
      }
    } catch (e: Exception) {
      // Any failure while finding or moving the indicator hides it.
      liveFragment.requireView().findViewById<MyIndicator>(R.id.advBannerIndicator).visibility = View.GONE
    }
  }
}
