/*
 * Drives the country picker under a Simplified Chinese locale. It checks that the rows come sorted
 * by their lowercased pinyin keys. It then types into the search box and checks the filtered list
 * and the code shown in the first laid-out row. Last, it checks that the symbol index hides while
 * a query is active and returns once the query is cleared.
 */
package tv.amm.app.util

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.amm.app.AppHost
import tv.amm.app.R
import tv.amm.app.ui.login.SelectCountryActivity

/** The area-code picker: Chinese names in pinyin order, and the search by code or name. */
@RunWith(RobolectricTestRunner::class)
class CountryOrderTest : AppHost() {

    @Test
    @Config(qualifiers = "zh-rCN")
    fun countriesSortByPinyinAndSearchNarrowsThem() {
        val screen = Robolectric.buildActivity(SelectCountryActivity::class.java).setup().get()
        val rows = screen.filterList.toList()
        val keys = rows.map { it.pinyin.lowercase() }
        // Comparing the keys with a sorted copy proves the list is already ascending; lowercasing
        // keeps case out of the order.
        assertEquals(keys.sorted(), keys)
        val china = rows.first { it.code == "CN" }
        assertEquals("中国", china.name)
        assertTrue(keys.first().startsWith("a"))

        val list = screen.findViewById<RecyclerView>(R.id.recycler)
        val symbols = screen.findViewById<RecyclerView>(R.id.symbol)
        // filterList is read right after setText with no wait, so the search must run
        // synchronously inside the text change.
        screen.findViewById<EditText>(R.id.search).setText("86")
        assertTrue(screen.filterList.any { it.code == "CN" })
        assertTrue(screen.filterList.all { it.zip.contains("86") })
        assertEquals(View.INVISIBLE, symbols.visibility)
        // The list is measured and laid out by hand so that a view holder exists for adapter
        // position 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(first.findViewById<TextView>(R.id.code).text.contains("86"))

        screen.findViewById<EditText>(R.id.search).setText("日本")
        assertEquals(listOf("JP"), screen.filterList.map { it.code })
        screen.findViewById<EditText>(R.id.search).setText("")
        // Clearing the query gives back the full list in the same order as the rows read before
        // any search.
        assertEquals(rows, screen.filterList)
        assertEquals(View.VISIBLE, symbols.visibility)
    }
}
