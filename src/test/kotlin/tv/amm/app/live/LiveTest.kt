/*
 * Shared helpers for the live-room tests, and the viewer-side Robolectric tests. tick moves the
 * main looper forward in 100 ms steps while it polls a condition. fresh signs in a new user with a
 * chosen balance, and hearIms collects the custom room IMs that arrive while a block runs. tapRow
 * and menu click list rows by their text. LiveTest adds rooms to the backend with room(), opens
 * them through the Router with watch(), and waits with overlay() until the LiveFragment is bound.
 * Each test then acts on the overlay or its dialogs and checks both the UI and the backend's maps
 * and bags.
 */
package tv.amm.app.live

import tv.amm.app.row
import tv.amm.app.texts
import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.M
import stubs.server.bag
import stubs.server.l
import stubs.server.m
import stubs.server.rows
import stubs.server.s
import stubs.server.user
import com.google.gson.Gson
import kotlinx.coroutines.isActive
import tv.amm.app.AppHost
import tv.amm.app.MyApplication
import tv.amm.app.config.LIVE_KICK_OUT
import tv.amm.app.config.LIVE_QUIET
import tv.amm.app.data.entity.IM
import tv.amm.app.R
import tv.amm.app.me.signIn
import tv.amm.app.router.Router
import tv.amm.app.ui.adapter.LiveUserAdapter
import tv.amm.app.tag.GlobalVar
import tv.amm.app.util.Sp
import tv.amm.app.ui.live.LiveFragment
import tv.amm.app.ui.live.PlayActivity
import tv.amm.app.widget.PassWordLayout

/** Runs the main looper with its clock moving, for the screens' timers and frames. */
fun tick(ms: Long = 15000, done: () -> Boolean) = AppHost.waitUntil(ms) {
    // Each poll advances the paused main looper's clock by 100 ms, so delayed posts and timers
    // run; without this, waitUntil would poll while the screens stayed frozen.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    // The condition is checked after each step, for up to ms milliseconds (15 s by default).
    done()
}

/** A fresh signed-in user with [diamonds]; IM starts logged out, as on a new phone. */
fun AppHost.fresh(diamonds: Long = 0): M {
    // Logs out any IM session a previous test left, so the new user starts logged out.
    V2TIMManager.getInstance().logout(null)
    // A condition that is never true gives the logout a full 300 ms of looper time to finish.
    tick(300) { false }
    // GlobalVar.lived is a global flag, so it is set back to false before each new sign-in.
    GlobalVar.lived = false
    return signIn().also {
        // The balance is written to the backend's user map, which the server reads when it charges
        // for gifts and tickets.
        it["surplusDiamond"] = diamonds
        // ACCOUNT and NICKNAME are also stored in Sp for the new user.
        Sp.putString("ACCOUNT", it.s("account"))
        Sp.putString("NICKNAME", it.s("nickname"))
    }
}

/** Runs [block] with the list of the room IMs (custom messages) that reach this phone's IM login meanwhile. */
fun hearIms(block: (List<IM>) -> Unit) {
    // The same list is passed to block and grows while it runs, so block polls it with tick
    // instead of reading it once.
    val heard = ArrayList<IM>()
    val listener = object : V2TIMAdvancedMsgListener() {
        // Only messages with a custom element are kept. Their bytes become a String in the
        // platform's default charset and Gson parses that into IM; plain text messages are
        // skipped.
        override fun onRecvNewMessage(msg: V2TIMMessage) { msg.customElem?.let { heard += Gson().fromJson(String(it.data), IM::class.java) } }
    }
    V2TIMManager.getMessageManager().addAdvancedMsgListener(listener)
    try {
        block(heard)
    } finally {
        // Removed in finally, so a failing assertion inside block does not leave the listener
        // behind for later tests.
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(listener)
    }
}

/** The tapped row of a list whose row holds [text]. */
fun tapRow(list: RecyclerView, text: String) {
    // A RecyclerView creates no row views until it is measured and laid out. This pass is exactly
    // 1080 px wide and at most 1920 px tall, and the layout gives it a height of at least 1920 px.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
    list.layout(0, 0, 1080, list.measuredHeight.coerceAtLeast(1920))
    // Takes the first laid-out row whose texts contain text; rows beyond the laid-out area are not
    // searched.
    val row = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { texts(it).contains(text) }
    // On failure, the message lists the texts of every laid-out row to show what was there.
    checkNotNull(row) { "no row $text in ${(0 until list.childCount).map { texts(list.getChildAt(it)) }}" }.performClick()
}

/** Picks [label] in the room's "more" menu. */
fun menu(f: LiveFragment, label: Int) {
    // The more button opens a child fragment tagged "menu" that holds the list.
    f.requireView().findViewById<View>(R.id.more).performClick()
    lateinit var d: Fragment
    // The also stores the menu fragment once its view exists, and the lateinit d is read only
    // after this wait succeeds.
    assertTrue(tick { f.childFragmentManager.findFragmentByTag("menu")?.view?.also { d = f.childFragmentManager.findFragmentByTag("menu")!! } != null })
    tapRow(d.requireView().findViewById(R.id.list), f.getString(label))
}

/** The viewer's side of a live room: E1 watch (live or recorded), E3 chat and card, E4 gifts, E5 moderation, E6 co-host, E8 the gates. */
@RunWith(RobolectricTestRunner::class)
class LiveTest : AppHost() {

    /** A fresh anchor's room that is on air. */
    private fun room(password: String = "", ticket: Long = 0): M {
        // One id is used as the liveId, as the host's userId, and as the suffix of the account
        // "h<id>".
        val id = backend.nextId()
        val host = m("account" to "h$id", "userId" to id, "nickname" to "Host$id", "avatar" to "", "role" to 1, "level" to 1,
            "surplusDiamond" to 0, "sex" to 1)
        // Status 1 with an empty password and ticket 0 gives an open room that is on air; the gate
        // tests pass a password or a ticket instead.
        val live = m("liveId" to id, "account" to "h$id", "liveTitle" to "Room $id", "liveCover" to "", "liveCode" to "chat",
            "password" to password, "ticketPrice" to ticket, "topicId" to 2, "status" to 1, "startTime" to System.currentTimeMillis())
        // Both lists are changed under the backend lock.
        synchronized(backend) { backend.users += host; backend.lives += live }
        return live
    }

    /** Opens the room the way a card on a screen does, through the Router. */
    private fun watch(query: String): PlayActivity {
        // Router.go needs an activity to start from, so a plain one is built; next() then returns
        // the PlayActivity it started.
        Router.go("amm://app/live/detail?type=live&$query", Robolectric.buildActivity(Activity::class.java).setup().get())
        return next(PlayActivity::class.java)
    }

    /** The room's overlay once the backend's room is bound to it. */
    private fun overlay(a: PlayActivity): LiveFragment {
        // A non-empty anchor name in the overlay is taken as the sign that the room is bound.
        assertTrue(tick { a.fragment?.view?.findViewById<TextView>(R.id.name)?.text?.isNotEmpty() == true })
        return a.fragment!!
    }

    /**
     * Falls back to a new dialog that is not showing when none exists yet, so isShowing checks
     * inside tick return false instead of failing on null.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog() ?: Dialog(RuntimeEnvironment.getApplication())

    /**
     * Types pwd into the first EditText inside PassWordLayout; the tests below show the dialog's
     * response to it.
     */
    private fun typePassword(pwd: String) {
        val layout = dialog().findViewById<PassWordLayout>(R.id.passLayout)
        (0 until layout.childCount).map { layout.getChildAt(it) }.filterIsInstance<EditText>().first().setText(pwd)
    }

    // E1
    @Test
    fun watchingShowsTheAnchorAndLeavingExitsTheAudience() {
        val me = fresh()
        val l = room()
        val a = watch("dataId=${l["liveId"]}")
        val f = overlay(a)
        assertEquals(backend.user(l.s("account"))!!.s("nickname"), f.requireView().findViewById<TextView>(R.id.name).text.toString())
        // the room's overlay shows and fills its page; the message panel waits for its button
        assertTrue(f.requireView().isShown)
        val page = f.requireView().findViewById<android.view.ViewGroup>(R.id.root)
        // The page has been laid out and its first child is exactly as tall as the page.
        assertTrue(tick { page.height > 0 && page.getChildAt(0).height == page.height })
        assertFalse(a.findViewById<View>(R.id.frame_message).isShown)
        assertTrue(me.s("account") in l.bag("audience"))
        // the server's word that the viewer came in is relayed to the room and shown
        assertTrue(tick { f.requireView().findViewById<TextView>(R.id.tips_enter).text.toString() == "${me.s("nickname")}：${f.getString(R.string.enter_room)}" })
        f.requireView().findViewById<View>(R.id.close).performClick()
        assertTrue(tick { a.isFinishing })
        // Leaving must also make the server drop the viewer from the room's audience.
        assertTrue(tick { me.s("account") !in l.bag("audience") })
    }

    // E1, the next room
    @Test
    fun flingingUpMovesToTheNextRoomOnAir() {
        val me = fresh()
        val first = room()
        val second = room()
        val f = overlay(watch("dataId=${first["liveId"]}"))
        // a drag of more than 300 px upwards, then the spring back
        val root = f.requireView().findViewById<View>(R.id.liveRoot)
        // Down at y 1500 px, then move and up at 1100 px: a 400 px drag upwards, more than the 300
        // px noted above.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 1500f, MotionEvent.ACTION_MOVE to 1100f, MotionEvent.ACTION_UP to 1100f)) {
            root.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 500f, y, 0))
        }
        // Moving to the next room joins the viewer to the second room's audience.
        assertTrue(tick { me.s("account") in second.bag("audience") })
        assertTrue(tick { f.requireView().findViewById<TextView>(R.id.name).text.toString() == backend.user(second.s("account"))!!.s("nickname") })
        // The view model now holds the second room's liveId.
        assertEquals(second.l("liveId"), f.mViewModel.liveId)
    }

    // E1, a past live
    @Test
    fun aRecordingShowsItsChatAsThePlayReachesItAndSeeks() {
        fresh()
        val l = room()
        val start = l.l("startTime")
        // Status 0 with an endTime 120 s after startTime makes this a recording 120 000 ms long,
        // the max the seek bar is expected to get.
        l["status"] = 0
        l["endTime"] = start + 120_000
        // Two chat rows, at 3 s and at 90 s into the recording, both with the same imCode.
        for ((sec, text) in listOf(3 to "early", 90 to "late")) l.rows("messages") += m("imCode" to 322, "liveId" to l.l("liveId"), "msg" to text,
            "msgId" to "r$sec", "account" to l.s("account"), "nickname" to "Host", "sendTime" to start + sec * 1000L)
        val f = overlay(watch("dataId=${l["liveId"]}"))
        val bar = f.requireView().findViewById<SeekBar>(R.id.seekBar)
        assertEquals(View.VISIBLE, f.requireView().findViewById<View>(R.id.seekLayout).visibility)
        // "early" (3 s) appears once playback passes it, while "late" (90 s) is not reached yet.
        assertTrue(tick { f.msgAdapter.data.any { it.msg == "early" } })
        assertEquals(120_000, bar.max)
        assertFalse(f.msgAdapter.data.any { it.msg == "late" })
        // a drag to 85 s plays from there, and the chat starts again from that point
        val drag = shadowOf(bar).onSeekBarChangeListener
        // The listener is called by hand around the progress change, the way a user's drag would
        // call it, so the screen seeks to 85 000 ms.
        drag.onStartTrackingTouch(bar)
        bar.progress = 85_000
        drag.onStopTrackingTouch(bar)
        assertTrue(tick { f.msgAdapter.data.any { it.msg == "late" } })
        // "late" shows only once playback passes 90 s, and "early" is gone because the chat
        // restarted from 85 s.
        assertTrue(bar.progress >= 90_000)
        assertFalse(f.msgAdapter.data.any { it.msg == "early" })
    }

    // E3
    @Test
    fun chatReachesTheServerTheImGroupAndTheListAndTheCardFollows() {
        val me = fresh()
        val got = ArrayList<V2TIMMessage>()
        // Keeps every message, text ones included, unlike hearIms, which keeps only custom ones.
        val listener = object : V2TIMAdvancedMsgListener() { override fun onRecvNewMessage(msg: V2TIMMessage) { got += msg } }
        V2TIMManager.getMessageManager().addAdvancedMsgListener(listener)
        try {
            val l = room()
            val f = overlay(watch("dataId=${l["liveId"]}"))
            assertTrue(tick { V2TIMManager.getInstance().loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED })
            f.requireView().findViewById<View>(R.id.input).performClick()
            val text = "hello ${me.s("account")}"
            // The comment dialog opened by the input view is the latest dialog.
            dialog().findViewById<EditText>(R.id.et_comment).setText(text)
            dialog().findViewById<View>(R.id.send).performClick()
            assertTrue(tick { l.rows("messages").any { it["msg"] == text && it["account"] == me["account"] } })
            // The text message is sent to the IM group whose ID is the liveId as a string.
            assertTrue(tick { got.any { it.groupID == l.s("liveId") && it.textElem?.text == text } })
            assertTrue(tick { f.msgAdapter.data.any { it.msg == text } })
            // the anchor's card, and following from it
            f.requireView().findViewById<View>(R.id.head).performClick()
            assertTrue(tick { dialog().isShowing && dialog().findViewById<TextView>(R.id.name)?.text == backend.user(l.s("account"))!!.s("nickname") })
            dialog().findViewById<View>(R.id.follow).performClick()
            // backend.follows holds (follower, followed) account pairs.
            assertTrue(tick { (me.s("account") to l.s("account")) in backend.follows })
            // the card's "info" leaves the app's own work (IM login, logout, profile) running
            dialog().findViewById<View>(R.id.info).performClick()
            // Gives any cancellation one second to happen before the application scope is checked.
            tick(1000) { false }
            assertTrue("the app scope was cancelled", MyApplication.applicationScope.isActive)
        } finally {
            V2TIMManager.getMessageManager().removeAdvancedMsgListener(listener)
        }
    }

    private fun pickFirstGift(f: LiveFragment): M {
        f.requireView().findViewById<View>(R.id.gift).performClick()
        assertTrue(tick { f.groupList.isNotEmpty() })
        // The expected gift is the first one in the "live" module's gift group; tapRow selects it
        // by name.
        val gift = backend.list("giftGroups").first { it["moduleName"] == "live" }.rows("giftList").first()
        tapRow(f.requireView().findViewById(R.id.giftRecycler), gift.s("giftName"))
        assertEquals(gift.l("giftId"), f.currentGift?.giftId)
        f.requireView().findViewById<View>(R.id.send).performClick()
        return gift
    }

    // E4
    @Test
    fun aGiftLowersTheBalanceAndRaisesTheAnchorsIncome() {
        val me = fresh(100)
        val l = room()
        val f = overlay(watch("dataId=${l["liveId"]}"))
        val gift = pickFirstGift(f)
        // The balance drops from 100 by exactly the gift's price.
        assertTrue(tick { me.l("surplusDiamond") == 100 - gift.l("giftPrice") })
        // The whole price is added to the room's income.
        assertEquals(gift.l("giftPrice"), l.l("income"))
        assertTrue(tick { f.requireView().findViewById<TextView>(R.id.diamond).text.toString() == "${100 - gift.l("giftPrice")}" })
    }

    // E5
    @Test
    fun aManagerMutesAndKicksAViewer() {
        val l = room()
        // The target is signed in before fresh(), so fresh() signs in the manager last.
        val target = signIn("t" + System.nanoTime() % 100000)
        l.bag("audience") += target.s("account")
        val me = fresh()
        // Manager entries are stored as "anchorAccount|managerAccount".
        backend.bag("managers") += "${l["account"]}|${me["account"]}"
        val f = overlay(watch("dataId=${l["liveId"]}"))
        assertTrue(tick { V2TIMManager.getInstance().loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED })
        hearIms { heard ->
            assertTrue(tick { f.mViewModel.liveMe.value?.isManager == true })
            assertTrue(tick { f.mViewModel.contributions.value != null })
            // the audience count lists the viewers; a viewer's card offers the manager's tools
            f.requireView().findViewById<View>(R.id.num_audience).performClick()
            val list = f.requireView().findViewById<RecyclerView>(R.id.userRecycler)
            val users = list.adapter as LiveUserAdapter
            // Opens the target's card from the audience list and then its manager tools; it is
            // called again before each action.
            fun card() {
                assertTrue(tick { users.data.any { it.account == target["account"] } })
                list.row(users.data.indexOfFirst { it.account == target["account"] })!!.performClick()
                assertTrue(tick { dialog().isShowing && dialog().findViewById<TextView>(R.id.name)?.text == target.s("nickname") })
                dialog().findViewById<View>(R.id.manage).performClick()
            }
            card()
            dialog().findViewById<View>(R.id.ban).performClick()
            // A mute adds the target to the forbid bag and sets isForbid on the view model's user.
            assertTrue(tick { target.s("account") in l.bag("forbid") && f.mViewModel.user.value?.isForbid == true })
            // the room hears both: the mute is listed in the manager's chat, the kick reaches the viewer's IM group
            assertTrue(tick { f.msgAdapter.data.any { it.imCode == LIVE_QUIET && it.account == target["account"] && it.msg == f.getString(R.string.manage_ban) } })
            card()
            dialog().findViewById<View>(R.id.block).performClick()
            // A kick adds the target to the reject bag and removes them from the audience.
            assertTrue(tick { target.s("account") in l.bag("reject") && target.s("account") !in l.bag("audience") })
            assertTrue(tick { heard.any { it.imCode == LIVE_KICK_OUT && it.account == target["account"] && it.liveId == l.l("liveId") } })
        }
    }

    // E6
    @Test
    fun aViewerAsksToCoHostOnlyWhileTheAnchorAllowsIt() {
        val me = fresh()
        val l = room()
        val f = overlay(watch("dataId=${l["liveId"]}"))
        ShadowToast.reset()
        menu(f, R.string.live_apply)
        assertTrue(tick { ShadowToast.getTextOfLatestToast() != null })
        // The toast text is compared to a fixed string, not to a string resource.
        assertEquals("co-hosting is closed", ShadowToast.getTextOfLatestToast())
        assertFalse(me.s("account") in l.bag("applies"))
        // Opening co-hosting on the room makes the same menu tap file an application.
        l["connectOpen"] = true
        menu(f, R.string.live_apply)
        assertTrue(tick { me.s("account") in l.bag("applies") })
        // After applying, a DialogFragment tagged "apply" is shown.
        assertTrue(tick { f.childFragmentManager.findFragmentByTag("apply") is DialogFragment })
    }

    // E6, invited from the anchor's list
    @Test
    fun anInvitationFromTheAnchorReachesTheViewerWhoAcceptsIt() {
        val me = fresh()
        val l = room()
        val f = overlay(watch("dataId=${l["liveId"]}"))
        assertTrue(tick { V2TIMManager.getInstance().loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED })
        // the anchor's phone asks the server to invite this viewer
        synchronized(backend) { backend.access["t${l["liveId"]}"] = l.s("account") to Long.MAX_VALUE }
        val c = URL("${backend.base}live/connection/anchor/invite?account=${me["account"]}&liveId=${l["liveId"]}").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.setRequestProperty("Authorization", "bearer t${l["liveId"]}")
        // The server must accept the invite before the viewer's phone can show it.
        assertEquals(200, c.responseCode)
        val invite = { f.childFragmentManager.findFragmentByTag("invite") as? DialogFragment }
        assertTrue(tick { invite()?.view != null })
        invite()!!.requireView().findViewById<View>(R.id.tv_accept).performClick()
        // Accepting moves the viewer from the invites bag to the connects bag.
        assertTrue(tick { me.s("account") in l.bag("connects") && me.s("account") !in l.bag("invites") })
    }

    // E8
    @Test
    fun aPrivateRoomRefusesAWrongPasswordAndAdmitsTheRightOne() {
        val me = fresh()
        val l = room(password = "246810")
        val a = watch("dataId=${l["liveId"]}")
        assertTrue(tick { dialog().isShowing && dialog().findViewById<PassWordLayout>(R.id.passLayout) != null })
        // A wrong six-digit password makes the sure button appear and does not admit the viewer.
        typePassword("111111")
        assertTrue(tick { dialog().isShowing && dialog().findViewById<View>(R.id.sure) != null })
        assertFalse(me.s("account") in l.bag("audience"))
        dialog().findViewById<View>(R.id.sure).performClick()
        // After sure, the password entry is shown again.
        assertTrue(tick { dialog().isShowing && dialog().findViewById<PassWordLayout>(R.id.passLayout) != null })
        typePassword("246810")
        // The right password lets the room bind, and the viewer is then in the audience.
        overlay(a)
        assertTrue(me.s("account") in l.bag("audience"))
    }

    // E8
    @Test
    fun aTicketRoomChargesTheTicketOnceThenAdmits() {
        val me = fresh(50)
        val l = room(ticket = 10)
        val a = watch("dataId=${l["liveId"]}")
        assertTrue(tick { dialog().isShowing && dialog().findViewById<View>(R.id.playBtn) != null })
        assertEquals("10", dialog().findViewById<TextView>(R.id.money).text.toString())
        // The same price of 10 is shown both as a plain number and as "10 Diamonds".
        assertEquals("10 Diamonds", dialog().findViewById<TextView>(R.id.price).text.toString())
        dialog().findViewById<View>(R.id.playBtn).performClick()
        overlay(a)
        // 50 − 10 = 40 left for the viewer, and the anchor's totalTicket rises by 10.
        assertEquals(40L, me.l("surplusDiamond"))
        assertEquals(10L, backend.user(l.s("account"))!!.l("totalTicket"))
        assertTrue(me.s("account") in l.bag("audience"))
    }

    // rules: not enough diamonds (2202) for a gift or a ticket; a removed viewer is turned away (2303)
    @Test
    fun notEnoughDiamondsChargesNothingAndAdmitsNobody() {
        val me = fresh(0)
        val l = room()
        val f = overlay(watch("dataId=${l["liveId"]}"))
        pickFirstGift(f)
        // With 0 diamonds the gift is refused, and the view model's isRecharge carries the
        // server's message.
        assertTrue(tick { f.mViewModel.isRecharge.value == "not enough diamonds" })
        // The gift panel is closed after the refusal.
        assertFalse(f.requireView().findViewById<View>(R.id.giftLayout).isShown)
        assertEquals(0L, me.l("surplusDiamond"))
        assertEquals(0L, l.l("income"))
        val t = room(ticket = 10)
        val b = watch("dataId=${t["liveId"]}")
        assertTrue(tick { dialog().isShowing && dialog().findViewById<View>(R.id.playBtn) != null })
        ShadowToast.reset()
        dialog().findViewById<View>(R.id.playBtn).performClick()
        // The ticket is refused with the not_enough toast, and neither the audience nor the
        // balance changes.
        assertTrue(tick { ShadowToast.getTextOfLatestToast() == b.getString(R.string.not_enough) })
        assertFalse(me.s("account") in t.bag("audience"))
        assertEquals(0L, me.l("surplusDiamond"))
    }

    @Test
    fun aViewerRemovedFromTheRoomIsTurnedAway() {
        val me = fresh()
        val l = room()
        // Putting the viewer in the reject bag in advance makes opening the room finish the
        // activity.
        l.bag("reject") += me.s("account")
        val a = watch("dataId=${l["liveId"]}")
        assertTrue(tick { a.isFinishing })
        assertFalse(me.s("account") in l.bag("audience"))
    }
}
