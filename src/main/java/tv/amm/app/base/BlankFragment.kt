/*
 * A placeholder fragment that shows the blank layout and leaves view setup, observing and loading
 * empty.
 */
package tv.amm.app.base

import android.view.View
import tv.amm.app.R
import tv.amm.app.data.vm.NULL

class BlankFragment : BaseFragment<NULL>(){
    private val layout= R.layout.fragment_blank

    override fun getLayout(): Int =layout

    override fun liveData(){

    }

    override fun initView(view: View){

    }

    override fun loadData(){

    }

}
