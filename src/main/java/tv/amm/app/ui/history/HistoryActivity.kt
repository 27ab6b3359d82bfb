/*
 * Shows a three-tab play history screen whose pages are PlayHistoryFragment instances for "drama",
 * "variety" and "live", paged by a ViewPager2 and switched by a CommonTabLayout. The activity
 * keeps the visible tab index in currentPosition and sends each toolbar and bottom-bar action to
 * that tab's fragment through communicate, using one of the companion's integer commands. Edit
 * mode has no flag of its own: it is read from the bottom bar's visibility, and both the title
 * option and back press branch on it. checkAll and done are public hooks that reset the checkbox
 * and bar from outside.
 */
package tv.amm.app.ui.history

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.flyco.tablayout.CommonTabLayout
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.R
import tv.amm.app.TitleView
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.vm.NULL
import tv.amm.app.ui.dialog.TipsDialog
import tv.amm.app.util.FyTabTools
import tv.amm.app.util.MyLog
import tv.amm.app.util.MyToast
import tv.amm.app.util.Sp

class HistoryActivity : BaseActivity<NULL>() {


    /**
     * Index of the page now shown, set by the tab-change callback passed to FyTabTools; it starts
     * at 0, which matches the pager's first page, so the handlers below target the drama tab until
     * a tab is chosen.
     */
    var currentPosition = 0

    /**
     * Integer commands handed to PlayHistoryFragment.communicate; each click handler below picks
     * one for the tab at currentPosition.
     */
    companion object {
        const val DELETE = 0
        const val CLEAR = 1
        const val SELECT_ALL = 2
        const val CANCEL_ALL = 3
        const val SHOW = 4
        const val HIDE = 5
        const val CHECK = 6
    }

    //加载fragment
    val dramaFragment: PlayHistoryFragment by lazy {
        // FragmentStateAdapter tags its fragments "f" plus the item id, and the default id equals
        // the position, so after recreation the restored fragment is reused instead of a new
        // instance the pager would never show.
        supportFragmentManager.findFragmentByTag("f0") as? PlayHistoryFragment
            ?: PlayHistoryFragment.newInstance("drama")
    }
    val varietyFragment: PlayHistoryFragment by lazy {
        supportFragmentManager.findFragmentByTag("f1") as? PlayHistoryFragment
            ?: PlayHistoryFragment.newInstance("variety")
    }
    val liveFragment: PlayHistoryFragment by lazy {
        supportFragmentManager.findFragmentByTag("f2") as? PlayHistoryFragment
            ?: PlayHistoryFragment.newInstance("live")
    }

    override fun getLayout(): Int = R.layout.activity_history

    override fun initView() {
        // A blank token starts the login screen but does not finish this activity, so the rest of
        // initView still runs and history stays underneath.
        if (Sp.token.isBlank()) {
            startActivity(Intent(this, MultipleLoginActivity::class.java))
            MultipleLoginActivity.openActivity = true
        }
        val gr = GradientDrawable()
        gr.cornerRadius = 10f

        // createFragment hands back the lazy fragments above, so each position maps to one
        // instance; the else branch cannot be reached while getItemCount is 3.
        val pager = object : FragmentStateAdapter(this) {
            override fun getItemCount() = 3
            override fun createFragment(position: Int): Fragment {
                return when (position) {
                    0 -> dramaFragment
                    1 -> varietyFragment
                    2 -> liveFragment
                    else -> liveFragment
                }
            }
        }
        findViewById<ViewPager2>(R.id.pager).adapter = pager
        // A limit of 2 keeps both other pages alive around any current one, so all three fragments
        // stay built while tabs are switched.
        findViewById<ViewPager2>(R.id.pager).offscreenPageLimit = 2

        val comm_tab = findViewById<CommonTabLayout>(R.id.comm_tab)
        val arrData = arrayListOf<String>(
            getString(R.string.drama),
            getString(R.string.variety),
            getString(R.string.live)
        )
        FyTabTools.initCommTab(
            comm_tab,
            arrData,
            findViewById<ViewPager2>(R.id.pager),
            { position_ ->
                currentPosition = position_
            }
        )

        // isChecked is read after the click has toggled the box, so an unchecked box that is
        // tapped reads true and sends SELECT_ALL; tapping it again reads false and sends
        // CANCEL_ALL.
        findViewById<CheckBox>(R.id.check).setOnClickListener {
            var state = findViewById<CheckBox>(R.id.check).isChecked
            MyLog.d(this@HistoryActivity, "state -- $state")
            when (currentPosition) {
                0 -> {
                    dramaFragment.communicate(if (state) SELECT_ALL else CANCEL_ALL)
                }
                1 -> {
                    varietyFragment.communicate(if (state) SELECT_ALL else CANCEL_ALL)
                }
                2 -> {
                    liveFragment.communicate(if (state) SELECT_ALL else CANCEL_ALL)
                }
            }
        }

        // The confirm dialog opens only when checkSum returns false, otherwise a toast is shown;
        // DELETE is sent only from the positive button, and the negative button's empty lambda
        // just closes the dialog.
        findViewById<TextView>(R.id.delete).setOnClickListener {
            when (currentPosition) {
                0 -> {
                    if (!dramaFragment.checkSum()) {
                        TipsDialog.Builder(this)
                            .title("")
                            .message(getString(R.string.delete_confirm))
                            .setNegativeButton(
                                getString(R.string.cancel),
                                {},
                                ContextCompat.getColor(this, R.color.color9)
                            )
                            .setPositiveButton(
                                getString(R.string.delete),
                                { dramaFragment.communicate(DELETE) },
                                ContextCompat.getColor(this, R.color.red)
                            )
                            .build().show()
                    } else {
                        MyToast.show(getString(R.string.delete_conten_tips))
                    }
                }
                1 -> {
                    if (!varietyFragment.checkSum()) {
                        TipsDialog.Builder(this)
                            .title("")
                            .message(getString(R.string.delete_confirm))
                            .setNegativeButton(
                                getString(R.string.cancel),
                                {},
                                ContextCompat.getColor(this, R.color.color9)
                            )
                            .setPositiveButton(
                                getString(R.string.delete),
                                { varietyFragment.communicate(DELETE) },
                                ContextCompat.getColor(this, R.color.red)
                            )
                            .build().show()
                    } else {
                        MyToast.show(getString(R.string.delete_conten_tips))
                    }
                }
                2 -> {
                    if (!liveFragment.checkSum()) {
                        TipsDialog.Builder(this)
                            .title("")
                            .message(getString(R.string.delete_confirm))
                            .setNegativeButton(
                                getString(R.string.cancel),
                                {},
                                ContextCompat.getColor(this, R.color.color9)
                            )
                            .setPositiveButton(
                                getString(R.string.delete),
                                { liveFragment.communicate(DELETE) },
                                ContextCompat.getColor(this, R.color.red)
                            )
                            .build().show()
                    } else {
                        MyToast.show(getString(R.string.delete_conten_tips))
                    }
                }
            }
        }
        // Uses the same checkSum gate as delete, but sends CLEAR at once with no confirm dialog.
        findViewById<TextView>(R.id.delete_all).setOnClickListener {
            when (currentPosition) {
                0 -> {
                    if (!dramaFragment.checkSum()) {
                        dramaFragment.communicate(CLEAR)
                    } else {
                        MyToast.show(getString(R.string.delete_conten_tips))
                    }
                }
                1 -> {
                    if (!varietyFragment.checkSum()) {
                        varietyFragment.communicate(CLEAR)
                    } else {
                        MyToast.show(getString(R.string.delete_conten_tips))
                    }
                }
                2 -> {
                    if (!liveFragment.checkSum()) {
                        liveFragment.communicate(CLEAR)
                    } else {
                        MyToast.show(getString(R.string.delete_conten_tips))
                    }
                }

            }
        }
        // A visible bottom bar means edit mode, so this toggles it. Only the tab showing at the
        // time gets SHOW or HIDE; leaving edit mode also puts back the edit label, unchecks the
        // box and makes R.id.fuck unclickable.
        findViewById<TitleView>(R.id.tb).setTvOptionClick {
            if (findViewById<RelativeLayout>(R.id.bottom).visibility == View.VISIBLE) {
                //目前是编辑模式
                when (currentPosition) {
                    0 -> {
                        dramaFragment.communicate(HIDE)
                    }
                    1 -> {
                        varietyFragment.communicate(HIDE)
                    }
                    2 -> {
                        liveFragment.communicate(HIDE)
                    }
                }
                findViewById<RelativeLayout>(R.id.bottom).visibility = View.GONE
                findViewById<TitleView>(R.id.tb).setTvOptionText(getString(R.string.edit))
                findViewById<CheckBox>(R.id.check).isChecked = false
                findViewById<View>(R.id.fuck).isClickable = false
            } else {
                //目前是非编辑模式
                when (currentPosition) {
                    0 -> {
                        dramaFragment.communicate(SHOW)
                    }
                    1 -> {
                        varietyFragment.communicate(SHOW)
                    }
                    2 -> {
                        liveFragment.communicate(SHOW)
                    }
                }
                findViewById<RelativeLayout>(R.id.bottom).visibility = View.VISIBLE
                findViewById<TitleView>(R.id.tb).setTvOptionText(getString(R.string.cancel))
                findViewById<View>(R.id.fuck).isClickable = true
                // The empty listener keeps R.id.fuck clickable, so it takes taps while editing and
                // does nothing with them.
                findViewById<View>(R.id.fuck).setOnClickListener {

                }
            }
        }
        // Sends the back arrow through onBackPressed so that it leaves edit mode first instead of
        // closing the screen.
        findViewById<TitleView>(R.id.tb).setBackClick { onBackPressed() }
    }

    override fun liveData() {

    }

    /**
     * Setting isChecked from code does not fire the checkbox's OnClickListener, so this updates
     * the box without sending SELECT_ALL or CANCEL_ALL back to a fragment.
     */
    fun checkAll(all: Boolean) {
        findViewById<CheckBox>(R.id.check).isChecked = all
    }

    /**
     * Does the same view reset as leaving edit mode, but sends no HIDE command, so the fragment's
     * own state is left as it is.
     */
    fun done() {
        findViewById<RelativeLayout>(R.id.bottom).visibility = View.GONE
        findViewById<TitleView>(R.id.tb).setTvOptionText(getString(R.string.edit))
        findViewById<CheckBox>(R.id.check).isChecked = false
        findViewById<View>(R.id.fuck).isClickable = false
    }

    /**
     * While the bottom bar is visible, back only leaves edit mode, with the same steps as the
     * title option; a second press then reaches super and closes the activity.
     */
    override fun onBackPressed() {
        if (findViewById<RelativeLayout>(R.id.bottom).visibility == View.VISIBLE) {
            //目前是编辑模式
            when (currentPosition) {
                0 -> {
                    dramaFragment.communicate(HIDE)
                }
                1 -> {
                    varietyFragment.communicate(HIDE)
                }
                2 -> {
                    liveFragment.communicate(HIDE)
                }
            }
            findViewById<RelativeLayout>(R.id.bottom).visibility = View.GONE
            findViewById<TitleView>(R.id.tb).setTvOptionText(getString(R.string.edit))
            findViewById<CheckBox>(R.id.check).isChecked = false
            findViewById<View>(R.id.fuck).isClickable = false
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // checkMainActivity runs before super.onDestroy, while the activity is still in a usable
        // state.
        checkMainActivity()
        super.onDestroy()
    }

}
