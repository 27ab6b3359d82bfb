/*
 * Runs the app start under Robolectric. It opens LaunchActivity, waits for its time text, taps it,
 * follows the MainActivity it starts, and checks the home tab titles against the backend's player
 * tags, saving a picture of each screen. It also points the big gift's file at a local socket that
 * closes every connection, and checks that the app asks for that file at most three times.
 */
package tv.amm.app

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.widget.TextView
import com.flyco.tablayout.CommonTabLayout
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.i
import stubs.server.rows
import tv.amm.app.ui.home.MainFragment
import tv.amm.app.ui.launch.LaunchActivity
import tv.amm.app.ui.main.MainActivity

/**
 * The start, as a phone starts the app: MyApplication, the launcher with its start-page ad, then
 * MainActivity with the home tab. start.sh runs this class and keeps the pictures in target/start.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest : AppHost() {

    @Test
    fun launcherReachesMainWithTheServersTags() {
        // the big gift's file can't be fetched (its server closes each connection at once): main asks for it, not again and again
        val rocket = backend.list("giftGroups").flatMap { it.rows("giftList") }.first { it.i("isBig") == 1 }
        val url = rocket["showUrl"]
        // Port 0 lets the system choose a free loopback port.
        val dead = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
        val asked = AtomicInteger()
        // Accepts each connection and closes it at once, counting every attempt. Once dead is
        // closed, accept throws and runCatching ends the loop.
        thread(isDaemon = true) { runCatching { while (true) dead.accept().use { asked.incrementAndGet() } } }
        rocket["showUrl"] = "http://127.0.0.1:${dead.localPort}/rocket.svga"
        val app = RuntimeEnvironment.getApplication()
        app.registerActivityLifecycleCallbacks(Printer)
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // The time view has nothing to tap until the launcher fills it. waitUntil gives up after
        // its 8 s default.
        assertTrue(waitUntil { launch.findViewById<TextView>(R.id.time).text.isNotEmpty() })
        picture(launch, "launch")
        launch.findViewById<TextView>(R.id.time).performClick()
        val main = next(MainActivity::class.java)
        val home = main.supportFragmentManager.fragments.filterIsInstance<MainFragment>().first()
        val tabs = home.requireView().findViewById<CommonTabLayout>(R.id.tab)
        assertTrue(waitUntil { tabs.tabCount > 0 })
        // The expected titles are the labelName of each backend tag whose moduleName is player,
        // and the tabs must show them in the same order.
        val names = backend.list("tags").filter { it["moduleName"] == "player" }.map { it["labelName"] }
        assertEquals(names, (0 until tabs.tabCount).map { tabs.getTitleView(it).text.toString() })
        picture(main, "main")
        assertTrue(waitUntil { asked.get() > 0 })
        // The condition never holds, so this simply idles the looper for 1.5 s, giving repeated
        // requests time to arrive before they are counted.
        waitUntil(1500) { false }
        assertTrue("asked ${asked.get()} times", asked.get() <= 3)
        // The backend lives for the whole run, so its gift row is restored for later tests.
        rocket["showUrl"] = url
        dead.close()
    }

    private fun picture(activity: Activity, name: String) {
        val view = activity.window.decorView
        // A view that has not been laid out has zero size, and coerceAtLeast(1) keeps createBitmap
        // from refusing it.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/start").mkdirs()
        File("target/start/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Registered on the application, it prints the class of each created activity to the test
     * output.
     */
    object Printer : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = println("opened ${activity.javaClass.name}")
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }
}
