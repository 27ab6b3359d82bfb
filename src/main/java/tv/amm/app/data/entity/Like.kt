/*
 * Holds one user's profile as a mutable data class; flags, level and sex are strings, not booleans
 * or numbers.
 */
package tv.amm.app.data.entity

data class Like(
    var account: String,
    var avatar: String,
    var identify: Identity,
    var isAnchor: String,
    var isConnect: String,
    var level: String,
    var nickname: String,
    var role: String,
    var roleName: String,
    var sex: String,
    var signature: String,
    var userId: String
)
