package tv.amm.app.util

import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object AppUpdateUtil {
    private val client by lazy { OkHttpClient() }

    /** The file a finished download is stored as. */
    val apkFile: File
        get() = File(DownloadUtil.DownloadOkHttp.sdCardDir, "amm.apk")

    /**
     * Downloads the package at url into apkFile and then calls done on the main thread. The body
     * is written to a temporary file first, so apkFile only ever holds a whole download; a failed
     * download leaves nothing behind and does not call done.
     */
    fun download(url: String, done: () -> Unit) {
        val request = Request.Builder().url(url).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                MyLog.e("AppUpdateUtil", "download failed: ${e.message}")
            }

            override fun onResponse(call: Call, response: Response) {
                val target = apkFile
                val part = File(target.parentFile, target.name + ".part")
                try {
                    response.use {
                        if (!it.isSuccessful) throw IOException("HTTP ${it.code}")
                        part.outputStream().use { out -> it.body!!.byteStream().copyTo(out) }
                    }
                    if (target.exists()) target.delete()
                    if (!part.renameTo(target)) throw IOException("cannot move $part")
                } catch (e: IOException) {
                    part.delete()
                    MyLog.e("AppUpdateUtil", "download failed: ${e.message}")
                    return
                }
                Handler(Looper.getMainLooper()).post { done() }
            }
        })
    }
}
