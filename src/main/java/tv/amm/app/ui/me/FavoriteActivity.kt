/*
 * Hosts the favorites list fragment and drives its edit mode. The title option shows or hides a
 * bottom bar with checkboxes, and the bar's buttons send select-all, delete-selected and clear-all
 * requests to the fragment. The fragment reports back through the menu listener whether every item
 * is checked, and set redraws the select-all label and icon from that flag. The title option is
 * shown only while the view model's editable value is true. Without a stored token the login
 * screen is started first, but this screen still builds its views beneath it.
 */
package tv.amm.app.ui.me

import android.content.Intent
import android.view.View

import androidx.core.content.ContextCompat

import kotlinx.android.synthetic.main.activity_favorite.*

import tv.amm.app.MultipleLoginActivity
import tv.amm.app.R
import tv.amm.app.TitleView
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.vm.FavoriteVM
import tv.amm.app.ui.dialog.TipsDialog
import tv.amm.app.util.MyToast
import tv.amm.app.util.Sp

class FavoriteActivity : BaseActivity<FavoriteVM>(){
    private val favoriteFragment by lazy {
        FavoriteFragment.newInstance()
    }

    private var isChecked = false
    override fun getLayout()  = R.layout.activity_favorite

    override fun liveData() {
        // Hides the edit option once editable turns false, as the fragment sets it after clearing
        // everything.
        mViewModel.editable.observe(this){
            tb.setTvOptionVisibility(if(it) TitleView.VISIBLE else TitleView.GONE)
        }
    }

    override fun initView() {
        if (Sp.token.isBlank()) {
            startActivity(Intent(this, MultipleLoginActivity::class.java))
            MultipleLoginActivity.openActivity = true

        }
        supportFragmentManager.beginTransaction().replace(R.id.fy, favoriteFragment).commit()
        // Receives the fragment's allSelect result after each toggle: true means the checked count
        // equals the list size.
        favoriteFragment.setMenuClickListener {
            isChecked = it
            set(isChecked)
        }

        ly_check.setOnClickListener {
            // Acts as a toggle: when every item is checked it unchecks all. An empty list counts
            // as all checked, so a click then calls allCheck(false).
            val all = favoriteFragment.isAll()
            favoriteFragment.allCheck(!all)
        }
        delete.setOnClickListener {
            // checkSum is true when nothing is selected, so the dialog appears only with at least
            // one selection. Deletion runs only from the positive button.
            if(!favoriteFragment.checkSum()){
                TipsDialog.Builder(this).title("")
                    .message(getString(R.string.collect_delete_confirm)).setNegativeButton(
                        getString(R.string.cancel) ,{}, ContextCompat.getColor(this, R.color.color9)
                    ).setPositiveButton(
                        getString(R.string.delete) ,{favoriteFragment.communicate(DELETE)}, ContextCompat.getColor(this, R.color.red)
                    ).build().show()
            }else{
                MyToast.show(getString(R.string.delete_conten_tips))
            }

        }
        delete_all.setOnClickListener {
            favoriteFragment.communicate(CLEAR)
        }

        tb.setTvOptionClick {
            // A visible bar means edit mode is on. Leaving it clears the fragment's selections and
            // resets the select-all display.
            if (bottom.visibility == View.VISIBLE){
                favoriteFragment.showCheck(false)
                bottom.visibility = View.GONE
                tb.setTvOptionText(getString(R.string.edit))
                isChecked = false
                set(isChecked)
            } else {
                favoriteFragment.showCheck(true)
                bottom.visibility = View.VISIBLE
                tb.setTvOptionText(getString(R.string.cancel))

            }
        }
        tb.setBackClick {
            finish()
        }
    }

    fun checkAll(boolean: Boolean) {
        isChecked = boolean
        set(isChecked)
    }

    /**
     * Called by the fragment after a delete or clear. The fragment calls showCheck(false) itself
     * right after, so this only resets the activity's own views.
     */
    fun done() {
        bottom.visibility = View.GONE
        tb.setTvOptionText(getString(R.string.edit))
        isChecked = false
        set(isChecked)
    }

    fun set(boolean: Boolean) {
        tv_check.text = getString(if (boolean) R.string.cancel  else R.string.choose_all )
        iv_check.background = getDrawable(if (boolean) R.drawable.icon_login_checkbox_selected else R.drawable.icon_login_checkbox_default)
    }

    override fun onBackPressed() {
        // Back leaves edit mode first and closes the screen only when the bar is hidden.
        if (bottom.visibility == View.VISIBLE){
            favoriteFragment.showCheck(false)
            bottom.visibility = View.GONE
            tb.setTvOptionText(getString(R.string.edit))
            isChecked = false
            set(isChecked)
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        checkMainActivity()
        super.onDestroy()
    }

    companion object {
        /**
         * Command codes passed to FavoriteFragment.communicate.
         */
        const val DELETE = 0
        const val CLEAR = 1
    }
}
