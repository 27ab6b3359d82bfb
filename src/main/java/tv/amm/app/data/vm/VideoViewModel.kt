package tv.amm.app.data.vm

import com.aliyun.vodplayerview.data.PlayAds
import tv.amm.app.data.ArrayRs
import tv.amm.app.data.BaseRs
import tv.amm.app.data.ObjectRs
import tv.amm.app.data.entity.Actor
import tv.amm.app.data.entity.Comment
import tv.amm.app.data.entity.Danma
import tv.amm.app.data.entity.Drama
import tv.amm.app.data.entity.PayVideoResultBean
import tv.amm.app.data.entity.VideoDetailVo
import tv.amm.app.network.api

/**
 * Each method forwards straight to api and returns its result unchanged; nothing is cached or
 * retried here.
 */
class VideoViewModel {


    suspend fun getDramaDetail(movieId: String, groupId: String): ObjectRs<VideoDetailVo> {
        return api.getDramaDetail(movieId, groupId)
    }

    suspend fun buyVideo(id: String, moduleName: String): ObjectRs<PayVideoResultBean> {
        return api.buyVideo(id, moduleName)
    }

    suspend fun getGuessYouLikeList(id: Long, moduleName: String, index: Int): ArrayRs<Drama> {
        return api.getGuessYouLikeList(id, moduleName, index)
    }

    suspend fun getDanma(dataId: Long, moduleName: String, startTime: String, endTime: String): ArrayRs<Danma> {
        return api.getBarrage(dataId, moduleName, startTime, endTime)
    }

    suspend fun collect(moduleName: String, objectId: String): BaseRs {
        return api.collect(moduleName, objectId)
    }

    /**
     * The api takes objectId before moduleName, the reverse of this method's parameter order; keep
     * the mapping when editing either.
     */
    suspend fun comment(moduleName: String, objectId: String, content: String): BaseRs {
        return api.comment(objectId, moduleName, content)
    }

    /**
     * Same swap as comment: objectId goes first to commentList.
     */
    suspend fun getComment(
        moduleName: String, objectId: String, direction: String, index: Int, count: Int, sorts: String
    ): ArrayRs<Comment> {
        return api.commentList(objectId, moduleName, direction, index, count, sorts)
    }

    suspend fun evaluateShare(moduleName: String, objectId: Long?): BaseRs {
        return api.evaluateShare(moduleName, objectId)
    }

    suspend fun actorList(
        index: Int, count: Int, moduleName: String, position: String, targetId: String
    ): ArrayRs<Actor> {
        return api.actorList(index, count, moduleName, position, targetId)
    }

    /**
     * A null movieId throws NullPointerException here, before any request is made.
     */
    suspend fun getConfig(movieId: String?): ObjectRs<PlayAds> {
        return api.getVideoConfig(movieId!!)
    }
}
