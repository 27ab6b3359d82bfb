/*
 * Loads an image as a bitmap and shows a blurred copy of it in the fragment's target ImageView.
 */
package tv.amm.app.ui.live

import android.widget.ImageView
import jp.wasabeef.blurry.Blurry
import tv.amm.app.R
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl

internal class LiveFragmentBlurTask(private val liveFragment: LiveFragment, private val url: String) : Function0<Unit> {
  override fun invoke() {
    try {
      val requests = GlideApp.with(liveFragment)
      val future = requests
        .asBitmap()
        .load(imageUrl(url))
        .override(750, 1624)
        .submit()
      // get blocks the calling thread until the bitmap is decoded, so the view work below is
      // posted to the UI thread.
      val bmp = future.get()
      //在主线程更新界面

      liveFragment.requireActivity().runOnUiThread{
        bmp?.let {
          val target = liveFragment.view?.findViewById<ImageView>(R.id.target)
          // Nothing is drawn if the fragment has no view by then; sampling 8 downscales the bitmap
          // before blurring.
          if (target != null) Blurry.with(liveFragment.requireContext()).sampling(8)
            .from(it).into(target)
        }
        // The request is cleared only after the blur has used the bitmap.
        requests.clear(future)
      }
    } catch (e: Exception) {

    }
  }
}
