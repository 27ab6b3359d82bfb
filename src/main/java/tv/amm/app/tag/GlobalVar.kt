/*
 * Holds process-wide shared state in one singleton: string keys for content categories, plain
 * mutable fields for live-room and tag data, and LiveData channels that screens observe for tag,
 * login, push, unread and messaging updates.
 */
package tv.amm.app.tag

import androidx.lifecycle.MutableLiveData

object GlobalVar {

    const val TYPE_LIVE = "live"
    const val TYPE_DRAMA = "drama"
    const val TYPE_MOVIE = "movie"
    const val TYPE_VARIETY = "variety"
    const val TYPE_SHORT_VIDEO = "shortVideo"
    const val TYPE_CMS = "TYPE_CMS"

    var lived = false
    var currentLiveId: Long? = null
    /**
     * tagNameList and tagTypeList are separate lists that nothing here keeps the same length.
     */
    val tagNameList = arrayListOf<String>()
    val tagTypeList = arrayListOf<String>()
    var liveTagType: String = ""

    /**
     * A MutableLiveData starts with no value, so observers receive nothing until a value is set or
     * posted.
     */
    val tagArea = MutableLiveData<String>()
    val tagMore = MutableLiveData<String>()
    val liveTagMore = MutableLiveData<String>()
    val loginCode = MutableLiveData<String>()
    val pushToken = MutableLiveData<String>()
    val pushInitFail = MutableLiveData<Boolean>()

    // 账号被顶假上线
    val loginExpired = MutableLiveData<Boolean>()
    // 未读消息
    val unreadCount = MutableLiveData<Int>()
    // IM登录状态
    val imLoginStatus = MutableLiveData<Int>()

}
