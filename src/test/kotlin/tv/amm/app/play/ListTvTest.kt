package tv.amm.app.play

import tv.amm.app.texts
import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.R
import tv.amm.app.network.api
import tv.amm.app.ui.play.listplay.AliyunListPlayerActivity
import tv.amm.app.ui.play.listplay.AliyunRecyclerViewAdapter
import tv.amm.app.ui.tv.TvActivity

/** D6 short-video swipe player and D7 TV channel with its schedule; neither has a caller, so both start directly. */
@RunWith(RobolectricTestRunner::class)
class ListTvTest : PlayHost() {

    /** D6: the feed's first video plays on the player's clock; like and favourite need a login and then reach the server. */
    @Test
    fun listPlayerPlaysTheFeedAndTakesLikeAndFavourite() {
        val app = RuntimeEnvironment.getApplication()
        val feed = runBlocking { api.getLiveList("come_soon", 0, 20, null, "{\"sorts\":\"hot\"}", "hot") }.data!![0].list
        AliyunListPlayerActivity.star(Robolectric.buildActivity(Activity::class.java).setup().get(), "hot", 0, 0, feed)
        val a = next(AliyunListPlayerActivity::class.java)
        val list = all(a.window.decorView).filterIsInstance<RecyclerView>().first()
        rows(list)
        play(200)
        val row = list.findViewHolderForLayoutPosition(0) as AliyunRecyclerViewAdapter.MyViewHolder
        assertTrue(waitUntil { row.tv_duration.text.toString() == "02:00" })
        val from = row.seek_bar.progress
        play(5000)
        assertTrue(row.seek_bar.progress - from in 4000..5200)

        row.lv_great.performClick()
        assertEquals(MultipleLoginActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
        val me = viewer()["account"]
        row.lv_great.performClick()
        row.collect.performClick()
        val id = feed[0].dataId
        assertTrue(waitUntil { "$me|player|$id" in backend.likes })
        assertTrue(waitUntil { backend.collects.any { it["account"] == me && it["objectId"].toString() == "$id" } })
    }

    /** D7: the channel plays live under its title; today's schedule is listed with its times; another day shows its own list, whose programmes play back. */
    @Test
    fun tvChannelPlaysLiveAndListsTheSchedule() {
        val a = Robolectric.buildActivity(TvActivity::class.java).setup().get()
        assertTrue(waitUntil { a.findViewById<TextView>(R.id.live_title).text == "City One" })
        assertTrue(waitUntil { a.findViewById<View>(R.id.loading).visibility == View.GONE })
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.live).visibility)

        val days = a.findViewById<RecyclerView>(R.id.date_recycler)
        val subjects = a.findViewById<RecyclerView>(R.id.subject_recycler)
        assertTrue(waitUntil { days.adapter!!.itemCount == 7 && subjects.adapter!!.itemCount == 3 })
        assertEquals(listOf(3), a.weekList.indices.filter { a.weekList[it].focus })
        val today = rows(subjects).map { texts(it) }
        assertEquals(listOf("07:00", "14:00", "21:00"), today.map { r -> r.first { it.matches(Regex("\\d\\d:\\d\\d")) } })
        assertTrue(today[0].contains("Morning news"))
        assertEquals(a.subjectList.map { it.isLive }, a.subjectList.map { it.focus })

        rows(days)[0].performClick()
        assertTrue(waitUntil { a.subjectList.size == 3 && a.subjectList.all { it.itemDate == a.weekList[0].itemDate } })
        val back = a.getString(R.string.play_back)
        assertTrue(rows(subjects).all { back in texts(it) })
        // a past programme plays back on demand in place of the live stream
        rows(subjects)[0].performClick()
        assertTrue(waitUntil { a.findViewById<View>(R.id.watch_back).visibility == View.VISIBLE })
        assertEquals(View.GONE, a.findViewById<View>(R.id.live).visibility)
    }
}
