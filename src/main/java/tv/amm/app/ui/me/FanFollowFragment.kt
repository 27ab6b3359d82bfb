/*
 * Shows one account's fans or followed users in a RecyclerView and lets the viewer follow or
 * unfollow from each row. The account and list type come in through the bundle built by
 * newInstance. args() reads them and builds the row adapter over the shared list, and initView()
 * attaches that adapter, so args() must run first or the lateinit adapter is unset. loadData()
 * requests the list matching the type, and liveData() appends each emitted batch, refreshes the
 * rows and switches the empty and loading states. Tapping a row opens ProfileActivity for that
 * user.
 */
package tv.amm.app.ui.me

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.Serializable
import tv.amm.app.R
import tv.amm.app.base.BaseFragment
import tv.amm.app.base.RecyclerViewHolder
import tv.amm.app.base.SingleAdapter
import tv.amm.app.data.entity.User
import tv.amm.app.data.vm.UserViewModel
import tv.amm.app.network.followOperate
import tv.amm.app.network.imageUrl
import tv.amm.app.ui.setting.ProfileActivity
import tv.amm.app.util.StringUtil

/**
 * 我的粉丝关注列表
 * A simple [Fragment] subclass.
 * Use the [FanFollowFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class FanFollowFragment : BaseFragment<UserViewModel>() {
    private var account: String? = null
    override fun getLayout(): Int = R.layout.fragment_follow_fan
    /**
     * FAN (0) or FOLLOW (1); picks the request loadData() sends and whether rows show the enter
     * arrow or the follow button.
     */
    var type = 0
    /**
     * Backing data for adapter; follow toggles write into it by index and liveData() only ever
     * appends to it.
     */
    private val list = arrayListOf<User>()
    private lateinit var adapter: SingleAdapter<User>
    private var recommendAdapter: FansAdapter? = null

    companion object {
        const val ACCOUNT = "account"
        const val TYPE = "type"
        const val FAN = 0
        const val FOLLOW = 1

        /**
         * param1 is the account whose list is shown and param2 is FAN or FOLLOW; args() reads both
         * back from the bundle.
         */
        fun newInstance(param1: String, param2: Int) =
            FanFollowFragment().apply {
                arguments = Bundle().apply {
                    putString(ACCOUNT, param1)
                    putInt(TYPE, param2)
                }
            }
    }


    override fun args() {
        super.args()
        arguments?.let {
            account = it.getString(ACCOUNT)
            type = it.getInt(TYPE)
        }
        adapter = object : SingleAdapter<User>(list, R.layout.item_fans) {
            override fun bind(holder: RecyclerViewHolder, data: User, position: Int) {
                holder.apply {
                    setText(R.id.text, data.nickname)
                    setText(R.id.sign, StringUtil.formatEnCn(data.signature, 40))
                    setText(R.id.fans, getString(R.string.fans_num, data.fansNum))
                    setText(R.id.text, data.nickname)
                    // Any non-zero followState counts as followed, so the label reads followed and
                    // the blue marker is hidden; zero shows the follow prompt and the marker.
                    if (data.followState != 0) {
                        setText(R.id.follow, getString(R.string.followed))
                        val view = holder.getView<View>(R.id.follow_blue)
                        view?.visibility = View.GONE
                    } else {
                        setText(R.id.follow, getString(R.string.fans_follow))
                        val view = holder.getView<View>(R.id.follow_blue)
                        view?.visibility = View.VISIBLE
                    }
                    val iconSign = holder.getImageView(R.id.iconSignInFans)
                    iconSign?.apply {
                        // Identify type 1 shows the personal badge and type 2 the company badge; a
                        // missing identify or any other type sets resource 0, which clears the
                        // image.
                        when(data.identify?.type){
                            1->{
                                setImageResource(R.drawable.icon_live_head_v_personal)
                            }
                            2->{
                                setImageResource(R.drawable.icon_live_head_v_company)
                            }
                            else->{
                                setImageResource(0)
                            }
                        }
                    }
                    loadImage(R.id.head, data.avatar.imageUrl(), R.drawable.head_default)
                    // In FOLLOW lists (type 1) rows show the enter arrow and hide the follow
                    // button; in FAN lists it is the reverse.
                    val view = holder.getView(R.id.iv_enter) as ImageView?
                    view?.visibility = if (type == 1) View.VISIBLE else View.GONE
                    (holder.getView(R.id.bt_follow) as RelativeLayout?)?.run {
                        visibility = if (type == 1) View.GONE else View.VISIBLE
                        setBackgroundResource(
                            if (data.followState != 0)
                                R.drawable.drawable_stroke__w_15
                            else
                                R.drawable.drawable_follow
                        )
                        setOnClickListener {
                            // followState is captured before the request so the toggle flips from
                            // the state the user saw: 0 sends true and, on success, sets 1.
                            val flag = data.followState
                            // A null result leaves the row unchanged; otherwise the item at the
                            // bound position is flipped and every row is rebound.
                            followOperate(data.account, null,
                                flag == 0,
                                block = {
                                    if (it == null) return@followOperate
                                    if (flag == 0) {
                                        list[position].followState = 1
                                    } else {
                                        list[position].followState = 0
                                    }
                                    notifyDataSetChanged()
                                })
                        }
                    }
                }
            }

        }
        // Opens ProfileActivity with the user's account as the account extra; rows whose user has
        // no account do nothing.
        adapter.click { data, position ->
            val account =
                data.account ?: return@click
            val map = hashMapOf("account" to account)
            val intent = Intent(context, ProfileActivity::class.java)
            for (key in map.keys) {
                intent.putExtra(key, map[key] as Serializable?)
            }
            startActivity(intent)
        }
    }

    override fun initView(view: View) {
        requireView().findViewById<RecyclerView>(R.id.fan_view).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.fan_view).adapter = adapter
    }


    override fun liveData() {
        // Emissions are added to the existing rows rather than replacing them. A null emission or
        // an empty list shows the empty state, and loading is hidden in every case.
        mViewModel.subscribers.observe(this) {
            it?.run {
                list.addAll(this)
                adapter.notifyDataSetChanged()
            }
            if (it == null || list.size == 0) {
                showEmpty(true)
            } else {
                showEmpty(false)
            }
            showLoading(false)
        }
    }

    override fun loadData() {
        showLoading(true)
        // FOLLOW calls getSubscribers and any other type calls getFans, each with the ACCOUNT
        // argument, or null when there are no arguments.
        if (type == FOLLOW) {
            mViewModel.getSubscribers(if (arguments == null) null else arguments!!.getString(ACCOUNT))
        } else {
            mViewModel.getFans(if (arguments == null) null else arguments!!.getString(ACCOUNT))
        }
    }


}
