/*
 * Loads tags, group codes and live types from the api into LiveData. getData and
 * getAreaTypeMapByGroupCode fill list holders, while liveTypes reduces the returned list to one
 * Boolean.
 */
package tv.amm.app.data.vm

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import tv.amm.app.base.MyViewModel
import tv.amm.app.data.entity.GroupCode
import tv.amm.app.data.entity.LiveType
import tv.amm.app.data.entity.Tag
import tv.amm.app.network.api
import tv.amm.app.network.fetchArray
import tv.amm.app.network.fetchArrayLD
import tv.amm.app.util.MyToast

class TagViewModel(scope: CoroutineScope) : MyViewModel(scope) {

    val tag = MutableLiveData<String>()
    val tags = MutableLiveData<ArrayList<Tag>>()
    var groupCodeList = MutableLiveData<ArrayList<GroupCode>>()
    val liveTypes = MutableLiveData<Boolean>()

    fun getData(cms: String) {
        fetchArrayLD(tags) { api.getTag(cms) }
    }

    fun liveTypes() {
        fetchArray({ api.liveTypes("") }) { list: ArrayList<LiveType>? ->
            var canPub = false
            var errorMsg = ""
            // The scan stops at the first entry whose info allows publishing; entries without info
            // are skipped, and a null list yields false.
            if (list != null) for (lt in list) {
                val info = lt.info
                if (info != null) {
                    if (info.allow) {
                        canPub = true
                    } else if (errorMsg.isBlank()) {
                        errorMsg = info.msg ?: ""
                    }
                }
                if (canPub) {
                    break
                }
            }
            // The toast shows only if no entry allowed and a refusal carried a message.
            if (!canPub && errorMsg.isNotBlank()) {
                MyToast.show(errorMsg)
            }
            liveTypes.value = canPub
        }
    }

    fun getAreaTypeMapByGroupCode() {
        fetchArrayLD(groupCodeList) { api.getAreaTypeMapByGroupCode() }
    }

}
