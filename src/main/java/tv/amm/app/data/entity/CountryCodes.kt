package tv.amm.app.data.entity

import com.github.promeg.pinyinhelper.Pinyin
import java.util.Locale
import tv.amm.app.MyApplication
import tv.amm.app.R

/**
 * The dialling codes of R.array.CountryCodes ("86,CN": code, ISO region) with each region's name
 * in locale, sorted by name (by its pinyin for Chinese names).
 */
class CountryCodes(locale: Locale) {

    data class Country(
        val zip: String,
        val code: String,
        val name: String,
        val pinyin: String
    )

    val all: List<Country> = MyApplication.context.resources.getStringArray(R.array.CountryCodes)
        .mapNotNull { item ->
            val parts = item.split(",")
            if (parts.size < 2) return@mapNotNull null
            val zip = parts[0].trim()
            val code = parts[1].trim()
            val name = Locale("", code).getDisplayCountry(locale).ifBlank { code }
            Country(zip, code, name, Pinyin.toPinyin(name, ""))
        }
        .sortedBy { it.pinyin.lowercase(Locale.ROOT) }

    /** Countries whose name, pinyin, dialling code or ISO code contains q; all of them for a blank q. */
    fun search(q: String): List<Country> {
        val key = q.trim()
        if (key.isEmpty()) return all
        return all.filter {
            it.name.contains(key, true) || it.pinyin.contains(key, true) ||
                    it.zip.contains(key.removePrefix("+")) || it.code.equals(key, true)
        }
    }
}
