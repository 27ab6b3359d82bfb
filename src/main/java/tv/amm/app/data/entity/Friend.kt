/*
 * Holds one friend and derives pinyin search keys from the nickname; pinyin and spellChar stay
 * empty until initPinyin runs, and it must be rerun after the nickname changes.
 */
package tv.amm.app.data.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.github.promeg.pinyinhelper.Pinyin

/**
 * 好友实体类
 */
data class Friend(
    val toId: Int,
    val accId: String,
    val account: String,
    var nickname: String, //昵称
    val sex: Int,
    val avatar: String,
    val identify: Identity?,
    var type: Int = 0,
    var isSelected: Boolean = false
) :
    MultiItemEntity {
    var pinyin: String = ""
    var spellChar: String = ""

    constructor() : this(0, "", "", "", 0, "", null, 0, false)

    fun initPinyin() {
        // Commas in the nickname are removed first, so the comma separator alone splits the
        // syllables.
        val pinyin = Pinyin.toPinyin(nickname.replace(",", ""), ",")
        val pinyinArgs = pinyin.split(",")
        val stringBuilder = StringBuilder()
        for (pinyinArg in pinyinArgs) {
            val substring = pinyinArg.take(1)
            stringBuilder.append(substring)
        }
        spellChar = stringBuilder.toString()//拼音首字母组合
        this.pinyin = pinyin.replace(",", "")//拼音全拼组合
    }

    /**
     * Reads the mutable type field on each access.
     */
    override val itemType: Int get() {
        return type
    }
}
