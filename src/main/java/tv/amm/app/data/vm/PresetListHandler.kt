/*
 * Sends a preset list into the LiveViewModel holder that matches the code given at construction.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.entity.QuickList

internal class PresetListHandler(private val code: String, private val model: LiveViewModel) : (ArrayList<QuickList>?) -> Unit {
    override fun invoke(list: ArrayList<QuickList>?) {
        // A null list sets the matching holder to null, then returns.
        if (list == null) {
            if (code == "title") {
                model.presetTitleList.value = null
            } else if (code == "countdown") {
                model.presetCountDownList.value = null
            }
            return
        }

        // Any other code, such as "x", updates neither holder.
        if (code == "title") {
            model.presetTitleList.value = list
        } else if (code == "countdown") {
            model.presetCountDownList.value = list
        }
    }
}
