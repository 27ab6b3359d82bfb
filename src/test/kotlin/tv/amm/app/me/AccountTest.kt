/*
 * Exercises signed-in account features against the test backend: the Me tab, logout, being kicked
 * offline, binding email and Facebook, deleting the account and the quick top-up sheet. Tests
 * start from signIn, whose returned map is the backend's user record. Tests change that map to
 * steer the app and read it to see what the app wrote. The helpers build on each other:
 * signedInMain waits for the push token and drains earlier login intents so that loginScreens
 * counts only new ones. security waits for bind info before any click, bindEmail drives the bind
 * form with a chosen code, and rechargeSheet finds the top-up view that the video page shows.
 */
package tv.amm.app.me

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.facebook.AccessToken
import com.facebook.login.LoginClient
import com.facebook.login.LoginFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.MainScope
import com.tencent.imsdk.v2.V2TIMManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.M
import tv.amm.app.AppHost
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.R
import tv.amm.app.data.vm.LiveViewModel
import tv.amm.app.ui.dialog.LogoutDialog
import tv.amm.app.ui.dialog.RechargeDialog
import tv.amm.app.ui.main.MainActivity
import tv.amm.app.ui.me.MeFragment
import tv.amm.app.ui.play.VideoActivity
import tv.amm.app.ui.purchase.PurchaseLiveActivity
import tv.amm.app.ui.setting.DeleteAccountActivity
import tv.amm.app.ui.setting.SecurityActivity
import tv.amm.app.ui.setting.SettingsActivity
import tv.amm.app.util.Sp

/** J1 Me tab, J6 settings logout, A8 kick, J8 bind email and Facebook, J9 delete account, K2 quick recharge. */
@RunWith(RobolectricTestRunner::class)
class AccountTest : AppHost() {

    private val app get() = RuntimeEnvironment.getApplication()

    // J1; F8: a signed-in start logs into IM with the account the server gives
    @Test
    fun meTabShowsTheSignedInUsersNameAndBalance() {
        // IM is logged out first, so a LOGINED status afterwards, with timAccount equal to the
        // record's account, can only come from this start.
        V2TIMManager.getInstance().logout(null)
        val me = signIn()
        // The balance is set on the server record before the main screen loads; the Me tab must
        // show 35 and Sp must keep 35 as balance.
        me["surplusDiamond"] = 35
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(waitUntil { V2TIMManager.getInstance().loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED && Sp.timAccount == me["account"] })
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.me
        assertTrue(waitUntil { main.supportFragmentManager.fragments.any { it is MeFragment && it.view != null } })
        val v = main.supportFragmentManager.fragments.first { it is MeFragment }.requireView()
        assertTrue(waitUntil { v.findViewById<TextView>(R.id.name).text.toString() == me["nickname"] })
        assertTrue(waitUntil { v.findViewById<TextView>(R.id.diamond).text.toString() == "35" })
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.diamond).visibility)
        assertEquals(35L, Sp.getLongValue("balance", 0))
    }

    /** How many login screens the app asks to open within [ms]. */
    private fun loginScreens(ms: Long = 1500): Int {
        var n = 0
        // The lambda drains the started intents and adds the login ones to n, and returning false
        // keeps it going until ms runs out; with 0 it just empties the queue.
        waitUntil(ms) { n += generateSequence { shadowOf(app).nextStartedActivity }.count { it.component?.className == MultipleLoginActivity::class.java.name }; false }
        return n
    }

    /** Signed in on the main screen, with the push token bound to this device. */
    private fun signedInMain(): Pair<M, MainActivity> {
        val me = signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(waitUntil { me["pushToken"] != null })
        // Drains the login intents left from signing in, so later loginScreens counts start from
        // zero.
        loginScreens(0)
        return me to main
    }

    @Test
    fun logoutOpensOneLoginAndUnbindsThePushToken() {
        val (me, _) = signedInMain()
        val s = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        s.findViewById<Button>(R.id.quit).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.sure).performClick()
        // A null pushToken on the record shows that logout unbound the device; exactly one login
        // screen must follow.
        assertTrue(waitUntil { s.isFinishing && me["pushToken"] == null })
        assertEquals("", Sp.token)
        assertEquals(1, loginScreens())
    }

    // A8: IM reports this account signed in elsewhere while its room is on air
    @Test
    fun kickedOfflineEndsTheRoomAndOpensOneLogin() {
        val (me, main) = signedInMain()
        // Role is set to 1 before startLive, which is called on a fresh view model rather than
        // from a screen; a nonzero roomAccount marks the room as on air.
        me["role"] = 1
        LiveViewModel(MainScope()).startLive(null, "On air", "", "hot", 0, null, 0)
        assertTrue(waitUntil { Sp.roomAccount != 0 })
        // Posting 1 on logged_device is how the IM report reaches the app here. The token is
        // already cleared while the dialog shows, and acknowledging it finishes main, opens one
        // login and resets roomAccount to 0.
        LiveEventBus.get<Int>("logged_device").post(1)
        assertTrue(waitUntil { ShadowDialog.getLatestDialog() is LogoutDialog })
        assertEquals("", Sp.token)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.know).performClick()
        assertTrue(main.isFinishing)
        assertEquals(1, loginScreens())
        assertEquals(0, Sp.roomAccount)
    }

    private fun security(): SecurityActivity {
        val a = Robolectric.buildActivity(SecurityActivity::class.java).setup().get()
        // Clicks on the security screen are made only once bindInfo has loaded.
        assertTrue(waitUntil { a.bindInfo != null })
        return a
    }

    /** From security, an account without an email binds one with the code sent to it. */
    private fun bindEmail(email: String, code: (String) -> String): MultipleLoginActivity {
        security().findViewById<View>(R.id.rl_email).performClick()
        val login = next(MultipleLoginActivity::class.java)
        // The email row opens the login screen in BIND_EMAIL mode, reusing its field, code button
        // and submit button.
        assertEquals(MultipleLoginActivity.BIND_EMAIL, login.intent.getIntExtra("type", 0))
        login.findViewById<EditText>(R.id.edit_pe).setText(email)
        login.findViewById<TextView>(R.id.tv_sms).performClick()
        assertTrue(waitUntil { backend.lastCode(email) != null })
        login.findViewById<EditText>(R.id.edit_code).setText(code(backend.lastCode(email)!!))
        login.findViewById<Button>(R.id.bt_login).performClick()
        return login
    }

    /** J8: Facebook bound from security shows at once; the test plays Facebook's app. */
    @Test
    fun bindFacebookShowsOnSecurityAtOnce() {
        signIn()
        val s = security()
        s.findViewById<View>(R.id.bind_fb).performClick()
        val asked = shadowOf(s).nextStartedActivityForResult.intent
        val request = asked.getBundleExtra(LoginFragment.REQUEST_KEY)!!.getParcelable<LoginClient.Request>(LoginFragment.EXTRA_REQUEST)!!
        val code = "fb${System.nanoTime()}"
        val token = AccessToken(code, request.applicationId, "fbuser", request.permissions, null, null, null, null, null, null)
        shadowOf(s).receiveResult(asked, Activity.RESULT_OK, Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token)))
        assertTrue(waitUntil { s.findViewById<TextView>(R.id.facebook_name).text.toString() == code })
    }

    @Test
    fun bindEmailWithItsCodeIsStored() {
        val me = signIn()
        // Removing email leaves the account with none, as bindEmail's description expects.
        me.remove("email")
        // The address is built from userId, so each signed-in user gets its own.
        val email = "b${me["userId"]}@bind.test"
        val login = bindEmail(email) { it }
        assertTrue(waitUntil { login.isFinishing })
        assertEquals(email, me["email"])
    }

    @Test
    fun deleteAccountWithTheCodeSentToTheEmail() {
        val me = signIn()
        security().findViewById<View>(R.id.rl_cancellation).performClick()
        val d = next(DeleteAccountActivity::class.java)
        // Opened from security, the delete screen shows the account's email and sends its code
        // there.
        assertEquals(me["email"], d.findViewById<TextView>(R.id.tvAccount).text.toString())
        d.findViewById<View>(R.id.tvGetCode).performClick()
        assertTrue(waitUntil { backend.lastCode(me["email"] as String) != null })
        d.findViewById<EditText>(R.id.etVerifyCode).setText(backend.lastCode(me["email"] as String))
        d.findViewById<Button>(R.id.btCancellation).performClick()
        assertTrue(waitUntil { d.isFinishing })
        // cancelApply becomes 1 on the record and the session token is cleared.
        assertEquals(1L, (me["cancelApply"] as Number).toLong())
        assertEquals("", Sp.token)
    }

    @Test
    fun wrongCodesBindNothingAndDeleteNothing() {
        val me = signIn()
        me.remove("email")
        val email = "w${me["userId"]}@bind.test"
        // Picks a code that can never match: 111111 if the server sent 000000, otherwise 000000.
        val login = bindEmail(email) { if (it == "000000") "111111" else "000000" }
        assertTrue(waitUntil { login.findViewById<Button>(R.id.bt_login).isEnabled })
        assertFalse(login.isFinishing)
        assertEquals(null, me["email"])
        // deleting with a wrong code keeps the account and the session
        val token = Sp.token
        // The record gets the phone 97 followed by its userId, and the delete screen is opened
        // directly with that mobile account and area 852, so the code goes to this phone.
        val phone = "97${me["userId"]}"
        me["mobile"] = phone
        val intent = Intent(app, DeleteAccountActivity::class.java).putExtra("account", phone).putExtra("type", "mobile").putExtra("code", "852")
        val d = Robolectric.buildActivity(DeleteAccountActivity::class.java, intent).setup().get()
        d.findViewById<View>(R.id.tvGetCode).performClick()
        assertTrue(waitUntil { backend.lastCode(phone) != null })
        d.findViewById<EditText>(R.id.etVerifyCode).setText(if (backend.lastCode(phone) == "000000") "111111" else "000000")
        d.findViewById<Button>(R.id.btCancellation).performClick()
        waitUntil(800) { false }
        assertFalse(d.isFinishing)
        // cancelApply may be absent from the record, which counts as 0, and the token must still
        // be the one from before.
        assertEquals(0L, (me["cancelApply"] as? Number)?.toLong() ?: 0L)
        assertEquals(token, Sp.token)
    }

    /** The video page's top-up sheet, as VideoActivity opens it from its price list. */
    private fun rechargeSheet(): RechargeDialog {
        val intent = Intent(app, VideoActivity::class.java).putExtra("dataId", "200").putExtra("type", "drama")
        val video = Robolectric.buildActivity(VideoActivity::class.java, intent).setup().get()
        // getPayInfo_2 is called directly on the video page's view model to bring up the sheet.
        video.mViewModel.getPayInfo_2()
        // Among the dialogs shown, not just the latest: the video page may open another one after it.
        val charge = { ShadowDialog.getShownDialogs().asReversed().firstNotNullOfOrNull { it.window?.decorView?.findViewById<View>(R.id.recycler_charge) } }
        assertTrue(waitUntil { charge() != null })
        // RechargeDialog is a view here: the walk climbs parents from the recycler's parent until
        // it meets one, and first() throws if none is found.
        return (charge()!!.parent as View).let { p ->
            generateSequence(p) { it.parent as? View }.first { it is RechargeDialog } as RechargeDialog
        }
    }

    @Test
    fun quickRechargeOpensBillingForTheChosenPrice() {
        signIn()
        val sheet = rechargeSheet()
        // The package com.android.vending is installed after the sheet is built and before the pay
        // tap; the test without it leaves this out.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.android.vending"; applicationInfo = ApplicationInfo().apply { packageName = "com.android.vending" }
        })
        // The sheet must list the backend's payList in the same order, and pay with no choice made
        // must open PurchaseLiveActivity for the first entry.
        assertEquals(backend.list("payList").map { "${it["rechargeId"]}" }, sheet.payList.map { "${it.rechargeId}" })
        sheet.findViewById<TextView>(R.id.pay).performClick()
        val buy = next(PurchaseLiveActivity::class.java)
        assertEquals("${backend.list("payList")[0]["rechargeId"]}", buy.rechargeId)
    }

    @Test
    fun quickRechargeWithoutPlayStoreOpensNothing() {
        signIn()
        val sheet = rechargeSheet()
        sheet.findViewById<TextView>(R.id.pay).performClick()
        waitUntil(300) { false }
        // After 300 ms every started intent is drained, and none may be the purchase screen.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        assertTrue(started.none { it.component?.className == PurchaseLiveActivity::class.java.name })
    }
}
