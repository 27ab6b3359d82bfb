/*
 * Hosts the push screen. It sends users without a token to login, lets only one instance run at a
 * time through GlobalVar.lived, and fills its frames with preview, message, bullet and banner
 * fragments, then with start-animation and live fragments. LiveViewModel ties these parts
 * together: the observers in liveData use previewFragment and messageFragment, which initView
 * creates, and liveEvent codes drive the fragment swaps. A CallReceiver registered in initView
 * writes phone call state into the view model until onDestroy unregisters it.
 */
package tv.amm.app.ui.live

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.View
import android.widget.FrameLayout

import tv.amm.app.MultipleLoginActivity
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.entity.ProgramBean
import tv.amm.app.data.vm.LiveViewModel
import tv.amm.app.network.fullLayout
import tv.amm.app.tag.GlobalVar
import tv.amm.app.ui.home.MessageFragment
import tv.amm.app.util.MyLog
import tv.amm.app.util.Sp

class PushActivity : BaseActivity<LiveViewModel>() {
    lateinit var callReceiver: CallReceiver
    lateinit var previewFragment: PreviewFragment
    lateinit var messageFragment: MessageFragment
    /**
     * True only in the instance that set GlobalVar.lived, so a duplicate instance that finished at
     * once never clears the flag for the running one.
     */
    private var ownsLive = false
    override fun onCreate(savedInstanceState: Bundle?) {
        fullLayout(this, false)
        window.navigationBarColor = Color.TRANSPARENT
        super.onCreate(savedInstanceState)
    }

    override fun onBackPressed() {
        // While frame_result holds a fragment, back never leaves the screen: it first leaves big
        // mode, and otherwise posts liveEvent 3, which this activity's observer does not handle.
        // Only an empty frame_result lets the default back run.
        if (supportFragmentManager.findFragmentById(R.id.frame_result) != null) {


            if (mViewModel.isBigModel) {
                mViewModel.bigModel.value = false
            } else {
                mViewModel.liveEvent.value = 3
            }
        } else
            super.onBackPressed()
    }

    override fun initView() {
        // Without a token the activity returns early, so the fragments and callReceiver are never
        // created, which is why onDestroy checks isInitialized.
        if (Sp.token.isBlank()) {
            val intent = Intent(this, MultipleLoginActivity::class.java)
            startActivity(intent)
            MultipleLoginActivity.openActivity = true
            this@PushActivity.finish()
            return
        }
        // GlobalVar.lived allows one push screen at a time. A second instance finishes at once,
        // and the instance that set the flag clears it in onDestroy.
        if (GlobalVar.lived) {
            finish()
            return
        } else {
            GlobalVar.lived = true
            ownsLive = true
        }
        // Type 1 expects a serializable ProgramBean under "data"; if that extra is missing or of
        // another type, the cast throws.
        if (intent.getIntExtra("type", 0) == 1) {
            val data = intent.getSerializableExtra("data") as ProgramBean
            previewFragment = PreviewFragment.newInstance(0, "0", "", data)
        } else {
            previewFragment = PreviewFragment.newInstance(0)
        }

        supportFragmentManager.beginTransaction()
            .replace(R.id.frame_preview, previewFragment)
            .commit()

        messageFragment = MessageFragment()
        supportFragmentManager.beginTransaction()
            .replace(R.id.frame_message, messageFragment)
            .commit()
        supportFragmentManager.beginTransaction()
            .replace(R.id.frame_bullet, BulletFragment())
            .commit()
        supportFragmentManager.beginTransaction()
            .replace(R.id.frame_banner, GifBannerFragment())
            .commit()
        // Phone state broadcasts reach CallReceiver from here until onDestroy unregisters it.
        val intentFilter = IntentFilter().apply {
            addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
        }
        callReceiver = CallReceiver()
        registerReceiver(callReceiver, intentFilter)
    }

    override fun liveData() {
        with(mViewModel) {
            // Codes handled here are 0, which shows the start animation; 4, which shows the live
            // fragment; and 2, which marks the live end. Code 1 does nothing, and code 3 has no
            // branch.
            liveEvent.observe(this@PushActivity) {
                when (it) {
                    1 -> {
                    }
                    0 -> {
                        supportFragmentManager.beginTransaction()
                            .replace(R.id.frame_start, AnimFragment.newInstance())
                            .commit()
                    }
                    4 -> {
                        // Code 4 can be posted more than once, because either of the two observers
                        // below can post it, so an existing LiveFragment is kept rather than
                        // replaced.
                        if (supportFragmentManager.findFragmentById(R.id.frame_result)
                                !is LiveFragment
                        ) {
                            supportFragmentManager.beginTransaction()
                                .replace(
                                    R.id.frame_result,
                                    LiveFragment.newInstance(0)
                                )
                                .commit()
                        }
                    }
                    2 -> {

                        MyLog.d(this@PushActivity, "LiveEvent LIVE_END")

                        messageFragment.destroy()

                    }
                }
            }

            // These two observers act as a join: whichever of countEnd and pushSuccess arrives
            // second posts 4. For example, if pushSuccess arrives first, countEnd is still null
            // and nothing happens; when countEnd then arrives, pushSuccess is non-null, so 4 is
            // posted.
            countEnd.observe(this@PushActivity) {
                if (pushSuccess.value != null)
                    liveEvent.value = 4
            }
            pushSuccess.observe(this@PushActivity) {
                if (countEnd.value != null)
                    liveEvent.value = 4
            }

            // showMsg hides or shows the whole message frame.
            showMsg.observe(this@PushActivity) {
                findViewById<FrameLayout>(R.id.frame_message).visibility =
                    if (it) View.VISIBLE else View.GONE
            }
            pushRotation.observe(this@PushActivity) {
                if (previewFragment != null)
                    previewFragment?.rotationView(it)
            }
        }
    }

    override fun getLayout(): Int = R.layout.activity_push

    override fun onDestroy() {
        if (ownsLive) GlobalVar.lived = false
        // The receiver is unregistered only if no instance still holds the lived flag and this
        // instance created the receiver.
        if (!GlobalVar.lived && ::callReceiver.isInitialized)
            unregisterReceiver(callReceiver)
        super.onDestroy()
    }

    inner class CallReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val phone = intent.getStringExtra(TelephonyManager.EXTRA_STATE)
            MyLog.d(this, "Calling $phone")
            // Off-hook maps to 1, idle to 0 and ringing to 2; a null or other state leaves
            // callState unchanged.
            when (phone) {
                TelephonyManager.EXTRA_STATE_OFFHOOK -> mViewModel.callState.value = 1
                TelephonyManager.EXTRA_STATE_IDLE -> mViewModel.callState.value = 0
                TelephonyManager.EXTRA_STATE_RINGING -> mViewModel.callState.value = 2
            }
        }
    }
}
