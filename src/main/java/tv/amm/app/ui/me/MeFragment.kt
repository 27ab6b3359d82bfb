/*
 * Builds the user's profile screen: a header with name, signature, ID, fan and follow counts,
 * balances and avatar, plus a menu list driven by each entry's tag. initView wires the header
 * clicks and calls initMenuList, which fills the MeAdapter with fixed entries and dispatches item
 * clicks by tag. liveData fills the header from MainViewModel.info and, once info arrives,
 * requests live-user data that may insert a program entry into the same adapter. Most destinations
 * check Sp.token first and open MultipleLoginActivity when it is blank. onResume resets the header
 * to a logged-out state when there is no token, which also removes the program entry.
 */
package tv.amm.app.ui.me

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import de.hdodenhof.circleimageview.CircleImageView

import java.io.Serializable

import tv.amm.app.MultipleLoginActivity
import tv.amm.app.base.BaseFragment
import tv.amm.app.data.entity.MeListBean
import tv.amm.app.data.vm.MainViewModel
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.cutoutPadding
import tv.amm.app.network.imageUrl
import tv.amm.app.R
import tv.amm.app.tag.GlobalVar
import tv.amm.app.ui.adapter.MeAdapter
import tv.amm.app.ui.dynamic.MyDynamicActivity
import tv.amm.app.ui.history.HistoryActivity
import tv.amm.app.ui.home.MessageActivity
import tv.amm.app.ui.purchase.PurchaseActivity
import tv.amm.app.ui.qr.ScanActivity
import tv.amm.app.ui.setting.InfoActivity
import tv.amm.app.ui.setting.MyAboutActivity
import tv.amm.app.ui.setting.ProfileActivity
import tv.amm.app.ui.setting.ProgramActivity
import tv.amm.app.ui.setting.SettingsActivity
import tv.amm.app.util.MyToast
import tv.amm.app.util.Sp
import tv.amm.app.util.StringUtil
import tv.amm.app.util.fastClick

class MeFragment : BaseFragment<MainViewModel>() {

    private val layoutRes: Int = R.layout.me_fragment
    lateinit var intent: Intent
    /**
     * One adapter instance is shared by the menu setup, the unread-count observer and the
     * live-user observer, so entries inserted or removed by one are seen by the others.
     */
    val meAdapter = MeAdapter()
    var i = 0

    override fun args() {
        shareViewModel()
    }

    override fun getLayout(): Int {
        return layoutRes
    }

    /**
     * initMenuList runs before the header listeners are wired, and it also registers the
     * unread-count observer.
     */
    override fun initView(view: View) {
        initMenuList()

        // An empty listener still makes the root clickable, because Android's setOnClickListener
        // sets that flag. Taps on empty parts of the root are consumed there instead of reaching
        // views beneath the fragment.
        requireView().findViewById<LinearLayout>(R.id.ly_root).setOnClickListener {
        }

        // A header tap with no token sets the NEED_LOGIN preference flag and then opens the login
        // screen; with a token it opens the info screen.
        requireView().findViewById<RelativeLayout>(R.id.me).setOnClickListener {
            if (Sp.token.isEmpty()) {
                Sp.putBool("NEED_LOGIN", true)
                val intent = Intent(context, MultipleLoginActivity::class.java)
                startActivity(intent)
            } else {
                val intent = Intent(context, InfoActivity::class.java)
                startActivity(intent)
            }

        }
        // The follow and fan rows open the same activity and differ only in the "type" extra: 1
        // here and 0 for the fan row. "account" is passed as an empty string.
        requireView().findViewById<LinearLayout>(R.id.lv_follow).setOnClickListener {
            if (Sp.token.isNotBlank()) {
                val map = hashMapOf("account" to "", "type" to 1)
                val intent = Intent(context, FanFollowActivity::class.java)
                // The cast selects Intent's putExtra(String, Serializable) overload for a map that
                // mixes String and Int values. Both String and Integer implement Serializable, so
                // the cast succeeds.
                map.keys.forEach { key -> intent.putExtra(key, map[key] as Serializable) }
                startActivity(intent)
            } else {
                Sp.putBool("NEED_LOGIN", true)
                startActivity(Intent(context, MultipleLoginActivity::class.java))
            }
        }
        requireView().findViewById<LinearLayout>(R.id.lv_fan).setOnClickListener {
            if (Sp.token.isNotBlank()) {
                val map = hashMapOf("account" to "", "type" to 0)
                val intent = Intent(context, FanFollowActivity::class.java)
                map.keys.forEach { key -> intent.putExtra(key, map[key] as Serializable) }
                startActivity(intent)
            } else {
                Sp.putBool("NEED_LOGIN", true)
                startActivity(Intent(context, MultipleLoginActivity::class.java))
            }
        }
        requireView().findViewById<LinearLayout>(R.id.lv_like).setOnClickListener {
        }

        requireView().findViewById<ImageView>(R.id.setting).setOnClickListener {
            val intent = Intent(context, SettingsActivity::class.java)
            startActivity(intent)
        }

        requireView().findViewById<RelativeLayout>(R.id.ry_charge).setOnClickListener {
            val intent = Intent(context, PurchaseActivity::class.java)
            startActivity(intent)
        }

        // Unlike the other login guards on this screen, this branch opens the login screen without
        // setting NEED_LOGIN or MultipleLoginActivity.openActivity.
        requireView().findViewById<ImageView>(R.id.scan).fastClick {
            if (Sp.token.isNotBlank()) {
                startActivity(Intent(context, ScanActivity::class.java))
            } else {
                startActivity(Intent(context, MultipleLoginActivity::class.java))
            }
        }

        requireView().findViewById<TextView>(R.id.copy).setOnClickListener {
            // Copies the account from the view model's current info, which is null before info has
            // loaded. The toast is shown in every case.
            val cmb = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = ClipData.newPlainText(
                "simple text",
                mViewModel.info.value?.account
            )
            cmb.setPrimaryClip(clipData)
            MyToast.show(getString(R.string.copied, "AMM ID"))
        }
        // 下拉刷新时重新获取用户信息
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener {
            // Fetches only when an account is stored, and onResume already disables pulling when
            // Sp.account is blank. The spinner is cleared by the info observer in liveData.
            if (Sp.account.isNotBlank()) {
                mViewModel.getUserInfo()
            }
        }
    }

    private fun initMenuList() {

        // Each unread-count emission rewrites the badge of the tag-12 entry half a second later,
        // posted on the recycler. Counts above 99 collapse: 150 shows "99+" and 42 shows "42". The
        // entry is found by tag rather than index, so it is still located after the program entry
        // moves it from index 6 to 7.
        GlobalVar.unreadCount.observe(this) {
            it?.let { count ->
                requireView().findViewById<RecyclerView>(R.id.recycler).postDelayed({
                    meAdapter.data.forEachIndexed { index, item ->
                        if (item.tag == 12) { // 系统消息的tag为12
                            item.unReadCount = if (count > 99) "99+" else count.toString()
                            meAdapter.notifyItemChanged(index)
                        }
                    }
                }, 500)
            }
        }

        // The initial order by tag is 1, 2, 3, 9, 10, 11, 12, 7. Tag 8 (program) is not in this
        // list; the live-user observer inserts it later.
        val menu = arrayListOf(
            MeListBean(
                1, R.drawable.icon_user_favorite, getString(R.string.me_collect)
            ),
            MeListBean(
                2,
                R.drawable.icon_user_history,
                getString(R.string.me_history)
            ),
            MeListBean(
                3, R.drawable.icon_user_live,
                getString(R.string.me_live)
            ),
            MeListBean(9, R.drawable.icon_mine_reservation_default, getString(R.string.me_subscribe)),
            MeListBean(10, R.drawable.icon_mine_order_default, getString(R.string.my_order)),
            MeListBean(11, R.drawable.icon_mine_community_default, getString(R.string.my_dynamic)),
            MeListBean(12, R.drawable.icon_mine_information_default, getString(R.string.message_notice)),
            MeListBean(7, R.drawable.icon_user_set, getString(R.string.setting)),
        )
        cutoutPadding(requireView().findViewById<LinearLayout>(R.id.ly_root))
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = meAdapter
        meAdapter.setList(menu)
        // Dispatch reads the tag of the clicked entry rather than relying on its position.
        // Inserting the program entry at index 3 therefore does not change which screen each row
        // opens.
        meAdapter.setOnItemClickListener { adapter, view, position ->
            when (meAdapter.data[position].tag) {
                1 -> {
                    // Login-guarded entries come in two styles. Tags 1 and 3 set the NEED_LOGIN
                    // preference before opening login, while tags 9 to 12 set
                    // MultipleLoginActivity.openActivity after starting it.
                    if (Sp.token.isNotBlank()) {
                        startActivity(Intent(context, FavoriteActivity::class.java))
                    } else {
                        Sp.putBool("NEED_LOGIN", true)
                        startActivity(Intent(context, MultipleLoginActivity::class.java))
                    }
                }
                4 -> {
                    startActivity(Intent(context, PurchaseActivity::class.java))
                }
                2 -> {
                    startActivity(Intent(context, HistoryActivity::class.java))
                }
                3 -> {
                    if (Sp.token.isNotBlank()) {
                        // 查看自己的直播记录
                        val map = hashMapOf("account" to Sp.account, "live_record" to true)
                        val intent = Intent(context, ProfileActivity::class.java)
                        map.keys.forEach { key -> intent.putExtra(key, map[key] as Serializable) }
                        startActivity(intent)
                    } else {
                        Sp.putBool("NEED_LOGIN", true)
                        startActivity(Intent(context, MultipleLoginActivity::class.java))
                    }
                }
                7 -> startActivity(Intent(context, SettingsActivity::class.java))
                8 -> {
                    // This row exists only after the live-user observer has inserted the tag-8
                    // entry. The context check skips the launch when the fragment is detached.
                    context?.let { ctx -> ProgramActivity.star(ctx) }
                }
                9 -> {
                    if (Sp.token.isBlank()) {
                        startActivity(Intent(context, MultipleLoginActivity::class.java))
                        MultipleLoginActivity.openActivity = true
                    } else {
                        context?.let { MyAboutActivity.star(it) }
                    }
                }
                10 -> {
                    if (Sp.token.isBlank()) {
                        startActivity(Intent(context, MultipleLoginActivity::class.java))
                        MultipleLoginActivity.openActivity = true
                    } else {
                        startActivity(Intent(context, MyOrderActivity::class.java))
                    }
                }
                11 -> {
                    if (Sp.token.isBlank()) {
                        startActivity(Intent(context, MultipleLoginActivity::class.java))
                        MultipleLoginActivity.openActivity = true
                    } else {
                        startActivity(Intent(context, MyDynamicActivity::class.java))
                    }
                }
                12 -> {
                    if (Sp.token.isBlank()) {
                        startActivity(Intent(context, MultipleLoginActivity::class.java))
                        MultipleLoginActivity.openActivity = true
                    } else {
                        startActivity(Intent(context, MessageActivity::class.java))
                    }
                }
            }
        }
    }

    override fun liveData() {
        // The spinner is stopped before the null check, so any emission, including null, ends a
        // pull-to-refresh.
        mViewModel.info.observe(this) {
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
            }
            if (it != null) {
                // Stores the diamond balance in preferences, then requests live-user data for this
                // account; that response drives the liveUser observer below.
                Sp.putLong("balance", it.surplusDiamond)
                // 获取用户的直播间信息，来判断是否显示节目菜单选项
                mViewModel.getLiveUser(it.account)

                requireView().findViewById<TextView>(R.id.name).text =
                    StringUtil.formatEnCn(it.nickname, 16)

                requireView().findViewById<TextView>(R.id.sign).apply {
                    // A blank or null signature shows the edit-signature prompt instead.
                    text = if (it.signature.isNullOrBlank()) {
                        getString(R.string.edit_signature)
                    } else {
                        StringUtil.formatEnCn(it.signature, 12)
                    }
                }
                requireView().findViewById<TextView>(R.id.amm_id).text =
                    getString(R.string.amm_id, it.account)
                requireView().findViewById<LinearLayout>(R.id.ly_id).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.fans).text =
                    StringUtil.formatThousand(it.fansNum)
                requireView().findViewById<TextView>(R.id.follow).text =
                    StringUtil.formatThousand(it.followNum)
                requireView().findViewById<TextView>(R.id.coin).text = it.totalTicket.toString()

                // The diamond count is hidden when it is zero: 0 gives GONE, while 35 gives
                // VISIBLE with the text "35".
                requireView().findViewById<TextView>(R.id.diamond).visibility =
                    if (it.surplusDiamond.toInt() == 0) View.GONE else View.VISIBLE
                requireView().findViewById<TextView>(R.id.diamond).text =
                    it.surplusDiamond.toString()
                // The verification badge is set only when a token exists. Type 1 picks the
                // personal badge and type 2 the company badge. Any other value, including a null
                // identify, clears the image with resource 0.
                if (Sp.token.isNotBlank()) {
                    when (it.identify?.type) {
                        1 -> { // 个人大V
                            requireView().findViewById<ImageView>(R.id.iconSign)
                                .setImageResource(R.drawable.icon_live_head_v_personal)
                        }
                        2 -> { // 企业大V
                            requireView().findViewById<ImageView>(R.id.iconSign)
                                .setImageResource(R.drawable.icon_live_head_v_company)
                        }
                        else -> {
                            requireView().findViewById<ImageView>(R.id.iconSign)
                                .setImageResource(0)
                        }
                    }
                }
                // The avatar loads through Glide, with head_default shown while the image is
                // loading.
                GlideApp.with(requireContext()).load(it.avatar.imageUrl())
                    .placeholder(R.drawable.head_default).into(
                        requireView().findViewById<CircleImageView>(R.id.head)
                    )
            }
        }

        // A new program entry is built for comparison, so contains finds an existing one only if
        // MeListBean equality is value-based. With anchorLevel 1 or more, the entry goes in at
        // index 3, right after the live entry, pushing tags 9, 10, 11, 12 and 7 down one place.
        // Level 0 leaves the list unchanged, and this observer never removes the entry.
        mViewModel.liveUser.observe(this) {
            // 若主播等级不低于1则添加节目的菜单选项
            val msg = MeListBean(8, R.drawable.icon_mine_program_default, getString(R.string.me_program))
            if (it.anchorLevel >= 1 && !meAdapter.data.contains(msg)) {
                meAdapter.addData(3, msg)
            }
        }
    }

    /**
     * Runs on every return to the screen, so the header reflects the token state at that moment.
     */
    override fun onResume() {
        super.onResume()
        // Pull-to-refresh is allowed only with a stored account, which matches the guard in the
        // refresh listener.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).isEnabled =
            Sp.account.isNotBlank()
        // With no token, the header resets to logged-out defaults: sections are hidden, counts are
        // set to 0, the name shows the login prompt and the avatar returns to the default.
        if (Sp.token.isBlank()) {
            requireView().findViewById<LinearLayout>(R.id.ly_treasure).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ly_sign).visibility =
                View.GONE //如果没有token，将个性签名设置为隐藏
            requireView().findViewById<LinearLayout>(R.id.ly_id).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.amm_id).text = ""
            requireView().findViewById<TextView>(R.id.name).text =
                getString(R.string.login_register)
            requireView().findViewById<CircleImageView>(R.id.head).setImageResource(R.drawable.head_default)
            requireView().findViewById<TextView>(R.id.follow).text =
                0.toString()
            requireView().findViewById<TextView>(R.id.fans).text = 0.toString()
            requireView().findViewById<TextView>(R.id.like).text = 0.toString()
            requireView().findViewById<ImageView>(R.id.iconSign).setImageResource(0)
            val msg = MeListBean(8, R.drawable.icon_mine_program_default, getString(R.string.me_program))
            // Removal relies on the same MeListBean equality as the contains check in the liveUser
            // observer.
            meAdapter.remove(msg)
        } else {

            // With a token, the sections become visible again. The ID row ly_id itself is shown by
            // the info observer once user info arrives.
            requireView().findViewById<LinearLayout>(R.id.ly_treasure).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ly_sign).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.amm_id).visibility = View.VISIBLE
        }
    }

    override fun loadData() {

    }

    companion object {
        /**
         * Creates the fragment with no arguments.
         */
        fun newInstance() = MeFragment()
    }
}
