/*
 * Builds one shared Retrofit instance and hands out API service proxies from it. Every call goes
 * through an OkHttpClient with a 10 MB disk cache, CommonInterceptor and a logging interceptor.
 * The object's fields are set up on first access. That reads MyApplication.context, so the context
 * must be available before the first create call.
 */
package tv.amm.app.network

import java.io.File
import java.util.concurrent.TimeUnit

import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import tv.amm.app.MyApplication
import tv.amm.app.config.URL
import tv.amm.app.network.interceptor.CommonInterceptor

object ServiceCreator {

    /**
     * The level is raised to BODY only when isDebugVersion() returns true. Otherwise the
     * interceptor keeps OkHttp's default level, NONE, and logs nothing.
     */
    private val loggingInterceptor: HttpLoggingInterceptor =
        HttpLoggingInterceptor().apply {
            if (isDebugVersion()) {
                level =
                    HttpLoggingInterceptor.Level.BODY
            }
        }

    private val requestInterceptor: CommonInterceptor = CommonInterceptor()

    /**
     * The cache size is 10L * 1024L * 1024L = 10,485,760 bytes, stored in the "HttpCache" folder
     * under the app's cache directory.
     */
    private val cache = Cache(File(MyApplication.context.cacheDir, "HttpCache"), 10L * 1024L * 1024L)  //cache 10MB
    /**
     * CommonInterceptor is added first and calls proceed with its rebuilt request, so the logging
     * interceptor sees the added headers. Connect, write and read timeouts are each 30 seconds.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .cache(cache)
        .addInterceptor(requestInterceptor)
        .addInterceptor(loggingInterceptor)
        .connectTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS).build()
    private val retrofit: Retrofit =
        Retrofit.Builder().baseUrl(URL.BASE_URL)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()

    fun <T> create(serviceClass: Class<T>): T = retrofit.create(serviceClass)

    /**
     * The reified overload lets callers write create<SomeApi>() instead of passing the Class
     * object.
     */
    inline fun <reified T> create(): T = create(T::class.java)
}
