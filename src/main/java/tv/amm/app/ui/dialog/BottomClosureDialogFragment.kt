/*
 * Lets the user turn three connection options on or off in a full-screen bottom dialog that only
 * iv_back can close. When the view is created it loads the live user and checks each switch whose
 * flag equals 1. After that, any switch tap sends all three current states together. The fragment
 * itself is a MainScope-backed coroutine scope passed to fetchObj, and cancel() in onDestroyView
 * stops it.
 */
package tv.amm.app.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.fragment_bottom_closure_dialog.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import tv.amm.app.R
import tv.amm.app.network.api
import tv.amm.app.network.fetchBase
import tv.amm.app.network.fetchObj
import tv.amm.app.util.MyToast
import tv.amm.app.util.Sp

class BottomClosureDialogFragment : CommonBottomDialog(),CoroutineScope by MainScope(){

    private var menuClickListener: ((Int) -> Unit)? = null

    companion object {
        fun newInstance(menuClickListener: ((Int) -> Unit)? = null): BottomClosureDialogFragment {
            val fragment = BottomClosureDialogFragment()
            fragment.menuClickListener = menuClickListener
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_bottom_closure_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val dialog = dialog
        // Outside taps and back presses are both ignored, leaving iv_back as the only way out.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        requireView().iv_back.setOnClickListener {
            dismiss()
        }

        // A switch toggles before its click listener runs, so the request carries the new state.
        // For example, tapping switch2 with all three off sends (false, true, false).
        requireView().switch1.setOnClickListener {setConnectSetup()  }
        requireView().switch2.setOnClickListener {  setConnectSetup() }
        requireView().switch3.setOnClickListener {  setConnectSetup() }

        getLiveUser()
    }

    fun getLiveUser()=fetchObj(this@BottomClosureDialogFragment,{api.getLiveUser(Sp.account)},{
        if (it!=null){
            // Any value other than 1 unchecks the switch; a null result leaves the layout's
            // defaults.
            requireView().switch1.isChecked = it.fanLink == 1
            requireView().switch2.isChecked =  it.inviteLink == 1
            requireView().switch3.isChecked = it.adminLink == 1
        }
    })

    fun setConnectSetup()= fetchBase({
        val fanLink = requireView().switch1.isChecked
        val inviteLink = requireView().switch2.isChecked
        val adminLink = requireView().switch3.isChecked
        api.setConnectSetup(fanLink, inviteLink, adminLink)
    }, showSuccessToast = true) { rs ->
        rs?.let {
            MyToast.show(it.message)
        }

    }

    override fun onDestroyView() {
        cancel()
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
