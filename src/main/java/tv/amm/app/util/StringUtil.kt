/*
 * Stateless string helpers for display: version comparison, compact K/M number labels, truncation
 * with "...", masking of phone numbers and emails, width-aware cutting where non-ASCII characters
 * count double, and reshaping eight-character date strings. The number formatters share
 * handleDecimal0 to build a fractional part of at most two truncated digits.
 */
package tv.amm.app.util

object StringUtil {
    /**
     * Compares dotted versions part by part as numbers, each part read up to its first non-digit:
     * "1.10" is newer than "1.9", and "1.9.0-beta" equals "1.9.0".
     */
    fun compareVersions(a: String, b: String): Int {
        val pa = a.trim().split(".")
        val pb = b.trim().split(".")
        for (i in 0 until maxOf(pa.size, pb.size)) {
            // Missing or non-numeric parts, and digit runs too long for a Long, all read as 0, so
            // "1.0" equals "1" and "1.x" equals "1.0".
            val x = pa.getOrNull(i)?.takeWhile { it.isDigit() }?.toLongOrNull() ?: 0L
            val y = pb.getOrNull(i)?.takeWhile { it.isDigit() }?.toLongOrNull() ?: 0L
            if (x != y) return x.compareTo(y)
        }
        return 0
    }

    /**
     * Scales by thousands: 1234 gives "1" plus ".23" plus "K", i.e. "1.23K"; 2500000 gives
     * "2.50M"; null gives "0" and negatives are printed unchanged.
     */
    fun formatTenThousand(num: Long?): String {
        return when {
            num == null -> {
                "0"
            }
            num < 1000 -> {
                num.toString()
            }
            num < 1000000 -> {
                (num / 1000).toString() + handleDecimal0(3, num % 1000) + "K"
            }
            else -> {
                (num / 1000000).toString() + handleDecimal0(6, num % 1000000) + "M"
            }
        }
    }

    // 以千为单位
    fun formatThousand(num: Long?): String {
        return when {
            num == null -> {
                "0"
            }
            num < 1000 -> {
                num.toString()
            }
            num < 1000000 -> {
                (num / 1000).toString() + handleDecimal0(3, num % 1000) + "K"
            }
            else -> {
                (num / 1000000).toString() + handleDecimal0(6, num % 1000000) + "M"
            }
        }
    }

    /**
     * Overload chosen for non-null Long arguments; it returns the same text as the nullable
     * version, just without the null case.
     */
    fun formatThousand(num: Long): String? {
        return when {
            num < 1000 -> num.toString()
            num < 1000000 -> {
                (num / 1000).toString() + handleDecimal0(3, num % 1000) + "K"
            }
            else -> {
                (num / 1000000).toString() + handleDecimal0(6, num % 1000000) + "M"
            }
        }
    }

    /**
     * Left-pads the remainder with zeros to zeroLength digits, then cuts to "." plus two digits,
     * truncating without rounding: (3, 50) gives ".050" then ".05"; (3, 1) gives ".00"; zero gives
     * "".
     */
    private fun handleDecimal0(zeroLength: Int, remainder: Long): String {
        return if (remainder > 0) {
            val decimalLength = zeroLength - remainder.toString().length
            StringBuilder(".").apply {
                for (x in 0 until decimalLength) {
                    append("0")
                }
                append(remainder)
            }.toString()
        } else {
            "";
        }.run { if (length > 0) substring(0, 3) else this }

    }

    // 超出部分使用"..."替代
    fun omit(text: String?, length: Int): String? {
        // Null becomes ""; the result can run to length + 3 characters because "..." is added
        // after the cut.
        var _str = text ?: ""
        if (_str.length > length) {
            _str = _str.substring(0, length) + "..."
        }
        return _str
    }

    // 隐藏手机号中间部分
    fun securityPhone(phone: String): String {
        // Keeps the first three and last four characters, e.g. "13812345678" becomes
        // "138*****5678"; input shorter than four characters throws.
        return phone.substring(0, 3) + "*****" + phone.substring(phone.length - 4, phone.length)
    }

    // 隐藏邮箱中间部分
    fun securityEmail(email: String): String {
        val at = email.indexOf("@", 0, false).let { if (it < 0) email.length else it }
        return email.substring(0, minOf(3, at)) + "*****" + email.substring(
            at,
            email.length
        )
    }

    /**
     * 获取字符串长度(中文算两个字符)
     */
    private fun getCurLength(s: CharSequence?): Int {
        if (s == null)
            return 0
        var len = 0
        for (c in s) {
            // Any char at or above 0x80 counts as 2, not only Chinese; a surrogate pair therefore
            // counts as 4.
            len += if (c.toInt() < 0x80) 1 else 2
        }
        return len
    }

    /**
     * 截取字符串(中文算两个字符)
     */
    fun formatEnCn(str: String?, length: Int = 10): String {
        var _length = length
        var tempStr = ""
        if (str != null) {
            var lengthTotal = 0
            tempStr = str
            if (getCurLength(tempStr) > _length) {
                tempStr = ""
                // Characters are kept while the running width stays within the limit; the first
                // one that overflows is replaced by "..." and the next pass breaks. With length
                // 10, "abcdefghijk" gives "abcdefghij...". Strings that already fit are returned
                // unchanged, and null gives "".
                for (c in str) {
                    if (lengthTotal > _length) {
                        break
                    }
                    lengthTotal += if (c.toInt() < 0x80) 1 else 2
                    if (lengthTotal <= _length) {
                        tempStr += c
                    } else {
                        tempStr += "..."
                    }
                }
            }
        }
        return tempStr
    }
    fun formatNormalDate(date: String?, suffix: String = "-"): String? {
        // Only the length is checked, not digits: "12345678" becomes "1234-56-78", while null or
        // any other length gives null.
        return if (date == null || date.length != 8) null else "${date.substring(0, 4)}$suffix${date.substring(4, 6)}$suffix${date.substring(6, 8)}"
    }
}
