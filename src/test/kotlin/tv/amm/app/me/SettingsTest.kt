/*
 * A Robolectric test that choosing Simplified Chinese on LanguageActivity stores the choice in Sp
 * and starts a restart activity. A new LanguageActivity then shows its title in that language.
 */
package tv.amm.app.me

import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tv.amm.app.AppHost
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.R
import tv.amm.app.ui.main.MainActivity
import tv.amm.app.ui.setting.LanguageActivity
import tv.amm.app.ui.setting.SettingsActivity
import tv.amm.app.util.Sp

@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppHost() {

    @Test
    fun languageChoiceIsStoredAndTheAppRestartsInIt() {
        val a = Robolectric.buildActivity(LanguageActivity::class.java).setup().get()
        // Picking the row and then confirming with tv_option is what saves the choice.
        a.findViewById<RelativeLayout>(R.id.zh).performClick()
        a.findViewById<TextView>(R.id.tv_option).performClick()
        // Polled, since the save happens after the click. The -1 default means nothing is stored
        // yet.
        assertTrue(waitUntil { Sp.getInt("LANGUAGE", -1) == 0 })
        assertEquals("zh_CN", Sp.getString("LANGUAGE_VALUE"))
        // The restart may be started from the application context or from the activity, so both
        // queues are checked.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: shadowOf(a).nextStartedActivity
        assertTrue(started.component!!.className in listOf(MainActivity::class.java.name, SettingsActivity::class.java.name))
        // the screens now read Simplified Chinese
        val again = Robolectric.buildActivity(LanguageActivity::class.java).setup().get()
        assertEquals("语言", again.findViewById<TextView>(R.id.tv_title).text.toString())
    }
}
