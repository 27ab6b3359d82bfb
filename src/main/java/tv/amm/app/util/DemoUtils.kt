package tv.amm.app.util

object DemoUtils {
    /** The number of ASCII letters in text: "Tom王" gives 3. */
    fun getEngLength(text: String): Int {
        return text.count { it in 'a'..'z' || it in 'A'..'Z' }
    }
}
