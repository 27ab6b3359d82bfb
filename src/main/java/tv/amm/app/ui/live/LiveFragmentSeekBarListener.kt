/*
 * Drives seeking during playback. While the user drags, progress goes to seekWhenTouch, and if a
 * sprite sheet is loaded a thumbnail and time label are shown. On release, the final progress goes
 * to seek. The fragment's isTracking flag is set on touch start and cleared on stop, and it gates
 * the preview. Releasing also hides the play button and the sprite preview and resets the recorded
 * IM state.
 */
package tv.amm.app.ui.live

import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import tv.amm.app.R
import tv.amm.app.util.TimeUtil

class LiveFragmentSeekBarListener(private val liveFragment: LiveFragment) : SeekBar.OnSeekBarChangeListener {
  override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
    // isTracking, not fromUser, decides whether a change is treated as a drag, so changes made
    // outside a touch are ignored.
    if (liveFragment.isTracking) {

      liveFragment.mViewModel.seekWhenTouch.value = progress
      if (liveFragment.mViewModel.txImageSprite.value != null) {
        liveFragment.requireView().findViewById<LinearLayout>(R.id.spriteLayout).visibility = View.VISIBLE
        liveFragment.requireView().findViewById<View>(R.id.spriteLayoutBg).visibility = View.VISIBLE
        val bitmap = (liveFragment.mViewModel.txImageSprite.value
          ?.getThumbnail(progress.toFloat() / 1000))
        val fastblur: Bitmap? =
          bitmap
        liveFragment.requireView().findViewById<LinearLayout>(R.id.spriteLayout).visibility = View.VISIBLE
        liveFragment.requireView().findViewById<View>(R.id.spriteLayoutBg).visibility = View.VISIBLE
        liveFragment.requireView().findViewById<ImageView>(R.id.imgSprite).setImageBitmap(fastblur)
        liveFragment.requireView().findViewById<ImageView>(R.id.imgSprite).post {
          Log.e(
            "bitmap",
            "bitmap = " + liveFragment.requireView().findViewById<ImageView>(R.id.imgSprite).width + " + " + liveFragment.requireView().findViewById<ImageView>(
              R.id.imgSprite
            ).height
          )
        }
        // The label uses formatMs2hms when isMoreThan1Hour holds and formatMs otherwise. It is
        // updated only when a sprite sheet exists.
        liveFragment.requireView().findViewById<TextView>(R.id.tvSeekTime).text =
          if (TimeUtil.isMoreThan1Hour(progress.toLong())) TimeUtil.formatMs2hms(progress.toLong()) else TimeUtil.formatMs(progress.toLong())
      }
    }
  }

  override fun onStartTrackingTouch(seekBar: SeekBar?) {
    liveFragment.isTracking = true
  }

  override fun onStopTrackingTouch(seekBar: SeekBar?) {
    Log.e("seek", "onStopTrackingTouch/seek = " + seekBar?.progress)
    // A null seekBar posts null as the seek value.
    liveFragment.mViewModel.seek.value = seekBar?.progress

    liveFragment.requireView().findViewById<ImageView>(R.id.btn_play).visibility = View.GONE

    // The preview is hidden only when a sprite sheet exists, matching the condition that showed
    // it.
    if (liveFragment.mViewModel.txImageSprite.value != null) {
      liveFragment.requireView().findViewById<LinearLayout>(R.id.spriteLayout).visibility = View.GONE
      liveFragment.requireView().findViewById<View>(R.id.spriteLayoutBg).visibility = View.GONE
    }
    liveFragment.isTracking = false
    // After the seek, the recorded IM state is reset: setRecorDingIm(true) is called, the message
    // adapter is emptied and recorDingList is cleared.
    liveFragment.setRecorDingIm(true)
    liveFragment.msgAdapter.setList(null)
    liveFragment.recorDingList.clear()
  }
}
