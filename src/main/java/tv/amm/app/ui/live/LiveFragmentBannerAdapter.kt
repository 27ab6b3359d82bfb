/*
 * Binds banner images for a carousel: each BannerBean's imgUrl is resolved through imageUrl and
 * loaded by Glide into the holder's ImageView.
 */
package tv.amm.app.ui.live

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import tv.amm.app.data.entity.BannerBean
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl

class LiveFragmentBannerAdapter(private val bannerBeanList: ArrayList<BannerBean>, private val liveFragment: LiveFragment) :
  BannerImageAdapter<BannerBean>(bannerBeanList) {

  override fun onBindView(holder: BannerImageHolder, data: BannerBean, position: Int, size: Int) {
    // Glide is bound to the fragment's activity, so binding while the fragment is detached throws
    // from requireActivity; images are disk-cached and center-cropped.
    GlideApp.with(liveFragment.requireActivity()).load(imageUrl(data.imgUrl)).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(holder.imageView)
  }
}
