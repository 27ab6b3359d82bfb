/*
 * Pairs a play URL with a push URL; as a plain class it gets no generated equals or copy.
 */
package tv.amm.app.data.entity

class RTCBean (
    val rtcPlayUrl: String,
    val rtcPushUrl: String,
)
