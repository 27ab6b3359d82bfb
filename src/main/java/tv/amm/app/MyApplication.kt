/*
 * Sets up process-wide services when the app process starts: default refresh-layout styles, a
 * per-process WebView data directory, screen-unit adaptation, crash reporting, push registration
 * and attribution tracking. It then fetches a server config in a main-thread coroutine scope. The
 * companion holds the shared state: the application instance, that scope, a list of activities
 * locked on itself, and the live-streaming licence values. The config fetch stores the licence URL
 * and key both in memory and in Sp, and initLiveSdk reads Sp first and falls back to the in-memory
 * copy. context and applicationScope are lateinit, so they can only be read after onCreate assigns
 * them.
 */
package tv.amm.app

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.util.Log
import android.webkit.WebView

import androidx.multidex.MultiDexApplication

import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.faceunity.nama.FURenderer
import com.google.android.play.core.splitcompat.SplitCompat
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.android.tpush.XGIOperateCallback
import com.tencent.android.tpush.XGPushConfig
import com.tencent.android.tpush.XGPushManager
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.rtmp.TXLiveBase

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.unit.Subunits

import tv.amm.app.im.IMTool
import tv.amm.app.network.api
import tv.amm.app.network.fetchObjRetCode
import tv.amm.app.network.isDebugVersion
import tv.amm.app.tag.GlobalVar
import tv.amm.app.util.MyLog
import tv.amm.app.util.Sp
import tv.amm.cpp.HyperV

class MyApplication : MultiDexApplication() {
    companion object {
        /**
         * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var context: MyApplication
        lateinit var applicationScope: CoroutineScope

        @JvmStatic
        fun context(): MyApplication {
            return context
        }

        /**
         * Set only after setLicence returns, so a call that throws leaves it false and a later
         * call tries again.
         */
        private var isInitLive = false
        private var liveLicenceUrl: String? = ""
        private var liveAppKey: String? = ""
        /**
         * Callers lock on the list itself before reading or changing it, as removeActivity,
         * finishAllActivity and the push callback do.
         */
        val activityStack = ArrayList<Activity>()

        /**
         * Runs on the IO dispatcher and does its work only once. Example: the stored key is blank,
         * the stored URL is set, and both in-memory values are set, so both in-memory values
         * replace the stored pair. If only one in-memory value is set, the stored pair is passed
         * on unchanged, blank value included. A call with beauty set to true after an earlier call
         * without it returns early, so FURenderer is not initialized.
         */
        suspend fun initLiveSdk(beauty: Boolean = false) =
            withContext(Dispatchers.IO) {
                if (isInitLive) return@withContext
                HyperV.licenceKey()
                var url = Sp.getString("live_licence_url")
                var key = Sp.getString("live_app_key")
                // Fall back to the values from the server config only when both stored values are not usable
                if (key.isNullOrBlank() || url.isNullOrBlank()) {
                    if (!liveAppKey.isNullOrBlank() && !liveLicenceUrl.isNullOrBlank()) {
                        url = liveLicenceUrl!!
                        key = liveAppKey!!
                    }
                }
                TXLiveBase.getInstance().setLicence(context, url, key)
                if (beauty) FURenderer.initFURenderer(context)
                isInitLive = true
            }

        fun finishAllActivity() {
            // Iterates over a snapshot so that removeActivity can change the real list during the
            // loop, and so the lock is not held while finish runs.
            val list = synchronized(activityStack) { ArrayList(activityStack) }
            list.forEach {
                removeActivity(it)
                it.finish()
            }
        }

        /**
         * Returns false for a null activity or for one that is not in the list.
         */
        fun removeActivity(activity: Activity?): Boolean {
            return activity?.let { synchronized(activityStack) { activityStack.remove(activity) } } ?: false
        }

        fun getActivity(): Activity {
            // Returns the oldest entry and throws IndexOutOfBoundsException when the list is
            // empty.
            return activityStack[0]
        }

        fun isBeauty(): Boolean {
            return true
        }
    }

    override fun onCreate() {
        super.onCreate()
        SmartRefreshLayout.setDefaultRefreshInitializer { context, layout ->//全局设置默认刷新控件样式
            layout.setPrimaryColorsId(R.color.pink_FF7A91)
            layout.setDisableContentWhenRefresh(true)
            layout.setDisableContentWhenLoading(true)
            layout.setEnableLoadMoreWhenContentNotFull(false)
            ClassicsFooter.REFRESH_FOOTER_LOADING = context.getString(R.string.loading)
            ClassicsFooter.REFRESH_FOOTER_FINISH = context.getString(R.string.loading_finish)
        }
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ ->
            MaterialHeader(context).setColorSchemeResources(
                R.color.pink_FF7A91,
                R.color.bg_selected,
                R.color.green,
                R.color.blue
            )
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
            ClassicsFooter(context).setDrawableSize(20f)
        }

        // API 28 and later expose the process name directly; older versions search the running
        // processes for this pid.
        val processName: String?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName()
        } else {
            processName = getProcessNameO()
        }
        processName?.let {
            // From API 28, processes of one app may not share a WebView data directory, so any
            // process other than the main one (named after the package) gets its own suffix.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (packageName != processName) {
                    WebView.setDataDirectorySuffix(processName)
                }
            }
        }

        // Assigned before the SDK setup below, so code reached from it can use the companion's
        // context.
        context = this
        configUnits()
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false)


        // Must be created before initTencentSdk, which launches on it.
        applicationScope = MainScope()
        initTencentSdk(this)
        initPush()

        val conversionListener = object : AppsFlyerConversionListener {
            override fun onConversionDataSuccess(conversionData: Map<String, Any>) {
                for (attr in conversionData.keys) {
                    Log.d("LOG_TAG", "attribute: $attr = " + conversionData[attr])
                }
            }

            override fun onConversionDataFail(errorMessage: String) {
                Log.d("LOG_TAG", "error getting conversion data: $errorMessage")
            }

            override fun onAppOpenAttribution(conversionData: Map<String, String>) {
                for (attr in conversionData.keys) {
                    Log.d("LOG_TAG", "attribute: $attr = " + conversionData[attr])
                }
            }

            override fun onAttributionFailure(errorMessage: String) {
                Log.d("LOG_TAG", "error onAttributionFailure : $errorMessage")
            }
        }
        // init registers the listener and key; start has to follow it to begin tracking.
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, applicationContext)
        AppsFlyerLib.getInstance().start(this)
    }

    private val AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY"

    private fun initTencentSdk(context: Context) {
        applicationScope.launch {
            // Only a zero code with a non-null config updates anything; on failure, values stored
            // by an earlier run stay in Sp.
            fetchObjRetCode({ api.config() }) { code, _, configuration ->
                if (code == 0 && configuration != null) {
                    IMTool.initIM(context, configuration.timAppID)
                    liveLicenceUrl = configuration.live_licence_url
                    liveAppKey = configuration.live_licence_key
                    Sp.putString("live_licence_url", configuration.live_licence_url)
                    Sp.putString("live_app_key", configuration.live_licence_key)
                }
            }
        }
    }

    private fun initPush() {
        XGPushConfig.enableOtherPush(this, true)
        XGPushConfig.enableDebug(this, isDebugVersion())

        XGPushManager.registerPush(this, object : XGIOperateCallback {
            override fun onSuccess(data: Any, flag: Int) {
                MyLog.d("TPush", "注册成功，设备token为：" + data)
                // The token is published on the UI thread of the oldest recorded activity; if none
                // is recorded yet, the token is dropped.
                val first = synchronized(activityStack) { activityStack.firstOrNull() }
                first?.runOnUiThread {
                    GlobalVar.pushToken.value = data.toString()
                }
            }

            override fun onFail(data: Any, errCode: Int, msg: String) {
                MyLog.d("TPush", "注册失败，错误码：$errCode,错误信息：$msg")
                // postValue can be called from any thread, so no activity is needed here.
                GlobalVar.pushInitFail.postValue(true)
            }
        })
    }

    private fun getProcessNameO(): String? {
        val am = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // Returns null when no running process matches this pid.
        for (runningAppProcessInfo in am.runningAppProcesses) {
            if (runningAppProcessInfo.pid == android.os.Process.myPid()) {
                return runningAppProcessInfo.processName
            }
        }
        return null
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs after the base context is attached so that code and resources from installed splits
        // can be loaded.
        SplitCompat.install(this)
    }

    private fun configUnits() {
        // Lets AutoSize adapt dp values and millimetre subunits.
        AutoSizeConfig.getInstance().unitsManager
            .setSupportDP(true)
            .setSupportSubunits(Subunits.MM)
    }

    override fun onTerminate() {
        // Android does not call this on production devices, so cleanup placed here will not run
        // there.
        MyLog.d(this, "onTerminate")
        super.onTerminate()
    }

}
