/*
 * Formats timestamps and durations into display strings: relative "ago" labels, chat-list dates,
 * clock-style durations, and fixed date patterns. Most methods build a fresh SimpleDateFormat per
 * call with the device's default locale and time zone. formatSpecificTime and formatChatTime
 * choose a branch from the elapsed time and then hand off to the simpler pattern methods. The chat
 * methods also read localized words through the last activity in MyApplication.activityStack. The
 * formatXxxString family does not take epoch values; it takes a Long whose 14 decimal digits spell
 * yyyyMMddHHmmss and slices that text.
 */
package tv.amm.app.util

import android.app.Activity
import android.os.Build

import com.blankj.utilcode.util.TimeUtils

import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date
import java.util.Locale

import tv.amm.app.MyApplication
import tv.amm.app.R

object TimeUtil {

    /**
     * Units in milliseconds; a month is fixed at 31 days and a year at 12 such months (372 days),
     * so formatFriendly's month and year counts are approximate.
     */
    private const val minute = 60 * 1000L
    private const val hour = 60 * minute
    private const val day = 24 * hour
    private const val month = 31 * day
    private const val year = 12 * month

    /**
     * 友好的时间
     */
    fun formatFriendly(date: Date?): String? {
        if (date == null) return null
        var diff: Long = (Date().time - date.time)
        var r: Long = 0
        // Checks run from the largest unit down, and each comparison is strict. For example, 90
        // minutes ago passes the hour check, giving 1 and "1小时前". Exactly 60000 ms, or a future
        // date with a negative diff, falls through to "刚刚".
        if (diff > year) {
            r = diff / year
            return (r).toString() + "年前"
        }
        if (diff > month) {
            r = diff / month
            return (r).toString() + "个月前"
        }
        if (diff > day) {
            r = diff / day
            return (r).toString() + "天前"
        }
        if (diff > hour) {
            r = diff / hour
            return (r).toString() + "小时前"
        }
        if (diff > minute) {
            r = diff / minute
            return (r).toString() + "分钟前"
        }
        return "刚刚"
    }

    /**
     * Anything older than one day shows a date rather than a count. Within the current year it is
     * "MM-dd HH:mm" or "MM-dd", depending on needMinAndSec; otherwise it is "yyyy-MM-dd". Shorter
     * spans use whole hours or minutes, so 7200 seconds gives "2小时前".
     */
    fun formatSpecificTime(timestamp: Long, needMinAndSec: Boolean): String {
        var target: String
        val second = (System.currentTimeMillis() - timestamp) / 1000
        target = when {
            second > 86400 -> {
                when {
                    TimeUtil.isThisYear(timestamp) -> if (needMinAndSec) {
                        TimeUtil.formatTimeNoYear(timestamp)
                    } else {
                        TimeUtil.longToMD(timestamp)
                    }
                    else -> TimeUtil.getYearMouthDay(timestamp)
                }
            }
            second > 3600 -> {
                String.format("%s小时前", second / 3600)
            }
            second > 60 -> {
                String.format("%s分钟前", second / 60)
            }
            else -> {
                "刚刚"
            }
        }
        return target
    }

    //判断是否为当年
    fun isThisYear(ts: Long): Boolean {
        val cal = Calendar.getInstance()
        val calYear = cal[Calendar.YEAR]
        val sdf = SimpleDateFormat("yyyy")
        val tsYear = sdf.format(ts)
        return tsYear == calYear.toString()
    }

    fun longToMD(time: Long): String {
        var time = time
        // Values below 10^10 are taken as seconds and scaled to milliseconds, so both second and
        // millisecond epochs are accepted.
        if (time < 10000000000L) {
            time *= 1000
        }
        val date = Date(time)
        val sdf = SimpleDateFormat("MM-dd")
        return sdf.format(date)
    }


    /**
     * Hours appear only when nonzero, and minutes and seconds are always two digits. For example,
     * 65000 ms gives "01:05", and 3725000 ms (1 h 2 m 5 s) gives "01:02:05". Hours above 99 print
     * all their digits.
     */
    fun formatMs(ms: Long): String {
        val ss = 1000
        val second = (ms / ss).toInt()
        val sec = second % 60
        val minute = second / 60 % 60
        val hour = second / 3600
        val sb = StringBuilder("")
        if (hour > 9) {
            sb.append(hour).append(":")
        } else if (hour > 0) {
            sb.append("0").append(hour).append(":")
        }
        if (minute > 9) {
            sb.append(minute).append(":")
        } else if (minute > 0) {
            sb.append("0").append(minute).append(":")
        } else {
            sb.append("00").append(":")
        }
        if (sec > 9) {
            sb.append(sec)
        } else if (sec > 0) {
            sb.append("0").append(sec)
        } else {
            sb.append("00")
        }
        return sb.toString()
    }

    /**
     * 0:00
     */
    fun getTimeFromInt(time: Int): String {
        if (time <= 0) {
            return "0:00"
        }
        // Minutes are not padded and not wrapped at 60, so 65000 ms gives "1:05".
        val minute = time / 1000 / 60
        val seconds = time / 1000 % 60
        return minute.toString() + ":" + if (seconds >= 10) seconds.toString() else "0$seconds"
    }

    fun formatTime(time: Long): String {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = Date(time)
        return format.format(date)
    }

    fun getYearMouthDay(time: Long): String {
        val format = SimpleDateFormat("yyyy-MM-dd")
        val date = Date(time)
        return format.format(date)
    }

    fun formatTimeNoYear(time: Long): String {
        val format = SimpleDateFormat("MM-dd HH:mm")
        val date = Date(time)
        return format.format(date)
    }

    /**
     * Produces a chat-list label: "HH:mm" for today, the yesterday string, a weekday name for 2 to
     * 6 days back, "MM-dd" for older dates this year, and "yyyy-MM-dd" for other years. It expects
     * MyApplication.activityStack to hold at least one activity whenever a localized string is
     * needed.
     */
    fun formatChatTime(ms: Long, showTime: Boolean = false): String {
        var result: String
        var todayFlag: Boolean
        val nowYear: Int = Calendar.getInstance().get(Calendar.YEAR)
        val nowMonth: Int =
            Calendar.getInstance().get(Calendar.MONTH) + 1
        val nowDay: Int = Calendar.getInstance().get(Calendar.DATE)
        val nowWeek: Int = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
        val currentTime = System.currentTimeMillis()
        val date = Date(ms)

        // 年月日
        val year: Int = date.year + 1900
        val month = date.month + 1
        // The day of month comes from the same formatter used for the comparison at the weekDay
        // step, so both sides use the default time zone.
        val thisDay = formatTimestamp(ms, "dd").toInt()
        val day = thisDay

        // 小时分钟
        val hour = date.hours
        val minute = date.minutes
        val hourFinal = handleZero(hour)
        val minuteFinal = handleZero(minute)

        // 月日
        val monthFinal = handleZero(month)
        val dayFinal = handleZero(day)

        // Only same-year timestamps get relative labels. A message from the last day of the
        // previous year, viewed on the first day of the new year, shows the full date rather than
        // "yesterday".
        if (nowYear == year) {
            // 当前年
            val split = (currentTime-ms).toDouble() / (24 * 60 * 60 * 1000)
            // weekDay is the whole elapsed days, plus one when the remaining part still crosses
            // into another calendar day. For example, 23:00 yesterday against 01:00 now gives
            // split ≈ 0.08, and the day differs, so weekDay becomes 1, which is "yesterday".
            var weekDay = split.toInt()
            if (split > weekDay && formatTimestamp(currentTime - weekDay * 24 * 60 * 60 * 1000L, "dd").toInt() != day) {
                weekDay += 1
            }
            if (weekDay == 0) {
                // 当天
                result = "${hourFinal}:${minuteFinal}"
                todayFlag = true
            } else {
                if (weekDay == 1) {
                    // 昨天
                    result = MyApplication.activityStack.last().getString(R.string.yesterday)
                    todayFlag = false
                } else if (weekDay < 7) {
                    // 这一周 - 不包括昨天
                    result = handleDayOfWeek(nowWeek, weekDay)
                    todayFlag = false
                } else {
                    result = "${monthFinal}-${dayFinal}"
                    todayFlag = false
                }
            }
        } else {
            // 不是当前年
            result = "${year}-${monthFinal}-${dayFinal}"
            todayFlag = false
        }

        // With showTime, today's label gains the "today" word as a prefix (the time is already
        // there), while every other label gets " HH:mm" appended.
        if (showTime) {
            if (todayFlag) {
                result = "${MyApplication.activityStack.last().getString(R.string.today)} $result"
            } else {
                result += " ${hourFinal}:${minuteFinal}"
            }
        }
        return result
    }

    /**
     * Calendar numbers days from Sunday=1 to Saturday=7, and this first remaps them to Monday=1
     * through Sunday=7. It then steps back offsetDays with wrap-around. For example, on Wednesday
     * (3) with offset 2 it gives 1, Monday. With offset 5 it gives 7-(5-3)=5, Friday. When nowWeek
     * equals offsetDays the result is 7, Sunday.
     */
    private fun handleDayOfWeek(nowWeekDay: Int, offsetDays: Int): String {
        val result: String
        var tarWeek: Int
        val nowWeek: Int = if (nowWeekDay == 1) 7 else nowWeekDay - 1
        tarWeek = if (nowWeek > offsetDays) {
            nowWeek - offsetDays
        } else {
            7 - (offsetDays - nowWeek)
        }
        val activity: Activity = MyApplication.activityStack.last()
        when (tarWeek) {
            2 -> result = activity.getString(R.string.tuesday)
            3 -> result = activity.getString(R.string.wednesday)
            4 -> result = activity.getString(R.string.thursday)
            5 -> result = activity.getString(R.string.friday)
            6 -> result = activity.getString(R.string.saturday)
            7 -> result = activity.getString(R.string.sunday)
            else -> {
                result = activity.getString(R.string.monday)
            }
        }
        return result
    }

    /**
     * Left-pads to two digits, so 7 becomes "07" and 12 stays "12".
     */
    private fun handleZero(double: Int): String {
        var doubleStr = "$double"
        if (double < 10) doubleStr = "0$double"
        return doubleStr
    }

    /**
     * Same as formatMs, except the hour field is always present, so 65000 ms gives "00:01:05".
     */
    fun formatMs2hms(ms: Long): String {
        val ss = 1000
        val second = (ms / ss).toInt()
        val sec = second % 60
        val minute = second / 60 % 60
        val hour = second / 3600
        val sb = StringBuilder("")
        if (hour > 9) {
            sb.append(hour).append(":")
        } else if (hour > 0) {
            sb.append("0").append(hour).append(":")
        } else {
            sb.append("00:")
        }
        if (minute > 9) {
            sb.append(minute).append(":")
        } else if (minute > 0) {
            sb.append("0").append(minute).append(":")
        } else {
            sb.append("00").append(":")
        }
        if (sec > 9) {
            sb.append(sec)
        } else if (sec > 0) {
            sb.append("0").append(sec)
        } else {
            sb.append("00")
        }
        return sb.toString()
    }

    /**
     * @param ms 毫秒
     * @return true 时长大于1小时
     */
    fun isMoreThan1Hour(ms: Long): Boolean {
        val seconds = ms / 1000
        val minutes = seconds / 60
        val hours = minutes / 60
        return hours > 0
    }

    /**
     * The default pattern yields the 14-digit yyyyMMddHHmmss text that the formatXxxString methods
     * expect once it is turned into a Long.
     */
    fun formatTimestamp(ms: Long, pattern: String = "yyyyMMddHHmmss"): String {
        val sdf = SimpleDateFormat(pattern)
        val format = sdf.format(ms)
        return format
    }

    /**
     * The length check also rejects null, since a null length is not 14. The digits are sliced by
     * position: 4–6 month, 6–8 day, 8–10 hour, 10–12 minute. Any format other than the default
     * returns the empty string.
     */
    fun formatTimeString(time: Long?, format: String = "MM/dd HH:mm"): String {
        var formatTime = ""
        if (time?.toString()?.length != 14) return formatTime
        when (format) {
            "MM/dd HH:mm" -> {
                var timeString = time.toString()
                timeString = "${timeString.substring(4, 6)}/${
                    timeString.substring(
                        6,
                        8
                    )
                } ${timeString.substring(8, 10)}" +
                        ":${timeString.substring(10, 12)}"
                return timeString
            }
        }
        return formatTime
    }

    fun timeParse(duration: Long): String {
        var time = ""
        // Adding 500 ms rounds to the nearest second before splitting. For example, 59600 ms
        // becomes 60100, which gives minute 1 and second 0, so "01:00". Minutes are padded to at
        // least two digits but never wrapped into hours.
        val minute = (duration + 500) / 60000
        val seconds = ((duration + 500) % 60000).toFloat()
        val second = (seconds / 1000).toLong()
        if (minute < 10) {
            time += "0"
        }
        time += "$minute:"
        if (second < 10) {
            time += "0"
        }
        time += second
        return time
    }

    fun todayOfDate(): String {
        // API 26 and above use java.time, and older devices use SimpleDateFormat with the same
        // pattern, so the output has the same layout either way; the three methods below follow
        // the same split.
        return if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
        } else {
            val date = Date()
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            simpleDateFormat.format(date)
        }
    }

    fun todayOfDateWithoutTime(): String {
        return if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
        } else {
            val date = Date()
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
            simpleDateFormat.format(date)
        }
    }

    fun todayOfDateWithoutTime2(): String {
        return if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd"))
        } else {
            val date = Date()
            val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd")
            simpleDateFormat.format(date)
        }
    }

    fun todayOfDateTime(): String {
        return if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"))
        } else {
            val date = Date()
            val simpleDateFormat = SimpleDateFormat("yyyyMMdd")
            simpleDateFormat.format(date)
        }
    }

    fun date2String(date: Date, pattern: String): String {
        // Locale.US keeps digits and month or day names independent of the device language.
        return TimeUtils.date2String(date, SimpleDateFormat(pattern, Locale.US))
    }

    /**
     * HH:mm
     */
    fun formatYearsString(time: Long?, format: String = "HH:mm"): String {
        var formatTime = ""
        if (time?.toString()?.length != 14) return formatTime
        when (format) {
            "HH:mm" -> {
                var timeString = time.toString()
                timeString = "${timeString.substring(8, 10)}" +
                        ":${timeString.substring(10, 12)}"
                return timeString
            }
        }
        return formatTime
    }

    /**
     * yyyy-MM-dd
     */
    fun formatString(time: Long?, format: String = "yyyy-MM-dd"): String {
        var formatTime = ""
        if (time?.toString()?.length != 14) return formatTime
        when (format) {
            "yyyy-MM-dd" -> {
                val timeString = time.toString()
                formatTime = "${timeString.substring(0, 4)}-${
                    timeString.substring(
                        4,
                        6
                    )
                }" +
                        "-${timeString.substring(6, 8)}"
                return formatTime
            }
        }
        return formatTime
    }

    /**
     * yyyy/MM/dd HH:mm
     */
    fun formatAddString(time: Long?, format: String = "yyyy/MM/dd HH:mm"): String {
        var formatTime = ""
        if (time?.toString()?.length != 14) return formatTime
        when (format) {
            "yyyy/MM/dd HH:mm" -> {
                val timeString = time.toString()
                formatTime = "${timeString.substring(0, 4)}/${
                    timeString.substring(
                        4,
                        6
                    )
                }/" +
                        "${timeString.substring(6, 8)} ${timeString.substring(8, 10)}" +
                        ":${timeString.substring(10, 12)}"
                return formatTime
            }
        }
        return formatTime
    }

    fun getTimestamp(): Long {
        return System.currentTimeMillis()
    }
}
