/*
 * Holds one video's detail record, keeping its counts, flags, episode lists, ad fields and pay
 * fields together in one object. Because it implements Serializable, the whole object can be
 * written with Java serialization, which succeeds only if every Gather and Drama inside the lists
 * is serializable too. Only the var properties (commentNum, likeNum, isLike, isCollect, shareNum,
 * userIfNeedPay, viewValidity) can change after construction.
 */
package tv.amm.app.data.entity

import java.io.Serializable
import java.util.ArrayList

/**
 * As a data class, equals, hashCode and copy cover every constructor property, so changing likeNum
 * changes the hash. shareNum defaults to 0, but later parameters have no defaults, so omitting it
 * needs named arguments.
 */
data class VideoDetailVo(val addTime: Long?, val areaId: String?, val historyAddress: String?,
                         var commentNum: Long?, val cover: String?, val explain: String?,
                         val hotNum: Long?, val id: Long?, val groupId: Long?,
                         val isClassics: Long?, val isRecommend: Long?, val isVip: Long?,
                         var likeNum: Long?, var isLike: Boolean?, var isCollect: Boolean?,
                         val movieType: String?, val releaseDate: String?, val score: Long?,
                         var shareNum: Long = 0,
                         val sorts: Long?, val specs: String?, val state: Long?,
                         val subtitle: String?, val synopsis: String?, val title: String?,
                         val videoId: String, val tips: String,
                         val gather: ArrayList<ArrayList<Gather>>?, val shareUrl: String?,
                         val jumpAddress: String?, val groupTitle: String?,
                         val groupList: ArrayList<Drama>?,
                         val highlightsList: ArrayList<Drama>?,
                         val guessYouLikeList: ArrayList<Drama>?,
                         val dramaType: String?, val finalTotal: Int?,
                         val updateExplain: String?,
                         val isHorizontal: Int?,
                         val advType: Int,
                         val playBeforeAdv: String,
                         val playBeforeAdvUrl: String,
                         val playBeforeForeNum: Int,
                         val suspendAdv: String,
                         val suspendAdvUrl: String,
                         val ticketPrice: Int,
                         val ifPay: Int, val tryTime: Int,
                         val payDiamond: Int,
                         val payExpire: Int,
                         var userIfNeedPay: Int,
                         var viewValidity: String?) : Serializable
