/*
 * Exercises the multi-purpose login screen against the test backend in its phone-password,
 * phone-code, register, reset and social modes. Each test opens MultipleLoginActivity with a mode
 * in the type extra plus an enter_type. The helpers build on each other: open builds the screen,
 * pickArea answers the area picker with 852, fill and button drive the form, and loginPhone chains
 * them into one submitted login. Results are judged from Sp (token, account, saved user list),
 * from the backend's users and stored codes, and from the intents and toasts the screen produces.
 * Register and reset must request a code first, since the code to type is read back from the
 * backend.
 */
package tv.amm.app.login

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tv.amm.app.AppHost
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.R
import androidx.recyclerview.widget.RecyclerView
import tv.amm.app.ui.login.SelectCountryActivity
import tv.amm.app.ui.setting.ChangeAccountActivity
import tv.amm.app.ui.userinfo.UserInfoAfterRegisterActivity
import tv.amm.app.util.Sp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.facebook.AccessToken
import com.facebook.login.LoginClient
import com.facebook.login.LoginFragment
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import tv.amm.app.ui.setting.SecurityActivity
import tv.amm.app.wxapi.WXEntryActivity

/** A4 login / register / reset, with A5 (area picker result) and A6 (after-register wizard) on the way. */
@RunWith(RobolectricTestRunner::class)
class LoginTest : AppHost() {

    /**
     * type picks the screen's mode and enter_type is passed beside it; the register helper uses 1
     * and the reset helper 2 with their own modes.
     */
    private fun open(type: Int = MultipleLoginActivity.LOGIN_PHONE_PWD, enter: Int = 0): MultipleLoginActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MultipleLoginActivity::class.java)
            .putExtra("type", type).putExtra("enter_type", enter)
        val a = Robolectric.buildActivity(MultipleLoginActivity::class.java, intent).setup().get()
        waitUntil { true }
        return a
    }

    /** The area label opens the picker; its answer sets the code the app sends. */
    private fun pickArea(a: MultipleLoginActivity, code: String) {
        a.findViewById<TextView>(R.id.area).performClick()
        // nextStartedActivity takes the picker intent off the queue, and that same intent goes to
        // receiveResult so the answer matches its request; with code 852 the label must then read
        // +852.
        val asked = shadowOf(a).nextStartedActivity
        assertEquals(SelectCountryActivity::class.java.name, asked.component?.className)
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, Intent().putExtra("code", code))
        assertEquals("+$code", a.findViewById<TextView>(R.id.area).text.toString())
    }

    private fun fill(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    /**
     * The same bt_login button submits every mode, so tests watch its enabled state and, in reset,
     * its label.
     */
    private fun button(a: Activity) = a.findViewById<Button>(R.id.bt_login)

    /**
     * Builds an eight-digit number starting with 9 from the clock: a remainder of 42 pads to
     * 0000042, giving 90000042, so each run gets a phone the backend has not seen.
     */
    private fun fresh() = "9" + (System.nanoTime() % 10_000_000).toString().padStart(7, '0')

    private fun loginPhone(phone: String, pwd: String): MultipleLoginActivity {
        val a = open()
        pickArea(a, "852")
        fill(a, R.id.edit_pe, phone)
        fill(a, R.id.edit_pwd, pwd)
        // The agreement box must be ticked or the submit sends nothing, as
        // unticketedProtocolOrEmptyFieldSendsNothing checks.
        a.findViewById<CheckBox>(R.id.check).isChecked = true
        button(a).performClick()
        return a
    }

    @Test
    fun phoneAndPasswordLogsIn() {
        val a = loginPhone("91230002", "bob12345")
        assertTrue(waitUntil { a.isFinishing })
        assertTrue(Sp.token.isNotBlank())
        // The test expects 91230002 with bob12345 to be account bob, and the saved userInfoList
        // JSON to list it, which switchToAnEarlierAccount relies on.
        assertEquals("bob", Sp.account)
        assertTrue(Sp.getString("userInfoList").contains("\"bob\""))
    }

    @Test
    fun wrongPasswordStaysLoggedOut() {
        val a = loginPhone("91230002", "bob99999")
        // The button being enabled again is taken as the refused answer having arrived; the screen
        // must stay open and no token may be stored.
        assertTrue(waitUntil { button(a).isEnabled })
        assertFalse(a.isFinishing)
        assertEquals("", Sp.token)
    }

    @Test
    fun unticketedProtocolOrEmptyFieldSendsNothing() {
        val a = open()
        fill(a, R.id.edit_pe, "91230002")
        fill(a, R.id.edit_pwd, "bob12345")
        button(a).performClick()
        // With the box unticked nothing is sent, so the button never turns busy.
        assertTrue(button(a).isEnabled)
        a.findViewById<CheckBox>(R.id.check).isChecked = true
        fill(a, R.id.edit_pwd, "")
        button(a).performClick()
        // The condition never holds, so this only gives any stray request 300 ms to land before
        // the token is checked.
        waitUntil(300) { false }
        assertEquals("", Sp.token)
        assertFalse(a.isFinishing)
        // code login with the code left empty: nothing is sent either
        val c = open(MultipleLoginActivity.LOGIN_PHONE_CODE)
        c.findViewById<CheckBox>(R.id.check).isChecked = true
        fill(c, R.id.edit_pe, "91230002")
        button(c).performClick()
        assertTrue(button(c).isEnabled)
        waitUntil(300) { false }
        assertEquals("", Sp.token)
        assertFalse(c.isFinishing)
    }

    /** The register screen with a fresh phone number entered and the server's code requested. */
    private fun registerScreenWithCode(phone: String): MultipleLoginActivity {
        val a = open(MultipleLoginActivity.REGISTER_PHONE, 1)
        pickArea(a, "852")
        fill(a, R.id.edit_pe, phone)
        a.findViewById<TextView>(R.id.tv_sms).performClick()
        // lastCode returns the last code the backend sent to this phone, so a non-null value
        // proves the request arrived and gives the code to type.
        assertTrue(waitUntil { backend.lastCode(phone) != null })
        return a
    }

    @Test
    fun registerWithServerCodeThenLogsIn() {
        val phone = fresh()
        val a = registerScreenWithCode(phone)
        fill(a, R.id.edit_code, backend.lastCode(phone)!!)
        fill(a, R.id.edit_pwd, "pass1234")
        fill(a, R.id.edit_pwd_confirm, "pass1234")
        button(a).performClick()
        val ask = shadowOf(a).nextStartedActivity
        assertEquals(UserInfoAfterRegisterActivity::class.java.name, ask.component?.className)
        // a first try left with back from the sex page; the wizard opened again starts over
        val left = Robolectric.buildActivity(UserInfoAfterRegisterActivity::class.java, ask).setup()
        left.get().findViewById<EditText>(R.id.editNickname).setText("Left$phone")
        left.get().findViewById<Button>(R.id.btnNext).performClick()
        left.get().onBackPressed()
        assertTrue(left.get().isFinishing)
        left.pause().stop().destroy()
        // A6: nickname, sex, birthday, handed back to the login screen
        val w = Robolectric.buildActivity(UserInfoAfterRegisterActivity::class.java, ask).setup().get()
        w.findViewById<EditText>(R.id.editNickname).setText("Reg$phone")
        val next = w.findViewById<Button>(R.id.btnNext)
        // The first Next leaves the nickname page for the sex page; Next there stays disabled
        // until a sex is picked, and the two later presses pass the sex and birthday pages and
        // finish with RESULT_CODE.
        next.performClick()
        assertEquals(android.view.View.VISIBLE, w.findViewById<android.view.View>(R.id.chooseSexLayout).visibility)
        next.performClick()
        assertFalse(next.isEnabled)
        w.findViewById<ImageView>(R.id.imgGirls).performClick()
        next.performClick()
        next.performClick()
        assertTrue(w.isFinishing)
        assertEquals(UserInfoAfterRegisterActivity.RESULT_CODE, shadowOf(w).resultCode)
        // Handing the wizard's result to the register screen triggers the sign-up, and the screen
        // then logs in, so the wait covers both finishing and a stored token.
        shadowOf(a).receiveResult(ask, shadowOf(w).resultCode, shadowOf(w).resultIntent)
        assertTrue(waitUntil { a.isFinishing && Sp.token.isNotBlank() })
        // The new user is found by phone, and its nickname must be the one from the second wizard
        // run, not the abandoned Left one.
        val user = backend.users.first { it["mobile"] == phone }
        assertEquals("Reg$phone", user["nickname"])
        assertEquals(Sp.account, user["account"])
    }

    @Test
    fun registerWithWrongCodeIsRefused() {
        val phone = fresh()
        val a = registerScreenWithCode(phone)
        // Picks a code that can never equal the one sent: 111111 if the server sent 000000,
        // otherwise 000000.
        val wrong = if (backend.lastCode(phone) == "000000") "111111" else "000000"
        fill(a, R.id.edit_code, wrong)
        fill(a, R.id.edit_pwd, "pass1234")
        // A mismatched confirmation is caught on the screen, so nothing is started and the wizard
        // is not asked for.
        fill(a, R.id.edit_pwd_confirm, "pass9999")
        button(a).performClick()
        assertEquals(null, shadowOf(a).nextStartedActivity)
        fill(a, R.id.edit_pwd_confirm, "pass1234")
        button(a).performClick()
        val ask = shadowOf(a).nextStartedActivity
        // The wizard is skipped by handing back its result directly, with result code 18 and its
        // extras, so only the server's code check decides the outcome.
        shadowOf(a).receiveResult(ask, 18, Intent().putExtra("type", 9).putExtra("nickname", "X$phone")
            .putExtra("sex", 1).putExtra("birthday", "20000101"))
        // the server's message, and no sign-up or login after it
        assertTrue(waitUntil { ShadowToast.showedToast("wrong verification code") && button(a).isEnabled })
        assertFalse(a.isFinishing)
        assertTrue(backend.users.none { it["mobile"] == phone })
        assertFalse(ShadowToast.showedToast(a.getString(R.string.register_success)))
    }

    /** The reset screen for [phone]: a code requested, the code that [typed] gives entered, then a new password. */
    private fun reset(phone: String, typed: (String) -> String): MultipleLoginActivity {
        val a = open(MultipleLoginActivity.FIND_PHONE, 2)
        pickArea(a, "852")
        fill(a, R.id.edit_pe, phone)
        val before = backend.lastCode(phone)
        a.findViewById<TextView>(R.id.tv_sms).performClick()
        // reset runs twice on one phone, so the wait is for a code that differs from the one
        // stored before the tap; without it the second run could type the first run's code.
        assertTrue(waitUntil { backend.lastCode(phone).let { it != null && it != before } })
        fill(a, R.id.edit_code, typed(backend.lastCode(phone)!!))
        button(a).performClick()
        // After the code step the label turns to update_pwd even for a wrong code; the code is
        // only judged when the new password is sent.
        assertEquals(a.getString(R.string.update_pwd), button(a).text.toString())
        fill(a, R.id.edit_pwd, "new12345")
        fill(a, R.id.edit_pwd_confirm, "new12345")
        button(a).performClick()
        return a
    }

    @Test
    fun resetPasswordWithWrongThenRightCode() {
        val phone = fresh()
        // userId is 5000 plus the clock's remainder mod 1000, so it falls in 5000 to 5999; the map
        // is added to the backend's users and read back later to see the stored password.
        val user: MutableMap<String, Any?> = linkedMapOf("userId" to 5000 + (System.nanoTime() % 1000).toInt(), "account" to "r$phone",
            "password" to "old12345", "mobile" to phone, "areaCode" to "852", "nickname" to "R")
        backend.users.add(user)
        val wrong = reset(phone) { if (it == "000000") "111111" else "000000" }
        assertTrue(waitUntil { button(wrong).isEnabled })
        assertTrue(ShadowToast.showedToast("wrong verification code"))
        assertFalse(ShadowToast.showedToast(wrong.getString(R.string.pwd_update_success)))
        assertFalse(wrong.isFinishing)
        // The backend map is the stored account, so an unchanged old12345 shows the refused reset
        // wrote nothing.
        assertEquals("old12345", user["password"])
        val right = reset(phone) { it }
        assertTrue(waitUntil { right.isFinishing })
        // Logging in with the new password proves that the reset done with the right code reached
        // the account.
        val b = loginPhone(phone, "new12345")
        assertTrue(waitUntil { b.isFinishing })
        assertEquals("r$phone", Sp.account)
        assertNotNull(Sp.token.takeIf { it.isNotBlank() })
    }

    /** Social login (A7 callback, J8 binding): WeChat's answer signs in the account bound to it, made on first sight. */
    @Test
    fun weChatAnswerSignsInItsAccount() {
        val a = open()
        a.findViewById<android.view.View>(R.id.login_wx).performClick()
        val code = "wx${System.nanoTime()}"
        // Unlike BootTest, the entry screen is built with no intent and its onResp is called
        // directly, answering the login_wx tap above.
        Robolectric.buildActivity(WXEntryActivity::class.java).setup().get().onResp(SendAuth.Resp().also { it.code = code })
        assertTrue(waitUntil { a.isFinishing })
        // single() fails unless exactly one backend user carries this code, so the account was
        // made for it on first sight and is the one now signed in.
        assertEquals(backend.users.single { it["weixin"] == code }["account"], Sp.account)
        val s = Robolectric.buildActivity(SecurityActivity::class.java).setup().get()
        // The security screen must then show the same code as the bound WeChat name.
        assertTrue(waitUntil { s.findViewById<TextView>(R.id.wechat_name).text.toString() == code })
    }

    /** The test plays Facebook's app: its answer carries a fresh access token, which signs in the account bound to it. */
    @Test
    fun facebookAnswerSignsInItsAccount() {
        val a = open()
        a.findViewById<android.view.View>(R.id.login_fb).performClick()
        val asked = shadowOf(a).nextStartedActivityForResult.intent
        // The login intent carries the SDK's own request; the token reuses that request's
        // application id and permissions so the result answers it.
        val request = asked.getBundleExtra(LoginFragment.REQUEST_KEY)!!.getParcelable<LoginClient.Request>(LoginFragment.EXTRA_REQUEST)!!
        val code = "fb${System.nanoTime()}"
        // The random code is the token string, and the backend's user must carry it in the
        // facebook field checked below.
        val token = AccessToken(code, request.applicationId, "fbuser", request.permissions, null, null, null, null, null, null)
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token)))
        assertTrue(waitUntil { a.isFinishing })
        assertEquals(backend.users.single { it["facebook"] == code }["account"], Sp.account)
    }

    /** The test plays Google's sign-in screen: its account carries a server auth code, which signs in the account bound to it. */
    @Test
    fun googleAnswerSignsInItsAccount() {
        val a = open()
        a.findViewById<android.view.View>(R.id.login_go).performClick()
        val asked = shadowOf(a).nextStartedActivityForResult.intent
        val code = "go${System.nanoTime()}"
        // no public factory sets serverAuthCode; zab is the SDK's own reading of a stored account
        val account = GoogleSignInAccount.zab("""{"expirationTime":"0","grantedScopes":[],"obfuscatedIdentifier":"g","serverAuthCode":"$code"}""")
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        assertTrue(waitUntil { a.isFinishing })
        assertEquals(backend.users.single { it["google"] == code }["account"], Sp.account)
    }

    /** J10: both accounts logged in here are offered; tapping the other one switches to it. */
    @Test
    fun switchToAnEarlierAccount() {
        val amy = loginPhone("91230001", "amy12345")
        assertTrue(waitUntil { amy.isFinishing })
        val amyToken = Sp.token
        val bob = loginPhone("91230002", "bob12345")
        assertTrue(waitUntil { bob.isFinishing })
        val c = Robolectric.buildActivity(ChangeAccountActivity::class.java).setup().get()
        val list = c.findViewById<RecyclerView>(R.id.rvList)
        // Layout is forced because without it the RecyclerView binds no holders and
        // findViewHolderForAdapterPosition returns null; both earlier logins must then be listed.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        assertEquals(2, list.adapter!!.itemCount)
        // The test expects position 0 to be amy, the first login, and switching must bring back
        // amy's earlier token rather than a new one.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.content).performClick()
        assertTrue(waitUntil { Sp.account == "amy" })
        assertEquals(amyToken, Sp.token)
    }
}
