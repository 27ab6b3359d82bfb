/*
 * A serializable user profile that carries account data, social counts, moderation flags and
 * list-display state. It implements MultiItemEntity, so a multi-type adapter reads type through
 * itemType to pick the row layout. initPinyin must be called before pinyin or spellChar hold
 * anything.
 */
package tv.amm.app.data.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.github.promeg.pinyinhelper.Pinyin

import java.io.Serializable

data class User(
    var token: String,
    //账号
    val account: String,
    val accid: String?,
    val addTime: Long,
    //头像
    val avatar: String,
    val birthday: Long,
    //国家
    val country: String?,
    //国家Id
    val countryId: String?,
    //省
    val province: String?,
    //省Id
    val provinceId: String?,
    //城市code = [city]
    val cid: String?,
    //城市
    val city: String? = "",
    //城市id
    val cityId: String? = "",
    //经验
    val experience: Long,
    //粉丝数
    var fansNum: Long,
    //关注数
    val followNum: Long,
    //关注状态
    var followState: Int,
    //累计消费
    val consumeNum: Long?,
    //邀请码
    val inviteCode: String,
    //等级
    val level: Int,
    //昵称
    var nickname: String,
    var nickName: String,
    //真实名字
    val realName: String,
    val recommend: Int,
    //0：普通用户；1：播主；2：vip；3：robot
    val role: Int,
    //角色名称
    val roleName: String,
    //性别 1、男 ；2、女
    val sex: Int,
    //签名
    val signature: String?,
    //累计消费
    val totalConsume: Long,
    //钻石数量
    val surplusDiamond: Long,
    //总票数
    val totalTicket: Long,
    //用户ID
    val userId: Long,
    //拉黑状态 true：拉黑；false：未拉黑
    var isBlack: Boolean,
    //管理员状态 true：管理；false：未管理
    var isManager: Boolean,
    //禁言状态 true：禁言；false：未禁言
    var isForbid: Boolean,
    //个人信息扩展
    val extend: UserExtend?,
    val userState: Long,
    var requesting:Boolean = false,
    var isSearch:Boolean = false,
    val identify: Identity?,

    //邀请连麦
    var inviteConnect: Int = 0, //0代表可连接，1代表已连接，默认可连接


    //已连麦用户
    var alreadyConnect: Int = 0,//0:默认未连麦, 1:已连麦

    //列表条目类型
    var type: Int = 0,


    var isSelected: Boolean = false,

    // 定制化接口-开播提醒 0:关注 1:提醒
    var liveRemind: Int
): Serializable, MultiItemEntity {

    /**
     * Returns the mutable type field, so changing type changes which layout the adapter picks for
     * this row.
     */
    override val itemType get() = type
    //拼音及拼音首字母
    var pinyin:String = ""
    /**
     * Because these are declared in the body rather than the constructor, they are left out of the
     * data class equals, hashCode, copy and toString, and stay empty until initPinyin runs.
     */
    var spellChar:String = ""

    fun initPinyin() {
        // Commas are stripped from the nickname first so that the split only breaks on separators
        // added by the conversion. If the result is "ZHANG,SAN", spellChar becomes "ZS" and pinyin
        // becomes "ZHANGSAN".
        var py = Pinyin.toPinyin(nickname.replace(",",""),",")
        var pyList = py.split(",")
        val pyStr = StringBuilder()
        var list = ArrayList<StringBuilder>(pyList.size)
        for (str in pyList) {
            val head = str.take(1)
            pyStr.append(head)
            list.add(pyStr)
        }
        // An empty nickname splits into one empty piece, leaving spellChar empty.
        spellChar = pyStr.toString() // 拼音首字母列表
        pinyin = py.replace(",","")//拼音列表
    }

    /**
     * The arguments are positional, so any change to the primary constructor's parameters must be
     * mirrored in this list.
     */
    constructor() : this("","","",0,"",0,"","","","","","","", 0,0,0,
        0,0,"",0,"","","",0,0,
        "", 0,"",0,0,0,0,
        false,false,false, null,0, false, false, null, 0, 0, 0,false, 0)
}
