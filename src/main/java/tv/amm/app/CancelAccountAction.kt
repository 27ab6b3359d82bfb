/*
 * Submits an account cancellation for the login activity. It reads the credential and account
 * fields from the current page's views and passes them with a numeric type to the view model's
 * returnCancelAccount. As a no-argument function object, it can be passed wherever a () -> Unit
 * callback is expected.
 */
package tv.amm.app

import com.google.android.material.textfield.TextInputEditText

class CancelAccountAction(private val activity: MultipleLoginActivity) : () -> Unit {
    override fun invoke() {
        //根据页面类型提交注销，type 1/2 使用密码，3/4 使用验证码；页面 4、5 的账号带区号
        when (activity.pagerType) {
            // For example, area code 1 and the number 5550100 give the account string 1-5550100.
            4 -> {
                activity.mViewModel.returnCancelAccount(
                    activity.findViewById<TextInputEditText>(R.id.edit_pwd).text.toString(),
                    1,
                    activity.areaCode + "-" + activity.findViewById<TextInputEditText>(R.id.edit_pe).text
                )
            }
            5 -> {
                activity.mViewModel.returnCancelAccount(
                    activity.findViewById<TextInputEditText>(R.id.edit_code).text.toString(),
                    3,
                    activity.areaCode + "-" + activity.findViewById<TextInputEditText>(R.id.edit_pe).text
                )
            }
            6 -> {
                activity.mViewModel.returnCancelAccount(
                    activity.findViewById<TextInputEditText>(R.id.edit_pwd).text.toString(),
                    2,
                    activity.findViewById<TextInputEditText>(R.id.edit_pe).text.toString()
                )
            }
            7 -> {
                activity.mViewModel.returnCancelAccount(
                    activity.findViewById<TextInputEditText>(R.id.edit_code).text.toString(),
                    4,
                    activity.findViewById<TextInputEditText>(R.id.edit_pe).text.toString()
                )
            }
        }
    }
}
