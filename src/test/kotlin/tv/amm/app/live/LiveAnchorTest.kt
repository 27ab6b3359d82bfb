/*
 * Robolectric tests of the anchor's side of a live room. open() signs in a fresh user with role 1,
 * grants the camera and microphone, and builds PushActivity. start() fills the preview form, and
 * goLive() waits until the LiveFragment overlay shows the anchor's name. Each test then drives the
 * overlay, mostly through the "more" menu, and checks the backend's room entry that mine() finds.
 * Every ActivityController is kept in opened so close() can tear it down after the test.
 */
package tv.amm.app.live

import android.Manifest
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.M
import stubs.server.bag
import stubs.server.i
import stubs.server.l
import stubs.server.m
import stubs.server.s
import tv.amm.app.AppHost
import tv.amm.app.R
import tv.amm.app.items
import tv.amm.app.row
import androidx.recyclerview.widget.RecyclerView
import com.tencent.imsdk.v2.V2TIMManager
import tv.amm.app.config.ANCHOR_INVITED_AUDIENCE_CONNECT
import tv.amm.app.ui.live.ApplyConnectionFragment
import tv.amm.app.ui.live.LiveEndActivity
import tv.amm.app.ui.live.LiveFragment
import tv.amm.app.ui.live.PushActivity

/** The anchor's side: E2 go live, E6 co-host requests, E7 lottery, E9 the end summary. */
@RunWith(RobolectricTestRunner::class)
class LiveAnchorTest : AppHost() {

    /**
     * The backend's user map for the anchor, set by open(). mine() and the diamond checks read it,
     * so open() must run before them.
     */
    private lateinit var me: M
    /**
     * Every controller built by open() is kept here so that close() can pause, stop and destroy
     * it.
     */
    private val opened = ArrayList<ActivityController<*>>()

    /** The room keeps its timers and IM listeners posting to the main thread; it is closed so none runs into the next test's start. */
    @After
    fun close() = opened.forEach { runCatching { it.pause().stop().destroy() } }

    /**
     * Sets role 1 on the backend's user map, the same value that LiveTest.room() gives its hosts.
     */
    private fun open(): PushActivity {
        me = fresh()
        me["role"] = 1
        // Granted before the activity is built, so the permissions are already held when
        // PushActivity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        return Robolectric.buildActivity(PushActivity::class.java).also { opened += it }.setup().get()
    }

    /**
     * The backend rooms owned by this anchor. Each test signs in a fresh account, so rooms left by
     * earlier tests are not included and single() can be used.
     */
    private fun mine() = backend.lives.filter { it["account"] == me["account"] }

    private fun start(a: PushActivity, title: String, type: String?) {
        val p = a.previewFragment
        // tick runs the main looper until the preview fragment has a view to fill in.
        assertTrue(tick { p.view != null })
        p.requireView().findViewById<EditText>(R.id.input).setText(title)
        // A null type skips the picker; this is how the test for a missing type is driven.
        if (type != null) {
            // The live types load asynchronously; the picker is opened only after they arrive, so
            // its list has rows to tap.
            assertTrue(tick { a.mViewModel.liveTypes.value != null })
            p.requireView().findViewById<View>(R.id.liveType).performClick()
            assertTrue(tick { p.childFragmentManager.findFragmentByTag("type")?.view != null })
            // The picker is a child fragment tagged "type"; tapRow clicks the row whose text
            // contains the type.
            tapRow(p.childFragmentManager.findFragmentByTag("type")!!.requireView().findViewById(R.id.list), type)
        }
        p.requireView().findViewById<View>(R.id.start).performClick()
    }

    /** Goes live and returns the room's overlay once the stream is up. */
    private fun goLive(a: PushActivity, title: String = "Tonight ${System.nanoTime() % 10000}"): LiveFragment {
        start(a, title, "Music")
        // Allows up to 20 s. A non-empty name in the overlay marks that the room is bound and the
        // stream is up.
        assertTrue(tick(20000) { a.supportFragmentManager.findFragmentById(R.id.frame_result)?.view?.findViewById<TextView>(R.id.name)?.text?.isNotEmpty() == true })
        return a.supportFragmentManager.findFragmentById(R.id.frame_result) as LiveFragment
    }

    // E2
    @Test
    fun goingLiveOpensTheRoomInTheBackendAndPushes() {
        val a = open()
        val f = goLive(a, "Cooking night")
        // single() also proves that exactly one room was opened.
        val l = mine().single()
        assertEquals("Cooking night", l["liveTitle"])
        // The row labelled "Music" is stored as liveCode "music".
        assertEquals("music", l["liveCode"])
        assertEquals(1, l.i("status"))
        // The pushing flag changes after the room is created, so it is polled.
        assertTrue(tick { l["pushing"] == true })
        assertEquals(me.s("nickname"), f.requireView().findViewById<TextView>(R.id.name).text.toString())
    }

    @Test
    fun startingWithoutTitleOrTypeOpensNothing() {
        val a = open()
        ShadowToast.reset()
        // A title with no type must give the choice_type toast, and a type with an empty title
        // must give the choice_title toast.
        start(a, "No type", null)
        assertEquals(a.getString(R.string.choice_type), ShadowToast.getTextOfLatestToast())
        start(a, "", "Music")
        assertEquals(a.getString(R.string.choice_title), ShadowToast.getTextOfLatestToast())
        // Runs the looper for 500 ms so that any late create request would land before the check
        // that no room exists.
        tick(500) { false }
        assertTrue(mine().isEmpty())
    }

    // E7
    @Test
    fun theLotterySettingIsSavedAndDrawnAmongTheViewers() {
        val a = open()
        val f = goLive(a)
        menu(f, R.string.live_lottery)
        assertTrue(tick { f.dialog?.findViewById<EditText>(R.id.etPeopleNumber) != null })
        val d = f.dialog!!
        d.findViewById<EditText>(R.id.etPeopleNumber).setText("3")
        d.findViewById<EditText>(R.id.etDiamondNumber).setText("30")
        ShadowToast.reset()
        d.findViewById<View>(R.id.tvSaveSetting).performClick()
        val l = mine().single()
        // The saved setting is polled on the backend's room entry: 3 winners and 30 diamonds.
        assertTrue(tick { l.i("drawPersons") == 3 && l.i("drawDiamond") == 30 })
        assertTrue(tick { ShadowToast.getTextOfLatestToast() == a.getString(R.string.save_succeed) })
        // the saved setting comes back, and the draw pays it out among the room's viewers; the anchor sees who won
        val id = backend.nextId()
        // The viewer starts with 0 diamonds, so the payout can be read directly from the balance.
        val viewer = m("account" to "w$id", "userId" to id, "nickname" to "Winner$id", "avatar" to "", "role" to 0, "level" to 1, "surplusDiamond" to 0)
        // Locked on backend, as every other write to backend.users is in these tests.
        synchronized(backend) { backend.users += viewer }
        l.bag("audience") += viewer.s("account")
        // The anchor gets 100 diamonds, so after the draw pays out 30 the balance is 70.
        me["surplusDiamond"] = 100
        menu(f, R.string.live_lottery)
        // The !== check requires a new dialog, and the 30 already in its field shows that the
        // saved setting was loaded back.
        assertTrue(tick { f.dialog !== d && f.dialog?.findViewById<EditText>(R.id.etDiamondNumber)?.text?.toString() == "30" })
        f.dialog!!.findViewById<View>(R.id.tvLotteryNow).performClick()
        // With one viewer in the audience, that viewer is the only winner listed.
        assertTrue(tick { f.mViewModel.lotteryList.value?.userInfoList?.map { it.account } == listOf(viewer.s("account")) })
        // 100 − 30 = 70 for the anchor, and 0 + 30 = 30 for the viewer.
        assertEquals(70L, me.l("surplusDiamond"))
        assertEquals(30L, viewer.l("surplusDiamond"))
    }

    // E6
    @Test
    fun acceptingARequestToCoHostInvitesTheViewer() {
        val a = open()
        val f = goLive(a)
        val l = mine().single()
        val id = backend.nextId()
        val viewer = m("account" to "c$id", "userId" to id, "nickname" to "Guest$id", "avatar" to "", "role" to 0, "level" to 1)
        synchronized(backend) { backend.users += viewer }
        // Puts the viewer's account into the room's applies bag, so the anchor's request list has
        // exactly one entry.
        l.bag("applies") += viewer.s("account")
        // IM must be logged in before the menu is opened, so the invitation message can reach
        // hearIms.
        assertTrue(tick { V2TIMManager.getInstance().loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED })
        hearIms { heard ->
            menu(f, R.string.live_lianmai)
            lateinit var requests: RecyclerView
            // The request list sits two levels down: the "lianmai" child fragment, then
            // ApplyConnectionFragment, then apply_recycler. The also captures the list once it is
            // found, and a size of 1 means the applicant is listed.
            assertTrue(tick { f.childFragmentManager.findFragmentByTag("lianmai")?.childFragmentManager?.fragments?.filterIsInstance<ApplyConnectionFragment>()
                ?.firstOrNull()?.view?.findViewById<RecyclerView>(R.id.apply_recycler)?.also { requests = it }?.items<Any>()?.size == 1 })
            requests.row(0)!!.findViewById<View>(R.id.iv_agree).performClick()
            // Agreeing moves the account from the applies bag to the invites bag.
            assertTrue(tick { viewer.s("account") in l.bag("invites") && viewer.s("account") !in l.bag("applies") })
            // The invitation also reaches IM as ANCHOR_INVITED_AUDIENCE_CONNECT naming the viewer.
            assertTrue(tick { heard.any { it.imCode == ANCHOR_INVITED_AUDIENCE_CONNECT && it.account == viewer["account"] } })
        }
    }

    // E9
    @Test
    fun endingTheLiveShowsTheSummary() {
        val a = open()
        val f = goLive(a)
        val l = mine().single()
        // The income is set directly on the room, so the summary should show 25.
        l["income"] = 25L
        f.requireView().findViewById<View>(R.id.close).performClick()
        val tips = ShadowDialog.getLatestDialog()
        // The tips dialog's cancel view is the one that goes on to end the live, as the checks
        // below require.
        tips.findViewById<View>(R.id.cancel).performClick()
        val end = next(LiveEndActivity::class.java)
        // Status 0 marks the room as ended, the same value LiveTest uses for a recording.
        assertEquals(0, l.i("status"))
        assertTrue(a.isFinishing)
        assertEquals("25", end.findViewById<TextView>(R.id.income).text.toString())
        assertEquals(me.s("account"), end.result.account)
        // Follow is hidden because the summary belongs to the anchor's own room.
        assertEquals(View.GONE, end.findViewById<View>(R.id.follow).visibility)
    }
}
