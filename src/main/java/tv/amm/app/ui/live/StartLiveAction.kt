/*
 * Starts a live stream only when the password dialog has non-blank text. It passes the fragment's
 * file URL, input text, type, ticket price, topic and program to startLive. It throws if the
 * fragment has no view.
 */
package tv.amm.app.ui.live

import android.widget.EditText

import tv.amm.app.R

class StartLiveAction(private val mDialog: PasswordDialog, private val mFragment: PreviewFragment) : () -> Unit {

    override fun invoke() {
        if (mDialog.getPassWord().isNotBlank())
            mFragment.mViewModel.startLive(
                mFragment.fileUrl,
                mFragment.view!!.findViewById<EditText>(R.id.input).text.toString(),
                mDialog.getPassWord(),
                mFragment.currentType,
                mFragment.mViewModel.ticketPrice,
                mFragment.topicId?.toString(),
                mFragment.programId
            )
    }
}
