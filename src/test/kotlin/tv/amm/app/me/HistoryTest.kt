/*
 * Robolectric tests of the history screens. Each test signs in a fresh account and seeds the
 * backend through the app's own api calls. It then builds HistoryActivity, drives its fragments
 * and views, and checks both the fragment's list and the rows the backend keeps. The api calls and
 * the screen act for whichever login was saved last, so the order of sign-ins in each test
 * matters.
 */
package tv.amm.app.me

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
import org.robolectric.shadows.ShadowDialog
import tv.amm.app.AppHost
import tv.amm.app.R
import tv.amm.app.TitleView
import tv.amm.app.data.entity.ItemHistory
import tv.amm.app.network.api
import tv.amm.app.row
import tv.amm.app.texts
import tv.amm.app.ui.history.CommentHistoryFragment
import tv.amm.app.ui.history.HistoryActivity
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class HistoryTest : AppHost() {

    @Test
    fun watchedItemsAreListedAndADeleteInEditModeKeepsTheOthers() {
        val u = signIn()
        // Two items are saved for the signed-in account, one of type drama and one of type movie.
        // Both are expected later in the drama fragment's list, so it holds items of either type.
        runBlocking { api.saveHistory(arrayListOf(ItemHistory(1_350_000, System.currentTimeMillis(), "drama", 200), ItemHistory(30, System.currentTimeMillis(), "movie", 100))) }
        val a = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        val f = a.dramaFragment
        // The list fills in after the activity is set up, so the test waits for both items instead
        // of reading it at once.
        assertTrue(waitUntil { f.list.size == 2 })
        assertEquals(setOf("Ocean Street", "Harbour Lights"), f.list.map { it.title }.toSet())
        // watched today; Ocean Street half of its episode's 45 minutes
        val list = f.requireView().findViewById<RecyclerView>(R.id.recycler)
        // The condition holds at once and the result is ignored.
        waitUntil { true }
        assertEquals(a.getString(R.string.today), list.row(0)!!.findViewById<TextView>(R.id.date_tag).text.toString())
        // Ocean Street's row is found through the list's order, not taken to be a fixed position.
        val ocean = list.row(f.list.indexOfFirst { it.title == "Ocean Street" })!!
        assertEquals(String.format(a.getString(R.string.watching_until), 50), ocean.findViewById<TextView>(R.id.time).text.toString())
        // Edit, tick Ocean Street, Delete and confirm
        val option = a.findViewById<TitleView>(R.id.tb).findViewById<TextView>(R.id.tv_option)
        assertTrue(option.isShown)
        assertEquals("Edit", option.text.toString())
        // the word ends inside the screen, not at its edge
        assertTrue(option.right - option.totalPaddingRight < a.window.decorView.width)
        // Clicking the title bar's option switches to edit mode, so the next row click ticks the
        // row instead of opening it.
        option.performClick()
        list.row(f.list.indexOfFirst { it.title == "Ocean Street" })!!.performClick()
        a.findViewById<View>(R.id.delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sure).performClick()
        // The count is taken only over this account's rows, so rows left by other tests don't
        // matter. It has to drop from two to one, meaning only the ticked item was removed on the
        // server.
        assertTrue(waitUntil { backend.history.count { it["account"] == u["account"] } == 1 })
        assertTrue(waitUntil { f.list.map { it.title } == listOf("Harbour Lights") })
        assertTrue("Harbour Lights" in texts(list.row(0)!!))
    }

    @Test
    fun clearAllEmptiesOnlyMine() {
        // This account's item is saved first.
        val u = signIn()
        runBlocking { api.saveHistory(arrayListOf(ItemHistory(0, 1, "drama", 200))) }
        // A second account then signs in and saves its own item, which makes its login the saved
        // one.
        val other = signIn()
        runBlocking { api.saveHistory(arrayListOf(ItemHistory(0, 1, "drama", 200))) }
        // Logging in again as the first account and saving that login makes the screen act for it,
        // not for the account signed in last.
        tv.amm.app.util.Sp.saveLogin(runBlocking { api.loginEmail(u["email"] as String, "pw123456", "Basic d2VraW5nOndla2luZw==") }.data!!)
        val a = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        assertTrue(waitUntil { a.dramaFragment.list.isNotEmpty() })
        // The fragment's action is driven directly with code 1, which this test expects to clear
        // every item of the current account.
        a.dramaFragment.communicate(1)
        assertTrue(waitUntil { backend.history.none { it["account"] == u["account"] } })
        // The other account's item must still be on the server.
        assertTrue(backend.history.any { it["account"] == other["account"] })
    }

    @Test
    fun myCommentIsInCommentHistoryAndDeleteHidesIt() {
        val u = signIn()
        // The comment text carries the user id, so it can't be confused with another test's
        // comment.
        runBlocking { api.comment("200", "drama", "history check ${u["userId"]}") }
        val a = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        val f = CommentHistoryFragment.newInstance(0)
        // The fragment is added over the activity's content by hand, and commitNow makes its view
        // exist before the wait below.
        a.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        assertTrue(waitUntil { f.list.isNotEmpty() })
        assertEquals(listOf("history check ${u["userId"]}"), f.list.map { it.content })
        // The ticket price of 20 comes from the backend's data for the commented item.
        assertEquals(20, f.list[0].ticketPrice)
        val row = f.requireView().findViewById<RecyclerView>(R.id.recycler).row(0)!!
        val shown = row.findViewById<TextView>(R.id.time).text.toString()
        // Both the current minute and the one before are accepted, since the comment can be
        // stamped just before the minute turns. Example: posted at 10:59:59.9 and checked at
        // 11:00:00.1, the row shows 10:59, which matches now minus 60000 ms.
        assertTrue(shown, listOf(0, 60_000).any { SimpleDateFormat("MM/dd HH:mm").format(Date(System.currentTimeMillis() - it)) == shown })
        f.checkList.add(f.list[0])
        f.communicate(0)
        // Deleting from comment history hides the account's comments: they stay in the backend
        // with hiddenLog true.
        assertTrue(waitUntil { backend.comments.filter { it["account"] == u["account"] }.all { it["hiddenLog"] == true } })
    }
}
