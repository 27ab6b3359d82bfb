/*
 * Drives the app's start-up config fetch, the WeChat sign-in answer and the older login landing
 * page under Robolectric. Each test judges the result from Sp, GlobalVar.loginCode and the intents
 * that each screen starts. The config test edits the backend's shared config and restores it when
 * done. The WeChat helper routes a SendAuth response through the SDK's own message channel and
 * builds WXEntryActivity from the exact intent that channel started.
 */
package tv.amm.app.login

import android.os.Bundle
import android.widget.CheckBox
import android.widget.ImageView
import android.view.View
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.amm.app.AppHost
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.R
import tv.amm.app.tag.GlobalVar
import tv.amm.app.ui.login.LoginParentActivity
import tv.amm.app.ui.main.MainActivity
import tv.amm.app.util.Sp
import tv.amm.app.wxapi.WXEntryActivity

/** A1 bootstrap, A7 WeChat callback, A9 legacy login landing. */
@RunWith(RobolectricTestRunner::class)
class BootTest : AppHost() {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun startFetchesTheConfigIntoTheApp() {
        // The config map is the backend's live one, so these edits are what the app's start-up
        // fetch reads; the finally block blanks both entries so later tests do not start with a
        // licence set.
        val config = backend.config()
        config["live_licence_url"] = "${backend.base}licence/boot.lic"
        config["live_licence_key"] = "boot-key"
        try {
            // The key lands in Sp as live_app_key, not under the config's name, while the URL
            // keeps its name; the wait ends once the fetch has stored the key.
            assertTrue(waitUntil { Sp.getString("live_app_key") == "boot-key" })
            assertEquals("${backend.base}licence/boot.lic", Sp.getString("live_licence_url"))
        } finally {
            config["live_licence_url"] = ""
            config["live_licence_key"] = ""
        }
    }

    /** What WeChat sends back after the user approves (or cancels) a sign-in, through the SDK's own channel. */
    private fun wechatAnswers(code: String?): WXEntryActivity {
        // A null code stands for a cancelled sign-in and gets ERR_USER_CANCEL, while any code gets
        // 0: "wx-auth-42" yields errCode 0 and openId "oid-wx-auth-42".
        val resp = SendAuth.Resp().apply { this.code = code; openId = "oid-$code"; errCode = if (code == null) BaseResp.ErrCode.ERR_USER_CANCEL else 0 }
        val b = Bundle().also { resp.toBundle(it); it.putString("wx_token_key", "com.tencent.mm.openapi.token") }
        MMessageActV2.send(app, MMessageActV2.Args().apply { targetPkgName = app.packageName; bundle = b; content = "weixin://sendresp" })
        // The channel answers by starting an activity, so taking that intent and building the
        // entry screen from it follows the route the SDK itself uses rather than a hand-made
        // intent.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(WXEntryActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get()
    }

    @Test
    fun wechatAuthCodeIsHandedOn() {
        val a = wechatAnswers("wx-auth-42")
        assertEquals("wx-auth-42", GlobalVar.loginCode.value)
        assertEquals("oid-wx-auth-42", Sp.getString("wx_open_id"))
        assertTrue(a.isFinishing)
        // a cancelled sign-in hands nothing on
        GlobalVar.loginCode.value = ""
        assertTrue(wechatAnswers(null).isFinishing)
        assertEquals("", GlobalVar.loginCode.value)
    }

    @Test
    fun legacyLandingOpensEmailLoginOnlyWithTheAgreementTicked() {
        val a = Robolectric.buildActivity(LoginParentActivity::class.java).setup().get()
        a.findViewById<ImageView>(R.id.login_email).performClick()
        assertEquals(null, shadowOf(a).nextStartedActivity)
        a.findViewById<CheckBox>(R.id.check).isChecked = true
        a.findViewById<ImageView>(R.id.login_email).performClick()
        val login = shadowOf(a).nextStartedActivity
        assertEquals(MultipleLoginActivity::class.java.name, login.component?.className)
        assertEquals(MultipleLoginActivity.LOGIN_EMAIL_PWD, login.getSerializableExtra("type"))
        // skipping goes to the main screen
        a.findViewById<View>(R.id.jump).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
    }
}
