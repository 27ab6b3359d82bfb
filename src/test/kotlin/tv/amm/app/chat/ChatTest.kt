/*
 * Exercises the chat screen, photo viewer, friend picker and share-to-friends screen under
 * Robolectric. State comes from backend (follows, blacklist, posts, share counts) and message
 * history from V2TIM. Every activity started through open is recorded and destroyed after each
 * test. history logs in as the conversation's owner before reading, so the logged-in IM user
 * changes for everything after a history call, whereas mine reads as whoever is logged in. recent
 * and shareTo read the share screen's single list, where section titles are rows of their own.
 */
package tv.amm.app.chat

import tv.amm.app.row
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMSDKConfig
import com.tencent.imsdk.v2.V2TIMValueCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.m
import tv.amm.app.AppHost
import tv.amm.app.R
import tv.amm.app.data.entity.Friend
import tv.amm.app.data.entity.ShareBean
import tv.amm.app.data.entity.User
import tv.amm.app.me.signInAccount
import tv.amm.app.ui.chat.AmmFriendActivity
import tv.amm.app.ui.chat.ChatActivity
import tv.amm.app.ui.chat.ChatFragment
import tv.amm.app.ui.chat.FriendActivity
import tv.amm.app.ui.chat.PhotoActivity
import tv.amm.app.ui.dynamic.DynamicPictureDetailActivity
import tv.amm.app.util.Sp

/** F2 chat screen, F3 photo viewer, F4 friend picker, F7 share to friends. */
@RunWith(RobolectricTestRunner::class)
class ChatTest : AppHost() {
    /**
     * Controllers of the activities started through open; close destroys each, swallowing errors
     * so one failing teardown does not skip the rest.
     */
    private val opened = ArrayList<ActivityController<*>>()

    @After
    fun close() = opened.forEach { runCatching { it.pause().stop().destroy() } }

    /**
     * Builds, records and fully sets up the activity; the default intent carries no extras.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), type)): T =
        Robolectric.buildActivity(type, intent).also { opened += it }.setup().get()

    /**
     * Returns the signed-in account name, used as me throughout.
     */
    private fun login() = signInAccount()

    /** The IM stand-in with [user] logged in. */
    private fun im(user: String) {
        val m = V2TIMManager.getInstance()
        m.initSDK(RuntimeEnvironment.getApplication(), 1, V2TIMSDKConfig(), null)
        // Logs out and waits first, so the login below starts from a logged-out state.
        if (m.loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED) {
            m.logout(null)
            waitUntil { m.loginStatus != V2TIMManager.V2TIM_STATUS_LOGINED }
        }
        m.login(user, "sig-$user", null)
        assertTrue(waitUntil { m.loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED })
    }

    /** What [owner]'s conversation with [peer] holds. */
    private fun history(owner: String, peer: String): List<V2TIMMessage> {
        // Side effect: owner stays logged in after this returns.
        im(owner)
        return mine(peer)
    }

    /** What the IM login's conversation with [peer] holds. */
    private fun mine(peer: String): List<V2TIMMessage> {
        // null means no answer yet. Both callbacks set a list, so the wait ends on success or
        // error, and an error reads as an empty history.
        var got: List<V2TIMMessage>? = null
        // Asks for at most 50 messages, with no starting message.
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(peer, 50, null, object : V2TIMValueCallback<List<V2TIMMessage>> {
            override fun onSuccess(t: List<V2TIMMessage>?) { got = t ?: emptyList() }
            override fun onError(code: Int, desc: String?) { got = emptyList() }
        })
        assertTrue(waitUntil { got != null })
        return got!!
    }

    private fun chatWith(user: String, nick: String): ChatFragment {
        // The objUserId and nick extras pick the peer; the ChatFragment is taken from the
        // activity's attached fragments.
        val c = open(ChatActivity::class.java, Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java).putExtra("objUserId", user).putExtra("nick", nick))
        return c.supportFragmentManager.fragments.filterIsInstance<ChatFragment>().first()
    }

    private fun send(chat: ChatFragment, text: String) {
        chat.requireView().findViewById<EditText>(R.id.input).setText(text)
        chat.requireView().findViewById<View>(R.id.send_msg).performClick()
    }

    /**
     * The latest dialog, but only if it is showing and contains the given view. This tells apart
     * stacked sheets such as the comment sheet and its input sheet.
     */
    private fun shown(id: Int): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(id) != null }

    @Test
    fun textSentFromTheChatScreenReachesThePeersConversation() {
        val me = login()
        im(me)
        val chat = chatWith("amy", "Amy")
        // nanoTime makes the text unique, so a message from another test cannot satisfy the
        // checks.
        val text = "hi amy ${System.nanoTime()}"
        send(chat, text)
        assertTrue(waitUntil { chat.list.any { it.timMessage.textElem?.text == text } })
        assertEquals("", chat.requireView().findViewById<EditText>(R.id.input).text.toString())
        // Read from amy's side, which logs IM in as amy.
        assertTrue(history("amy", me).any { it.sender == me && it.textElem?.text == text })
        // recent opens a share screen and reads its recent chat section, which must hold amy
        // alone.
        assertEquals(listOf("amy"), recent(R.string.recent_chat))
    }

    @Test
    fun chatToSomeoneWhoRefusesMeIsNotSent() {
        val me = login()
        // carol blacklists me, and dan has no follow relation, so the two peers should produce the
        // closed tip and the not-friend tip respectively.
        backend.blacks += "carol" to me
        im(me)
        val app = RuntimeEnvironment.getApplication()
        for ((peer, tip) in listOf("dan" to R.string.chat_not_friend_tips, "carol" to R.string.chat_close_tips)) {
            val chat = chatWith(peer, peer)
            send(chat, "hello $peer")
            // The peer name is the failure message, telling which case failed.
            assertTrue(peer, waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(tip) })
            // Checked right after the toast: the refused text must never enter the chat list.
            assertFalse(chat.list.any { it.timMessage.textElem?.text == "hello $peer" })
        }
        // Logs in as dan; an empty history means nothing reached him.
        assertTrue(history("dan", me).isEmpty())
    }

    @Test
    fun photoViewerShowsTheImageAndClosesOnTap() {
        val a = open(PhotoActivity::class.java, Intent(RuntimeEnvironment.getApplication(), PhotoActivity::class.java)
            .putExtra("photo", "${backend.base}img/chat.png"))
        val photo = a.findViewById<ImageView>(R.id.photo)
        // A ColorDrawable does not count, so the wait ends only once a drawable of another kind is
        // set.
        assertTrue(waitUntil { photo.drawable != null && photo.drawable !is ColorDrawable })
        photo.performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun friendPickerReturnsTheChosenFriendToTheCommentInput() {
        val me = login()
        for (friend in listOf("amy", "carol")) {
            // Follows both ways, making amy and carol mutual friends of me.
            backend.follows += me to friend
            backend.follows += friend to me
        }
        val id = backend.nextId().toString()
        // A picture post by carol with a fresh id, giving the detail screen something to load.
        backend.posts += m("dynamicId" to id, "account" to "carol", "auth" to 0, "city" to "", "cover" to "", "content" to "{\"user\":[],\"content\":\"hi\"}",
            "location" to "", "metaValue" to "", "typeCode" to "image", "addTime" to System.currentTimeMillis(), "examine" to 1, "myTop" to 0, "expiryTime" to "")
        val detail = open(DynamicPictureDetailActivity::class.java, Intent(RuntimeEnvironment.getApplication(), DynamicPictureDetailActivity::class.java).putExtra("id", id))
        // A filled name means the post has loaded.
        assertTrue(waitUntil { detail.findViewById<TextView>(R.id.tvName).text.isNotEmpty() })
        detail.findViewById<View>(R.id.etComment).performClick()
        assertTrue(waitUntil { shown(R.id.tv_input) != null })
        shown(R.id.tv_input)!!.findViewById<View>(R.id.tv_input).performClick()
        assertTrue(waitUntil { shown(R.id.imgAt) != null })
        val input = shown(R.id.imgAt)!!
        input.findViewById<View>(R.id.imgAt).performClick()
        // The @ button in the input sheet starts FriendActivity, returned here by next.
        val picker = next(FriendActivity::class.java)
        val rv = picker.findViewById<RecyclerView>(R.id.recycler)
        // Waits until both mutual friends are in filterList.
        assertTrue(waitUntil { picker.filterList.map { it.account }.containsAll(listOf("amy", "carol")) })
        // F4: typing a name filters the contacts
        picker.findViewById<EditText>(R.id.search).setText("am")
        // Checked without waiting, so the filter has to apply during setText; am matches only amy.
        assertEquals(listOf("amy"), picker.filterList.map { it.account })
        assertEquals(View.GONE, picker.findViewById<View>(R.id.ly_empty).visibility)
        rv.row(0)!!.performClick()
        assertTrue(picker.isFinishing)
        val result = shadowOf(picker).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals("amy", (result.getSerializableExtra("friendInfo") as User).account)
        // Robolectric does not deliver the result by itself, so receiveResult hands it to the
        // detail activity, which must put Amy into the comment input.
        shadowOf(detail).receiveResult(picker.intent, Activity.RESULT_OK, result)
        assertTrue(waitUntil { input.findViewById<EditText>(R.id.etChat).text.contains("Amy") })
    }

    private fun shareScreen(): AmmFriendActivity {
        // Shares live item 7001, which backend.shares counts under live|7001.
        val share = ShareBean("Evening songs", "", "${backend.base}img/live7001.png", "live", 7001, "amm://app/live/detail?type=live&dataId=7001", "", "Amy", "live")
        return open(AmmFriendActivity::class.java, Intent(RuntimeEnvironment.getApplication(), AmmFriendActivity::class.java).putExtra("shareBean", share))
    }

    /** The share screen's section of recent contacts under [title]. */
    private fun recent(title: Int): List<String> {
        val rv = shareScreen().findViewById<RecyclerView>(R.id.amm_recycler)
        @Suppress("UNCHECKED_CAST") val rows = { (rv.adapter as BaseQuickAdapter<Friend, *>).data }
        assertTrue(waitUntil { rows().isNotEmpty() })
        // Skips to the row whose nickname is the title, drops that row, and stops at the next row
        // of type 1, giving that section's accIds. For example, rows [title, x, y, type-1 row, z]
        // give [x, y].
        return rows().dropWhile { it.nickname != rv.context.getString(title) }.drop(1).takeWhile { it.type != 1 }.map { it.accId }
    }

    private fun shareTo(a: AmmFriendActivity, peer: String) {
        val rv = a.findViewById<RecyclerView>(R.id.amm_recycler)
        @Suppress("UNCHECKED_CAST") val rows = { (rv.adapter as BaseQuickAdapter<Friend, *>).data }
        assertTrue(waitUntil { rows().any { it.accId == peer } })
        // The peer's row is clicked at its adapter index, then the confirm dialog's send view is
        // clicked.
        rv.row(rows().indexOfFirst { it.accId == peer })!!.performClick()
        assertTrue(waitUntil { shown(R.id.send) != null })
        shown(R.id.send)!!.findViewById<View>(R.id.send).performClick()
    }

    @Test
    fun shareToAFriendSendsTheCardAndCountsTheShare() {
        val me = login()
        backend.follows += me to "amy"
        backend.follows += "amy" to me
        im(me)
        // A missing key counts as 0 shares.
        val before = backend.shares["live|7001"] ?: 0L
        val a = shareScreen()
        shareTo(a, "amy")
        assertTrue(waitUntil { (backend.shares["live|7001"] ?: 0L) > before })
        assertTrue(waitUntil { ShadowToast.getTextOfLatestToast() == a.getString(R.string.share_success) })
        assertTrue(backend.msgs.any { it["toAccid"] == "amy" && it["fromAccid"] == me && it["type"] == "share" })
        // the card goes out once the server allows the chat: it is waited for here before IM switches users
        assertTrue((1..100).any { mine("amy").any { it.sender == me && it.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM } })
        // history logs in as amy, so the card is read from the receiving side.
        val card = history("amy", me).firstOrNull { it.sender == me && it.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM }
        // Only checks that the card's bytes contain the item id 7001.
        assertTrue(String(card!!.customElem.data).contains("7001"))
        assertEquals(listOf("amy"), recent(R.string.recently_shared))
    }

    @Test
    fun shareToSomeoneWhoTakesFriendsOnlyIsNotSent() {
        val me = login()
        backend.follows += me to "dan"
        im(me)
        shareTo(shareScreen(), "dan")
        // A fixed one-second pause; no condition is awaited because the check is that nothing
        // arrives.
        waitUntil(1000) { false }
        assertTrue(history("dan", me).isEmpty())
    }
}
