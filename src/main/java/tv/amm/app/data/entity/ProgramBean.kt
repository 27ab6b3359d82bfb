/*
 * Serializable data class for a program item that derives display values from its raw fields:
 * audience and reservation counts shortened to one-decimal "k" strings, a deep-link URI built from
 * liveId, and a 0/1/2 day code comparing the reservation start date with today.
 */
package tv.amm.app.data.entity

import java.io.Serializable
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date

import tv.amm.app.util.TimeUtil

data class ProgramBean(
    val account: String,
    val createTime: Int,
    val id: Int,
    var isHide: Int,
    var isReservation: Int,
    val liveCode: String,
    val liveCodeName: String,
    var liveCover: String,
    val liveTitle: String,
    val avatar: String = "",
    val nickname: String,
    var realAudience: Int,
    val reservationNum: Int,
    val reservationStartTime: Long,
    val reservationStatus: Int,
    val topicId: Long,
    val topicName: String,
    val userId: Double,
    val ticketPrice: Int,
    var isChoice :Boolean,
    val liveId:Int
) : Serializable {
    val realAudience_2: String get() {
        var playCount = ""
        // Counts up to and including 1000 stay plain integers; only larger counts get the "k"
        // form.
        playCount = if (realAudience <= 1000) {
            realAudience.toString()
        } else {
            val df = DecimalFormat("0.0")
            df.roundingMode = RoundingMode.HALF_UP
            // Example: 12345 / 1000 = 12.345, formatted with HALF_UP to "12.3k"; 1001 gives
            // "1.0k".
            val temp = realAudience.toDouble() / 1000
            df.format(temp) + "k"
        }
        return playCount
    }

    val reservationNum_2: String get() {
        var playCount = ""
        playCount = if (reservationNum <= 1000) {
            reservationNum.toString()
        } else {
            val df = DecimalFormat("0.0")
            df.roundingMode = RoundingMode.HALF_UP
            // Same rule as realAudience_2: 2500 becomes "2.5k".
            val temp = reservationNum.toDouble() / 1000
            df.format(temp) + "k"
        }
        return playCount
    }


    fun getJumpAddress():String{
        return "amm://app/live/detail?type=live&dataId="+liveId
    }

    val dayWeek: Int get() {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val str = sdf.format(Date(System.currentTimeMillis()))
        val temp = TimeUtil.formatString(reservationStartTime,"yyyy-MM-dd")
        // Both dates are parsed back to midnight, so rounding to whole days absorbs daylight-saving shifts.
        val days = Math.round((sdf.parse(str).time - sdf.parse(temp).time) / 86400000.0)
        // days is today minus the start date: 0 (start is today) maps to 0, -1 (start is tomorrow)
        // maps to 2, and any other distance, past or further ahead, maps to 1.
        return when(days){
            0L ->{
                0
            }
            -1L ->{
                2
            }
            else ->{
                1
            }
        }
    }

}
