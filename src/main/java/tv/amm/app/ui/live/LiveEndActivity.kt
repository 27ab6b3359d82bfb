/*
 * Shows the summary screen after a live broadcast ends, built entirely from one IM object passed
 * in the launching intent. initView reads that object to fill the streamer's avatar, income and
 * duration, and up to three top spenders. Each avatar opens ProfileActivity with that person's
 * account. The follow button calls LiveViewModel and flips result.isFollow locally, so the icon
 * and the next tap stay in step. A blank token sends the user to login instead.
 */
package tv.amm.app.ui.live

import android.text.Html
import android.view.View
import kotlinx.android.synthetic.main.activity_live_end.*
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.entity.IM
import tv.amm.app.data.vm.LiveViewModel
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl
import tv.amm.app.network.startActivity
import tv.amm.app.ui.setting.ProfileActivity
import tv.amm.app.util.MyToast
import tv.amm.app.util.Sp
import tv.amm.app.util.StringUtil

class LiveEndActivity : BaseActivity<LiveViewModel>() {

    /**
     * Assigned in args; reading it before that throws UninitializedPropertyAccessException, so
     * initView relies on args having run first.
     */
    lateinit var result: IM

    override fun args() {
        super.args()
        // A missing "result" extra makes this cast throw, because IM is a non-null type here.
        result = intent.getSerializableExtra("result") as IM
    }

    override fun liveData() {

    }

    override fun initView() {
        GlideApp.with(head)
            .load(imageUrl(result.avatar))
            .placeholder(R.drawable.head_default)
            .into(head)
        income.text = StringUtil.formatThousand(result.incomeNum)
        // Hides the follow button when the viewer is the streamer. A null account keeps it
        // visible.
        if (result.account != null && result.account == Sp.account) {
            follow.visibility = View.GONE
        }
        // When liveDuration is null, the duration view keeps its layout text.
        result.liveDuration?.let {
            duration.text = Html.fromHtml(getString(R.string.live_duration, it))
        }
        // The index chooses the slot, so entries past the third are ignored. With two entries,
        // only ly_1 and ly_2 are made visible and ly_3 stays as the layout left it.
        result.topThree?.forEachIndexed { index, top ->
            when (index) {
                0 -> {
                    // Nicknames go through StringUtil.omit with a limit of 8.
                    name1.text = StringUtil.omit(top.nickname, 8)
                    GlideApp.with(head1)
                        .load(imageUrl(top.avatar))
                        .placeholder(R.drawable.head_default)
                        .into(head1)
                    c1.text = StringUtil.formatThousand(top.consumeNum)
                    ly_1.visibility = View.VISIBLE
                    head1.setOnClickListener {
                        val data = hashMapOf(
                            "account" to top.account
                        )
                        startActivity<ProfileActivity>(*data.toList().toTypedArray())
                    }
                }
                1 -> {
                    name2.text = StringUtil.omit(top.nickname, 8)
                    GlideApp.with(head2)
                        .load(imageUrl(top.avatar))
                        .placeholder(R.drawable.head_default)
                        .into(head2)
                    c2.text = StringUtil.formatThousand(top.consumeNum)
                    ly_2.visibility = View.VISIBLE
                    head2.setOnClickListener {
                        val data = hashMapOf(
                            "account" to top.account
                        )
                        startActivity<ProfileActivity>(*data.toList().toTypedArray())
                    }
                }
                2 -> {
                    name3.text = StringUtil.omit(top.nickname, 8)
                    GlideApp.with(head3)
                        .load(imageUrl(top.avatar))
                        .placeholder(R.drawable.head_default)
                        .into(head3)
                    c3.text = StringUtil.formatThousand(top.consumeNum)
                    ly_3.visibility = View.VISIBLE
                    head3.setOnClickListener {
                        val data = hashMapOf(
                            "account" to top.account
                        )
                        startActivity<ProfileActivity>(*data.toList().toTypedArray())
                    }
                }
            }
        }

        // The streamer's account is passed as is, even when null.
        head.setOnClickListener {
            val data = hashMapOf(
                "account" to result.account
            )
            startActivity<ProfileActivity>(*data.toList().toTypedArray())
        }

        follow.setOnClickListener {
            when {
                Sp.token.isBlank() -> {
                    MyToast.show(getString(R.string.login_first))
                    Sp.putBool("NEED_LOGIN", true)
                    startActivity<MultipleLoginActivity>()
                }
                else -> {
                    // With a null account, tapping follow while logged in does nothing.
                    result.account?.let { acc ->
                        when (result.isFollow!!) {
                            true -> {
                                // The icon and isFollow change as soon as the request is issued,
                                // so the next tap sends the opposite request.
                                mViewModel.noFollow(acc)
                                follow.setImageResource(R.drawable.icon_live_detail_attention_default)
                                result.isFollow = false
                            }
                            false -> {
                                mViewModel.follow(acc)
                                follow.setImageResource(R.drawable.icon_live_detail_attention_selected)
                                result.isFollow = true
                            }
                        }
                    }
                }
            }
        }
        // Sets the starting icon from the passed flag; a null isFollow makes the !! throw.
        when (result.isFollow!!) {
            true -> follow.setImageResource(R.drawable.icon_live_detail_attention_selected)
            false -> follow.setImageResource(R.drawable.icon_live_detail_attention_default)
        }

    }


    override fun getLayout(): Int = R.layout.activity_live_end
}
