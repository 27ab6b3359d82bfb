/*
 * Immutable data class holding notice content and id, both of which may be null.
 */
package tv.amm.app.data.entity

data class PlatformNotice(val content: String?, val id: Int?)
