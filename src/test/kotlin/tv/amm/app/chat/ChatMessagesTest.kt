/*
 * Drives the notification list, notice detail, comment reply and chat screens under Robolectric
 * against backend and the V2TIM client, with amy signed in before each test. Each test seeds
 * notices, comments or IM messages through backend, opens an activity or fragment, and uses
 * waitUntil to wait for asynchronous loads before clicking rows and checking both the views and
 * backend's stored state. The IM test uses im to switch the V2TIM login between users, so a
 * message sent as bob is later read as amy. The order matters: the message is sent, the notices
 * are stored, and only then does amy log in.
 */
package tv.amm.app.chat

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.flyco.tablayout.CommonTabLayout
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import tv.amm.app.AppHost
import tv.amm.app.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import stubs.server.commentView
import stubs.server.m
import stubs.server.notice
import stubs.server.user
import tv.amm.app.data.entity.Comment
import tv.amm.app.ui.dialog.BottomCommentDetailsFragment
import tv.amm.app.ui.home.FollowMessageActivity
import tv.amm.app.ui.home.MessageDetailActivity
import tv.amm.app.ui.home.MessageListFragment
import tv.amm.app.util.Sp
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMSDKConfig
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMSendCallback
import tv.amm.app.ui.home.MessageActivity
import tv.amm.app.ui.home.MessageFragment
import tv.amm.app.ui.chat.ChatActivity
import tv.amm.app.ui.chat.ChatFragment
import tv.amm.app.row
import tv.amm.app.ui.dynamic.DynamicPictureDetailActivity
import tv.amm.app.ui.dynamic.DynamicVideoDetailActivity
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ChatMessagesTest : AppHost() {
    @Before
    fun login() {
        // Stores amy's bearer token from backend.login in Sp under ACCESS_TOKEN, TOKEN_TYPE and
        // ACCOUNT, so screens opened afterwards act as amy.
        val t = backend.login(backend.user("amy")!!)
        Sp.putString("ACCESS_TOKEN", t["access_token"] as String)
        Sp.putString("TOKEN_TYPE", "bearer")
        Sp.putString("ACCOUNT", "amy")
    }

    @Test
    fun followNotices() {
        // One follow notice from bob to amy, so the list holds only this row at index 0.
        backend.notice("amy", "bob", "follow", "newFriends", "bob")
        val a = Robolectric.buildActivity(FollowMessageActivity::class.java).setup().get()
        val rv = a.findViewById<RecyclerView>(R.id.rvFollow)
        // Waits for both a nonzero item count and a bound row 0, because the adapter can report
        // items before the RecyclerView has laid out a view for them.
        assertTrue(waitUntil { (rv.adapter?.itemCount ?: 0) >= 1 && rv.row(0) != null })
        assertEquals("Bob", rv.row(0)!!.findViewById<TextView>(R.id.tvName).text.toString())
        val shown = rv.row(0)!!.findViewById<TextView>(R.id.tvTime).text.toString()
        // The label passes if it equals MM/dd HH:mm for now or for one minute ago, so crossing a
        // minute boundary does not fail the test. For example, a notice shown at 10:59 and checked
        // at 11:00:00.1 still matches through the 60_000 offset. The shown text doubles as the
        // failure message.
        assertTrue(shown, listOf(0, 60_000).any { SimpleDateFormat("MM/dd HH:mm").format(Date(System.currentTimeMillis() - it)) == shown })
    }

    @Test
    fun interactionNoticesOpenTheirPostAndReadAll() {
        // a video post whose url has "raw", a picture-list token, in its path opens as a video
        backend.notice("amy", "bob", "like", "dynamic", "9002", extra = m("releaseAvatar" to "${backend.base}raw/clip.mp4"))
        // Stored after 9002, yet expected in row 0 below, with 9002 in row 1.
        backend.notice("amy", "bob", "like", "dynamic", "9001")
        // Only the dynamic module is opened; it is passed as the moduleName extra.
        val a = Robolectric.buildActivity(MessageDetailActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity::class.java).putExtra("moduleName", "dynamic")).setup().get()
        val tab = a.findViewById<CommonTabLayout>(R.id.comm_tab)
        // The badge on tab 1 becomes visible once the unread state has loaded. It is checked again
        // after read-all, where it must hide.
        assertTrue(waitUntil { tab.getMsgView(1).visibility == android.view.View.VISIBLE })
        // The list fragment is looked up among the attached fragments; first() throws if none is
        // attached.
        val list = a.supportFragmentManager.fragments.filterIsInstance<MessageListFragment>().first()
        val rv = list.requireView().findViewById<RecyclerView>(R.id.rvMsgDetail)
        assertTrue(waitUntil { (rv.adapter?.itemCount ?: 0) >= 1 && rv.row(0) != null })
        // The row shows the post's own text, not the notice's.
        assertEquals("Rehearsal photos from tonight", rv.row(0)!!.findViewById<TextView>(R.id.tvContent).text.toString())
        rv.row(0)!!.performClick()
        // next asserts the class of the activity the click started and returns it; its id extra
        // carries the post id.
        assertEquals("9001", next(DynamicPictureDetailActivity::class.java).intent.getStringExtra("id"))
        rv.row(1)!!.performClick()
        // 9002 opens the video detail because the raw segment in its releaseAvatar path marks it
        // as a video.
        assertEquals("9002", next(DynamicVideoDetailActivity::class.java).intent.getStringExtra("id"))
        // tv_option opens a dialog whose tvMenu1 item marks everything read.
        a.findViewById<TextView>(R.id.tv_option).performClick()
        val d = ShadowDialog.getLatestDialog()
        d.findViewById<TextView>(R.id.tvMenu1).performClick()
        assertTrue(waitUntil { tab.getMsgView(1).visibility != android.view.View.VISIBLE })
        // Every message to amy must now have readingStatus 1, including any outside the dynamic
        // module; all() is also true if none exist.
        assertTrue(backend.msgs.filter { it["toId"] == "amy" }.all { it["readingStatus"] == 1 })
    }

    @Test
    fun commentReplies() {
        // A top-level comment by bob on player 1, stored directly with key player|1.
        val c = m("id" to backend.nextId(), "account" to "bob", "moduleName" to "player", "objectId" to "1", "key" to "player|1",
            "content" to "nice", "addTime" to System.currentTimeMillis())
        backend.comments += c
        // Round-trips through JSON so the fragment gets amy's view of the comment, built by
        // backend.commentView, in the app's Comment type.
        val comment = Gson().fromJson(backend.gson.toJson(backend.commentView(c, "amy")), Comment::class.java)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Stays -1 until the fragment's callback fires; after one reply and dismissal it must be
        // 1.
        var got = -1L
        val f = BottomCommentDetailsFragment.newInstance(comment, "player") { got = it }
        f.show(host.supportFragmentManager, "")
        assertTrue(waitUntil { f.view != null })
        f.requireView().findViewById<EditText>(R.id.et_reply).setText("thanks")
        f.requireView().findViewById<TextView>(R.id.send).performClick()
        // The sent reply lands at index 1 once the adapter holds 2 entries.
        assertTrue(waitUntil { f.replyAdapter.data.size == 2 })
        assertEquals("thanks", f.replyAdapter.data[1].content)
        f.dismiss()
        // The callback fires on dismissal, so this waits after dismiss() rather than after
        // sending.
        assertTrue(waitUntil { got == 1L })
    }

    /**
     * Switches V2TIM to user. It calls initSDK every time, logs out any current user and waits for
     * that, then logs in with the sig-<user> signature and waits for the logged-in status. After
     * IMTool.setIMProfile it waits 500 ms with a never-true condition, which is a plain pause.
     */
    private fun im(user: String) {
        V2TIMManager.getInstance().initSDK(RuntimeEnvironment.getApplication(), 1, V2TIMSDKConfig(), null)
        if (V2TIMManager.getInstance().loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED) {
            // The result of this wait is ignored; the login assert below is what fails if the
            // switch goes wrong.
            V2TIMManager.getInstance().logout(null); waitUntil { V2TIMManager.getInstance().loginStatus != V2TIMManager.V2TIM_STATUS_LOGINED }
        }
        V2TIMManager.getInstance().login(user, "sig-$user", null)
        assertTrue(waitUntil { V2TIMManager.getInstance().loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED })
        tv.amm.app.im.IMTool.setIMProfile(user)
        waitUntil(500) { false }
    }

    @Test
    fun conversationsAndChat() {
        // bob sends first, so amy finds a conversation with bob holding hello amy when she logs
        // in.
        im("bob")
        var sent = false
        V2TIMManager.getMessageManager().sendMessage(V2TIMManager.getMessageManager().createTextMessage("hello amy"), "amy", null, 0, false, null,
            object : V2TIMSendCallback<V2TIMMessage> {
                override fun onProgress(progress: Int) {}
                override fun onError(code: Int, desc: String?) {}
                override fun onSuccess(t: V2TIMMessage?) { sent = true }
            })
        // onError leaves sent false, so a failed send fails this wait.
        assertTrue(waitUntil { sent })
        // notices come with a message from the server's official accounts, whose rows open them
        backend.notice("amy", "bob", "comment", "dynamic", "9001", "nice photos")
        backend.notice("amy", "dan", "follow", "newFriends", "dan")
        // amy logs in only after the notices are stored.
        im("amy")
        val notices = Robolectric.buildActivity(MessageActivity::class.java).setup()
        // Read once here and reused after MessageActivity is built again further down.
        val frag = MessageFragment.instance
        assertTrue(waitUntil { frag.messages.any { it.userID == "bob" } })
        val list = frag.requireView().findViewById<RecyclerView>(R.id.recycler)
        // Waits until a conversation with the given userID is listed, then returns the row at its
        // index in messages, taken to be the same index as in the RecyclerView.
        val official = { id: String -> assertTrue(waitUntil { frag.messages.any { it.userID == id } }); list.row(frag.messages.indexOfFirst { it.userID == id })!! }
        // the official rows show their accounts' names
        @Suppress("UNCHECKED_CAST") val accounts = (backend.seed["officialIm"] as Map<String, Map<String, Any?>>).values
        accounts.forEach { assertEquals(it["nickname"], official(it["account"] as String).findViewById<TextView>(R.id.name).text.toString()) }
        // Clicking this account's row opens the notice detail for the dynamic module.
        official("45d28ac045f59313e2a2c5b5de7fe7c3").performClick()
        assertEquals("dynamic", next(MessageDetailActivity::class.java).intent.getStringExtra("moduleName"))
        // Clicking this account's row opens the follow notices.
        official("7b9db4ea4953f9b5aac0653a16021d8b").performClick()
        next(FollowMessageActivity::class.java)
        // a notice after leaving Notifications is listed when it opens again, and the next one updates it
        notices.pause().stop().destroy()
        backend.notice("amy", "carol", "like", "dynamic", "9001")
        // A fixed pause for the notice to be delivered before the screen reopens.
        waitUntil(500) { false }
        Robolectric.buildActivity(MessageActivity::class.java).setup()
        // Reads 0 when that conversation is not listed.
        val unread = { frag.messages.firstOrNull { it.userID == "45d28ac045f59313e2a2c5b5de7fe7c3" }?.unreadCount ?: 0 }
        assertTrue(waitUntil { frag.view != null && unread() > 0 })
        val before = unread()
        backend.notice("amy", "dan", "like", "dynamic", "9001")
        // Exactly one more than before, so each notice while the screen is open adds one to the
        // count.
        assertTrue(waitUntil { unread() == before + 1 })
        // Removing amy's follow of bob is what makes the chat show its follow tip.
        backend.follows.remove("amy" to "bob")
        val c = Robolectric.buildActivity(ChatActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java).putExtra("objUserId", "bob").putExtra("nick", "Bob")).setup().get()
        val chat = c.supportFragmentManager.fragments.filterIsInstance<ChatFragment>().first()
        // The chat loads bob's earlier hello amy from history.
        assertTrue(waitUntil { chat.list.any { it.timMessage.textElem?.text == "hello amy" } })
        chat.requireView().findViewById<EditText>(R.id.input).setText("hi bob")
        chat.requireView().findViewById<TextView>(R.id.send_msg).performClick()
        assertTrue(waitUntil { chat.list.any { it.timMessage.textElem?.text == "hi bob" } })
        val tip = chat.requireView().findViewById<TextView>(R.id.follow_tips)
        assertTrue(waitUntil { tip.visibility == android.view.View.VISIBLE })
        tip.performClick()
        // Clicking the tip restores the follow in backend before the tip hides.
        assertTrue(waitUntil { ("amy" to "bob") in backend.follows })
        assertTrue(waitUntil { tip.visibility == android.view.View.GONE })
        // deleting every message of the chat leaves bob's conversation listed, with no last message
        val rows = chat.requireView().findViewById<RecyclerView>(R.id.recycler)
        // Deletes row 0 repeatedly, and each round waits for the list to shrink by one before the
        // next. A delete that never lands fails the assert rather than looping forever.
        while (chat.list.isNotEmpty()) {
            val left = chat.list.size
            rows.row(0)!!.findViewById<android.view.View>(R.id.msg).performLongClick()
            // chatpopup is the popup shown on long press; its lv_delete item brings up a dialog,
            // and that dialog's R.id.cancel view is clicked to go on.
            chat.chatpopup.contentView.findViewById<android.view.View>(R.id.lv_delete).performClick()
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.cancel).performClick()
            assertTrue(waitUntil { chat.list.size == left - 1 })
        }
        // frag is still the notification fragment, and bob's conversation must stay listed with
        // lastMessage null.
        assertTrue(waitUntil { frag.messages.any { it.userID == "bob" && it.lastMessage == null } })
        val convs = frag.requireView().findViewById<RecyclerView>(R.id.recycler)
        // The listed row still shows bob's name, though it has no last message.
        assertEquals("bob", convs.row(frag.messages.indexOfFirst { it.userID == "bob" })!!.findViewById<TextView>(R.id.name).text.toString())
    }
}
