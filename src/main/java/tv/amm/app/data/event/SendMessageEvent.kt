/*
 * Carries a message string plus optional msg2, which defaults to null.
 */
package tv.amm.app.data.event

data class SendMessageEvent(var messageEvent: String, var msg2: String? = null)
