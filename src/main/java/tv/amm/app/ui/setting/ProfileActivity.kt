/*
 * Shows one account's profile page. It takes the account from the intent, from a deep link (which
 * opens the viewer's own page), or by looking up an IM user id, then asks ProfileViewModel for the
 * profile and live-user data. The LiveData observers fill in the header, toggle follow state, and
 * build the tab pages according to anchor level. When a videoId was passed, tapping the header
 * runs a ticket check and payment chain that ends in routing to the live room. Every exit path
 * goes through returnFollowStatus, which hands the latest follow state back to the caller.
 */
package tv.amm.app.ui.setting

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import kotlinx.android.synthetic.main.activity_profile.*
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.TitleView
import tv.amm.app.base.BaseActivity
import tv.amm.app.config.URL
import tv.amm.app.data.entity.LiveTicket
import tv.amm.app.data.entity.LiveUser
import tv.amm.app.data.entity.TabEntity
import tv.amm.app.data.entity.User
import tv.amm.app.data.vm.ProfileViewModel
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.blackOperate
import tv.amm.app.network.followOperate
import tv.amm.app.network.fullLayout
import tv.amm.app.network.cutoutView
import tv.amm.app.network.imageUrl
import tv.amm.app.router.Router
import tv.amm.app.ui.adapter.ViewPager2FragmentStateAdapter
import tv.amm.app.ui.chat.ChatActivity
import tv.amm.app.ui.dialog.ConfirmDialog
import tv.amm.app.ui.dialog.LivePaidDialog
import tv.amm.app.ui.dialog.TipsDialog
import tv.amm.app.ui.dialog.UserOptDialog
import tv.amm.app.ui.dynamic.MyDynamicFragment
import tv.amm.app.ui.live.PasswordDialog
import tv.amm.app.ui.live.PushActivity
import tv.amm.app.ui.me.FanFollowActivity
import tv.amm.app.ui.purchase.PurchaseActivity
import tv.amm.app.ui.web.WebActivity
import tv.amm.app.util.DisplayUtil
import tv.amm.app.util.MyToast
import tv.amm.app.util.Sp
import tv.amm.app.util.fastClick

@Suppress("UNCHECKED_CAST")
class ProfileActivity : BaseActivity<ProfileViewModel>() {

    /**
     * When true, the tab pager opens on the works tab once the tabs are built.
     */
    private var fromHome: Boolean = false
    /**
     * When non-blank, it shows imgAnim and makes a header tap check the live ticket. It is also
     * the dataId in the live-room route.
     */
    var videoId: String? = null
    /**
     * Only the value 1 makes enterLiveRoom ask for a password. A missing extra reads as 0.
     */
    private var authState: Int? = null

    /**
     * Built once on the first block request, reused after that, and dismissed and cleared in
     * onDestroy.
     */
    var confirmDialog: ConfirmDialog? = null

    /**
     * Stays blank until it is filled from the intent extra, from Sp.account for a deep link, or
     * from the IM lookup in initView. The onResume refresh is skipped while it is blank.
     */
    var account = ""
    /**
     * IM user id. When account is blank, it is used to look up the account. When set, the chat
     * button finishes this screen instead of opening ChatActivity.
     */
    var objectUserId: String? = null
    /**
     * Latest profile delivered by the info observer. It is null until the first load, so click
     * handlers go through user?.
     */
    var user: User? = null

    /**
     * Set from the deep-link query or, for the viewer's own account, from the intent extra. It
     * hides the app bar and background and turns off swiping between pages.
     */
    var live_record = false
    private var fromDynamicPage = false

    /**
     * Tab pages, kept in the same order as the tab entries set in the liveUser observer.
     */
    private val fragments = mutableListOf<Fragment>()

    /**
     * Option index 0 opens the report page, 1 blocks after a confirmation, and 2 unblocks at once.
     * Both block paths reload the profile afterwards. The dialog is only shown from the option
     * click when user is non-null, so user!! holds here.
     */
    val userOptDialog by lazy {
        UserOptDialog(this) {
            when (it) {
                0 -> startActivity(
                    Intent(this, WebActivity::class.java)
                        .putExtra("url", URL.BASE_URL + "user/report_page/report.html?reportObject=" + user!!.account)
                        .putExtra("title", getString(R.string.report))
                )
                1 -> {
                    if (confirmDialog == null) {
                        confirmDialog = ConfirmDialog.Builder(this@ProfileActivity)
                            .title(getString(R.string.block))
                            .message(getString(R.string.black_tips))
                            .setNegative { }
                            .setPositive {
                                blackOperate(user!!.account, null, true) {
                                    mViewModel.getProfile(account)
                                }
                            }
                            .build()
                    }
                    confirmDialog?.show()
                }
                2 -> blackOperate(user!!.account, null, false) {
                    mViewModel.getProfile(account)
                }
            }
        }
    }

    /**
     * Reads the intent extras into fields that init and the observers use later. A blank account
     * with a data URI means the page was opened from a link.
     */
    override fun args() {
        super.args()
        account = intent.getStringExtra("account") ?: ""
        objectUserId = intent.getStringExtra("objUserId")
        fromHome = intent.getBooleanExtra("fromHome", false)
        authState = intent.getIntExtra("authState", 0)
        videoId = intent.getStringExtra("videoId")
        fromDynamicPage = intent.getBooleanExtra("fromDynamicDetail", false)
        imgAnim.visibility = if (videoId.isNullOrBlank()) View.GONE else View.VISIBLE
        if (account.isBlank()){
            //通过链接打开时显示自己的主页
            if (intent.data != null){
                val uri = intent.data!!
                account = Sp.account
                // live_record is only overwritten when the query parameter is present.
                // Uri.getBooleanQueryParameter returns false for "false" or "0" and true for any
                // other value, so live_record=1 gives true.
                if (!(TextUtils.isEmpty(uri.getQueryParameter("live_record")))) {
                    live_record = uri.getBooleanQueryParameter("live_record", false)
                }
            }
        }
    }

    override fun initView() {
        // There are three paths: no account and no IM id, an IM id that resolves asynchronously,
        // or a known account. The IM path calls getProfile itself because onResume ran while
        // account was still blank.
        if (account.isBlank()) {
            val objUserId = objectUserId
            if (objUserId.isNullOrBlank()) {
                init()
                mViewModel.getLiveUser(account)
            } else mViewModel.getIMUser(objUserId, {
                account = it
                init()
                mViewModel.getProfile(account)
                mViewModel.getLiveUser(account)
            })
        } else {
            init()
            mViewModel.getLiveUser(account)
        }
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                viewpager.currentItem = position
            }

            override fun onTabReselect(position: Int) {
            }
        })
        // With swiping disabled, pages change only through the tab bar.
        if(live_record){
            viewpager.isUserInputEnabled = false
        }
        // This callback and the tab listener above keep the tab bar and pager in step in both
        // directions.
        viewpager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                tabLayout.currentTab = position
            }
        })
        // The title-bar back button and the system back both report the follow state before
        // closing.
        tb.setBackClick { returnFollowStatus() }
    }

    override fun onBackPressed() {
        returnFollowStatus()
        // returnFollowStatus has already called finish, so the result is set before the default
        // back handling runs.
        super.onBackPressed()
    }

    private fun init() {
        // On the viewer's own page there is no follow, chat or options button. The live_record
        // intent extra is only read when the deep link has not already set it.
        if (Sp.account == account) {
            if(!live_record){
                live_record = intent.getBooleanExtra("live_record", false)
            }
            if(live_record){
                appbar.visibility = View.GONE
                tb.setTitle(getString(R.string.me_live))
                bg.visibility = View.GONE
                ry_root.setBackgroundColor(resources.getColor(R.color.bg))
                ly_art.setPadding(0,DisplayUtil.dp2px(this,10f),0,0)
            }
            bt_follow.visibility = View.INVISIBLE
            chat.visibility = View.INVISIBLE
            tb.setOptionVisibility(TitleView.GONE)
        }
        fullLayout(this)
        cutoutView(tb, false)

        // GONE replaces the INVISIBLE set above, so the own-page follow button takes no space.
        if (account == Sp.account) bt_follow.visibility = View.GONE

        // Without a login token, the login screen opens instead of the options dialog. The dialog
        // receives the current isBlack flag.
        tb.setOptionClick {
            if (Sp.token.isBlank()) {
                startActivity(
                    Intent(
                        this,
                        MultipleLoginActivity::class.java
                    )
                )
                return@setOptionClick
            }
            user?.apply {
                userOptDialog.show(isBlack)
            }
        }

        // Type 0 opens the fans list and type 1 (below) the follow list. Both do nothing until the
        // profile has loaded.
        ly_fan.fastClick {
            user?.apply {
                startActivity(
                    Intent(this@ProfileActivity, FanFollowActivity::class.java)
                        .putExtra("type", 0)
                        .putExtra("nickName", this.nickname)
                        .putExtra("account", this.account)
                )
            }
        }
        ly_follow.fastClick {
            user?.apply {
                startActivity(
                    Intent(this@ProfileActivity, FanFollowActivity::class.java)
                        .putExtra("type", 1)
                        .putExtra("nickName", this.nickname)
                        .putExtra("account", this.account)
                )
            }
        }
        chat.fastClick {
            if (Sp.token.isBlank()) {
                startActivity(
                    Intent(
                        this,
                        MultipleLoginActivity::class.java
                    )
                )
                return@fastClick
            }
            // Resolves the account to an IM id before opening chat. If the screen was reached with
            // objUserId, it only closes.
            mViewModel.getUserIM(account) {
                if (objectUserId != null) {
                    finish()
                    return@getUserIM
                }
                startActivity(
                    Intent(this, ChatActivity::class.java)
                        .putExtra("objUserId", it)
                        .putExtra("nick", user?.nickname ?: "")
                )
            }
        }
        headLayout.fastClick {
            if (!videoId.isNullOrBlank()) {
                // The result arrives through the liveTicket observer below.
                mViewModel.getVerifyLiveTicket("$videoId")
            }
        }
    }


    override fun liveData() {
        // The observer stores even a null profile, so the click handlers see no user until a real
        // one arrives.
        mViewModel.info.observe(this, Observer<User> { user ->
            this.user = user
            if (user == null) return@Observer
            name.text = user.nickname
            amm_id.text = getString(R.string.amm_id, user.account)
            sign.text = if (user.signature.isNullOrBlank()) getString(R.string.signature_empty) else getString(R.string.sign, user.signature)
            fans.text = user.fansNum.toString()
            subscribers.text = user.followNum.toString()
            // Type 1 shows the personal badge with region, occupation and name, and type 2 shows
            // the company badge with the enterprise name. Any other value clears the icon with
            // resource id 0 and hides the text.
            when (user.identify?.type) {
                1 -> {
                    iconSignInProfile.setImageResource(R.drawable.icon_live_head_v_personal)
                    tvVerified.visibility = View.VISIBLE
                    tvVerified.text = String.format(
                        getString(R.string.verified),
                        "${user.identify!!.region}  ${user.identify!!.occupation}  ${user.identify!!.name}"
                    )
                }
                2 -> {
                    iconSignInProfile.setImageResource(R.drawable.icon_live_head_v_company)
                    tvVerified.text = String.format(
                        getString(R.string.verified),
                        "${user.identify!!.enterpriseName}"
                    )
                    tvVerified.visibility = View.VISIBLE
                }
                else -> {
                    iconSignInProfile.setImageResource(0)
                    tvVerified.visibility = View.GONE
                }
            }
            GlideApp.with(this).load(user.avatar.imageUrl())
                .placeholder(R.drawable.head_default)
                .into(head)

            // followState 0 means not following. In that case the label reads "follow" and the
            // plus symbol is shown.
            follow.text = getString(if (user.followState == 0) R.string.follow else R.string.followed)
            symbol.visibility = if (user.followState == 0) View.VISIBLE else View.GONE
            // The listener is replaced on every emission, so it always acts on the most recently
            // delivered user object.
            bt_follow.setOnClickListener {
                if (Sp.token.isBlank()) {
                    startActivity(
                        Intent(
                            this,
                            MultipleLoginActivity::class.java
                        )
                    )
                    return@setOnClickListener
                }
                // The third argument is true when not yet following. A null result leaves
                // everything unchanged; otherwise followState is flipped locally, and
                // returnFollowStatus later reports that value.
                followOperate(account, null, user.followState == 0) {
                    if (it == null) return@followOperate
                    if (user.followState == 0) {
                        follow.text = getString(R.string.followed)
                        user.followState = 1
                    } else {
                        follow.text = getString(R.string.follow)
                        user.followState = 0
                    }
                    symbol.visibility = if (user.followState == 0) View.VISIBLE else View.GONE
                }
            }

        })

        // 0 means failure, 1 blocked and 2 unblocked. Updating isBlack lets the next options
        // dialog reflect the new state.
        mViewModel.blockState.observe(this, Observer<Int> {
            when (it) {
                0 -> MyToast.show(getString(R.string.failure))
                1 -> {
                    this.user?.isBlack = true
                    MyToast.show(getString(R.string.block_success))
                }
                2 -> {
                    this.user?.isBlack = false
                    MyToast.show(getString(R.string.unblock_success))
                }
            }
        })

        mViewModel.liveUser.observe(this, Observer<LiveUser> {
            // An anchorLevel of 1 or more adds the program tab, which uses the editable about
            // fragment on the viewer's own page, giving four tabs. Otherwise there are three.
            if (it.anchorLevel >= 1) {
                fragments.add(ProfileLiveFragment.newInstance(account))
                if (account == Sp.account) {
                    fragments.add(MyProfileAboutFragment.newInstance(account))
                } else {
                    fragments.add(ProfileAboutFragment.newInstance(account))
                }
                fragments.add(WorksFragment.newInstance(account))
                fragments.add(MyDynamicFragment.newInstance(account))
                tabLayout.setTabData(ArrayList<CustomTabEntity>().apply {
                    add(TabEntity(getString(R.string.live)))
                    add(TabEntity(getString(R.string.program)))
                    add(TabEntity(getString(R.string.work)))
                    add(TabEntity(getString(R.string.dynamic)))
                })
            } else {
                fragments.add(ProfileLiveFragment.newInstance(account))
                fragments.add(WorksFragment.newInstance(account))
                fragments.add(MyDynamicFragment.newInstance(account))
                tabLayout.setTabData(ArrayList<CustomTabEntity>().apply {
                    add(TabEntity(getString(R.string.live)))
                    add(TabEntity(getString(R.string.work)))
                    add(TabEntity(getString(R.string.dynamic)))
                })
            }
            viewpager.adapter = ViewPager2FragmentStateAdapter(this, fragments)
            // For a fromHome launch, the works tab is index 2 of four tabs or index 1 of three
            // tabs.
            if (it.anchorLevel >= 1) {
                if (fromHome) {
                    tabLayout.currentTab = 2
                    viewpager.currentItem = 2
                }
            } else {
                if (fromHome) {
                    tabLayout.currentTab = 1
                    viewpager.currentItem = 1
                }
            }
        })
        // A ticket that is already paid enters directly. Otherwise a pay prompt leads to
        // LivePaidDialog showing ticketDiamond, and confirming calls playLieveTicket, whose
        // outcome arrives in the observer below.
        mViewModel.liveTicket.observe(this, Observer<LiveTicket> { ticket ->
            if (ticket.pay) {
                enterLiveRoom()
            } else {
                TipsDialog.Builder(this)
                    .title(getString(R.string.please_pay))
                    .message(getString(R.string.live_play_msg))
                    .setNegativeButton(getString(R.string.quite), {
                    }, ContextCompat.getColor(this, R.color.color9))
                    .setPositiveButton(getString(R.string.go_play), {
                        LivePaidDialog.Builder(this@ProfileActivity)
                            .moneyText(ticket.ticketDiamond)
                            .setPositiveButton { _ ->
                                mViewModel.playLieveTicket("$videoId")
                            }.build().show()
                    }, ContextCompat.getColor(this, R.color.bg_selected))
                    .build().show()
            }
        })
        // true means the ticket was bought. false shows the not-enough-coins dialog, whose charge
        // button opens PurchaseActivity.
        mViewModel.isPlayLieveTicket.observe(this, Observer<Boolean> {
            if (it) {
                // map is used only to walk the activity stack. Finding a PushActivity shows a tip
                // and returns from the observer without entering the room.
                MyApplication.activityStack.map {
                    if (it is PushActivity) {
                        TipsDialog.Builder(this)
                            .title(getString(R.string.tips))
                            .message(getString(R.string.refuse_live))
                            .setNegativeButtonVisible(false)
                            .setNegativeButton(getString(R.string.cancel), {

                            }, ContextCompat.getColor(this, R.color.color9))
                            .setPositiveButton(getString(R.string.i_know), {

                            }, ContextCompat.getColor(this, R.color.bg))
                            .build().show()
                        return@Observer
                    }
                }
                enterLiveRoom()
            } else {
                TipsDialog.Builder(this)
                    .title(getString(R.string.charge_coin))
                    .message(getString(R.string.not_enough))
                    .setNegativeButton(getString(R.string.charge), {
                        startActivity(Intent(this, PurchaseActivity::class.java))
                    })
                    .setPositiveButton(getString(R.string.cancel))
                    .build().show()
            }
        })
    }

    private fun enterLiveRoom() {
        // authState 1 means the room needs a password. Any other value, including null, routes
        // straight in.
        if (authState == null || authState != 1) {
            Router.go("amm://app/live/detail?type=live&dataId=$videoId", this)
        } else {
            val dialog = PasswordDialog(this@ProfileActivity, getString(R.string.set_password), "")
            dialog.setConfirmListener {
             // The password is passed through Uri.encode so characters such as & or = cannot break
             // the route's query string.
             Router.go(
                    "amm://app/live/detail?type=live&dataId=$videoId&password=${Uri.encode(dialog.getPassWord())}",
                    this@ProfileActivity
                )
            }
            dialog.show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so follower counts and follow state are refreshed
        // after visiting other pages.
        if (!account.isBlank()) mViewModel.getProfile(account)
    }


    override fun onDestroy() {
        // Dismissing the confirmation dialog before the activity goes away keeps it from outliving
        // its window.
        confirmDialog?.dismiss()
        confirmDialog = null
        checkMainActivity()
        super.onDestroy()
    }

    override fun getLayout(): Int {
        return R.layout.activity_profile
    }


    /**
     * Sends result code 1001 with followStatus, which is null if the profile never loaded, then
     * finishes.
     */
    private fun returnFollowStatus(){
        val intent = Intent()
        intent.putExtra("followStatus",user?.followState)
        setResult(1001,intent)
        finish()
    }
}
