/*
 * Robolectric tests of program scheduling, reservations, room managers and live-start reminders.
 * The helpers row, views and fill lay out lists so their rows exist, walk dialog view trees, and
 * complete the add-program form. Each test signs in fresh accounts, with the last one acting, and
 * sets role 1 on the backend record where it needs an anchor. It drives the screens, passes
 * activity results back by hand, and checks the backend's records. One test swaps a backend route
 * for a failing handler and restores it in a finally block, so tests after it get the original
 * handler again.
 */
package tv.amm.app.me

import tv.amm.app.items
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.Fail
import stubs.server.M
import tv.amm.app.AppHost
import tv.amm.app.R
import tv.amm.app.data.entity.DateTopBean
import tv.amm.app.data.entity.ProgramBean
import tv.amm.app.data.entity.User
import tv.amm.app.network.api
import tv.amm.app.network.interceptor.CommonInterceptor
import tv.amm.app.ui.dialog.BottomMenuDialogFragment
import tv.amm.app.ui.setting.AddProgramActivity
import tv.amm.app.ui.setting.LiveRemindActivity
import tv.amm.app.ui.setting.MyAboutActivity
import tv.amm.app.ui.setting.MyAdministratorsActivity
import tv.amm.app.ui.setting.MyLiveAboutFragment
import tv.amm.app.ui.setting.ProgramActivity
import tv.amm.app.ui.setting.SearchUserToSetManagerActivity
import tv.amm.app.widget.SwitchButton

/** E10 program scheduling, E11 my reservations, E12 room managers, E13 live-start reminders. */
@RunWith(RobolectricTestRunner::class)
class ProgramTest : AppHost() {

    /**
     * Returns the item view for adapter position i. The list is measured and laid out in a 1080 by
     * 1920 frame so it creates holders for the rows that fit. findViewHolderForAdapterPosition
     * gives null for a row with no bound holder, so a position beyond the laid-out area makes the
     * wait fail.
     */
    private fun row(rv: RecyclerView, i: Int): View {
        rv.measure(0, 0)
        rv.layout(0, 0, 1080, 1920)
        assertTrue(waitUntil { rv.findViewHolderForAdapterPosition(i) != null })
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Yields v and then every view below it, depth first, with each parent before its children.
     */
    private fun views(v: View): Sequence<View> =
        sequenceOf(v) + ((v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { views(g.getChildAt(it)) } } ?: emptySequence())

    /** Fills the add-program form: cover (uploaded through the screen's model), title, time and type. */
    private fun fill(a: AddProgramActivity, title: String) {
        // The cover bytes come from the backend's png, written to the cache so the model can
        // upload a real file.
        val cover = File(a.cacheDir, "cover.png").apply { writeBytes(backend.png) }
        a.mViewModel.upload(cover)
        // fileUrl is set only after the upload succeeds.
        assertTrue(waitUntil { a.fileUrl.isNotEmpty() })
        a.findViewById<EditText>(R.id.tv_edit).setText(title)
        a.findViewById<View>(R.id.lv_date).performClick()
        // The confirm button in the date dialog is found by its text matching R.string.sure
        // anywhere in the dialog's view tree.
        views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<TextView>()
            .first { it.text.toString() == a.getString(R.string.sure) }.performClick()
        assertTrue(a.findViewById<TextView>(R.id.tv_date).text.isNotEmpty())
        // The program types load separately, and the type menu is opened only once they are in.
        assertTrue(waitUntil { a.TypeList.isNotEmpty() })
        a.findViewById<View>(R.id.lv_type).performClick()
        assertTrue(waitUntil { a.supportFragmentManager.fragments.any { it is BottomMenuDialogFragment && it.view != null } })
        val menu = a.supportFragmentManager.fragments.first { it is BottomMenuDialogFragment }.requireView()
        // The first menu row is chosen, and its liveName must then show as the form's type.
        row(menu.findViewById(R.id.list), 0).performClick()
        assertEquals(a.TypeList[0].liveName, a.findViewById<TextView>(R.id.tv_type).text.toString())
    }

    @Test
    fun anAnchorAddsAProgramAndItIsListed() {
        val me = signIn()
        // The backend record's role is set to 1, which makes this account an anchor who may
        // schedule programs.
        me["role"] = 1
        CommonInterceptor.LANGUAGE = "en_US" // as the launcher sets it on an English phone
        val p = Robolectric.buildActivity(ProgramActivity::class.java).setup().get()
        // the week strip, from today, and the heading read weekday and month names
        val week = p.findViewById<RecyclerView>(R.id.date_recycler)
        // The week strip holds seven days.
        assertTrue(waitUntil { week.adapter!!.itemCount == 7 })
        val today = Date()
        assertEquals(SimpleDateFormat("EEE", Locale.ENGLISH).format(today), row(week, 0).findViewById<TextView>(R.id.tv_week).text.toString())
        assertEquals(SimpleDateFormat("MMM yyyy", Locale.ENGLISH).format(today), p.findViewById<TextView>(R.id.tv_time).text.toString())
        p.findViewById<Button>(R.id.btn_add).performClick()
        val ask = shadowOf(p).nextStartedActivityForResult
        // AddProgramActivity is built from the intent ProgramActivity started, so it gets the same
        // extras.
        val a = Robolectric.buildActivity(AddProgramActivity::class.java, ask.intent).setup().get()
        val title = "Show${me["userId"]}"
        fill(a, title)
        a.findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(waitUntil { a.isFinishing })
        assertTrue(backend.programs.any { it["account"] == me["account"] && it["liveTitle"] == title })
        // The form's result is passed back to ProgramActivity by hand, and the program list is
        // then expected to reload with the new program.
        shadowOf(p).receiveResult(ask.intent, shadowOf(a).resultCode, shadowOf(a).resultIntent)
        val list = p.findViewById<RecyclerView>(R.id.recycler)
        assertTrue(waitUntil { list.items<ProgramBean>().any { it.liveTitle == title } })
        // back shows the seven days before, forward then returns to this week and goes on to the next; the list under
        // the strip holds the programs of the week shown, so today's new one only this week's
        val day = SimpleDateFormat("yyyy-MM-dd")
        // Each step clicks an arrow and then checks the strip's first day against today plus the
        // given days. Back gives today minus 7. Forward then gives today. Forward again gives
        // today plus 7. Example: if today is the 10th, the strip starts on the 3rd, then the 10th,
        // then the 17th.
        listOf(R.id.btn_str to -7, R.id.btn_end to 0, R.id.btn_end to 7).forEach { (arrow, days) ->
            p.findViewById<View>(arrow).performClick()
            // A day is counted as 86,400,000 milliseconds.
            val first = day.format(Date(today.time + days * 86400_000L))
            assertTrue(waitUntil { week.items<DateTopBean>().first().strDate == first && week.items<DateTopBean>().size == 7 })
            // Only the current week lists the new program. The weeks before and after list none.
            assertTrue(waitUntil { list.items<ProgramBean>().map { it.liveTitle } == if (days == 0) listOf(title) else listOf() })
        }
    }

    @Test
    fun programFormRefusesAMissingCoverAndAViewerWhoIsNoAnchor() {
        val me = signIn()
        // Type 0 is passed as the extra that ProgramActivity would otherwise supply.
        val a = Robolectric.buildActivity(AddProgramActivity::class.java, Intent().putExtra("type", 0)).setup().get()
        a.findViewById<EditText>(R.id.tv_edit).setText("NoCover")
        a.findViewById<View>(R.id.tv_confirm).performClick()
        waitUntil(300) { false }
        // With no cover uploaded, confirming leaves the form open.
        assertFalse(a.isFinishing)
        val b = Robolectric.buildActivity(AddProgramActivity::class.java, Intent().putExtra("type", 0)).setup().get()
        // This account was never given role 1, so it stays a viewer even with a complete form.
        fill(b, "NotAnchor${me["userId"]}")
        // The toast count is taken before confirming, so exactly one new toast can be checked
        // afterwards.
        val toasts = ShadowToast.shownToastCount()
        b.findViewById<View>(R.id.tv_confirm).performClick()
        waitUntil(800) { false }
        assertFalse(b.isFinishing)
        // isShowUnbind: the callback shows the server's refusal, once.
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        assertEquals("only anchors can schedule programs", ShadowToast.getTextOfLatestToast())
        // No program may be stored for this account.
        assertTrue(backend.programs.none { it["account"] == me["account"] })
    }

    @Test
    fun reservedProgramIsListedAndDeletingItCancelsTheReservation() {
        val anchor = signIn()
        anchor["role"] = 1
        val title = "Req${anchor["userId"]}"
        // The anchor adds a program with a start far in the future, so it stays upcoming. The
        // program's id is then read back from the backend.
        runBlocking { api.addProgram("music", null, title, "20991231120000") }
        val id = backend.programs.first { it["liveTitle"] == title }["id"].toString()
        // Signing in again makes this account the acting one, and it reserves the anchor's
        // program.
        val me = signIn()
        runBlocking { api.operatorReservation(true, id) }
        val a = Robolectric.buildActivity(MyAboutActivity::class.java).setup().get()
        val tabs = a.findViewById<com.flyco.tablayout.CommonTabLayout>(R.id.tabLayout)
        // The second tab's title view may not take clicks itself, so the test walks up its parents
        // and clicks the first one with a click listener.
        generateSequence(tabs.getTitleView(1) as View) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        val live = a.supportFragmentManager.fragments.filterIsInstance<MyLiveAboutFragment>().first()
        assertTrue(waitUntil { live.view?.visibility == View.VISIBLE })
        // This page is the child fragment with leader_type 2, and its list is expected to hold the
        // reserved program.
        val all = { live.childFragmentManager.fragments.firstOrNull { it.arguments?.getInt("leader_type") == 2 && it.view != null }?.requireView() }
        assertTrue(waitUntil { all()?.let { it.findViewById<RecyclerView>(R.id.ab_recycler).items<ProgramBean>().map { p -> p.liveTitle } } == listOf(title) })
        // Pager item 2 is expected to host the page with leader_type 0, which is then looked up by
        // that argument.
        live.requireView().findViewById<ViewPager2>(R.id.pager).currentItem = 2
        val stay = { live.childFragmentManager.fragments.firstOrNull { it.arguments?.getInt("leader_type") == 0 && it.view != null }?.requireView() }
        assertTrue(waitUntil { stay()?.let { it.findViewById<RecyclerView>(R.id.ab_recycler).items<ProgramBean>().isNotEmpty() } == true })
        val page = stay()!!
        val list = page.findViewById<RecyclerView>(R.id.ab_recycler)
        assertEquals(listOf(title), list.items<ProgramBean>().map { it.liveTitle })
        // The title bar's option puts the page into edit mode, which shows its edit bar.
        a.findViewById<View>(R.id.tb).findViewById<View>(R.id.tv_option).performClick()
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.lv_edit).visibility)
        page.findViewById<View>(R.id.btn_all).performClick()
        // Select-all followed by delete cancels every reservation on the page.
        page.findViewById<View>(R.id.btn_delete).performClick()
        // Only this account's program reservations are checked, so other tests' rows don't matter.
        assertTrue(waitUntil { backend.reserves.none { it["account"] == me["account"] && it["moduleName"] == "program" } })
        assertTrue(waitUntil { list.items<ProgramBean>().isEmpty() })
    }

    @Test
    fun managerAddedFromSearchIsStoredAndRemovedFromTheList() {
        val helper = signIn()
        // The second account is the one acting. It searches for the first and makes it a manager.
        val me = signIn()
        val search = Robolectric.buildActivity(SearchUserToSetManagerActivity::class.java).setup().get()
        search.findViewById<EditText>(R.id.etSearch).setText(helper["nickname"] as String)
        search.findViewById<View>(R.id.tvSearch).performClick()
        val found = search.findViewById<RecyclerView>(R.id.rvList)
        assertTrue(waitUntil { found.items<User>().any { it.account == helper["account"] } })
        val i = found.items<User>().indexOfFirst { it.account == helper["account"] }
        // The status button on the found user's row adds that user as a manager.
        row(found, i).findViewById<View>(R.id.tvStatus).performClick()
        // Managers are kept as the owner's account and the manager's account joined by a bar.
        val key = "${me["account"]}|${helper["account"]}"
        assertTrue(waitUntil { key in backend.bag("managers") })
        // Besides the server record, the row's own user becomes flagged as a manager.
        assertTrue(waitUntil { found.items<User>()[i].isManager })
        val mine = Robolectric.buildActivity(MyAdministratorsActivity::class.java).setup().get()
        val rv = mine.findViewById<RecyclerView>(R.id.rvList)
        assertTrue(waitUntil { rv.items<User>().map { it.account } == listOf(helper["account"]) })
        // The same status button in the managers list removes the manager.
        row(rv, 0).findViewById<View>(R.id.tvStatus).performClick()
        assertTrue(waitUntil { key !in backend.bag("managers") })
    }

    @Test
    fun liveRemindersForAFollowedAnchorAreStored() {
        val me = signIn()
        // The amy account is expected to exist in the backend already. Following it makes it the
        // only anchor listed for reminders.
        runBlocking { api.follow("amy") }
        val a = Robolectric.buildActivity(LiveRemindActivity::class.java).setup().get()
        val rv = a.findViewById<RecyclerView>(R.id.rvList)
        assertTrue(waitUntil { rv.items<User>().map { it.account } == listOf("amy") })
        row(rv, 0).findViewById<View>(R.id.live_switch).performClick()
        // A reminder for one anchor is kept as the account and the anchor joined by a bar.
        assertTrue(waitUntil { "${me["account"]}|amy" in backend.bag("reminders") })
        assertTrue(waitUntil { rv.items<User>()[0].liveRemind == 1 })
        a.findViewById<View>(R.id.allSwitch).performClick()
        // Turning on the all switch stores a record with an asterisk in place of the anchor.
        assertTrue(waitUntil { "${me["account"]}|*" in backend.bag("reminders") })
        // the server refuses turning them all off: no row changes and the switch turns back on
        val keep = backend.routes.getValue("POST /live/broadcast/reminder")
        backend.on("POST /live/broadcast/reminder") { throw Fail(2, "try again later") }
        try {
            val all = a.findViewById<SwitchButton>(R.id.allSwitch)
            all.performClick()
            // The wait ends on either outcome, the switch back on or the row cleared. The asserts
            // then require the first one.
            assertTrue(waitUntil { all.isChecked || rv.items<User>()[0].liveRemind == 0 })
            assertEquals(1, rv.items<User>()[0].liveRemind)
            assertTrue(all.isChecked)
        } finally {
            backend.on("POST /live/broadcast/reminder", keep)
        }
    }
}
