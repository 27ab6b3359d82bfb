/*
 * Turns a JSON array of danmaku entries into right-to-left scrolling items sorted by time. Each
 * item has fixed priority, padding, size and white colour, and only pointTime and content are read
 * from each entry.
 */
package tv.amm.app.ui.play.danma

import android.annotation.SuppressLint
import android.graphics.Color
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.IDanmakus
import master.flame.danmaku.danmaku.model.android.Danmakus
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser
import master.flame.danmaku.danmaku.parser.android.JSONSource
import org.json.JSONArray

class DanmaParser : BaseDanmakuParser() {
    /**
     * Any data source that is not a JSONSource yields an empty collection.
     */
    override fun parse(): Danmakus =
        if (mDataSource is JSONSource) doParse(
            (mDataSource as JSONSource).data()
        ) else Danmakus()

    @SuppressLint("ResourceAsColor")
    private fun doParse(source: JSONArray): Danmakus {
        val danmakus = Danmakus(IDanmakus.ST_BY_TIME, false, mContext.baseComparator)
        // getLong and getString throw JSONException when an entry lacks pointTime or content,
        // which ends the whole parse.
        for (i in 0 until source.length()) {
            val mData = source.getJSONObject(i)
            //  弹幕类型
            val type = BaseDanmaku.TYPE_SCROLL_RL
            val danmaku = mContext.mDanmakuFactory.createDanmaku(type, mContext)
            //  弹幕开始播放时间, 相对视频开始时间而言的 MS 值
            danmaku.time = mData.getLong("pointTime")
            //  弹幕内容
            danmaku.text = mData.getString("content")
            //  弹幕优先级
            danmaku.priority = 1
            danmaku.padding = 5
            danmaku.isLive = true
            danmaku.textSize = 40f
            danmaku.textColor = Color.WHITE
            danmaku.flags = mContext.mGlobalFlagValues
            danmaku.setVisibility(true)
            danmakus.addItem(danmaku)
        }
        return danmakus
    }
}
