package tv.amm.app.ui.setting

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import tv.amm.app.R
import tv.amm.app.TitleView
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.vm.UserViewModel
import tv.amm.app.util.MyToast

/**
 * Edits one profile text for InfoActivity: ARGS_ENTER_TYPE 0 nickname, 1 ID (account), 2 bio,
 * starting from ARGS_ENTER_DATA. The nickname and the bio go back as the "result" extra, and
 * InfoActivity saves them; the ID is saved here and only success is handed back.
 */
class SetInfoActivity : BaseActivity<UserViewModel>() {
    private var type = 0

    override fun getLayout(): Int = R.layout.activity_set_info

    override fun initView() {
        type = intent.getIntExtra("ARGS_ENTER_TYPE", 0)
        val edit = findViewById<EditText>(R.id.edit)
        edit.setText(intent.getStringExtra("ARGS_ENTER_DATA"))
        edit.setSelection(edit.text.length)
        findViewById<TitleView>(R.id.titleView).apply {
            setTitle(getString(when (type) {
                0 -> R.string.enter_nickname
                1 -> R.string.edit_id
                else -> R.string.edit_signature
            }))
            setTvOptionText(getString(R.string.sure))
            setTvOptionVisibility(View.VISIBLE)
            setTvOptionClick {
                val text = edit.text.toString().trim()
                if (type == 1) {
                    mViewModel.updateUserData("account=${Uri.encode(text)}")
                } else {
                    setResult(Activity.RESULT_OK, Intent().putExtra("result", text))
                    finish()
                }
            }
        }
    }

    override fun liveData() {
        // A failed ID change shows the server's message and keeps the screen open.
        mViewModel.update.observe(this) {
            if (it?.code == 0) {
                setResult(Activity.RESULT_OK)
                finish()
            } else MyToast.show(it?.message)
        }
    }
}
