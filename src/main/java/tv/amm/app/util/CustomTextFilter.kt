/*
 * Limits input to maxLength units, counting each ASCII character as 1 and any other character as
 * 2. On each edit, filter measures the inserted text and the whole current text with getCurLength.
 * It then passes the insertion, rejects it, or trims it with sub so that the sum stays within the
 * limit.
 */
package tv.amm.app.util

import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils

/**
 * EditText长度限制过滤器，默认中文两个字符
 */
class CustomTextFilter(private val maxLength: Int) : InputFilter {


    override fun filter(
        source: CharSequence, start: Int, end: Int, dest: Spanned,
        dstart: Int, dend: Int
    ): CharSequence? {
        return if (TextUtils.isEmpty(source)) {
            null
        } else {
            //source的有效长度
            val curLength = getCurLength(source)
            //当前有效长度
            val mLength = if (dest.isEmpty()) {
                0
            } else {
                //dest的有效长度
                getCurLength(dest)
            }
            when {
                // A field that has already reached the limit rejects any insertion by returning
                // the empty string.
                mLength >= maxLength -> {
                    return ""
                }
                else -> {
                    val mSumLength = curLength + mLength
                    if (dest.isEmpty()) {
                        //如果dest为空且超长则直接截取，否则返回null,即不用替换任何值
                        when {
                            mSumLength > maxLength -> {
                                return sub(source, maxLength)
                            }
                            else -> {
                                return null
                            }
                        }
                    } else if (mSumLength > maxLength) {
                        // Example: maxLength 10 with 6 units already present, inserting "abcde" (5
                        // units). The sum is 11, so sub keeps 4 units and returns "abcd".
                        return sub(source, maxLength - mLength)
                    } else {
                        return null
                    }
                }
            }
        }
    }

    /**
     * 截取符合长度的字符
     */
    private fun sub(s: CharSequence, length: Int): CharSequence {
        //实际要截取的长度
        var currIndex: Int = length
        //单个字符长度
        var charLength: Int
        //当前字符的总长度
        var mCurLength = 0
        // The loop stops at the first character whose running total reaches length. If that
        // character overshoots, for example a 2-unit character with only 1 unit left, it is
        // dropped; otherwise it is kept. With "a中b", length 3 keeps "a中" (totals 1, 3), while
        // length 2 keeps only "a".
        s.forEachIndexed { index, c ->
            charLength = if (c.toInt() < 128) {
                //如果c为ASCII类型，长度为1
                1
            } else {
                //非ASCII类型，长度+2.
                2
            }
            mCurLength += charLength
            if (length <= mCurLength) {
                currIndex = if (mCurLength > length) index else index + 1
                //修正实际要截取的长度
                return s.subSequence(0, currIndex)
            }
        }
        // The total never reached length, so the whole text fits and is returned unchanged.
        return s
    }

    /**
     * 获取字符串对应的有效长度，中文2个字符
     */
    private fun getCurLength(s: CharSequence?): Int {
        if (s == null) {
            return 0
        }
        var currentAllLength = 0
        //单个字符长度
        var charLength: Int
        s.forEach {
            charLength = if (it.toInt() < 128) {
                //如果c为ASCII类型，长度为1
                1
            } else {
                //非ASCII类型，长度+2.
                2
            }
            currentAllLength += charLength
        }
        return currentAllLength
    }
}
