/*
 * Holds one record as an immutable data class implementing java.io.Serializable, so instances can
 * go wherever Java serialization is required.
 */
package tv.amm.app.data.entity

import java.io.Serializable

/**
 * Every property has a default value, and account is the only non-null property.
 */
data class Danma(
    val account: String = "",
    val addTime: Long? = null,
    val avatar: String? = null,
    val barrageType: Long? = null,
    val content: String? = null,
    val dataId: Long? = null,
    val fontColor: String? = null,
    val fontSize: String? = null,
    val id: Long? = null,
    val level: Long? = null,
    val nickname: String? = null,
    val pointTime: Long? = null,
    val role: Long? = null,
    val roleName: String? = null,
    val sex: Long? = null,
    val signature: String? = null,
    val state: Long? = null,
    val userId: Long? = null
): Serializable
