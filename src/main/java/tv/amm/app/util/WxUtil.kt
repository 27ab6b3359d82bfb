package tv.amm.app.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream
import kotlin.concurrent.thread
import tv.amm.app.config.Constants

object WxUtil {

    fun api(context: Context): IWXAPI {
        return WXAPIFactory.createWXAPI(context, Constants.APP_ID, true)
    }

    /**
     * Shares a web page to a WeChat chat, or to Moments when timeline is true. The cover is
     * fetched off the main thread as a 150px thumbnail; without it the page goes out with no
     * thumbnail.
     */
    fun share(activity: Activity, title: String, url: String, content: String, cover: String, timeline: Boolean = false) {
        val context = activity.applicationContext
        thread {
            val thumb: Bitmap? = if (cover.isBlank()) null else try {
                Glide.with(context).asBitmap().load(cover).centerCrop().submit(150, 150).get()
            } catch (e: Exception) {
                null
            }
            val message = WXMediaMessage(WXWebpageObject(url))
            message.title = title
            message.description = content
            thumb?.let {
                val out = ByteArrayOutputStream()
                it.compress(Bitmap.CompressFormat.JPEG, 80, out)
                message.thumbData = out.toByteArray()
            }
            val req = SendMessageToWX.Req()
            req.transaction = "webpage" + System.currentTimeMillis()
            req.message = message
            req.scene = if (timeline) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
            activity.runOnUiThread { api(activity).sendReq(req) }
        }
    }
}
