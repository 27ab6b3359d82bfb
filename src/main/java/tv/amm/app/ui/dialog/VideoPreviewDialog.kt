/*
 * Preview dialog that plays a video file in a loop on a SurfaceView and lets the user confirm or
 * cancel through DialogClickInterface. doBusiness finds the file under external storage and
 * creates a MediaPlayer. A surface callback then sets the data source and prepares the player once
 * the surface exists. Playback starts from the prepared listener and restarts from 0 when it
 * completes, while reSetSize fits the surface to the video's aspect ratio. The player sits in a
 * field shared by these steps, and dismiss releases it if it exists.
 */
package tv.amm.app.ui.dialog

import android.app.Activity
import android.media.MediaPlayer
import android.os.Build
import android.os.Environment
import android.util.DisplayMetrics
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import java.io.File

import tv.amm.app.R
import tv.amm.app.widget.BaseCenterDialog

class VideoPreviewDialog(@set:JvmName("setContext") var activity: Activity, var path: String, style : Int) : BaseCenterDialog(activity, style) {

    fun setOnDialogClickListener(clickListener: DialogClickInterface?) {
        this.clickListener = clickListener
    }

    private var clickListener : DialogClickInterface? = null

    override fun contentView(): Int {
        return R.layout.dialog_video_preview
    }

    override fun doBusiness() {
        // Back presses and outside touches are disabled, so the dialog closes only through the two
        // buttons or an error path.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // dismiss runs first and releases the player, and only then is the listener told.
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
            clickListener?.onCancel()
        }
        val file : File?

        Log.e("path", path)
        // From API level 30 the file is looked up under DCIM/Camera, and below that under
        // ScreenRecord, both below the external storage root with path appended.
        if (Build.VERSION.SDK_INT >= 30) {
            file = File(Environment.getExternalStorageDirectory(), "/DCIM/Camera/$path")
        } else {
            file = File(Environment.getExternalStorageDirectory(), "/ScreenRecord/$path")
        }
        // A missing file closes the dialog before any player is created, so dismiss finds nothing
        // to release.
        if(!file.exists()) {
            findViewById<SurfaceView>(R.id.videoView).visibility = View.GONE
            dismiss()
            clickListener?.onCancel()
            Toast.makeText(activity, "视频文件路径错误", Toast.LENGTH_LONG).show()
            return
        }

        player = MediaPlayer()
        // Captured by the callback. A surface can be created more than once, but setDataSource and
        // prepare are only valid on a fresh player, so later creations only reattach the display.
        var prepared = false
        findViewById<SurfaceView>(R.id.videoView).holder.addCallback(object : SurfaceHolder.Callback{
            override fun surfaceCreated(holder: SurfaceHolder) {
                try {
                    if (prepared) {
                        player?.setDisplay(holder)
                        return
                    }
                    player?.setDataSource(file.absolutePath)
                    player?.setDisplay(findViewById<SurfaceView>(R.id.videoView).holder)
                    // prepare() blocks until the player is ready, so videoWidth and videoHeight
                    // are known when reSetSize runs next.
                    player?.prepare()
                    prepared = true
                    reSetSize()
                    return
                } catch ( e : Exception) {
                    Log.e("VideoPreviewDialog", "video cannot be played", e)
                    dismiss()
                    clickListener?.onCancel()
                    Toast.makeText(activity, "视频无法播放", Toast.LENGTH_LONG).show()
                }
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {

            }

        })

        // Playback starts only from this listener, and the completion listener rewinds to 0 to
        // play the video in a loop.
        player?.setOnPreparedListener {
            player?.start()
        }
        player?.setOnCompletionListener {
            player?.run {
                seekTo(0)
                start()
            }
        }

        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            dismiss()
            clickListener?.onConfirm()
        }
    }

    /**
     * Scales the video width to the display height and centres it with equal side margins. For a
     * 540x1280 video on a 1080x2400 display, sw = 540*2400/1280 = 1012 with integer division, and
     * each margin is (1080-1012)/2 = 34.
     */
    private fun reSetSize() {
        if(player == null) return
        val videoWidth = player!!.videoWidth
        val videoHeight: Int = player!!.videoHeight
        val dm = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(dm)
        val layoutParams: RelativeLayout.LayoutParams
        val w = dm.widthPixels
        val h = dm.heightPixels
        val sw = videoWidth * h / videoHeight
        val margin = (w - sw) / 2
        layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        layoutParams.setMargins(margin, 0, margin, 0)
        findViewById<SurfaceView>(R.id.videoView).layoutParams = layoutParams
    }

    /**
     * Null before doBusiness creates it and after destoryView releases it, and both reSetSize and
     * destoryView check for that.
     */
    private var player : MediaPlayer? = null

    override fun dismiss() {
        super.dismiss()
        destoryView()
    }

    /**
     * Listeners are cleared before reset and release so they cannot fire on a released player, and
     * the field is set to null so a second call does nothing.
     */
    private fun destoryView() {
        try {
            if (player != null) {
                player?.setOnCompletionListener(null)
                player?.setOnPreparedListener(null)
                player?.reset()
                player?.release()
                player = null
            }
        }catch (e : java.lang.Exception) {}
    }

    /**
     * Each callback is invoked only after the dialog has been dismissed.
     */
    interface DialogClickInterface {

        fun onCancel()

        fun onConfirm()
    }
}
