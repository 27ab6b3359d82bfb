package tv.amm.app.res

import android.view.LayoutInflater
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tv.amm.app.AppHost
import tv.amm.app.R
import tv.amm.app.base.BlankActivity

/** Every layout the code names inflates in the app's theme: its view classes exist and its resources resolve. */
@RunWith(RobolectricTestRunner::class)
class LayoutsTest : AppHost() {
    @Test
    fun everyLayoutInflates() {
        val activity = Robolectric.buildActivity(BlankActivity::class.java).setup().get()
        val inflater = LayoutInflater.from(activity)
        val own = java.io.File("src/main/res/layout").list()!!.map { it.removeSuffix(".xml") }
        val failed = own.mapNotNull { name ->
            runCatching { inflater.inflate(R.layout::class.java.getField(name).getInt(null), FrameLayout(activity), true) }
                .exceptionOrNull()?.let { "$name: ${generateSequence(it) { e -> e.cause }.last()}" }
        }
        assertEquals("", failed.joinToString("\n"))
    }
}
