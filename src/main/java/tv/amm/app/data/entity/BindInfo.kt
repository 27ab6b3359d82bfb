/*
 * Serializable record of bound account identifiers; all six fields may be null.
 */
package tv.amm.app.data.entity

import java.io.Serializable

data class BindInfo(val areaCode: String?,val facebook: String?, val mobile: String?,val email: String?,val password: String?,val weixin: String?): Serializable
