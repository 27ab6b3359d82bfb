/*
 * Data holder for one video or live item that can be serialized and shown as a typed row in a
 * multi-item list. Its getters derive display values on demand: counts above 1000 are shortened to
 * a one-decimal "k" form, and the air time is compared with today's date to pick a day category.
 */
package tv.amm.app.data.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import tv.amm.app.util.TimeUtil
import java.io.Serializable
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date

data class Video(
        var cover: String?, var liveCover: String?,
        var dataId: Long?, var dataType: String?, var account: String = "", var dataCode: String?,
        var explain: String?, var subtitle: String?, var title: String?, var state: Int = 0,
        var authState: Int = 0, var isHorizontal: Int? = -1, var jumpAddress: String?, val ticketPrice: Int,
        var nickname: String?, var realAudienceTotal: Int, var videoId: String, var playAuth: String,
        var isPlay: Boolean = false, var airTime: Long, var synopsis: String, var reservationNum: Int,
        var reservation: Boolean, var shareNum: Int, val playAddress: String,  var seekTo: Int = 0,
        val shareUrl: String = "",var playerType: String = "",var like: Boolean,var likeNum: Long = 0
        ,var commentNum: Long = 0,var collect: Boolean, var reservationStatus: Int,var isChoice: Boolean,var top: Boolean
) : MultiItemEntity, Serializable {

    /**
     * Declared in the body, not the constructor, so it is left out of the data class equals,
     * hashCode, copy and toString, and it starts at 0 for every instance.
     */
    override var itemType: Int = 0

    val reservationNums: String
        get() {
            // Values up to and including 1000 print as is. Larger ones are divided by 1000 and
            // rounded half up to one decimal, so 1250 becomes "1.3k" and 1001 becomes "1.0k". The
            // decimal separator follows the default locale.
            return if (reservationNum <= 1000) reservationNum.toString() else {
                val df = DecimalFormat("0.0")
                df.roundingMode = RoundingMode.HALF_UP
                df.format((reservationNum.toDouble() / 1000)) + "k"
            }
        }


    val realAudienceTotal_2: String
        get() {
            // Uses the same rule as reservationNums, so 12345 becomes "12.3k".
            return if (realAudienceTotal <= 1000) realAudienceTotal.toString() else {
                val df = DecimalFormat("0.0")
                df.roundingMode = RoundingMode.HALF_UP
                df.format((realAudienceTotal / 1000.0)) + "k"
            }
        }

    val shareNum_2: String
        get() {
            // Uses the same rule again, so 999 stays "999" and 2050 becomes "2.1k".
            return if (shareNum <= 1000) shareNum.toString() else {
                val df = DecimalFormat("0.0")
                df.roundingMode = RoundingMode.HALF_UP
                df.format((shareNum.toDouble() / 1000)) + "k"
            }
        }

    /**
     * 0 when the air date is today, 2 when it is tomorrow, 1 otherwise.
     */
    val dayWeek: Int
        get() {
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val today = sdf.format(Date(System.currentTimeMillis()))
            // Uses the same pattern as today so that both strings parse back through sdf on equal
            // terms.
            val start = TimeUtil.formatString(airTime, "yyyy-MM-dd")
            // Both dates are formatted to yyyy-MM-dd and parsed back, so each is local midnight;
            // rounding to whole days absorbs daylight-saving shifts.
            val between = Math.round((sdf.parse(today).time - sdf.parse(start).time) / 86400000.0)

            // A positive result means the air date is in the past, and any gap beyond one day
            // ahead also falls through to 1.
            return when {
                between == 0L -> 0
                // A difference of minus one day means the air date is the day after today.
                between == -1L -> 2
                else -> 1
            }
        }
}
