/*
 * Wraps a single token string that may be null.
 */
package tv.amm.app.data.entity

data class CaptureToken(val token: String?)
