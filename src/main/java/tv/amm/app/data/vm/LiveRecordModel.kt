/*
 * Records the device screen to a video file by mirroring the display through a MediaProjection
 * into a MediaRecorder's input surface. setMediaProject must be called first to supply the
 * projection and a fresh recorder. startRecord then configures the recorder through initRecorder,
 * builds the virtual display from the recorder's surface, and starts capture. stopRecord tears
 * this down, and the running flag blocks double starts and stops.
 */
package tv.amm.app.data.vm

import android.app.Activity
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.MediaRecorder
import android.media.projection.MediaProjection
import android.os.Environment
import android.util.DisplayMetrics
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import tv.amm.app.util.TimeUtil

open class LiveRecordModel(scope: CoroutineScope) : DynamicViewModel(scope) {
    private var mediaProjection: MediaProjection? = null
    private var mediaRecorder: MediaRecorder? = null
    private var running: Boolean = false
    private var width = 0
    private var height = 0
    private var dpi = 0

    var fileName = ""
        private set
    private var localSaveTimeName = ""
    private var prepared = false
    private var virtualDisplay: VirtualDisplay? = null

    /**
     * Any earlier recorder is released, so each new projection starts with an unconfigured
     * recorder.
     */
    fun setMediaProject(project: MediaProjection) {
        this.mediaProjection = project
        mediaRecorder?.release()
        mediaRecorder = MediaRecorder() // 先把 MediaRecorder 实例化
    }

    fun startRecord(context: Activity): Boolean {
        // Returns false if no projection was set, a recording is already running, or the recorder
        // could not be prepared.
        if (mediaProjection == null || running) {
            return false
        }
        initRecorder(context)
        if (!prepared) {
            return false
        }
        // This must follow initRecorder, because the recorder's surface is usable only after
        // prepare succeeds.
        createVirtualDisplay()
        mediaRecorder!!.start()
        running = true
        return true
    }

    fun stopRecord(): Boolean {
        if (!running) {
            return false
        }
        // This is cleared before teardown, so the model reports not recording even if the calls
        // below throw. The method still returns true in that case.
        running = false
        mediaRecorder?.setOnErrorListener(null)
        mediaRecorder?.setOnInfoListener(null)
        mediaRecorder?.setPreviewDisplay(null)

        try {
            // try-catch防止stop引起异常
            mediaRecorder?.stop()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
        // Reset returns the recorder to its idle state for the next initRecorder. The projection
        // is stopped here, so setMediaProject must supply a new one before recording again.
        try {
            mediaRecorder!!.reset()
            virtualDisplay!!.release()
            mediaProjection!!.stop()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    fun restartRecording() {
        running = true
    }

    val isRecording: Boolean
        get() = running

    fun createVirtualDisplay() {
        virtualDisplay = mediaProjection?.createVirtualDisplay(
            "MainScreen", width, height, dpi,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
            mediaRecorder?.surface, null, null
        )
    }

    /**
     * MediaRecorder needs the source before the output format, and all other settings before
     * prepare, so this order must be kept. If there is no save directory, the method returns early
     * with prepared still false.
     */
    fun initRecorder(context: Activity) {
        prepared = false
        val metrics = DisplayMetrics()
        context.windowManager.defaultDisplay.getMetrics(metrics)
        width = metrics.widthPixels
        height = metrics.heightPixels
        dpi = metrics.densityDpi
        val saveDirectory = getSaveDirectory() ?: return
        mediaRecorder?.setVideoSource(MediaRecorder.VideoSource.SURFACE)
        mediaRecorder?.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
        // The directory already ends in a slash, giving a path like
        // <storage>/ScreenRecord/<time>.mp4.
        fileName = String.format("%s%s", TimeUtil.formatTime(System.currentTimeMillis()), ".mp4")
        localSaveTimeName = saveDirectory + "" + fileName
        mediaRecorder?.setOutputFile(localSaveTimeName)
        mediaRecorder?.setVideoSize(width, height)
        mediaRecorder?.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
        // 5 * 1024 * 1024 = 5,242,880 bits per second.
        mediaRecorder?.setVideoEncodingBitRate(5 * 1024 * 1024)
        mediaRecorder?.setVideoFrameRate(30)
        mediaRecorder?.setOnInfoListener { mediaRecorder, what, extra -> }
        try {
            mediaRecorder?.prepare()
            prepared = true
        } catch (e: IOException) {
            e.printStackTrace()
            mediaRecorder?.reset()
        }
    }

    val localSavePath: String
        get() = localSaveTimeName

    /**
     * Returns null when external storage is not mounted or the folder cannot be created.
     */
    fun getSaveDirectory(): String? {
        var uriFolder: String? = null
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            uriFolder = Environment.getExternalStorageDirectory().absolutePath + "/ScreenRecord/"
            val dirFile = File(uriFolder)
            if (!dirFile.exists()) { // 判断文件夹是否存在,如果不存在就新建一个
                if (!dirFile.mkdirs()) { // 创建文件夹
                    return null
                }
            }
        }
        return uriFolder
    }

}
