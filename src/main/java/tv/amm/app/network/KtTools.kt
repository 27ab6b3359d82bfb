/*
 * Shared top-level helpers for the app: network-response adapters, display-cutout and immersive
 * layout adjustments, reflection-based instantiation, screen launching, list paging triggers and
 * background live-room, follow and block operations. The three Flowable adapters subscribe through
 * RxSchedulers.io_main() and reduce each BaseRs to a single observer call, showing the server
 * message as a toast when the code is not 0. exitLive, followOperate and blackOperate each launch
 * a GlobalScope coroutine and store it in the shared job field. The follow and block retry helpers
 * clear that field when they finish, but only while it still points at their own coroutine.
 * Network calls go through api, and every read of api asks ServiceCreator for a service.
 */
package tv.amm.app.network

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import io.reactivex.Flowable
import java.io.Serializable
import java.lang.reflect.ParameterizedType
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.config.URL
import tv.amm.app.data.ArrayRs
import tv.amm.app.data.BaseRs
import tv.amm.app.data.ObjectRs
import tv.amm.app.data.entity.IM
import tv.amm.app.im.IMTool
import tv.amm.app.network.rx.RxSchedulers
import tv.amm.app.network.rx.RxSubscriber
import tv.amm.app.tag.GlobalVar
import tv.amm.app.util.MyToast
import tv.amm.app.util.Sp

/**
 * Counts consecutive failed exit requests made by exitLive; a success resets it to 0.
 */
var exitLiveTimes: Int = 0
var isRefreshing = false
/**
 * Holds the coroutine most recently launched by exitLive, followOperate or blackOperate; each
 * launch overwrites it, so only the newest one is reachable here.
 */
var job: Job? = null
/**
 * Creates T through its no-argument constructor by reflection; a type without an accessible one
 * throws at runtime.
 */
inline fun <reified T> getInstance(): T = T::class.java.newInstance()
val api: ApiService
    get() = ServiceCreator.create(ApiService::class.java)

/**
 * The cast to ObjectRs<T> is unchecked because of erasure, so a wrong element type only fails
 * later, where data is used. Results: code 0 gives (data, 0); code 2202 shows the not_enough
 * string and gives (null, -1); any other server code shows its message, if present, and gives
 * (null, code); a transport failure gives (null, its code) with no toast.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Flowable<ObjectRs<T>>.callObjectVo(
    observer: (T?, code: Int) -> Unit
): RxSubscriber<BaseRs> {
    return compose(RxSchedulers.io_main())
        .subscribeWith(object : RxSubscriber<BaseRs>() {
            override fun onSuccess(o: BaseRs) {
                if (o.code == 0) {
                    val rs: ObjectRs<T> = o as ObjectRs<T>
                    observer(rs.data, 0)
                } else if (o.code == 2202) {
                    MyToast.show(MyApplication.context.getString(R.string.not_enough))
                    observer(null, -1)
                } else {
                    o.message?.let {
                        MyToast.show(it)
                    }
                    observer(null, o.code)
                }
            }

            override fun onFailure(msg: String?, code: Int) {
                observer(null, code)
            }
        })
}

/**
 * Same pattern as callObjectVo, but the observer never receives a code: a server error and a
 * transport failure both arrive as null, and only the server error shows a toast.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Flowable<ArrayRs<T>>.callArrayVo(
    observer: (ArrayList<T>?) -> Unit
): RxSubscriber<BaseRs> {
    return compose(RxSchedulers.io_main())
        .subscribeWith(object : RxSubscriber<BaseRs>() {
            override fun onSuccess(o: BaseRs) {
                if (o.code == 0) {
                    val rs: ArrayRs<T> = o as ArrayRs<T>
                    observer(rs.data)
                } else {
                    o.message?.let {
                        MyToast.show(it)
                    }
                    observer(null)
                }
            }

            override fun onFailure(msg: String?, code: Int) {
                observer(null)

            }
        })
}

/**
 * Passes the whole response on code 0 and null otherwise, so callers cannot tell a server
 * rejection from a network failure.
 */
fun Flowable<BaseRs>.callBaseVo(
    observer: (BaseRs?) -> Unit
): RxSubscriber<BaseRs> {
    return compose(RxSchedulers.io_main())
        .subscribeWith(object : RxSubscriber<BaseRs>() {
            override fun onSuccess(o: BaseRs) {
                if (o.code == 0) {
                    observer(o)
                } else {
                    o.message?.let {
                        MyToast.show(it)
                    }
                    observer(null)
                }
            }

            override fun onFailure(msg: String?, code: Int) {
                observer(null)

            }
        })
}

val isCutout: Boolean
    get() = Sp.getBool("CUT_OUT", false)

fun cutout(): Int = Sp.getInt("SAFE_TOP")

/**
 * Moves the view down by the saved SAFE_TOP value, for example SAFE_TOP 80 gives topMargin 110
 * with increase, 80 without and 0 with cancel. It does nothing unless CUT_OUT is stored as true.
 */
fun cutoutView(view: View, increase: Boolean = true, cancel: Boolean = false) {
    if (!isCutout) return
    // Throws if the view's layout params are not margin params, so call this only on views inside
    // layouts that provide them.
    val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
    when (view.layoutParams) {
        is LinearLayout.LayoutParams -> (layoutParams as LinearLayout.LayoutParams).topMargin =
            if (cancel) 0 else cutout() + if (increase) 30 else 0
        is RelativeLayout.LayoutParams -> (layoutParams as RelativeLayout.LayoutParams).topMargin =
            if (cancel) 0 else cutout() + if (increase) 30 else 0
        else -> layoutParams.topMargin =
            if (cancel) 0 else cutout() + if (increase) 30 else 0
    }
    // Assigning the params back makes the view request a new layout with the changed value.
    view.layoutParams = layoutParams
}
/**
 * Uses the same formula as cutoutView, but writes height: with SAFE_TOP 80, the height becomes
 * 110, 80 or 0.
 */
fun cutoutViewHeight(view: View, increase: Boolean = true, cancel: Boolean = false) {
    if (!isCutout) return
    val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
    when (view.layoutParams) {
        is LinearLayout.LayoutParams -> (layoutParams as LinearLayout.LayoutParams).height =
            if (cancel) 0 else cutout() + if (increase) 30 else 0
        is RelativeLayout.LayoutParams -> (layoutParams as RelativeLayout.LayoutParams).height =
            if (cancel) 0 else cutout() + if (increase) 30 else 0
        else -> layoutParams.height =
            if (cancel) 0 else cutout() + if (increase) 30 else 0
    }
    view.layoutParams = layoutParams
}

/**
 * Only the top padding changes; start, end and bottom keep their current values.
 */
fun cutoutPadding(view: View) {
    if (!isCutout) return
    view.setPadding(view.paddingStart, cutout(), view.paddingEnd, view.paddingBottom)
}

/**
 * Runs even when no cutout is recorded, so it can undo cutoutPadding on any device.
 */
fun cutoutPaddingZero(view: View) {
    view.setPadding(view.paddingStart, 0, view.paddingEnd, view.paddingBottom)
}

fun setPaddingBottom(view: View, value: Int) {
    view.setPadding(view.paddingStart, view.paddingTop, view.paddingEnd, value)
}

/**
 * 沉浸式状态栏
 */
fun fullLayout(activity: Activity, hideNavigation: Boolean = false, hideLayoutNavigation: Boolean = false) {
    // hideNavigation hides both bars and draws under them, and they stay hidden until a swipe;
    // hideLayoutNavigation only lets content draw behind the navigation bar. With neither flag,
    // content extends only under the status bar.
    activity.window.decorView.systemUiVisibility = if (hideNavigation) {
        activity.window.navigationBarColor = Color.TRANSPARENT
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    } else {
        if (hideLayoutNavigation) {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }
    // The status bar turns transparent in every branch, so content laid out under it shows
    // through.
    activity.window.statusBarColor = Color.TRANSPARENT
}

@Suppress("UNCHECKED_CAST")
fun <T> genericInstance(clazzObj: Any): T {
    // Reads the first type argument of clazzObj's direct superclass, for example Foo for class Bar
    // : Base<Foo>(). It throws ClassCastException when that superclass is not parameterized or
    // when the argument is not a plain class.
    val type = (clazzObj.javaClass.genericSuperclass as ParameterizedType).getActualTypeArguments()[0]
    return (type as Class<T>).newInstance()
}

@Suppress("UNCHECKED_CAST")
fun <T> genericInstance(clazzObj: Any, par: CoroutineScope): T {
    val type = (clazzObj.javaClass.genericSuperclass as ParameterizedType).getActualTypeArguments()[0]
    // Needs a public constructor that takes exactly one CoroutineScope, and passes par to it.
    return (type as Class<T>).getConstructor(Class.forName("kotlinx.coroutines.CoroutineScope")).newInstance(par)
}

@Suppress("UNCHECKED_CAST")
fun <T> genericClass(clazzObj: Any): Class<T> {
    val type = (clazzObj.javaClass.genericSuperclass as ParameterizedType).getActualTypeArguments()[0]
    return type as Class<T>
}

/**
 * Blank or null input gives an empty string. A relative path such as "a/b.png" gets the stored
 * image_server prefix, or the built-in default. Any value that starts with "http" is returned
 * unchanged.
 */
fun imageUrl(url: String?): String {
    return if (url.isNullOrBlank()) {
        ""
    } else if (!url.startsWith("http") && !url.startsWith("https")) {
        "${Sp.getString("image_server", "https://img.example/")}${url}"
    } else {
        url
    }
}

/**
 * Copies every map entry into the intent as a Serializable extra; a null map starts the activity
 * with no extras.
 */
inline fun <reified T : AppCompatActivity> Context.SM(map: HashMap<String, Serializable>? = null) {
    val intent = Intent(this, T::class.java)
    map?.let {
        for (item in it.keys) {
            intent.putExtra(item, it[item])
        }
    }
    startActivity(intent)
}

inline fun <reified T : AppCompatActivity> Context.SM(vararg args: Pair<String, Serializable>) {
    val intent = Intent(this, T::class.java)
    // map is used here only for its side effect of adding each pair as an extra.
    args.map { p -> intent.putExtra(p.first, p.second) }
    startActivity(intent)
}

inline fun <reified T : AppCompatActivity> Fragment.SM(map: HashMap<String, Serializable>? = null) {
    // Builds the intent from the fragment's current context, so the fragment must be attached.
    val intent = Intent(context, T::class.java)
    map?.let {
        for (item in it.keys) {
            intent.putExtra(item, it[item])
        }
    }
    startActivity(intent)
}

inline fun <reified T : AppCompatActivity> Fragment.SM(vararg args: Pair<String, Serializable>) {
    val intent = Intent(context, T::class.java)
    args.map { p -> intent.putExtra(p.first, p.second) }
    startActivity(intent)
}

/**
 * 打印facebook key hash
 */

fun getFacebookHashKey(activity: Activity) {
    // Logs the Base64 SHA digest of each signing certificate under the facebook_hash_key tag.
    // Lookup or algorithm errors are swallowed and nothing is logged.
    try {
        val info: PackageInfo = activity.packageManager.getPackageInfo(
            activity.packageName,
            PackageManager.GET_SIGNATURES
        )
        for (signature in info.signatures) {
            val md: MessageDigest = MessageDigest.getInstance("SHA")
            md.update(signature.toByteArray())
            Log.d("facebook_hash_key", "getFacebookHashKey: ${Base64.encodeToString(md.digest(), Base64.DEFAULT)}")
        }
    } catch (e: PackageManager.NameNotFoundException) {

    } catch (e: NoSuchAlgorithmException) {

    }
}

fun buildUrl(url: String): String{
    // Joins the two strings with no separator, so the slash must come from BASE_URL or the path.
    return "${URL.BASE_URL}$url"
}

fun RecyclerView.loadMore(observer: () -> Unit) {
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Checks only when scrolling settles. Since canScrollVertically(1) is false at the
            // bottom, the observer runs each time the list comes to rest there, and also when its
            // content is too short to scroll.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val canScrollUp = !recyclerView.canScrollVertically(-1)
                val canScrollDown = !recyclerView.canScrollVertically(1)
                if (canScrollDown) observer.invoke()
            }
        }
    })
}

fun RecyclerView.loadMoreTop(observer: () -> Unit) {
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Mirror of loadMore: it fires when the list rests at its top, or when its content
            // cannot scroll.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val canScrollUp = !recyclerView.canScrollVertically(-1)
                val canScrollDown = !recyclerView.canScrollVertically(1)
                if (canScrollUp) observer.invoke()
            }
        }
    })
}

fun dateToStamp(s: String): Long {
    // Expects exactly 14 digits, year to seconds, and parses them in the device's default time
    // zone. Input that does not match throws ParseException, and the milliseconds are divided down
    // to whole seconds.
    val simpleDateFormat = SimpleDateFormat("yyyyMMddHHmmss")
    val date = simpleDateFormat.parse(s)
    return date.time / 1000
}

/**
 * 是否是debug包
 * @return Boolean true 是
 */
fun isDebugVersion(): Boolean {
    return try {
        val info: ApplicationInfo = MyApplication.context.getApplicationInfo()
        // Tests the FLAG_DEBUGGABLE bit; any exception while reading it counts as a release build.
        info.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    } catch (e: Exception) {
        false
    }
}

fun exitLive(liveId: Long) {
    // After 10 consecutive failures, the next call resets the counter and returns without a
    // request, so one exit makes at most 10 attempts.
    if (exitLiveTimes >= 10) {
        exitLiveTimes = 0
        return
    }
    // The current room is cleared right away, before the request runs or succeeds.
    GlobalVar.currentLiveId = null
    job = GlobalScope.launch {
        // With no login token, the method only leaves the group on the messaging side and sends no
        // server request.
        if (Sp.token.isBlank()) {
            IMTool.quitGroup(liveId.toString())
            return@launch
        }
        fetchObj(
            block = {
                api.exitLive(liveId)
            },
            callback = { serverMsg ->
                if (serverMsg == null) {
                    // A null reply counts as a failure, and calling exitLive again launches a new
                    // coroutine and replaces job.
                    exitLiveTimes++
                    exitLive(liveId)
                } else {
                    val imMsgList = serverMsg.imMsgList
                    if (!imMsgList.isNullOrEmpty()) {
                        // Only the first entry of imMsgList is parsed and sent to the room's
                        // group.
                        val im = Gson().fromJson(imMsgList[0], IM::class.java)
                        IMTool.sendGroupMsg(im, liveId.toString(), true)
                    }
                    exitLiveTimes = 0
                }
            }
        )
    }
}

// Retries on failure, at most three attempts in total
private suspend fun followOperateRetry(
    follow: Boolean,
    liveId: Long,
    account: String,
    identify: String?,
    block: ((BaseRs) -> Unit)?,
    time: Int = 0
) {
    // A null reply or a non-zero code ends the method at once, with no retry; only thrown
    // exceptions lead to another attempt.
    if (time >= 3) return
    try {
        // Unfollow uses noFollow. Follow uses follow when liveId is -1, and followAnchor with the
        // room id otherwise.
        val rs = if (!follow) {
            api.noFollow(account)
        } else {
            if (liveId == -1L) {
                api.follow(account)
            } else {
                api.followAnchor(account, liveId)
            }
        }
        if (rs == null) {
            return
        }
        if (rs.code != 0) {
            MyToast.show(rs?.message)
            return
        }
        // The success toast reads its string through the last activity on the stack; an empty
        // stack throws, and that counts as a failure and sends the request again.
        MyToast.show(
            (MyApplication.activityStack.last() as Activity).getString(
                if (follow) R.string.follow_success else R.string.no_follow_success
            )
        )
        // With no identifier given, the friend change waits for a getIMAccount lookup and is
        // skipped if that lookup yields no account.
        if (identify.isNullOrBlank()) {
            getIMAccount(account, block = {
                if (follow) {
                    IMTool.addFriend(it)
                } else {
                    IMTool.deleteFriend(it)
                }
            })
        } else {
            if (follow) {
                IMTool.addFriend(identify)
            } else {
                IMTool.deleteFriend(identify)
            }
        }
        // block runs inside the try, so an exception from it also repeats the whole server
        // request.
        block?.invoke(rs!!)
    } catch (e: Exception) {
        followOperateRetry(follow, liveId, account, identify, block, time + 1)
    } finally {
        // coroutineContext[Job] is this coroutine's own Job, so a newer launch already stored in
        // job is neither cancelled nor cleared.
        if (job === coroutineContext[Job]) {
            job?.cancel()
            job = null
        }
    }
}

fun followOperate(
    account: String,
    identify: String? = null,
    follow: Boolean,
    liveId: Long = -1,
    block: ((BaseRs) -> Unit)? = null
) {
    // Runs on the main dispatcher, so the toasts and callback run on the UI thread.
    job = GlobalScope.launch(Dispatchers.Main) {
        followOperateRetry(
            follow = follow,
            liveId = liveId,
            account = account,
            identify = identify,
            block = block,
            time = 0
        )
    }
}

// Retries on failure, at most three attempts in total
private suspend fun blackOperateRetry(
    black: Boolean,
    account: String,
    identify: String?,
    block: (() -> Unit)?,
    time: Int = 0
) {
    // Same retry rules as followOperateRetry: null replies and server errors stop at once, and
    // exceptions retry up to the limit.
    if (time >= 3) return
    try {
        val rs = if (!black) {
            api.unblock(account)
        } else {
            api.block(account)
        }
        if (rs == null) {
            return
        }
        if (rs.code != 0) {
            MyToast.show(rs?.message)
            return
        }
        MyToast.show(
            (MyApplication.activityStack.last() as Activity).getString(
                if (black) R.string.block_success else R.string.unblock_success
            )
        )
        // With no identifier given, the blacklist change waits for a getIMAccount lookup and is
        // skipped if that lookup yields no account.
        if (identify.isNullOrBlank()) {
            getIMAccount(account, block = {
                if (black) {
                    IMTool.addToBlackList(it)
                } else {
                    IMTool.removeFromBlackList(it)
                }
            })
        } else {
            if (black) {
                IMTool.addToBlackList(identify)
            } else {
                IMTool.removeFromBlackList(identify)
            }
        }
        block?.invoke()
    } catch (e: Exception) {
        blackOperateRetry(black, account, identify, block, time + 1)
    } finally {
        // Clears the shared job only if it still refers to this coroutine.
        if (job === coroutineContext[Job]) {
            job?.cancel()
            job = null
        }
    }
}

fun blackOperate(
    account: String,
    identify: String? = null,
    black: Boolean,
    block: (() -> Unit)? = null
) {
    // Runs on the main dispatcher and overwrites the shared job with this coroutine.
    job = GlobalScope.launch(Dispatchers.Main) {
        blackOperateRetry(black, account, identify, block, 0)
    }
}

/**
 * Calls block only on code 0 with a non-null accid, and a missing data or accid returns silently.
 * A server error shows its message without retrying. Exceptions, including any thrown by block,
 * retry until time reaches 3.
 */
suspend fun getIMAccount(account: String, time: Int = 0, block: (String) -> Unit) {
    if (time >= 3) return
    try {
        val rs = api.getUserIMInfo(account)
        if (rs == null) {
            return
        }
        if (rs.code == 0) {
            block.invoke(rs.data?.accid ?: return)
            return
        }
        MyToast.show(rs?.message)
    } catch (e: Exception) {
        getIMAccount(account, time + 1, block)
    }
}
