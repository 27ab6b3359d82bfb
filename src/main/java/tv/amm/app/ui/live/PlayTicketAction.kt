/*
 * Calls playLiveTicket with the fragment's "dataId" argument and does not use the id parameter.
 */
package tv.amm.app.ui.live

class PlayTicketAction(private val fragment: PreviewFragment) : (Int) -> Unit {

    override fun invoke(id: Int) {
        fragment.mViewModel.playLiveTicket(fragment.arguments?.getString("dataId")!!)
    }
}
