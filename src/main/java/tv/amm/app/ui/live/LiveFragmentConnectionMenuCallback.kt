/*
 * Dispatches a connection menu choice by index. 0 opens a closure bottom sheet, 1 confirms before
 * toggling the anchor's open state, and 2 or 3 forward the room's IM messages. Any other value
 * does nothing.
 */
package tv.amm.app.ui.live

import tv.amm.app.R
import tv.amm.app.data.entity.RoomInfo
import tv.amm.app.ui.dialog.BottomClosureDialogFragment
import tv.amm.app.ui.dialog.TipsDialog

internal class LiveFragmentConnectionMenuCallback(private val liveFragment: LiveFragment) : Function2<Int, RoomInfo?, Unit> {
  override fun invoke(p1: Int, p2: RoomInfo?) {
    when(p1) {
      0 -> {
        val dialogFragment = BottomClosureDialogFragment.newInstance { }
        // With no fragmentManager, no sheet is shown.
        liveFragment.fragmentManager?.let { dialogFragment.show(it, "") }
      }
      1 -> {

        // The title and message both follow isAnchorOpen: when it is true the close texts appear,
        // otherwise the open texts. Confirming sits on the negative button and cancelling on the
        // positive one.
        liveFragment.let { it1 ->
          it1.context?.let { it2 ->
            TipsDialog.Builder(it2).title(if (liveFragment.mViewModel.isAnchorOpen)
              liveFragment.getString(R.string.close_connection_tips)
            else liveFragment.getString(R.string.open_connection_tips))
              .message(if (liveFragment.mViewModel.isAnchorOpen)
                liveFragment.getString(R.string.close_connection_content)
              else liveFragment.getString(R.string.open_connection_content))
              .setNegativeButton(liveFragment.getString(R.string.sure), {
                // isAnchorOpen is read again at click time, so the call made matches the state at
                // that moment.
                if (liveFragment.mViewModel.isAnchorOpen) {
                  liveFragment.mViewModel.setAnchorClose(liveFragment.mViewModel.liveId)
                } else {
                  liveFragment.mViewModel.setAnchorOpen(liveFragment.mViewModel.liveId)
                }
              }).setPositiveButton(liveFragment.getString(R.string.cancel)).build().show()
          }
        }
      }
      // A null p2 passes null through to sendIms.
      2 -> liveFragment.imDelegate?.sendIms(p2?.imMsgList)
      3 -> {
        liveFragment.imDelegate?.sendIms(p2?.imMsgList)
      }
    }
  }
}
