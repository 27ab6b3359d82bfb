/*
 * An activity with no content behaviour: it shows the blank layout and sets nothing up.
 */
package tv.amm.app.base

import tv.amm.app.R
import tv.amm.app.data.vm.NULL

class BlankActivity:BaseActivity<NULL>(){

    override fun initView(){

    }

    override fun getLayout(): Int =R.layout.fragment_blank

    override fun liveData(){

    }

}
