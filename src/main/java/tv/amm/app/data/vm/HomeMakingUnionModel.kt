/*
 * Wraps three API calls and publishes each result into its own LiveData for observers: a page of
 * MakingUnionBean entries, the outcome of a follow request, and an account's Drama list. Each call
 * goes through fetchArray or fetchBase with this model as the first argument, and its callback
 * sets the value. The calls share no state and need no order.
 */
package tv.amm.app.data.vm

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.base.MyViewModel
import tv.amm.app.data.BaseRs
import tv.amm.app.data.entity.Drama
import tv.amm.app.data.entity.MakingUnionBean
import tv.amm.app.network.api
import tv.amm.app.network.fetchArray
import tv.amm.app.network.fetchBase
import tv.amm.app.util.MyToast

class HomeMakingUnionModel(scope: CoroutineScope) : MyViewModel(scope){

    /**
     * Each page load replaces this value rather than appending to it, so observers see only the
     * latest page, which may be null.
     */
    var makingUnionList : MutableLiveData<ArrayList<MakingUnionBean>> = MutableLiveData()
    var focusSuccess : MutableLiveData<Int> = MutableLiveData()
    var playerInfo: MutableLiveData<ArrayList<Drama>> = MutableLiveData()

    fun getMarkingUnionList(page: Int) {
        fetchArray(this, {
            api.getMakingUnionList(page)
        }, { list: ArrayList<MakingUnionBean>? ->
            makingUnionList.value = list
        })
    }

    // Posts the followed item's position on success, -1 otherwise
    fun follow(account:String, selectPosition : Int) {
        fetchBase(this, {
            api.follow(account)
        }) { rs: BaseRs? ->
            if (rs?.code == 0) {
                MyToast.show(MyApplication.context.getString(R.string.follow_success))
                // Only a response with code 0 counts as success; a null response or any nonzero
                // code reaches the else branch.
                focusSuccess.value = selectPosition
            } else {
                focusSuccess.value = -1
            }
        }
    }

    /**
     * index goes to the API unchanged, and the result replaces playerInfo the same way
     * makingUnionList is replaced.
     */
    fun getWorksList(account: String, index: Int) {
        fetchArray(this, {
            api.getPlayerWorksList(account, index)
        }, { list: ArrayList<Drama>? ->
            playerInfo.value = list
        })
    }

}
