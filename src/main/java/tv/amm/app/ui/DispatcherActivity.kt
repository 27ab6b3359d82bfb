/*
 * Routes an incoming deep-link URI to the matching screen and then closes itself. If the stored
 * boolean under the key init_cutout is false or absent, the URI goes to the launch screen instead.
 * Otherwise the URI string is matched by substring against a fixed list of paths, and each match
 * starts its screen with the URI as the new intent's data. Anything unmatched goes to the router,
 * after the activity stack is tidied for live-detail links. The activity does no layout work of
 * its own and observes no LiveData.
 */
package tv.amm.app.ui

import android.content.Intent
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.config.Constants
import tv.amm.app.data.vm.NULL
import tv.amm.app.router.Router
import tv.amm.app.ui.chat.FriendActivity
import tv.amm.app.ui.history.HistoryActivity
import tv.amm.app.ui.launch.LaunchActivity
import tv.amm.app.ui.live.PlayActivity
import tv.amm.app.ui.live.PushActivity
import tv.amm.app.ui.main.MainActivity
import tv.amm.app.ui.me.FanFollowActivity
import tv.amm.app.ui.me.FavoriteActivity
import tv.amm.app.ui.purchase.PurchaseActivity
import tv.amm.app.ui.setting.InfoActivity
import tv.amm.app.ui.setting.ProfileActivity
import tv.amm.app.ui.setting.SettingsActivity
import tv.amm.app.util.Sp

class DispatcherActivity : BaseActivity<NULL>() {

    override fun getLayout(): Int {
        return R.layout.activity_dispatcher
    }

    override fun initView() {
        // With no data URI, nothing is launched and the activity simply finishes.
        intent.data?.also { schemeUri ->
            if (!Sp.getBool("init_cutout", false)) {
                val intent1 = Intent(this, LaunchActivity::class.java)
                intent1.data = schemeUri
                startActivity(intent1)
            } else {
                // Branches are tested top to bottom with contains, so the first path found
                // anywhere in the URI wins; a URI holding both /main and /user/setting opens
                // MainActivity.
                when {
                    schemeUri.toString().contains("/main") -> startActivity(Intent(this, MainActivity::class.java).apply { data = schemeUri })
                    schemeUri.toString().contains("/user/login") -> startActivity(Intent(this, MultipleLoginActivity::class.java).apply { data = schemeUri })
                    schemeUri.toString().contains("/user/likefanlist") -> startActivity(Intent(this, FanFollowActivity::class.java).apply { data = schemeUri })
                    schemeUri.toString().contains("/user/collection") -> startActivity(Intent(this, FavoriteActivity::class.java).apply { data = schemeUri })
                    schemeUri.toString().contains("/user/setting") -> startActivity(Intent(this, SettingsActivity::class.java).apply { data = schemeUri })
                    schemeUri.toString().contains("/user/setselfdata") -> startActivity(Intent(this, InfoActivity::class.java).apply { data = schemeUri })
                    schemeUri.toString().contains("/user/history") -> startActivity(Intent(this, HistoryActivity::class.java).apply { data = schemeUri })
                    schemeUri.toString().contains("/live/prepareplay") -> startActivity(Intent(this, PushActivity::class.java).apply { data = schemeUri })
                    schemeUri.toString().contains("/user/mylive") -> startActivity(Intent(this, ProfileActivity::class.java).apply { data = schemeUri })
                    schemeUri.toString().contains("/user/wallet") -> startActivity(Intent(this, PurchaseActivity::class.java).apply { data = schemeUri })
                    schemeUri.toString().contains("/message/addresslist") -> startActivity(Intent(this, FriendActivity::class.java).apply { data = schemeUri })
                    else -> {
                        // For a /live/detail link the open activity stack is scanned before
                        // routing, so a new play screen does not pile onto an existing one.
                        if (schemeUri.toString().contains("/live/detail")) {
                            for (activity in MyApplication.activityStack) { // 防止playActivity等也在back栈中
                                if (activity is PushActivity) {
                                    // Returning here skips Router.go and the finish at the end, so
                                    // this call is the only finish on this path and the link is
                                    // dropped.
                                    finish()
                                    return
                                } else if (activity is PlayActivity) {
                                    Constants.needEnd = true
                                    // The loop keeps going after this, so every PlayActivity met
                                    // before any PushActivity is already finished if the loop
                                    // later returns early.
                                    activity.finish()
                                }
                            }
                        }
                        // Reached for /live/detail and for every URI not matched above, passing
                        // the full URI string.
                        Router.go(schemeUri.toString(), this)
                    }
                }
            }
        }
        // Runs on every path except the PushActivity early return, which finishes on its own, so
        // this screen never stays open.
        finish()
    }

    override fun liveData() {

    }


}
