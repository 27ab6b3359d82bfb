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
    fun languageChoiceIsStoredAndTheAppRestarts() {
        val a = Robolectric.buildActivity(LanguageActivity::class.java).setup().get()
        a.findViewById<RelativeLayout>(R.id.tw).performClick()
        a.findViewById<TextView>(R.id.tv_option).performClick()
        assertTrue(waitUntil { Sp.getInt("LANGUAGE", -1) == 1 })
        assertEquals("zh_HK", Sp.getString("LANGUAGE_VALUE"))
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: shadowOf(a).nextStartedActivity
        assertTrue(started.component!!.className in listOf(MainActivity::class.java.name, SettingsActivity::class.java.name))
    }
}
