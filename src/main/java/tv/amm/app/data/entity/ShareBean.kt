/*
 * Gathers the share text, cover, type, target objectId, jump address, avatar, nick name and
 * dataType in one object; every field is non-null, and it is Serializable.
 */
package tv.amm.app.data.entity

import java.io.Serializable

data class ShareBean(
    val shareTitle: String,
    val shareContent: String,
    val shareCover: String,
    val type: String,
    val objectId: Long,
    val jumpAddress: String,
    val avatar: String,
    val nickName: String,
    val dataType: String
):Serializable
