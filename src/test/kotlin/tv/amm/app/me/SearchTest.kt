/*
 * Robolectric tests of keyword search and user search. Video results are compared with the same
 * matching applied to the backend's videos. Blank input and a keyword with no match show no
 * results. A found user can be followed.
 */
package tv.amm.app.me

import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.m
import stubs.server.page
import tv.amm.app.AppHost
import tv.amm.app.R
import tv.amm.app.row
import androidx.recyclerview.widget.RecyclerView
import tv.amm.app.ui.search.SearchActivity
import tv.amm.app.ui.search.SearchUserActivity
import tv.amm.app.util.Sp

@RunWith(RobolectricTestRunner::class)
class SearchTest : AppHost() {

    /**
     * Each call builds a fresh SearchActivity through its full start-up.
     */
    private fun open() = Robolectric.buildActivity(SearchActivity::class.java).setup().get()

    @Test
    fun typedKeywordShowsTheServersMatchesAndIsKeptInHistory() {
        val a = open()
        a.findViewById<EditText>(R.id.edit).setText("street")
        a.findViewById<TextView>(R.id.tv_search).performClick()
        // The expected list uses the same case-insensitive match over title plus synopsis and
        // keeps backend order.
        val expected = backend.list("videos").filter { "${it["title"]} ${it["synopsis"]}".contains("street", true) }.map { it["title"] }
        assertTrue(waitUntil { a.searchFragment.adapter.list.isNotEmpty() })
        assertEquals(expected, a.searchFragment.adapter.list.map { it.title })
        // The search history is stored in Sp under searchText as one string, so containment is the
        // check.
        assertTrue(Sp.getString("searchText").contains("street"))

        // a full page of ten matches ends in a footer row that says it is loading more
        val all = backend.routes.getValue("GET /search/highlight")
        // Exactly ten rows are paged with a size of 10. A full page makes the list add a footer
        // row at position 10, after rows 0 to 9.
        backend.on("GET /search/highlight") { r -> List(10) { m("title" to "Street $it", "score" to "7") }.page(r, 10) }
        try {
            a.findViewById<EditText>(R.id.edit).setText("streets")
            a.findViewById<TextView>(R.id.tv_search).performClick()
            val rv = a.searchFragment.requireView().findViewById<RecyclerView>(R.id.recycler)
            assertTrue(waitUntil { rv.row(10)?.findViewById<TextView>(R.id.tips)?.text?.toString() == a.getString(R.string.loading) })
        } finally {
            // Restored even if an assertion fails, so later tests in the same JVM get the normal
            // search route.
            backend.on("GET /search/highlight", all)
        }
    }

    @Test
    fun noMatchShowsNothingAndBlankIsNotSearched() {
        val a = open()
        a.findViewById<EditText>(R.id.edit).setText("   ")
        a.findViewById<TextView>(R.id.tv_search).performClick()
        // A fixed wait: a blank keyword should start nothing, so the result fragment stays hidden.
        waitUntil(500) { false }
        assertTrue(a.searchFragment.isHidden)
        a.findViewById<EditText>(R.id.edit).setText("zzqx")
        a.findViewById<TextView>(R.id.tv_search).performClick()
        // This gives the request time to return before checking that the list stayed empty.
        waitUntil(1500) { false }
        assertTrue(a.searchFragment.adapter.list.isEmpty())
    }

    @Test
    fun userSearchFindsByNicknameAndFollowIsStored() {
        // The nanoTime suffix gives a fresh account name per run. The later signIn makes me the
        // session that follows.
        val star = signIn("star" + System.nanoTime() % 1000000)
        val me = signIn()
        val a = Robolectric.buildActivity(SearchUserActivity::class.java).setup().get()
        a.findViewById<EditText>(R.id.edit).setText(star["nickname"] as String)
        a.findViewById<TextView>(R.id.tv_search).performClick()
        val rv = a.findViewById<RecyclerView>(R.id.recycler)
        assertTrue(waitUntil { rv.findViewHolderForAdapterPosition(0) != null })
        val row = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(star["nickname"], row.findViewById<TextView>(R.id.name).text.toString())
        assertEquals("Follow", row.findViewById<TextView>(R.id.tv_follow).text.toString())
        row.findViewById<android.view.View>(R.id.ly_follow).performClick()
        // follows holds (follower, followed) pairs.
        assertTrue(waitUntil { (me["account"] to star["account"]) in backend.follows })
    }
}
