package tv.amm.app.play

import tv.amm.app.texts
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import com.aliyun.svideo.common.utils.FastClickUtil
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.server.M
import stubs.server.eps
import stubs.server.l
import tv.amm.app.AppHost
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.R
import tv.amm.app.me.signIn
import tv.amm.app.router.Router
import tv.amm.app.ui.dialog.ConfirmDialog
import tv.amm.app.ui.dialog.RechargeDialog
import tv.amm.app.ui.play.CommentDialog
import tv.amm.app.ui.play.PayVideoDialog
import tv.amm.app.ui.play.VideoActivity
import tv.amm.app.ui.play.VideoCommentFragment
import tv.amm.app.ui.play.VideoFragment
import tv.amm.app.util.Sp

/** Opens the player the way the app's links do; signs in fresh viewers; reads what the screens show. */
abstract class PlayHost : AppHost() {
    val movie = "amm://app/movie/detail?type=movie&dataId=1001&groupId=100"
    /** The paid drama Ocean Street, Episode 1. */
    val drama = "amm://app/drama/detail?type=drama&dataId=2001&groupId=200"

    @Before
    fun guest() {
        Sp.putString("ACCESS_TOKEN", "")
        Sp.putBool("SHOW_BARRAGE", false)
        Sp.putString("dataId", "")
        Sp.putString("groupId", "")
        FastClickUtil::class.java.getDeclaredField("lastClick").apply { isAccessible = true }.setLong(null, Long.MIN_VALUE / 2)
    }

    fun open(link: String): ActivityController<VideoActivity> {
        Router.go(link, Robolectric.buildActivity(Activity::class.java).setup().get())
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(VideoActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(VideoActivity::class.java, intent).setup()
    }

    /** A fresh account signed in through the app's login request, holding [diamonds]. */
    fun viewer(diamonds: Long = 0): M = signIn().also { it["surplusDiamond"] = diamonds }

    fun M.diamonds() = (this["surplusDiamond"] as Number).toLong()

    /** The order a purchase of the paid drama Ocean Street (group 200) leaves for [me]. */
    fun boughtOceanStreet(me: M) {
        backend.orders += linkedMapOf("id" to backend.nextId(), "account" to me["account"], "groupId" to 200L, "moduleName" to "drama",
            "payDiamond" to 20L, "addTime" to backend.now(), "validity" to "2099-01-01")
    }

    /** Opens the paid drama Ocean Street, taps its price and confirms the purchase in the pay sheet. */
    fun buy(): VideoActivity {
        val a = open(drama).get()
        assertTrue(waitUntil { a.findViewById<View>(R.id.payInfoLayout).visibility == View.VISIBLE })
        a.findViewById<TextView>(R.id.tvPayPrice).performClick()
        assertTrue(waitUntil { popup(PayVideoDialog::class.java) != null })
        val pay = popup(PayVideoDialog::class.java)!!
        assertEquals("20", pay.findViewById<TextView>(R.id.tvPrice).text.toString())
        pay.findViewById<View>(R.id.tvCommit).performClick()
        ShadowDialog.getShownDialogs().filterIsInstance<ConfirmDialog>().last().findViewById<View>(R.id.sure).performClick()
        return a
    }

    fun play(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun VideoActivity.player(): AliyunVodPlayerView = findViewById(R.id.vod_player)

    fun AliyunVodPlayerView.button(name: String): View =
        ArrayList<View>().also { findViewsWithText(it, name, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION) }.first()

    /** The rows a list shows once laid out on a phone-sized screen. */
    fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    fun all(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

    fun <T : View> popup(type: Class<T>): T? =
        ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { all(it.window!!.decorView) }.filterIsInstance(type).lastOrNull()
}

/** D1 player, D2 info tab, D3 comments tab, K3 pay-per-view. */
@RunWith(RobolectricTestRunner::class)
class VideoPlayTest : PlayHost() {

    private inline fun <reified T> VideoActivity.tab(): View {
        assertTrue(waitUntil { supportFragmentManager.fragments.any { it is T && it.view != null } })
        return supportFragmentManager.fragments.first { it is T }.requireView()
    }

    /** D1: a movie link plays the server's video on the player's clock; completion moves to the next episode. */
    @Test
    fun linkPlaysTheVideoAndCompletionPlaysTheNextEpisode() {
        val a = open(movie).get()
        assertTrue(waitUntil { a.player().duration > 0 })
        play(5000)
        assertTrue(a.player().videoPosition in 4000..5600)
        assertEquals(View.GONE, a.findViewById<LinearLayoutCompat>(R.id.payInfoLayout).visibility)

        val me = viewer()
        val c = open("amm://app/variety/detail?type=variety&dataId=3001&groupId=300")
        val v = c.get()
        // the player takes the episode's length from the playAuth the backend answers
        assertTrue(waitUntil { v.player().duration > 0 })
        val length = eps(backend.videos.first { it.l("id") == 300L }).first().l("duration") * 1000
        assertEquals(length, v.player().duration.toLong())
        play(length + 1000)
        assertTrue(waitUntil { v.videoDetailVo?.id == 3002L && v.player().duration > 0 })
        play(3000)
        c.pause()
        assertTrue(waitUntil { backend.history.any { it["account"] == me["account"] } })
        val h = backend.history.single { it["account"] == me["account"] }
        assertEquals("3002", h["targetId"].toString())
        // opening the title again resumes the episode watched last where it was left
        val again = open("amm://app/variety/detail?type=variety&dataId=3001&groupId=300").get()
        assertTrue(waitUntil { again.videoDetailVo?.id == 3002L && again.player().duration > 0 })
        play(500)
        assertTrue(again.player().videoPosition >= (h["accessProgress"] as Number).toLong() / 1000 * 1000)
    }

    /** D1: a title with ads shows the server's pre-roll for its seconds before the video, and its pause ad on a pause. */
    @Test
    fun aTitleWithAdsShowsThePreRollThenThePauseAd() {
        val a = open("amm://app/movie/detail?type=movie&dataId=1011&groupId=101").get()
        val ad = a.player().advVideoView
        assertTrue(waitUntil { ad.visibility == View.VISIBLE })
        play(4000)
        assertEquals(View.VISIBLE, ad.visibility)
        play(1500)
        assertTrue(waitUntil { ad.visibility == View.GONE && a.player().duration > 0 })
        a.player().button("play").performClick()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ly_advs).visibility)
    }

    /** D1: the player's "next" button plays the next episode, of a drama and of a variety show. */
    @Test
    fun nextButtonPlaysTheNextEpisode() {
        for ((link, next) in listOf(drama to 2002L, "amm://app/variety/detail?type=variety&dataId=3001&groupId=300" to 3002L)) {
            val a = open(link).get()
            assertTrue(waitUntil { a.player().duration > 0 })
            a.player().button("next").performClick()
            assertTrue(link, waitUntil { a.videoDetailVo?.id == next && a.player().duration > 0 })
        }
    }

    /** D1: a danmaku typed while watching is stored at its play time. */
    @Test
    fun sentDanmakuIsStoredAtItsPlayTime() {
        val me = viewer()["nickname"]
        val a = open(movie).get()
        assertTrue(waitUntil { a.player().duration > 0 })
        play(6000)
        a.findViewById<View>(R.id.videoBarrage).performClick()
        a.findViewById<View>(R.id.videoInput).performClick()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ly_input).visibility)
        a.findViewById<EditText>(R.id.et_barrage).setText("Nice harbour $me")
        a.findViewById<View>(R.id.send).performClick()
        assertTrue(waitUntil { backend.barrages.any { it["content"] == "Nice harbour $me" } })
        val d = backend.barrages.first { it["content"] == "Nice harbour $me" }
        assertEquals(1001L, (d["dataId"] as Number).toLong())
        assertTrue((d["pointTime"] as Number).toLong() in 5000..6600)
        assertTrue(waitUntil { a.findViewById<EditText>(R.id.et_barrage).text.isEmpty() })
    }

    /** D2: the info tab lists the episodes and the cast; a rating and a guess-you-like favourite reach the server. */
    @Test
    fun infoTabListsEpisodesAndTakesRatingAndFavourite() {
        val me = viewer()
        val dc = open(drama)
        val d = dc.get().tab<VideoFragment>()
        val episodes = d.findViewById<RecyclerView>(R.id.drama_recycler)
        assertTrue(waitUntil { episodes.adapter?.itemCount == 3 })
        assertEquals(listOf("1", "2", "3"), rows(episodes).map { it.findViewById<TextView>(R.id.digital).text.toString() })
        // leaving the drama before its episode list scrolls to the focused episode (600 ms) does not crash
        dc.pause().stop().destroy()
        play(1000)
        // nor does leaving a variety show right after picking an episode, which scrolls to it 600 ms later
        val vc = open("amm://app/variety/detail?type=variety&dataId=3001&groupId=300")
        val series = vc.get().tab<VideoFragment>().findViewById<RecyclerView>(R.id.series_recycler)
        assertTrue(waitUntil { series.adapter?.itemCount == 2 })
        play(1000)
        series.scrollToPosition(1)
        rows(series).first { "Week 2" in texts(it) }.performClick()
        vc.pause().stop().destroy()
        play(1000)

        val v = open(movie).get().tab<VideoFragment>()
        // the title's tag groups: the first is the hot line; the score link carries no userScore of this viewer
        assertTrue(waitUntil { v.findViewById<TextView>(R.id.hot).text.toString() == "Romance·City" })
        assertTrue(waitUntil { rows(v.findViewById(R.id.abs_recycler)).any { "Lee Ming" in texts(it) && "Captain" in texts(it) } })
        v.findViewById<View>(R.id.score).performClick()
        play(100)
        assertEquals(0f, v.findViewById<RatingBar>(R.id.rating).rating)
        v.findViewById<RatingBar>(R.id.rating).rating = 3.5f
        v.findViewById<View>(R.id.post).performClick()
        assertTrue(waitUntil { backend.scores["${me["account"]}|player|1001"] == 7L })

        val guess = v.findViewById<RecyclerView>(R.id.guess_recycler)
        val row = rows(guess).first { "Mountain Road" in texts(it) }
        row.findViewById<View>(R.id.operate).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView.findViewById<View>(R.id.ly_privacy).performClick()
        assertTrue(waitUntil { backend.collects.any { it["account"] == me["account"] && it["objectId"].toString() == "1011" } })
    }

    /** D3: a posted comment is listed, a reply shows under it, and a like is counted. */
    @Test
    fun postedCommentIsListedRepliedAndLiked() {
        val me = viewer()["nickname"].toString()
        val a = open("amm://app/movie/detail?type=movie&dataId=1011&groupId=101").get()
        val frag = a.tab<VideoCommentFragment>()
        val text = "Fine mountain scene $me"
        a.findViewById<TextView>(R.id.comment).performClick()
        send(text)
        val list = frag.findViewById<RecyclerView>(R.id.com_recycler)
        assertTrue(waitUntil { rows(list).any { text in texts(it) } })
        assertTrue("刚刚" in texts(rows(list).first { text in texts(it) }))
        val c = backend.comments.first { it["content"] == text }
        assertEquals("1011", c["objectId"].toString())

        rows(list).first { text in texts(it) }.findViewById<View>(R.id.ly_l).performClick()
        assertTrue(waitUntil { backend.likes.any { it.endsWith("|comment|${c["id"]}") } })

        rows(list).first { text in texts(it) }.performClick()
        assertTrue(waitUntil { frag.findViewById<TextView>(R.id.reply).text.contains(me) })
        frag.findViewById<TextView>(R.id.reply).performClick()
        send("Agreed $me")
        val replies = frag.findViewById<RecyclerView>(R.id.reply_recycler)
        assertTrue(waitUntil { rows(replies).any { "Agreed $me" in texts(it) } })
        assertTrue(backend.comments.any { it["content"] == "Agreed $me" && it["commentId"].toString() == c["id"].toString() })

        // another viewer, on a fresh page, likes the comment with the like of its reply sheet's first row (the comment itself)
        val other = viewer()["account"]
        val f2 = open("amm://app/movie/detail?type=movie&dataId=1011&groupId=101").get().tab<VideoCommentFragment>()
        val list2 = f2.findViewById<RecyclerView>(R.id.com_recycler)
        assertTrue(waitUntil { rows(list2).any { text in texts(it) } })
        rows(list2).first { text in texts(it) }.performClick()
        rows(f2.findViewById(R.id.reply_recycler)).first().findViewById<View>(R.id.ly_l).performClick()
        assertTrue(waitUntil { "$other|comment|${c["id"]}" in backend.likes })
    }

    private fun send(text: String) {
        val d = ShadowDialog.getLatestDialog() as CommentDialog
        assertTrue(d.isShowing)
        d.findViewById<EditText>(R.id.et_comment).setText(text)
        d.findViewById<View>(R.id.send).performClick()
    }

    /** K3: enough diamonds unlock the episode and lower the balance in the backend. */
    @Test
    fun buyingWithEnoughDiamondsUnlocksTheEpisode() {
        val me = viewer(100)
        val a = buy()
        assertTrue(waitUntil { backend.orders.any { it["account"] == me["account"] } })
        assertTrue(waitUntil { a.findViewById<View>(R.id.payInfoLayout).visibility == View.GONE })
        assertEquals(View.GONE, a.findViewById<RelativeLayout>(R.id.tryWatchCompleteLayout).visibility)
        assertTrue(waitUntil { popup(PayVideoDialog::class.java)?.findViewById<View>(R.id.payCompleteLayout)?.visibility == View.VISIBLE })
        assertEquals(80L, me.diamonds())
        // the bought episode's page says for how many days it can be watched
        val again = open(drama).get().findViewById<TextView>(R.id.tvPayTipText)
        assertTrue(waitUntil { again.text.toString() == "Bought. Watch it within 30 days" })
    }

    /** K3: too few diamonds buy nothing and open the recharge sheet instead. */
    @Test
    fun tooFewDiamondsOpensRechargeAndBuysNothing() {
        val me = viewer(5)
        buy()
        assertTrue(waitUntil { popup(RechargeDialog::class.java) != null })
        assertEquals(null, popup(PayVideoDialog::class.java))
        assertTrue(backend.orders.none { it["account"] == me["account"] })
        assertEquals(5L, me.diamonds())
    }

    /** The trial of a paid episode locks at its try time unless the viewer bought it. */
    @Test
    fun paidEpisodeLocksAtItsTrialTimeUnlessBought() {
        val a = open(drama).get()
        assertTrue(waitUntil { a.player().duration > 0 })
        val lock = a.findViewById<RelativeLayout>(R.id.tryWatchCompleteLayout)
        play(30_000)
        assertEquals(View.GONE, lock.visibility)
        play(31_000)
        assertEquals(View.VISIBLE, lock.visibility)
        val at = a.player().videoPosition
        play(20_000)
        assertEquals(at, a.player().videoPosition)
        assertTrue(at in 60_000..61_000)

        boughtOceanStreet(viewer(0))
        val b = open(drama).get()
        assertTrue(waitUntil { b.player().duration > 0 })
        play(70_000)
        assertEquals(View.GONE, b.findViewById<RelativeLayout>(R.id.tryWatchCompleteLayout).visibility)
        assertTrue(b.player().videoPosition > 65_000)
    }

    /** A guest is sent to login from comment, danmaku and price; an empty comment is not sent. */
    @Test
    fun guestGoesToLoginAndEmptyCommentIsNotSent() {
        val a = open("amm://app/movie/detail?type=movie&dataId=1011&groupId=101").get()
        a.tab<VideoCommentFragment>()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        for (id in listOf(R.id.comment, R.id.videoInput)) {
            a.findViewById<TextView>(id).performClick()
            waitUntil { true }
            assertEquals(MultipleLoginActivity::class.java.name, app.nextStartedActivity?.component?.className)
        }
        val me = viewer()
        a.findViewById<TextView>(R.id.comment).performClick()
        send("")
        waitUntil(500) { false }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(backend.comments.none { it["account"] == me["account"] })
    }
}
