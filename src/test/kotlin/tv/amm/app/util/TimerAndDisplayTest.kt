/*
 * Starts the launch screen and follows its ad countdown label. One test records each label shown
 * until the label hides and the main screen has started. The other checks that a tap on the label
 * moves on to the main screen and freezes the count.
 */
package tv.amm.app.util

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.amm.app.AppHost
import tv.amm.app.R
import tv.amm.app.ui.launch.LaunchActivity
import tv.amm.app.ui.main.MainActivity

/** RxTimer as the start page counts its ad down. */
@RunWith(RobolectricTestRunner::class)
class TimerAndDisplayTest : AppHost() {

    /**
     * Reads every started-activity intent queued so far and reports whether any of them targets
     * MainActivity. Reading consumes the queue, so the first test keeps a true result in main
     * instead of asking again.
     */
    private fun startedMain(): Boolean {
        val app = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
        return generateSequence { app.nextStartedActivity }.any { it.component?.className == MainActivity::class.java.name }
    }

    @Test
    fun startPageCountsTheAdDownThenMovesOn() {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val time = launch.findViewById<TextView>(R.id.time)
        val shown = LinkedHashSet<String>()
        var main = false
        assertTrue(waitUntil(10000) {
            // The set keeps the text before the first space of each label in first-seen order, so
            // a label seen on several polls counts once.
            time.text.takeIf { it.isNotEmpty() }?.let { shown += it.toString().substringBefore(" ") }
            main = main || startedMain()
            time.visibility == View.GONE && main
        })
        // the seeded start-page ad runs 3 seconds; the last tick shows 0s as the label hides
        assertEquals(listOf("3s", "2s", "1s", "0s"), shown.toList())
    }

    @Test
    fun skippingStopsTheCountdown() {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val time = launch.findViewById<TextView>(R.id.time)
        assertTrue(waitUntil { time.text.startsWith("3s") })
        time.performClick()
        assertTrue(waitUntil { startedMain() })
        // After the tap the label must still read 3s for 1.5 s, so waitUntil ending false shows
        // the countdown stopped.
        assertFalse(waitUntil(1500) { !time.text.startsWith("3s") })
    }
}
