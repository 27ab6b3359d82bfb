/*
 * Pairs an integer batchReminder with a reassignable ArrayList of User entries.
 */
package tv.amm.app.data.entity

import java.util.ArrayList

data class LiveRemindBean(
    var batchReminder: Int,
    var userFollowList: ArrayList<User>
)
