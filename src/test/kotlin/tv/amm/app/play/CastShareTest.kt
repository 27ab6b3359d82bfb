package tv.amm.app.play

import tv.amm.app.tap
import tv.amm.app.texts
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tv.amm.app.R
import tv.amm.app.ui.adapter.ProjectAdapter
import tv.amm.app.ui.play.PayVideoDialog
import tv.amm.app.ui.play.ProjectionFragment
import tv.amm.app.ui.play.ShareDialog
import tv.amm.app.ui.play.VideoActivity
import tv.amm.app.ui.play.manager.VideoTouManager

/** D4 cast to TV (the Lebo stand-in finds the device named by lebo.device), D5 share sheet. */
@RunWith(RobolectricTestRunner::class)
class CastShareTest : PlayHost() {

    @After
    fun noDevice() {
        System.clearProperty("lebo.device")
    }

    private fun castPage(link: String = movie, a: VideoActivity = open(link).get()): Pair<VideoActivity, View> {
        assertTrue(waitUntil { a.player().duration > 0 })
        play(5000)
        a.player().button("projection").performClick()
        val f = a.supportFragmentManager.fragments.filterIsInstance<ProjectionFragment>().first()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.container).visibility)
        play(1600)
        return a to f.requireView()
    }

    /** Chooses the one TV found on the cast page [f] once the page's stream, of [seconds], has loaded; the remote shows. */
    private fun castTo(f: View, seconds: Long) {
        val streams = VideoTouManager.instance(RuntimeEnvironment.getApplication())
        assertTrue(waitUntil { streams.getDefinitionData().lastOrNull()?.playURL?.endsWith("?duration=$seconds") == true })
        val list = f.findViewById<RecyclerView>(R.id.tvRecyclerView)
        assertTrue(waitUntil { (list.adapter as ProjectAdapter).data.size == 1 })
        rows(list).first { "Living Room TV" in texts(it) }.performClick()
        assertTrue(waitUntil { f.findViewById<View>(R.id.ly_operation).visibility == View.VISIBLE })
    }

    /** D4: the TV found is listed; choosing it casts from the local position; the TV's clock, total time and seeking (remote and seek bar) show; ending resumes locally there. */
    @Test
    fun castToTheFoundTvPlaysThereAndBack() {
        System.setProperty("lebo.device", "Living Room TV")
        val (a, f) = castPage()
        val at = a.player().videoPosition
        castTo(f, 5400)
        assertEquals("Living Room TV", f.findViewById<TextView>(R.id.tp_name).text.toString())
        play(3000)
        assertEquals("00:08", f.findViewById<TextView>(R.id.tv_position).text.toString())
        assertEquals("01:30:00", f.findViewById<TextView>(R.id.tv_duration).text.toString())
        assertEquals(at, a.player().videoPosition)
        // a finger's tap on the remote: MenuViewItem reads the pixel under it from its background
        val forward = f.findViewById<View>(R.id.menu_4)
        tap(forward, forward.width / 2f, forward.height / 2f)
        assertTrue(waitUntil { f.findViewById<TextView>(R.id.tv_position).text.toString() == "00:23" })
        // dragging the seek bar's thumb to its middle seeks the TV to half of 1:30:00
        val bar = f.findViewById<SeekBar>(R.id.seek_bar)
        val x = bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) / 2f
        tap(bar, x, bar.height / 2f)
        assertTrue(waitUntil { f.findViewById<TextView>(R.id.tv_position).text.startsWith("45:") })
        f.findViewById<View>(R.id.tp_back).performClick()
        assertTrue(waitUntil { a.player().videoPosition >= 2_700_000 })
    }

    /** D4 with K3: an unpaid viewer's cast of a paid episode ends at its trial, as the phone's preview does, and its end leaves casting; bought on its page, it casts whole. */
    @Test
    fun castOfAPaidEpisodeEndsAtItsTrialUnlessBought() {
        System.setProperty("lebo.device", "Living Room TV")
        val (a, f) = castPage(drama)
        castTo(f, 60)
        play(1000)
        assertEquals("01:00", f.findViewById<TextView>(R.id.tv_duration).text.toString())
        // back on the video page, the phone says it is casting until the TV reaches the trial's end
        f.findViewById<View>(R.id.back).performClick()
        val prompt = a.findViewById<TextView>(R.id.tv_prompt)
        assertTrue(waitUntil { prompt.visibility == View.VISIBLE })
        assertEquals(a.getString(R.string.frame_projection), prompt.text.toString())
        play(60_000)
        assertTrue(waitUntil { prompt.visibility != View.VISIBLE })
        // bought on its page, it casts from that page whole
        viewer(100)
        val b = buy()
        assertTrue(waitUntil { popup(PayVideoDialog::class.java)?.findViewById<View>(R.id.payCompleteLayout)?.visibility == View.VISIBLE })
        val (_, g) = castPage(a = b)
        castTo(g, 2700)
        play(1000)
        assertEquals("45:00", g.findViewById<TextView>(R.id.tv_duration).text.toString())
        g.findViewById<View>(R.id.tp_back).performClick()
    }

    /** D4: a cast to a TV that has left the network fails; the next cast, once it is back, still goes through. */
    @Test
    fun aFailedCastDoesNotBlockTheNext() {
        System.setProperty("lebo.device", "Living Room TV")
        val (_, f) = castPage()
        val list = f.findViewById<RecyclerView>(R.id.tvRecyclerView)
        val streams = VideoTouManager.instance(RuntimeEnvironment.getApplication())
        assertTrue(waitUntil { streams.getDefinitionData().lastOrNull()?.playURL?.endsWith("?duration=5400") == true && (list.adapter as ProjectAdapter).data.size == 1 })
        System.clearProperty("lebo.device")
        rows(list).first { "Living Room TV" in texts(it) }.performClick()
        play(2000)
        assertEquals(View.GONE, f.findViewById<View>(R.id.ly_operation).visibility)
        System.setProperty("lebo.device", "Living Room TV")
        val (_, g) = castPage(drama)
        castTo(g, 60)
        assertEquals("Living Room TV", g.findViewById<TextView>(R.id.tp_name).text.toString())
        g.findViewById<View>(R.id.tp_back).performClick()
    }

    /** D4: with no TV on the network the search ends with "none found" and nothing is cast. */
    @Test
    fun noTvFoundEndsTheSearchEmpty() {
        val (_, f) = castPage()
        f.findViewById<View>(R.id.refresh).performClick()
        assertEquals(View.VISIBLE, f.findViewById<View>(R.id.ly_search).visibility)
        assertTrue(waitUntil(15_000) { f.findViewById<View>(R.id.ly_find).visibility == View.VISIBLE })
        assertEquals(0, (f.findViewById<RecyclerView>(R.id.tvRecyclerView).adapter as ProjectAdapter).data.size)
        assertEquals(View.GONE, f.findViewById<View>(R.id.ly_operation).visibility)
    }

    private fun pick(a: VideoActivity, text: String): ShareDialog {
        a.findViewById<TextView>(R.id.share).performClick()
        val d = ShadowDialog.getLatestDialog() as ShareDialog
        rows(d.findViewById(R.id.recycler)).first { text in texts(it) }.performClick()
        return d
    }

    /** D5: copy link puts the server's share address on the clipboard; share link offers title and address to other apps. */
    @Test
    fun shareSheetCopiesAndOffersTheServersLink() {
        val a = open(movie).get()
        assertTrue(waitUntil { a.videoDetailVo != null })
        val app = RuntimeEnvironment.getApplication()
        val url = "${backend.base}share/movie/1001.html"
        val d = pick(a, app.getString(R.string.copy_link))
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(url, clip.getItemAt(0).text.toString())
        assertTrue(!d.isShowing)

        pick(a, app.getString(R.string.share_link))
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Harbour Lights$url", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    /** D5: the sheet's favourite button stores the favourite for the signed-in viewer. */
    @Test
    fun shareSheetFavouriteIsStored() {
        val me = viewer()
        val a = open(movie).get()
        assertTrue(waitUntil { a.videoDetailVo != null })
        a.findViewById<TextView>(R.id.share).performClick()
        val d = ShadowDialog.getLatestDialog() as ShareDialog
        d.findViewById<View>(R.id.collect).performClick()
        assertTrue(waitUntil { backend.collects.any { it["account"] == me["account"] && it["objectId"].toString() == "1001" } })
        assertTrue(!d.isShowing)
    }
}
