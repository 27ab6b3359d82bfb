/*
 * Adds app, device, language and Authorization headers to every request. It reads each response
 * body into a string to check for an expired-token code. It then re-wraps that string as a new
 * body with the same content type, since the original body can be read only once. On code 1 it
 * refreshes the token synchronously through getApi() and retries the request once. If refreshing
 * is impossible or fails, it logs out via IMTool.
 */
package tv.amm.app.network.interceptor

import android.os.Build

import com.google.gson.Gson

import java.io.IOException

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

import tv.amm.app.data.BaseRs
import tv.amm.app.im.IMTool
import tv.amm.app.network.getApi
import tv.amm.app.util.MyLog
import tv.amm.app.util.Sp

class CommonInterceptor : Interceptor {
    companion object {
        val APP_VERSION: String = "1.8.2"
        /**
         * LANGUAGE and DEVICE_ID start empty and are sent as empty header values until other code
         * assigns them.
         */
        var LANGUAGE: String = ""
        val OS_VERSION: String = Build.VERSION.RELEASE
        var DEVICE_ID: String = ""
        val Device_Model: String = Build.BRAND + " " + Build.MODEL
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        MyLog.d(this, "url = ${chain.request().url.toUrl()}")
        val response = chain.proceed(buildRequest(chain.request()))
        // The content type is captured before string() consumes the body, so the rebuilt body
        // keeps it.
        val contentType = response.body!!.contentType()
        // The token is captured before the body is checked. The check below can then tell whether
        // another request already replaced it while this one was in flight.
        val tokenOld = Sp.token
        var resultStr: String = response.body!!.string()

        if (isTokenExpired(resultStr)) {
            synchronized(true) {
                val tokenNew = Sp.token
                // The refresh runs only if the token is non-blank and still equals tokenOld. For
                // example, two requests both fail with token A. The first refreshes to B, and the
                // second then sees tokenOld A and tokenNew B, so it skips the refresh and simply
                // retries with B.
                if (!tokenNew.isBlank() && tokenOld == tokenNew) {
                    Sp.putString("ACCESS_TOKEN", "")
                    newToken()
                }
                // The retry rebuilds from the original request, so it picks up the current token.
                // Its response is returned without an expiry check, so at most one retry happens
                // per call.
                return chain.proceed(buildRequest(chain.request()))
            }
        }
        val copy = response.newBuilder().body(resultStr.toResponseBody(contentType)).build()

        return copy
    }

    private fun buildRequest(request: Request): Request {
        // The scheme and host are copied from the same URL, so the address is unchanged; only the
        // headers differ.
        val httpUrl: HttpUrl.Builder = request.url.newBuilder()
            .scheme(request.url.scheme)
            .host(request.url.host)
        // addHeader appends, so a header the caller already set is sent twice rather than
        // replaced.
        val requestBuilder: Request.Builder = request.newBuilder().method(request.method, request.body)
            .addHeader("Accept-Language", LANGUAGE)
            .addHeader("App-Version", APP_VERSION)
            .addHeader("System-Name", "Android")
            .addHeader("System-Version", OS_VERSION)
            .addHeader("Device-Id", DEVICE_ID)
            .addHeader("Device-Model", Device_Model)
            .url(httpUrl.build())
        if (!Sp.token.isBlank()) {
            // The header value is tokenType and token joined by one space, and it is added only
            // when a token is stored.
            requestBuilder.addHeader("Authorization", "${Sp.tokenType} ${Sp.token}")
        }
        val newResquest = requestBuilder.build()

        return newResquest
    }


    /**
     * Always returns an empty string, and the caller ignores the result. Its only effects are
     * storing the new login or logging out.
     */
    private fun newToken(): String {
        val refreshToken = Sp.getString("REFRESH_TOKEN", "")
        if (refreshToken.isBlank()) {
            clean()
            return ""
        }

        var api = getApi()
        MyLog.d("TokenRefresh", "START")
        // execute() blocks the interceptor's thread until the refresh answers, so the retry always
        // sees the outcome.
        val call = api.refreshToken2("Basic CLIENT_CREDENTIALS_PLACEHOLDER", "refresh_token", refreshToken)
        try {
            val rs = call.execute().body()
            // A null body (for example a non-2xx reply) or a null data field counts as a failed
            // refresh and triggers logout.
            if (rs?.data != null) {
                MyLog.d("TokenRefresh", "YES")
                Sp.saveLogin(rs.data!!)
            } else {
                MyLog.d("TokenRefresh", "ERROR")
                clean()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            MyLog.d("TokenRefresh", "EXCEPTION")
            clean()
        }

        return ""
    }

    private fun isTokenExpired(resultStr: String): Boolean {
        // Any body that does not parse as BaseRs, such as non-JSON or an empty string, is treated
        // as not expired and passed through unchanged.
        try {
            val o: BaseRs = Gson().fromJson(resultStr, BaseRs::class.java)
            if (o.code == 1) {
                MyLog.d("Token", "Token EXPIRED")
                return true
            }
        } catch (e: Exception) {
        }
        return false
    }

    private fun clean() {
        MyLog.d(this, "clean")
        // Logs out through IMTool only; it does not clear the stored login values itself.
        IMTool.logout()
    }

}
