/*
 * Wraps one url string so it can travel as a Serializable value.
 */
package tv.amm.app.data.entity

import java.io.Serializable

data class UrlBean(
    val url: String
) : Serializable
