/*
 * Robolectric tests that start MainActivity against the in-process backend and check the bottom
 * navigation, the upgrade dialog, the home tab's area list and the Router's web path. Each test
 * builds new activities through main(), so each one reads the backend config as it stands at that
 * moment. Tests that edit the shared config put the old values back in a finally block, so the
 * later activities and tests see them again. The screens load their data asynchronously, so checks
 * wait through AppHost's waitUntil before asserting.
 */
package tv.amm.app.home

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tv.amm.app.AppHost
import tv.amm.app.R
import tv.amm.app.router.Router
import tv.amm.app.ui.home.MainFragment
import tv.amm.app.ui.main.MainActivity
import tv.amm.app.ui.main.UpgradeDialog
import tv.amm.app.ui.web.WebActivity
import tv.amm.app.util.Sp

/** Home shell and tabs (B1, B2, C1, L2) driven from MainActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeTest : AppHost() {

    /**
     * Creates, starts and resumes a new MainActivity on each call; the first test depends on this
     * to get a second activity that reads the restored config.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun tab(main: MainActivity, tag: Int): MainFragment {
        // Finds the tab fragment whose "tag" argument equals tag. It is a lambda so that each poll
        // searches again, because the fragment may not have been added yet when the lookup starts.
        val of = { main.supportFragmentManager.fragments.filterIsInstance<MainFragment>().firstOrNull { it.arguments?.getInt("tag") == tag } }
        // Waits until the fragment has a view, so its adapters exist; the !! on the next line
        // relies on this wait having passed.
        assertTrue(waitUntil { of()?.view != null })
        return of()!!
    }

    /**
     * Collects, depth first and in child order, the text of every TextView that is actually shown.
     * A hidden view yields nothing, and neither do its children, so a hidden label inside a
     * visible item is left out.
     */
    private fun shown(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { shown(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun tabsFollowTheConfigsMenuAndBackTwiceExits() {
        // The config map is shared and mutable, so setting the news entry's "show" to false
        // changes what the next MainActivity reads.
        val menu = backend.config()["navigation_menu"] as List<MutableMap<String, Any?>>
        val news = menu.first { it["menuCode"] == "news" }
        news["show"] = false
        try {
            val main = main()
            val nav = main.findViewById<BottomNavigationView>(R.id.navigation)
            // Index 3 is News in the five-item menu listed below; the item is hidden only after
            // the config arrives, so the check polls.
            assertTrue(waitUntil { !nav.menu.getItem(3).isVisible })
            assertTrue(nav.menu.getItem(0).isVisible && nav.menu.getItem(1).isVisible)
            assertEquals(R.id.home, nav.selectedItemId)
            // The default of true makes this fail unless the app wrote false for "news" into Sp.
            assertFalse(Sp.getBool("news", true))
        } finally {
            // Restored before the second activity is built, so that activity shows all five tabs
            // again.
            news["show"] = true
        }
        val main = main()
        // every tab shows its label, not only the selected one
        val nav = main.findViewById<BottomNavigationView>(R.id.navigation)
        val labels = listOf("Home", "Live", "Community", "News", "Me")
        // The result is ignored on purpose; the assertEquals that follows reports both lists if
        // they differ.
        waitUntil { shown(nav) == labels }
        assertEquals(labels, shown(nav))
        // The first back press leaves the activity running and the second finishes it.
        main.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun aNewerVersionInTheConfigOffersTheUpdate() {
        val config = backend.config()
        // Keeps the old version and URL as a pair so they can be restored; updateMsg is set back
        // to an empty string instead.
        val old = config["appVersion"] to config["appUrl"]
        config["appVersion"] = "1.9.0"
        config["appUrl"] = "https://store.invalid/app"
        config["updateMsg"] = "Faster start"
        try {
            val main = main()
            // getLatestDialog returns the most recently created dialog; the upgrade dialog appears
            // only once the config has loaded, so the check polls.
            assertTrue(waitUntil { ShadowDialog.getLatestDialog() is UpgradeDialog })
            val dialog = ShadowDialog.getLatestDialog() as UpgradeDialog
            assertEquals("1.9.0", dialog.findViewById<TextView>(R.id.version).text.toString())
            assertEquals("Faster start", dialog.findViewById<TextView>(R.id.content).text.toString())
            // Robolectric records the activity started by the upgrade button instead of launching
            // it, and nextStartedActivity takes it from that record.
            dialog.findViewById<View>(R.id.upgrade).performClick()
            val store = shadowOf(main).nextStartedActivity
            assertEquals("https://store.invalid/app", store.dataString)
            // The intent is aimed at the com.android.vending package, with the config's appUrl as
            // its data.
            assertEquals("com.android.vending", store.`package`)
        } finally {
            config["appVersion"] = old.first
            config["appUrl"] = old.second
            config["updateMsg"] = ""
        }
        // the installed version itself offers nothing
        main()
        // A condition that is never true makes waitUntil run for the whole 1500 ms, which gives
        // the config time to load and a dialog time to appear.
        waitUntil(1500) { false }
        // The first activity's UpgradeDialog can still be the latest dialog, so the check also
        // requires that it is showing.
        assertFalse(ShadowDialog.getLatestDialog() is UpgradeDialog && ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun homeTabOffersTheServersAreas() {
        val home = tab(main(), 0)
        // The expected labels come from the backend's homeAreaId list, in the same order.
        val areas = backend.list("homeAreaId").map { it["label"] }
        assertTrue(waitUntil { home.areaAdapter.data.map { it.label } == areas })
    }

    @Test
    fun routerWebPathOpensTheServersPage() {
        val main = main()
        val base = System.getProperty("amm.base.url")
        // The url parameter is passed without encoding; the assertion below requires the WebView
        // to load exactly that URL.
        Router.go("amm://app/web?url=${base}user/report_page/feedback.html", main)
        val web = next(WebActivity::class.java)
        val view = web.findViewById<WebView>(R.id.webView)
        assertEquals("${base}user/report_page/feedback.html", shadowOf(view).lastLoadedUrl)
    }
}
