/*
 * Serializable read-status record that can nest a list of records of its own type.
 */
package tv.amm.app.data.entity

import java.io.Serializable
import java.util.ArrayList

data class MsgReadStateBean(
    var dataType: String,
    var moduleName: String,
    var readingStatus: Int,
    var dateTypeReadList: ArrayList<MsgReadStateBean>
) : Serializable
