/*
 * Uploads local files or in-memory bitmaps to Alibaba Cloud OSS and reports a public URL through
 * UploadListener. One shared instance holds the OSS client. init reads temporary STS credentials,
 * bucket names and endpoint from Sp into the companion config and builds the client, so init must
 * run before upload or uploadBitmap, which use oss with !!. Both upload paths build a key under
 * dynamic/<today>/ with a timestamp-plus-random name, send an async put, and on success turn
 * bucket and key into a URL. On failure they call onFail, then log client and service details.
 */
package tv.amm.app.util

import android.graphics.Bitmap
import android.util.Log

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.blankj.utilcode.util.ConvertUtils

import java.text.SimpleDateFormat
import java.util.Date

import tv.amm.app.MyApplication
import tv.amm.app.data.entity.AliPhotoConfig

class AliPhotoUploadManager {


    /**
     * Set only by init. Until then it is null, and an upload call fails on the !! dereference.
     */
    var oss: OSS? = null

    companion object {

        /**
         * Volatile together with the synchronized second check in getInstance makes every caller
         * get the same single instance.
         */
        @Volatile
        private var instance: AliPhotoUploadManager? = null
        /**
         * Shared by all callers and replaced on each init, so an upload uses whatever bucket names
         * the latest init read.
         */
        private var config: AliPhotoConfig? = null
        const val PHOTO = 0
        const val VIDEO = 1

        fun getInstance(): AliPhotoUploadManager {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = AliPhotoUploadManager()
                    }
                }
            }
            return instance!!
        }

    }


    /**
     * Call again whenever Sp holds fresh temporary credentials. Each call builds a new client, and
     * that client replaces the one in oss.
     */
    fun init() {
        config = Sp.aliPhotoConfig

        // Key id, secret and security token together form STS temporary credentials. A null config
        // passes nulls straight to the provider.
        val credentialProvider = OSSStsTokenCredentialProvider(
            config?.AccessKeyId,
            config?.AccessKeySecret,
            config?.SecurityToken
        )

        val conf = ClientConfiguration()
        conf.connectionTimeout = 15 * 1000 // 连接超时
        conf.socketTimeout = 15 * 1000 // socket超时
        conf.maxConcurrentRequest = 5 // 最大并发请求数
        conf.maxErrorRetry = 2 // 失败后最大重试次数

        // The client is bound to the application context, not to an activity.
        oss = OSSClient(MyApplication.context, config?.endpoint, credentialProvider, conf)
    }


    interface UploadListener {
        fun onSuccess(url: String)
        fun onFail()
    }


    /**
     * uploadType PHOTO picks the file bucket and a .jpg key. Any other value, not only VIDEO,
     * picks the video bucket and a .mp4 key.
     */
    fun upload(uploadType: Int, filePath: String, listener: UploadListener? = null) {
        val bucketName: String? = if (uploadType == PHOTO) {
            config?.fileBucketName
        } else {
            config?.videoBucketName
        }

        val objectName =
            if (uploadType == PHOTO) {
                "dynamic/${TimeUtil.todayOfDateWithoutTime2()}/${getRandomString()}" + ".jpg"
            } else {
                "dynamic/${TimeUtil.todayOfDateWithoutTime2()}/${getRandomString()}" + ".mp4"
            }


        val put = PutObjectRequest(bucketName, objectName, filePath)
        // Asks OSS to call the server's callback endpoint after storing the object, with a
        // form-encoded body. OSS fills in the object name, size, MIME type and image width and
        // height.
        put.callbackParam = object : HashMap<String, String>() {
            init {
                put("callbackUrl", "https://api.upload.example/oss/callback")
                put("callbackBodyType", "application/x-www-form-urlencoded")
                put(
                    "callbackBody",
                    "{filename=object&size=size&mimeType=mimeType&height=imageInfo.height&width=imageInfo.width}"
                )
            }
        }

        // Progress is only logged and is not passed to the listener.
        put.progressCallback =
            OSSProgressCallback<PutObjectRequest> { _, currentSize, totalSize ->
                Log.d(
                    "PutObject",
                    "currentSize: $currentSize totalSize: $totalSize"
                )
            }
        // Returns at once. The listener is called from the SDK's callback, so it should not assume
        // the UI thread.
        oss!!.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest?, PutObjectResult?> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                Log.d(
                    "PutObject",
                    "UploadSuccess"
                )
                // Builds the object's public URL from the same bucket and key used for the put.
                val url = oss!!.presignPublicObjectURL(bucketName, objectName)
                listener?.onSuccess(url)
                Log.d("url", url)
            }

            override fun onFailure(
                request: PutObjectRequest?,
                clientExcepion: ClientException?,
                serviceException: ServiceException?
            ) {
                // The listener is told first. The logging that follows is only for diagnostics.
                listener?.onFail()
                // 请求异常
                clientExcepion?.printStackTrace()
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.errorCode)
                    Log.e("RequestId", serviceException.requestId)
                    Log.e("HostId", serviceException.hostId)
                    Log.e("RawMessage", serviceException.rawMessage)
                }
            }
        })

    }


    /**
     * Same flow as upload, but it always uses the file bucket and a .jpg key and sends no server
     * callback parameters.
     */
    fun uploadBitmap(bitmap: Bitmap, listener: UploadListener? = null) {
        val bucketName: String? = config?.fileBucketName
        val objectName =
                "dynamic/${TimeUtil.todayOfDateWithoutTime2()}/${getRandomString()}" + ".jpg"

        // Encodes the bitmap to bytes in memory before the put, so large bitmaps cost a full
        // in-memory copy.
        val bytes = ConvertUtils.bitmap2Bytes(bitmap)
        val put = PutObjectRequest(bucketName, objectName, bytes)

        put.progressCallback =
            OSSProgressCallback<PutObjectRequest> { _, currentSize, totalSize ->
                Log.d(
                    "PutObject",
                    "currentSize: $currentSize totalSize: $totalSize"
                )
            }
        oss!!.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest?, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult) {
                Log.d(
                        "PutObject",
                        "UploadSuccess"
                )
                val url = oss!!.presignPublicObjectURL(bucketName, objectName)
                listener?.onSuccess(url)
                Log.d("url", url)
            }

            override fun onFailure(
                    request: PutObjectRequest?,
                    clientExcepion: ClientException?,
                    serviceException: ServiceException?
            ) {
                listener?.onFail()
                // 请求异常
                clientExcepion?.printStackTrace()
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.errorCode)
                    Log.e("RequestId", serviceException.requestId)
                    Log.e("HostId", serviceException.hostId)
                    Log.e("RawMessage", serviceException.rawMessage)
                }
            }
        })

    }


    /**
     * Builds a 14-digit yyyyMMddHHmmss timestamp followed by a six-digit number. For example,
     * Math.random() giving 0.25 yields x = 3.25 and y = 325000, which makes a 20-character name.
     * If formatting throws, it falls back to the current epoch milliseconds.
     */
    private fun getRandomString(): String {
        val randomString = System.currentTimeMillis().toString()
        return try {
            val timestamp = SimpleDateFormat("yyyyMMddHHmmss").format(Date())
            // x lies in [1, 10), so y always falls between 100000 and 999999 and keeps the name
            // length fixed.
            val x = Math.random() * 9 + 1
            val y = (x * 100000).toInt()

            timestamp + y
        } catch (e: Exception) {
            randomString
        }
    }


    /**
     * Returns null until init has run.
     */
    fun getAliOss(): OSS? {
        return oss
    }

}
