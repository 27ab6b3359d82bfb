/*
 * Toasts the save-succeeded message, then dismisses the fragment's dialog if one exists.
 */
package tv.amm.app.ui.live

import com.dylanc.longan.toast
import tv.amm.app.R

internal class LiveFragmentSaveSettingAction(private val liveFragment: LiveFragment) : Function0<Unit> {
  override fun invoke() {
    liveFragment.toast(liveFragment.getString(R.string.save_succeed))
    liveFragment.dialog?.dismiss()
  }
}
