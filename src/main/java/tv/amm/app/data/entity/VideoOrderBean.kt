/*
 * Holds one video order record as strings; only jumpAddress may be null.
 */
package tv.amm.app.data.entity

data class VideoOrderBean(var addTime: String, var groupId: String, var id: String, var moduleName: String, var payDiamond: String, var playerId: String, var playerName: String, var userId: String, var validity: String, var cover: String, var jumpAddress: String?)
