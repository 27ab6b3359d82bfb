/*
 * Runs after a comment action with the number of comments added. It hides the soft keyboard and
 * adds that number to the view model's count shown in commentSum.
 */
package tv.amm.app.ui.live

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import tv.amm.app.R
import tv.amm.app.util.StringUtil

internal class LiveFragmentBottomMenuCallback(private val liveFragment: LiveFragment) : Function1<Long, Unit> {
  override fun invoke(p1: Long) {
    //隐藏输入框
    val editText1: EditText = liveFragment.requireView().findViewById(R.id.input)
    // The keyboard is hidden 300 ms later on the input's own queue. If the context is gone by
    // then, the lambda returns without doing anything.
    editText1.postDelayed({
      val imm = liveFragment.context?.getSystemService(Context.INPUT_METHOD_SERVICE)
          as? InputMethodManager ?: return@postDelayed
      if (imm.isActive) {
        imm.hideSoftInputFromWindow(liveFragment.requireView().findViewById<EditText>(R.id.input).windowToken, 0)
      }
    }, 300)


    // Only a positive delta reveals the counter, but the text is refreshed in every case. For
    // example, 999 plus 1 gives 1000, which is then passed through formatThousand.
    if(p1>0L){
      liveFragment.requireView().findViewById<TextView>(R.id.commentSum).visibility = View.VISIBLE
    }
    liveFragment.mViewModel.commentNum = liveFragment.mViewModel.commentNum+p1

    liveFragment.requireView().findViewById<TextView>(R.id.commentSum).text = StringUtil.formatThousand(liveFragment.mViewModel.commentNum)
  }
}
