/*
 * Guides a user through three steps after registration: entering a nickname, picking a gender and
 * picking a birthday, all on one screen whose sections are shown and hidden in turn. The companion
 * field pageType records the current step. The Next listener advances it, and the title bar's back
 * click steps it back, resetting the views and state of the step being left. Nickname edits,
 * gender taps and the date dialog only fill fields and toggle btnNext. On the last Next, the
 * collected values and the incoming type extra go back to the caller under result code 18, and the
 * screen closes.
 */
package tv.amm.app.ui.userinfo

import android.annotation.SuppressLint
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import kotlinx.android.synthetic.main.activity_user_info_after_regist.*

import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.vm.NULL
import tv.amm.app.ui.setting.ChooseDateDialog
import tv.amm.app.util.KeyBoardUtils
import tv.amm.app.util.TimeUtil

class UserInfoAfterRegisterActivity : BaseActivity<NULL>() {
    /**
     * Defaults to 9 and is sent back unchanged as the "type" result extra.
     */
    private var phoneOrEmailType: Int = 9
    /**
     * 0 means no choice yet; the sex step's Next will not advance until a gender image sets 1 or
     * 2.
     */
    private var sexType: Int = 0 // 1代表男 2代表女
    private lateinit var chooseDateDialog: ChooseDateDialog

    companion object {
        const val INPUT_NICKNAME = 1
        const val CHOOSE_SEX = 2
        const val CHOOSE_BIRTHDAY = 3
        /**
         * Passed to setResult instead of a standard Activity result code, so callers must compare
         * against this value.
         */
        const val RESULT_CODE = 18
        /**
         * Lives in the companion, so it is shared across instances and outlives each one; initView
         * and the final Next reset it so every launch starts at the nickname step.
         */
        var pageType: Int = INPUT_NICKNAME
    }


    override fun getLayout(): Int {
        return R.layout.activity_user_info_after_regist
    }

    override fun initView() {
        pageType = INPUT_NICKNAME
        initInputLayout()
        initChooseSexLayout()
        initChooseBirthdayDialog()
        clickNext()
        clickBack()
    }

    @SuppressLint("ResourceAsColor")
    private fun clickBack() {
        // Back moves one step earlier; from the nickname step it closes without setting a result.
        titleLayout.setBackClick {
            when (pageType) {
                INPUT_NICKNAME -> {
                    finish()
                }
                CHOOSE_SEX -> {
                    pageType = INPUT_NICKNAME
                    chooseSexLayout.visibility = View.GONE
                    // Clearing the choice and resetting both icons and labels means a return to
                    // the sex step starts unselected.
                    sexType = 0
                    inputNicknameLayout.visibility = View.VISIBLE
                    inputLine.visibility = View.VISIBLE
                    btnNext.isEnabled = true
                    imgBoys.setImageResource(R.drawable.icon_login_gender_boys_default)
                    imgGirls.setImageResource(R.drawable.icon_login_gender_girls_default)
                    tvBoys.setTextColor(resources.getColor(R.color.color9))
                    tvGirls.setTextColor(resources.getColor(R.color.color9))
                    titleLayout.setTitle(getString(R.string.enter_nickname))
                }
                CHOOSE_BIRTHDAY -> {
                    // Emptied here; moving forward again refills it with today's date.
                    tvChooseBirthday.text = ""
                    pageType = CHOOSE_SEX
                    chooseBirthdayLayout.visibility = View.GONE
                    chooseSexLayout.visibility = View.VISIBLE
                    // sexType is kept, so the earlier gender choice still stands and Next stays
                    // usable.
                    btnNext.isEnabled = true
                    titleLayout.setTitle(getString(R.string.choose_sex))
                }
            }
        }
    }

    private fun clickNext() {
        btnNext.setOnClickListener {
            when (pageType) {
                INPUT_NICKNAME -> {
                    inputNicknameLayout.visibility = View.GONE
                    inputLine.visibility = View.GONE
                    chooseSexLayout.visibility = View.VISIBLE
                    imgBoys.setImageResource(R.drawable.icon_login_gender_boys_default)
                    imgGirls.setImageResource(R.drawable.icon_login_gender_girls_default)
                    tvBoys.setTextColor(resources.getColor(R.color.color9))
                    tvGirls.setTextColor(resources.getColor(R.color.color9))
                    // Prefills the birthday with today's date; the sex-to-birthday transition sets
                    // it again.
                    tvChooseBirthday.text = TimeUtil.todayOfDateWithoutTime()
                    pageType = CHOOSE_SEX
                    // Stays disabled until a gender image is tapped; the sexType check below
                    // enforces the same rule.
                    btnNext.isEnabled = false
                    titleLayout.setTitle(getString(R.string.choose_sex))
                    editNickname.clearFocus()
                    // Focus is dropped before the keyboard closes so the nickname field no longer
                    // holds input.
                    KeyBoardUtils.closeKeyboard(editNickname, this)
                }
                CHOOSE_SEX -> {
                    if (sexType != 1 && sexType != 2) {
                        return@setOnClickListener
                    }
                    pageType = CHOOSE_BIRTHDAY
                    chooseBirthdayLayout.visibility = View.VISIBLE
                    chooseSexLayout.visibility = View.GONE
                    tvChooseBirthday.text = TimeUtil.todayOfDateWithoutTime()
                    btnNext.isEnabled = true
                    titleLayout.setTitle(getString(R.string.choose_birthday))
                }
                CHOOSE_BIRTHDAY -> {
                    val intent = Intent()
                    // Reset before finishing because pageType is static and would otherwise carry
                    // into the next launch.
                    pageType = INPUT_NICKNAME
                    intent.putExtra("type", phoneOrEmailType)
                    intent.putExtra("sex", sexType)
                    // Dashes are stripped, so a picked date of 2000-03-07 is sent as 20000307; the
                    // nickname is sent exactly as typed.
                    intent.putExtra("birthday", tvChooseBirthday.text.toString().replace("-",""))
                    intent.putExtra("nickname", editNickname.text.toString())
                    setResult(RESULT_CODE, intent)
                    finish()
                }
            }
        }
    }

    private fun initChooseSexLayout() {
        imgBoys.setOnClickListener {
            // Tapping either gender updates both icons and both labels so only the chosen one is
            // highlighted, and unlocks Next.
            sexType = 1
            imgBoys.setImageResource(R.drawable.icon_login_gender_boys_selected)
            imgGirls.setImageResource(R.drawable.icon_login_gender_girls_default)
            tvBoys.setTextColor(resources.getColor(R.color.blue_5A81FF))
            tvGirls.setTextColor(resources.getColor(R.color.color9))
            btnNext.isEnabled = true
        }
        imgGirls.setOnClickListener {
            sexType = 2
            imgBoys.setImageResource(R.drawable.icon_login_gender_boys_default)
            imgGirls.setImageResource(R.drawable.icon_login_gender_girls_selected)
            tvBoys.setTextColor(resources.getColor(R.color.color9))
            tvGirls.setTextColor(resources.getColor(R.color.pink_FF7A91))
            btnNext.isEnabled = true
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initChooseBirthdayDialog() {
        chooseDateDialog = ChooseDateDialog(this)
        chooseDateDialog.setDateListener(object : ChooseDateDialog.DateListener {
            override fun dateResult(year: Int, month: Int, day: Int) {
                // Pads month and day to two digits by hand: year 1999, month 3, day 7 gives
                // 1999-03-07. The built string has no format specifiers, so String.format returns
                // it as is.
                tvChooseBirthday.text = String.format(
                    "$year-${StringBuffer().apply {
                        if (month < 10) append("0")
                    }.append(month)}-${StringBuffer().apply {
                        if (day < 10) append("0")
                    }.append(day)}"
                )
                btnNext.isEnabled = true
            }
        })
        // The dialog is built once above and reused for every tap.
        tvChooseBirthday.setOnClickListener {
            chooseDateDialog.show()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initInputLayout() {
        tvTextNumber.text = String.format("0/16")
        editNickname.hint = getString(R.string.hint_enter_name)
        editNickname.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // A whitespace-only nickname counts as empty and keeps Next disabled.
                if (s!!.isNotBlank()) {
                    imgClear.visibility = View.VISIBLE
                    // Once the text passes 16 characters, the counter keeps its last shown value.
                    if (s.length <= 16)
                        tvTextNumber.text = String.format(
                            "%d/16", s.length
                        )
                    btnNext.isEnabled = true
                } else {
                    btnNext.isEnabled = false
                    tvTextNumber.text = String.format("0/16")
                    imgClear.visibility = View.GONE
                }
            }
        })

        imgClear.setOnClickListener {
            // Setting empty text fires afterTextChanged, which hides this button, resets the
            // counter to 0/16 and disables Next.
            editNickname.setText("")
        }
    }

    override fun liveData() {
        // Replaces the default with the caller's "type" extra, falling back to the same 9 when it
        // is absent.
        phoneOrEmailType = intent.getIntExtra("type", 9)
    }

}
