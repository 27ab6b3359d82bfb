/*
 * Renders a list of Video entries as RecyclerView cards and routes taps to each entry's jump
 * address. The card layout and cover size depend on the constructor's type string, module and
 * themeCode, and cover sizes are worked out once from the screen width. Tapping a live entry first
 * asks the api whether its ticket is valid, then opens the room, asks for a password, offers a
 * ticket purchase or sends the user to login. These network calls run as coroutines in the
 * adapter's own MainScope, and the data is replaced as a whole through setData.
 */
package tv.amm.app.ui.home

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.R
import tv.amm.app.data.entity.Video
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.api
import tv.amm.app.network.fetchObjRetCode
import tv.amm.app.network.imageUrl
import tv.amm.app.router.Router
import tv.amm.app.ui.dialog.LivePaidDialog
import tv.amm.app.ui.dialog.TipsDialog
import tv.amm.app.ui.live.PasswordDialog
import tv.amm.app.ui.main.MainActivity
import tv.amm.app.ui.purchase.PurchaseActivity
import tv.amm.app.util.DisplayUtil
import tv.amm.app.util.MyToast
import tv.amm.app.util.Sp
import tv.amm.app.util.StringUtil
import tv.amm.app.util.fastClick
import tv.amm.app.widget.AngryImageView

/**
 * The adapter is its own CoroutineScope through MainScope, so the ticket checks launched from
 * click handlers run on the main thread and belong to this adapter instance.
 */
class HomeAdapter(val type: String,
                  val context: Context,
                  val module: Int,
                  val themeCode: String) : RecyclerView.Adapter<HomeAdapter.HomeViewHolder>(), CoroutineScope by MainScope() {

    /**
     * Pixel sizes filled in by init and read only in onBindViewHolder.
     */
    var oneWidth = 0
    var twoWidth = 0
    var threeWidth = 0
    var oneHorizontalHeight = 0
    var twoHorizontalHeight = 0
    var threeHeight = 0
    var slideHeight = 0


    /**
     * setData stores the caller's list reference rather than a copy, so the caller's later changes
     * to it show up on the next bind.
     */
    private var list: ArrayList<Video> = ArrayList()

    init {
        // With a 1080 px screen, oneWidth is 1060, twoWidth is (1080 - 30) / 2 = 525 and
        // threeWidth is (1080 - 40) / 3 = 346. The heights come from DisplayUtil.scale with the
        // ratios shown.
        val screenWidth = DisplayUtil.getScreenWidth(context)
        oneWidth = screenWidth - 20
        twoWidth = (screenWidth - 30) / 2
        threeWidth = (screenWidth - 40) / 3
        oneHorizontalHeight = DisplayUtil.scale(9 / 16f, oneWidth)
        twoHorizontalHeight = DisplayUtil.scale(9 / 16f, twoWidth)
        threeHeight = DisplayUtil.scale(1.2931035f, threeWidth)

        // The slide height uses twoWidth less 20, so with a 1080 px screen it scales from 505
        // rather than 525.
        slideHeight = DisplayUtil.scale(9 / 16f, twoWidth - 20)
    }

    /**
     * notifyDataSetChanged rebinds every visible card, with no per-item change tracking.
     */
    fun setData(list: ArrayList<Video>) {
        this.list = list
        notifyDataSetChanged()
    }

    companion object {
        /**
         * getItemViewType returns this value. Every other position keeps RecyclerView's default
         * view type of 0.
         */
        const val LIVE_HORIZONTAL = 8
    }

    /**
     * Views read without a null check must exist in every layout chosen in onCreateViewHolder. The
     * nullable ones exist only in some of those layouts, so bind code reaches them with ?.
     */
    class HomeViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val cover: AngryImageView = mView.findViewById(R.id.cover)
        val name: TextView = mView.findViewById(R.id.name)
        val desc: TextView = mView.findViewById(R.id.desc)
        val e: TextView = mView.findViewById(R.id.e)
        val nick: TextView = mView.findViewById(R.id.nick)
        val status: ImageView = mView.findViewById(R.id.status)
        val hot: TextView? = mView.findViewById(R.id.hot)
        val iconPrivateLive: ImageView? = mView.findViewById(R.id.iconPrivateLive)
        val paid: TextView? = mView.findViewById(R.id.paid)
        val tvLabel: TextView? = mView.findViewById(R.id.tvLabel)
        val ryStatus: RelativeLayout? = mView.findViewById(R.id.ry_status)
        val parentView: RelativeLayout? = mView.findViewById(R.id.parent_view)


    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeViewHolder {
        // The horizontal view type takes priority over type. An unknown type falls back to the
        // two-row layout.
        val view = if (viewType == LIVE_HORIZONTAL) {
            LayoutInflater.from(context).inflate(R.layout.item_live_two_horizontal, parent, false)
        } else {
            when (type) {
                "left_slide" -> LayoutInflater.from(context).inflate(R.layout.item_home_slide, parent, false)
                "three_row" -> LayoutInflater.from(context).inflate(R.layout.item_home_three, parent, false)
                "two_row" -> LayoutInflater.from(context).inflate(R.layout.item_home_two, parent, false)
                "live_two_high" -> LayoutInflater.from(context).inflate(R.layout.item_live_two, parent, false)
                "big_small" -> LayoutInflater.from(context).inflate(R.layout.item_home_big, parent, false)
                "live_one" -> LayoutInflater.from(context).inflate(R.layout.item_live_news, parent, false)
                else -> LayoutInflater.from(context).inflate(R.layout.item_home_two, parent, false)
            }
        }
        return HomeViewHolder(view)
    }


    override fun onBindViewHolder(holder: HomeViewHolder, position: Int) {
        if (type == "big_small") holder.cover.layoutParams =
            RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(context, if (position == 0) 196f else 146f)
            )
        val layoutParams = if (module == 1) {
            // In module 1, horizontal cards use the 9/16 two-column height and live_one uses the
            // full-width 9/16 height. Anything else gets a height equal to twoWidth, which makes
            // the cover square.
            val height = if (holder.itemViewType == LIVE_HORIZONTAL) twoHorizontalHeight else if (type == "live_one") oneHorizontalHeight else twoWidth
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height
            )
        } else {
            RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, when (type) {
                    "left_slide" -> slideHeight
                    "three_row" -> threeHeight
                    else -> twoHorizontalHeight
                }
            )
        }
        if (type != "big_small") holder.cover.layoutParams = layoutParams
        list[position].let {
            GlideApp.with(context).load(it.cover.imageUrl())
                    .placeholder(R.drawable.icon_amm_cover_rectangle_default)
                    .into(holder.cover)

            // Titles wrap only in module 1 with a blank, "video" or "news" theme, which is the
            // same condition under which getItemViewType allows horizontal cards.
            holder.name.isSingleLine = module != 1 || (themeCode.isNotBlank()
                    && themeCode != "video" && themeCode != "news")

            holder.name.text = it.title
            holder.desc.text = it.subtitle


            holder.iconPrivateLive?.visibility = if ("private" == it.dataType) {
                View.VISIBLE
            } else {
                View.GONE
            }

            // A ticketPrice of 0 hides both the price view and the label view. Any other value,
            // including a negative one, shows them.
            holder.paid?.visibility = if (it.ticketPrice == 0) View.GONE else View.VISIBLE
            holder.tvLabel?.visibility = if (it.ticketPrice == 0) View.GONE else View.VISIBLE

            // The handler captures the bound item. An item with a null jumpAddress ignores taps.
            // Live items must carry a dataType, because it is asserted non-null here.
            holder.itemView.fastClick { _ ->
                val jumpAddress = it.jumpAddress
                if (jumpAddress != null) {
                    if (it.dataCode == "live") {
                        getVerifyLiveTicket(it.dataId.toString(), jumpAddress, it.dataType!!, it.account)
                    } else {
                        Router.go(jumpAddress, context)
                    }
                }
            }

            holder.hot?.apply {
                // Numeric explain text is formatted by StringUtil.formatThousand, non-numeric text
                // is shown as it is, and null shows "0".
                text = it.explain?.let { explain ->
                    try {
                        StringUtil.formatThousand(explain.toLong())
                    } catch (e: NumberFormatException) {
                        explain
                    }
                } ?: "0"
                // State 1 shows the status icon and pulls the hot badge 5 dp toward it with 9 dp
                // of left padding. The else branch restores zero margin and 5 dp padding, because
                // recycled holders would otherwise keep the previous item's offsets.
                if (it.state == 1) {
                    holder.status.visibility = View.VISIBLE

                    (holder.hot.layoutParams as RelativeLayout.LayoutParams).marginStart =
                        DisplayUtil.dp2px1(this@HomeAdapter.context, -5f)
                    holder.hot.setPadding(
                        DisplayUtil.dp2px(this@HomeAdapter.context, 9f),
                        0, DisplayUtil.dp2px(this@HomeAdapter.context, 7f), 0
                    )
                } else {
                    (holder.hot.layoutParams as RelativeLayout.LayoutParams).marginStart = 0
                    holder.hot.setPadding(
                        DisplayUtil.dp2px(this@HomeAdapter.context, 5f),
                        0, DisplayUtil.dp2px(this@HomeAdapter.context, 7f), 0
                    )
                    holder.status.visibility = View.GONE
                }
            } ?: run {
                // Layouts without a hot view show explain in e instead.
                holder.e.text = it.explain ?: ""
            }

            when (it.dataCode) {
                // A null dataCode leaves e's text colour as it was.
                null -> {}
                "movie" -> holder.e
                        .setTextColor(context.resources.getColor(R.color.bg_selected))
                else -> holder.e
                        .setTextColor(context.resources.getColor(R.color.white))
            }

            // A nickname "abc" is shown as "@abc". A null nickname clears the text so a recycled
            // holder does not show the previous item's name.
            it.nickname?.apply {
                holder.nick.text = "@$this"
                holder.nick.movementMethod = ScrollingMovementMethod()
            } ?: run {
                holder.nick.text = ""
            }
        }
    }

    private fun getVerifyLiveTicket(liveId: String, jumpAddress: String, dataType: String, account: String?) {
        launch {
            // A thrown request becomes null and takes the same failure branch as a non-zero code.
            val rs = try {
                api.getVerifyLiveTicket(liveId)
            } catch (e: Exception) {
                null
            }
            if (rs != null && rs.code == 0) {
                rs.data!!.let {
                    // When pay is true the user already holds a ticket. A private room whose
                    // account differs from Sp.account still needs a password. return@let skips the
                    // purchase dialog.
                    if (it.pay) {
                        if ("private" == dataType && Sp.account != account) {
                            showPasswordDialog(jumpAddress, liveId)
                        } else {
                            Router.go(jumpAddress, context)
                        }
                        return@let
                    }
                    // The price shown in the purchase dialog is ticketDiamond, and confirming it
                    // starts the purchase in playLieveTicket.
                    val dialog = LivePaidDialog.Builder(context).moneyText(it.ticketDiamond).setPositiveButton {
                        playLieveTicket(liveId, jumpAddress)
                    }.build()
                    dialog.show()
                }
            } else {
                // With an empty token the failure is treated as "not logged in": the NEED_LOGIN
                // flag is stored and the login activity opens. Otherwise the server message is
                // toasted, and that message is null if the request threw.
                if (Sp.token.isEmpty()) {
                    Sp.putBool("NEED_LOGIN", true)
                    context.startActivity(Intent(context, MultipleLoginActivity::class.java))
                } else {
                    MyToast.show(rs?.message)
                }
            }
        }
    }

    private fun playLieveTicket(liveId: String, jumpAddress: String) {
        launch {
            // Code 0 means the ticket was bought, so the room opens. Code 2202 offers a recharge
            // dialog, whose cancel button does nothing. Any other code toasts the server message.
            fetchObjRetCode({
                api.setLivePayTicket(liveId.toInt())
            }) { code, message, data ->
                if (code == 0) {
                    MyToast.show(context.getString(R.string.pay_success))
                    Router.go(jumpAddress, context)
                } else if (code == 2202) {
                    val dialog = TipsDialog.Builder(context)
                            .title(context.getString(R.string.charge_coin))
                            .message(context.getString(R.string.not_enough))
                            .setNegativeButton(context.getString(R.string.cancel), {

                            }, ContextCompat.getColor(context, R.color.color9))
                            .setPositiveButton(context.getString(R.string.to_recharge), {
                                this@HomeAdapter.context.startActivity(Intent(context, PurchaseActivity::class.java))
                            }, ContextCompat.getColor(context, R.color.bg_selected)).build()
                    dialog.show()
                } else {
                    MyToast.show(message)
                }
            }
        }
    }


    private fun showPasswordDialog(routerIt: String, dataId: String) {
        // The cast requires the adapter's context to be a MainActivity.
        val dialog = PasswordDialog(context as MainActivity, context.getString(R.string.input_password), dataId)
        dialog.setConfirmListener {
            // A blank password does nothing. Otherwise it is URL-encoded and appended to the jump
            // address as an extra &password= parameter.
            if (dialog.getPassWord().isNotBlank()) {
                Router.go("$routerIt&password=${Uri.encode(dialog.getPassWord())}", context)
            }
        }
        dialog.show()
    }


    override fun getItemCount(): Int {
        return list.size
    }

    override fun getItemViewType(position: Int): Int {
        // A card is horizontal only in module 1 with a blank, "video" or "news" theme and
        // isHorizontal equal to 1. A null or other value falls through to the default type.
        if (module == 1 && (themeCode.isBlank() || themeCode == "video" ||
                        themeCode == "news")) list[position].isHorizontal?.run {
            if (this == 1) return LIVE_HORIZONTAL
        }
        return super.getItemViewType(position)
    }

}
